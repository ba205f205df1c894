package com.quaridor.oursurat.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A cafe as the backend returns it (oursurat.cafes).
 */
public class CafesObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String oursurat_cafe_id = "";
	private String name = "";
	private String address = "";
	/**
	 * Lists start empty, not null, as the screens read their size without a check.
	 */
	private ArrayList<String> phones = new ArrayList<String>();
	private ArrayList<String> emails = new ArrayList<String>();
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

	public String getOursurat_cafe_id() {
		return oursurat_cafe_id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public ArrayList<String> getPhones() {
		return phones;
	}

	public ArrayList<String> getEmails() {
		return emails;
	}

	@Override
	public String toString() {
		return "CafesObject [\n\toursurat_cafe_id=" + oursurat_cafe_id + ",\n\t\tname=" + name + ",\n\t\taddress=" + address + ",\n\t\tphones=" + phones + ",\n\t\temails=" + emails + ",\n\t\ttotalRatingCount=" + totalRatingCount + ",\n\t\taverageRating=" + averageRating + "]";
	}
}
