package com.quaridor.oursurat.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A petrol pump as the backend returns it in its "result" arrays (oursurat.petrol_pumps).
 */
public class PetrolPumpsObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String oursurat_petrol_pump_id = "";
	private String name = "";
	private String address = "";
	private String company = "";
	/**
	 * Opening and closing times as display text; either may be empty.
	 */
	private String startTime = "";
	private String endTime = "";
	/**
	 * Payment mode codes: 1 cash, 2 credit card, 3 debit card. Lists start empty, not null, as the
	 * screens read their size without a check.
	 */
	private ArrayList<Integer> paymentModes = new ArrayList<Integer>();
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

	public String getOursurat_petrol_pump_id() {
		return oursurat_petrol_pump_id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getCompany() {
		return company;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public ArrayList<Integer> getPaymentModes() {
		return paymentModes;
	}

	public ArrayList<String> getPhones() {
		return phones;
	}

	@Override
	public String toString() {
		return "PetrolPumpsObject [\n\toursurat_petrol_pump_id=" + oursurat_petrol_pump_id + ",\n\t\tname=" + name + ",\n\t\taddress=" + address + ",\n\t\tcompany=" + company + ",\n\t\tstartTime=" + startTime + ",\n\t\tendTime=" + endTime + ",\n\t\tpaymentModes=" + paymentModes + ",\n\t\tphones=" + phones + ",\n\t\ttotalRatingCount=" + totalRatingCount + ",\n\t\taverageRating=" + averageRating + "]";
	}
}
