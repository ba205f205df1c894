package com.quaridor.oursurat.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shopping mall as the backend returns it (oursurat.shopping_malls).
 */
public class ShoppingMallsObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String oursurat_shopping_mall_id = "";
	private String name = "";
	private String address = "";
	private String website = "";
	/**
	 * Lists start empty, not null, as the screens read their size without a check.
	 */
	private ArrayList<String> phones = new ArrayList<String>();
	private ArrayList<String> photos = new ArrayList<String>();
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

	public String getOursurat_shopping_mall_id() {
		return oursurat_shopping_mall_id;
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

	public ArrayList<String> getPhones() {
		return phones;
	}

	public ArrayList<String> getPhotos() {
		return photos;
	}

	@Override
	public String toString() {
		return "ShoppingMallsObject [\n\toursurat_shopping_mall_id=" + oursurat_shopping_mall_id + ",\n\t\tname=" + name + ",\n\t\taddress=" + address + ",\n\t\twebsite=" + website + ",\n\t\tphones=" + phones + ",\n\t\tphotos=" + photos + ",\n\t\ttotalRatingCount=" + totalRatingCount + ",\n\t\taverageRating=" + averageRating + "]";
	}
}
