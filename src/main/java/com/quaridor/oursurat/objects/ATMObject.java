package com.quaridor.oursurat.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An ATM as the backend returns it (oursurat.atms).
 */
public class ATMObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String address = "";
	/**
	 * The area id, looked up in the local areas table.
	 */
	private String area = "";
	/**
	 * Card codes: 1 Master card, 2 Visa card. Lists start empty, not null, as the screens read their
	 * size without a check.
	 */
	private ArrayList<Integer> cardType = new ArrayList<Integer>();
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

	public String getAddress() {
		return address;
	}

	public String getArea() {
		return area;
	}

	public ArrayList<Integer> getCardType() {
		return cardType;
	}

	@Override
	public String toString() {
		return "ATMObject [\n\taddress=" + address + ",\n\t\tarea=" + area + ",\n\t\tcardType=" + cardType + ",\n\t\ttotalRatingCount=" + totalRatingCount + ",\n\t\taverageRating=" + averageRating + "]";
	}
}
