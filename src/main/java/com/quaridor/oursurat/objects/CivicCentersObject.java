package com.quaridor.oursurat.objects;

import java.util.ArrayList;

/**
 * A civic centre as the backend returns it (oursurat.civic_centers), found by its zoneId.
 */
public class CivicCentersObject {

	private String name = "";
	private String address = "";
	private String managerName = "";
	private String workingTime = "";
	/**
	 * Starts empty, not null, as the list rows read its size without a check.
	 */
	private ArrayList<String> phones = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getManagerName() {
		return managerName;
	}

	public String getWorkingTime() {
		return workingTime;
	}

	public ArrayList<String> getPhones() {
		return phones;
	}
}
