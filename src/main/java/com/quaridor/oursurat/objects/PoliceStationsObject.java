/*
 * Read-only holder of one police station's contact details and those of the person in charge of
 * it, keyed to an area by areaId; it offers getters only.
 */
package com.quaridor.oursurat.objects;

/**
 * A police station of the bundled suratpolicestations.json and the person in charge of it,
 * matched to its area by areaId.
 */
public class PoliceStationsObject {

	/**
	 * Every field starts as an empty string, so a value that is never assigned reads back as ""
	 * rather than null, and a caller can test isEmpty() without a null check.
	 */
	private String areaId = "";
	private String policeStationName = "";
	private String policeStationAddress = "";
	private String policeStationPhone = "";
	private String policeStationFax = "";
	private String policeStationEmail = "";
	/**
	 * The fields from here on belong to the person in charge, not the station, so one record can
	 * carry two sets of phone, fax and email.
	 */
	private String personName = "";
	private String personAddress = "";
	private String personRole = "";
	private String personPhone = "";
	private String personMobile = "";
	private String personFax = "";
	private String personEmail = "";
	private String personImageUrl = "";

	public String getAreaId() {
		return areaId;
	}

	public String getPoliceStationName() {
		return policeStationName;
	}

	public String getPoliceStationAddress() {
		return policeStationAddress;
	}

	public String getPoliceStationPhone() {
		return policeStationPhone;
	}

	public String getPoliceStationFax() {
		return policeStationFax;
	}

	public String getPoliceStationEmail() {
		return policeStationEmail;
	}

	public String getPersonName() {
		return personName;
	}

	public String getPersonAddress() {
		return personAddress;
	}

	public String getPersonRole() {
		return personRole;
	}

	public String getPersonPhone() {
		return personPhone;
	}

	public String getPersonMobile() {
		return personMobile;
	}

	public String getPersonFax() {
		return personFax;
	}

	public String getPersonEmail() {
		return personEmail;
	}

	public String getPersonImageUrl() {
		return personImageUrl;
	}
}
