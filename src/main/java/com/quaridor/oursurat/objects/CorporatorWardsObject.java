package com.quaridor.oursurat.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A ward as the backend returns it (oursurat.corporator_wards), with its corporators.
 */
public class CorporatorWardsObject {

	private String wardNo = "";
	private String name = "";
	/**
	 * Passed whole to the corporators list, so it starts empty, not null.
	 */
	private ArrayList<CorporatorDetailsObject> corporators = new ArrayList<CorporatorDetailsObject>();

	public String getWardNo() {
		return wardNo;
	}

	public String getName() {
		return name;
	}

	public ArrayList<CorporatorDetailsObject> getCorporators() {
		return corporators;
	}

	/**
	 * One corporator of a ward. The portfolio holds an area id.
	 */
	public static class CorporatorDetailsObject implements Serializable {
		private static final long serialVersionUID = 1L;

		private String name = "";
		private String portfolio = "";
		private String address = "";
		/**
		 * Starts empty, not null, as the details screen reads its size without a check.
		 */
		private ArrayList<String> phones = new ArrayList<String>();

		public String getName() {
			return name;
		}

		public String getPortfolio() {
			return portfolio;
		}

		public String getAddress() {
			return address;
		}

		public ArrayList<String> getPhones() {
			return phones;
		}
	}
}
