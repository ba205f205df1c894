package com.quaridor.oursurat.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A post office as the backend returns it (oursurat.post_offices).
 */
public class PostOfficesObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String oursurat_post_office_id = "";
	private String name = "";
	private String address = "";
	/**
	 * Lists start empty, not null, as the screens read their size without a check.
	 */
	private ArrayList<String> phones = new ArrayList<String>();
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

	public String getOursurat_post_office_id() {
		return oursurat_post_office_id;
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

	@Override
	public String toString() {
		return "PostOfficesObject [\n\toursurat_post_office_id=" + oursurat_post_office_id + ",\n\t\tname=" + name + ",\n\t\taddress=" + address + ",\n\t\tphones=" + phones + ",\n\t\ttotalRatingCount=" + totalRatingCount + ",\n\t\taverageRating=" + averageRating + "]";
	}
}
