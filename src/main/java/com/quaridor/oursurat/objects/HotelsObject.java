package com.quaridor.oursurat.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A hotel as the backend returns it (oursurat.hotels).
 */
public class HotelsObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String oursurat_hotel_id = "";
	private String name = "";
	private String address = "";
	private String website = "";
	private String starCategory = "";
	private String priceRange = "";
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

	public String getOursurat_hotel_id() {
		return oursurat_hotel_id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getWebsite() {
		return website;
	}

	public String getStarCategory() {
		return starCategory;
	}

	public String getPriceRange() {
		return priceRange;
	}

	public ArrayList<String> getPhones() {
		return phones;
	}

	public ArrayList<String> getEmails() {
		return emails;
	}

	@Override
	public String toString() {
		return "HotelsObject [\n\toursurat_hotel_id=" + oursurat_hotel_id + ",\n\t\tname=" + name + ",\n\t\taddress=" + address + ",\n\t\twebsite=" + website + ",\n\t\tstarCategory=" + starCategory + ",\n\t\tpriceRange=" + priceRange + ",\n\t\tphones=" + phones + ",\n\t\temails=" + emails + ",\n\t\ttotalRatingCount=" + totalRatingCount + ",\n\t\taverageRating=" + averageRating + "]";
	}
}
