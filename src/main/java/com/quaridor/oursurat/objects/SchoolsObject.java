/*
 * Serializable school record. It holds a name, area, address, established date, trust name, SSC
 * index, coordinates and id as empty-string defaults. It also has phone and email lists, integer
 * lists for boards, grant type and medium, a school type, and a rating count and average. Records
 * sort by name, case-sensitively, and toString prints every field.
 */
package com.quaridor.oursurat.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class SchoolsObject implements Comparable<SchoolsObject>, Serializable {

	private static final long serialVersionUID = 1L;

	private String name = "";
	private String area = "";
	private String address = "";
	private String establishedDate = "";
	private String trustName = "";
	/**
	 * Capitalised field name; setSSCIndex assigns it without this., because the parameter name
	 * differs in case.
	 */
	private String SSCIndex = "";
	private String lat = "";
	private String lng = "";
	private String oursurat_school_id = "";
	/**
	 * These lists and the integer lists below start null and are stored by reference. Callers must
	 * check for null and should not change a list after passing it in.
	 */
	ArrayList<String> phones = null, emails = null;
	ArrayList<Integer> boards = null, grantType = null, medium = null;
	/**
	 * Defaults to 3, not 0, so a school whose type was never set still carries a non-zero value.
	 */
	int schoolType = 3;

	/**
	 * Package-private, so code in the same package can change ratings directly. An average of 0
	 * with a count of 0 means no ratings have been recorded.
	 */
	int totalRatingCount = 0;
	float averageRating = 0;

	public int getTotalRatingCount() {
		return totalRatingCount;
	}

	public void setTotalRatingCount(int totalRatingCount) {
		this.totalRatingCount = totalRatingCount;
	}

	public float getAverageRating() {
		return averageRating;
	}

	public void setAverageRating(float averageRating) {
		// Stored as given; it is not recomputed from totalRatingCount.
		this.averageRating = averageRating;
	}

	public String getOursurat_school_id() {
		return oursurat_school_id;
	}

	public void setOursurat_school_id(String oursurat_school_id) {
		this.oursurat_school_id = oursurat_school_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEstablishedDate() {
		return establishedDate;
	}

	public void setEstablishedDate(String establishedDate) {
		this.establishedDate = establishedDate;
	}

	public String getTrustName() {
		return trustName;
	}

	public void setTrustName(String trustName) {
		this.trustName = trustName;
	}

	public String getSSCIndex() {
		return SSCIndex;
	}

	public void setSSCIndex(String sSCIndex) {
		// Assigns the capitalised field directly; the parameter's lowercase first letter keeps the
		// two names apart.
		SSCIndex = sSCIndex;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public ArrayList<String> getPhones() {
		return phones;
	}

	public void setPhones(ArrayList<String> phones) {
		this.phones = phones;
	}

	public ArrayList<String> getEmails() {
		return emails;
	}

	public void setEmails(ArrayList<String> emails) {
		this.emails = emails;
	}

	public ArrayList<Integer> getBoards() {
		return boards;
	}

	public void setBoards(ArrayList<Integer> boards) {
		this.boards = boards;
	}

	public ArrayList<Integer> getGrantType() {
		return grantType;
	}

	public void setGrantType(ArrayList<Integer> grantType) {
		this.grantType = grantType;
	}

	public ArrayList<Integer> getMedium() {
		return medium;
	}

	public void setMedium(ArrayList<Integer> medium) {
		this.medium = medium;
	}

	public int getSchoolType() {
		return schoolType;
	}

	public void setSchoolType(int schoolType) {
		this.schoolType = schoolType;
	}

	@Override
	public String toString() {
		return "SchoolsObject [\n\tname=" + name + ",\n\t\tarea=" + area + ",\n\t\taddress=" + address + ",\n\t\testablishedDate=" + establishedDate + ",\n\t\ttrustName=" + trustName + ",\n\t\tSSCIndex=" + SSCIndex + ",\n\t\tlat=" + lat + ",\n\t\tlng=" + lng + ",\n\t\toursurat_school_id=" + oursurat_school_id + ",\n\t\tphones=" + phones + ",\n\t\temails=" + emails + ",\n\t\tboards=" + boards + ",\n\t\tgrantType=" + grantType + ",\n\t\tmedium=" + medium + ",\n\t\tschoolType=" + schoolType + ",\n\t\ttotalRatingCount=" + totalRatingCount + ",\n\t\taverageRating=" + averageRating + "]";
	}

	@Override
	public int compareTo(SchoolsObject another) {
		// String.compareTo compares UTF-16 code units, so "B" sorts before "a". A name set to null
		// through setName throws NullPointerException.
		return (this.getName().compareTo(another.getName()));
	}
}
