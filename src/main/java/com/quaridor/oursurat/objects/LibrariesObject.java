package com.quaridor.oursurat.objects;

import java.io.Serializable;

/**
 * A library as the backend returns it (oursurat.libraries).
 */
public class LibrariesObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String oursurat_library_id = "";
	private String name = "";
	private String address = "";
	private String zone = "";
	private String timings = "";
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

	public String getOursurat_library_id() {
		return oursurat_library_id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getZone() {
		return zone;
	}

	public String getTimings() {
		return timings;
	}

	@Override
	public String toString() {
		return "LibrariesObject [\n\toursurat_library_id=" + oursurat_library_id + ",\n\t\tname=" + name + ",\n\t\taddress=" + address + ",\n\t\tzone=" + zone + ",\n\t\ttimings=" + timings + ",\n\t\ttotalRatingCount=" + totalRatingCount + ",\n\t\taverageRating=" + averageRating + "]";
	}
}
