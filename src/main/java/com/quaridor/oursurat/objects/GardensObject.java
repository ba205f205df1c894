package com.quaridor.oursurat.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A garden as the backend returns it (oursurat.gardens).
 */
public class GardensObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String oursurat_garden_id = "";
	private String name = "";
	private String address = "";
	/**
	 * The area id, looked up in the local areas table for display.
	 */
	private String area = "";
	private String zone = "";
	/**
	 * In square metres, shown with a "sq.mt." suffix.
	 */
	private String plotArea = "";
	private String facilities = "";
	private String establishedDate = "";
	/**
	 * Photo URLs. Lists start empty, not null, as the screens read their size without a check.
	 */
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

	public String getOursurat_garden_id() {
		return oursurat_garden_id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getArea() {
		return area;
	}

	public String getZone() {
		return zone;
	}

	public String getPlotArea() {
		return plotArea;
	}

	public String getFacilities() {
		return facilities;
	}

	public String getEstablishedDate() {
		return establishedDate;
	}

	public ArrayList<String> getPhotos() {
		return photos;
	}

	@Override
	public String toString() {
		return "GardensObject [\n\toursurat_garden_id=" + oursurat_garden_id + ",\n\t\tname=" + name + ",\n\t\taddress=" + address + ",\n\t\tarea=" + area + ",\n\t\tzone=" + zone + ",\n\t\tplotArea=" + plotArea + ",\n\t\tfacilities=" + facilities + ",\n\t\testablishedDate=" + establishedDate + ",\n\t\tphotos=" + photos + ",\n\t\ttotalRatingCount=" + totalRatingCount + ",\n\t\taverageRating=" + averageRating + "]";
	}
}
