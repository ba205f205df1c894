package com.quaridor.oursurat.objects;

/**
 * Plain holder of text fields. All start null and none is validated. Figures such as attendance,
 * debates and questions stay strings, so they must be parsed before comparing or summing.
 */
public class NetaDetailsObject {

	private String netaId;
	private String address;
	private String contactNumber;
	private String nameEnrolled;
	private String email;
	private String selfProfession;
	private String spouseProfession;
	private String education;
	private String liabilities;
	private String attendance;
	private String debatesParticipatedIn;
	private String questionAsked;

	/**
	 * @return the netaId
	 */
	public String getNetaId() {
		return netaId;
	}

	/**
	 * @param netaId
	 *            the netaId to set
	 */
	public void setNetaId(String netaId) {
		this.netaId = netaId;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return the contactNumber
	 */
	public String getContactNumber() {
		return contactNumber;
	}

	/**
	 * @param contactNumber
	 *            the contactNumber to set
	 */
	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	/**
	 * @return the nameEnrolled
	 */
	public String getNameEnrolled() {
		return nameEnrolled;
	}

	/**
	 * @param nameEnrolled
	 *            the nameEnrolled to set
	 */
	public void setNameEnrolled(String nameEnrolled) {
		this.nameEnrolled = nameEnrolled;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the selfProfession
	 */
	public String getSelfProfession() {
		return selfProfession;
	}

	/**
	 * @param selfProfession
	 *            the selfProfession to set
	 */
	public void setSelfProfession(String selfProfession) {
		this.selfProfession = selfProfession;
	}

	/**
	 * @return the spouseProfession
	 */
	public String getSpouseProfession() {
		return spouseProfession;
	}

	/**
	 * @param spouseProfession
	 *            the spouseProfession to set
	 */
	public void setSpouseProfession(String spouseProfession) {
		this.spouseProfession = spouseProfession;
	}

	/**
	 * @return the education
	 */
	public String getEducation() {
		return education;
	}

	/**
	 * @param education
	 *            the education to set
	 */
	public void setEducation(String education) {
		this.education = education;
	}

	/**
	 * @return the liabilities
	 */
	public String getLiabilities() {
		return liabilities;
	}

	/**
	 * @param liabilities
	 *            the liabilities to set
	 */
	public void setLiabilities(String liabilities) {
		this.liabilities = liabilities;
	}

	/**
	 * @return the attendance
	 */
	public String getAttendance() {
		return attendance;
	}

	/**
	 * @param attendance
	 *            the attendance to set
	 */
	public void setAttendance(String attendance) {
		this.attendance = attendance;
	}

	/**
	 * @return the debatesParticipatedIn
	 */
	public String getDebatesParticipatedIn() {
		return debatesParticipatedIn;
	}

	/**
	 * @param debatesParticipatedIn
	 *            the debatesParticipatedIn to set
	 */
	public void setDebatesParticipatedIn(String debatesParticipatedIn) {
		this.debatesParticipatedIn = debatesParticipatedIn;
	}

	/**
	 * @return the questionAsked
	 */
	public String getQuestionAsked() {
		return questionAsked;
	}

	/**
	 * @param questionAsked
	 *            the questionAsked to set
	 */
	public void setQuestionAsked(String questionAsked) {
		this.questionAsked = questionAsked;
	}

	private static final long serialVersionUID = -1314925811079498681L;
}
