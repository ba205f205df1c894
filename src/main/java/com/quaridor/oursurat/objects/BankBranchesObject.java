package com.quaridor.oursurat.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A bank branch as the backend returns it (oursurat.bank_branches).
 */
public class BankBranchesObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String oursurat_bank_branch_id = "";
	private String name = "";
	private String address = "";
	private String IFSCCode = "";
	private String MICRCode = "";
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

	public String getOursurat_bank_branch_id() {
		return oursurat_bank_branch_id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getIFSCCode() {
		return IFSCCode;
	}

	public String getMICRCode() {
		return MICRCode;
	}

	public ArrayList<String> getPhones() {
		return phones;
	}

	public ArrayList<String> getEmails() {
		return emails;
	}

	@Override
	public String toString() {
		return "BankBranchesObject [\n\toursurat_bank_branch_id=" + oursurat_bank_branch_id + ",\n\t\tname=" + name + ",\n\t\taddress=" + address + ",\n\t\tIFSCCode=" + IFSCCode + ",\n\t\tMICRCode=" + MICRCode + ",\n\t\tphones=" + phones + ",\n\t\temails=" + emails + ",\n\t\ttotalRatingCount=" + totalRatingCount + ",\n\t\taverageRating=" + averageRating + "]";
	}
}
