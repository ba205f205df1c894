package com.quaridor.oursurat.objects;

import java.io.Serializable;

/**
 * A temple as the backend returns it (oursurat.temples).
 */
public class TemplesObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String oursurat_temple_id = "";
	private String name = "";
	private String address = "";
	/**
	 * 1 Hindu temple, 2 Jain temple, 3 masjid.
	 */
	private int type = 0;
	/**
	 * Coordinates are held as text and must be parsed before numeric use.
	 */
	private String lat = "";
	private String lng = "";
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

	public String getOursurat_temple_id() {
		return oursurat_temple_id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public int getType() {
		return type;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	@Override
	public String toString() {
		return "TemplesObject [\n\toursurat_temple_id=" + oursurat_temple_id + ",\n\t\tname=" + name + ",\n\t\taddress=" + address + ",\n\t\ttype=" + type + ",\n\t\tlat=" + lat + ",\n\t\tlng=" + lng + ",\n\t\ttotalRatingCount=" + totalRatingCount + ",\n\t\taverageRating=" + averageRating + "]";
	}
}
