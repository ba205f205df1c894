package com.quaridor.oursurat.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A college as the backend returns it (oursurat.colleges).
 */
public class CollegesObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String oursurat_college_id = "";
	private String name = "";
	private String address = "";
	private String establishedDate = "";
	private String website = "";
	/**
	 * Lists start empty, not null, as the screens read their size without a check.
	 */
	private ArrayList<String> phones = new ArrayList<String>();
	private ArrayList<String> emails = new ArrayList<String>();
	private ArrayList<String> courses = new ArrayList<String>();
	/**
	 * Package-private, as in the restaurant and school objects. The backend keeps both up to date
	 * with the ratings of this place.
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
		this.averageRating = averageRating;
	}

	public String getOursurat_college_id() {
		return oursurat_college_id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getEstablishedDate() {
		return establishedDate;
	}

	public String getWebsite() {
		return website;
	}

	public ArrayList<String> getPhones() {
		return phones;
	}

	public ArrayList<String> getEmails() {
		return emails;
	}

	public ArrayList<String> getCourses() {
		return courses;
	}

	@Override
	public String toString() {
		return "CollegesObject [\n\toursurat_college_id=" + oursurat_college_id + ",\n\t\tname=" + name + ",\n\t\taddress=" + address + ",\n\t\testablishedDate=" + establishedDate + ",\n\t\twebsite=" + website + ",\n\t\tphones=" + phones + ",\n\t\temails=" + emails + ",\n\t\tcourses=" + courses + ",\n\t\ttotalRatingCount=" + totalRatingCount + ",\n\t\taverageRating=" + averageRating + "]";
	}
}
