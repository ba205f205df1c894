/*
 * Holds one zone's details as plain strings (identifier, name, address, coordinates and civic
 * statistics) plus phone and fax lists, with getters and setters and no validation. It is
 * Serializable with a fixed version id so it can be passed or stored as a whole, and it sorts by
 * name through compareTo.
 */
package com.quaridor.oursurat.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class ZonesObject implements Comparable<ZonesObject>,Serializable {
	private static final long serialVersionUID = 1L;
	
	private String oursurat_zone_detail_id="";
	private String name="";
	private String address="";
	private String area="";
	private String lat="";
	private String lng="";
	
	/**
	 * Package-private and null until setPhones or setFax is called. The setters keep the caller's
	 * own list, so later changes to that list show up here, and the getters hand back that same
	 * list.
	 */
	ArrayList<String> phones;
	ArrayList<String> fax;
	

	/**
	 * The statistics are kept as strings, so they are stored and shown exactly as received, and
	 * nothing here parses or checks them.
	 */
	private String noOfSanitationWards = "", noOfTechnicalOffices = "",
			areaCovered = "", population = "", decadalGrowthRate = "",
			density = "";
	
	
	/**
	 * Repeats the field defaults, so every String field starts as an empty string rather than
	 * null, while the two lists start null.
	 */
	public ZonesObject(){
		address = "";
		phones=null;
		fax=null;
		noOfSanitationWards = "";
		noOfTechnicalOffices = "";
		areaCovered = "";
		population = "";
		decadalGrowthRate = "";
		density = "";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}
	
	public String getOursurat_zone_detail_id() {
		return oursurat_zone_detail_id;
	}

	public void setOursurat_zone_detail_id(String oursurat_zone_detail_id) {
		this.oursurat_zone_detail_id = oursurat_zone_detail_id;
	}	

	public String getNoOfSanitationWards() {
		return noOfSanitationWards;
	}

	public void setNoOfSanitationWards(String noOfSanitationWards) {
		this.noOfSanitationWards = noOfSanitationWards;
	}

	public String getNoOfTechnicalOffices() {
		return noOfTechnicalOffices;
	}

	public void setNoOfTechnicalOffices(String noOfTechnicalOffices) {
		this.noOfTechnicalOffices = noOfTechnicalOffices;
	}

	public String getAreaCovered() {
		return areaCovered;
	}

	public void setAreaCovered(String areaCovered) {
		this.areaCovered = areaCovered;
	}

	public String getPopulation() {
		return population;
	}

	public void setPopulation(String population) {
		this.population = population;
	}

	public String getDecadalGrowthRate() {
		return decadalGrowthRate;
	}

	public void setDecadalGrowthRate(String decadalGrowthRate) {
		this.decadalGrowthRate = decadalGrowthRate;
	}

	public String getDensity() {
		return density;
	}

	public void setDensity(String density) {
		this.density = density;
	}
	
	public ArrayList<String> getPhones() {
		return phones;
	}

	public void setPhones(ArrayList<String> phones) {
		this.phones = phones;
	}

	public ArrayList<String> getFax() {
		return fax;
	}

	public void setFax(ArrayList<String> fax) {
		this.fax = fax;
	}

	@Override
	public String toString() {
		// Puts each field on its own indented line; a list that is still null prints as the word
		// null.
		return "ZonesObject [" +
				"\n\tname=" + name + "," +
				"\n\t\taddress=" + address + "," +
				"\n\t\tarea=" + area + "," +
				"\n\t\tlat=" + lat + "," +
				"\n\t\tlng=" + lng + "," +
				"\n\t\toursurat_zone_detail_id=" + oursurat_zone_detail_id+ "," +
				"\n\t\tnoOfSanitationWards=" + noOfSanitationWards + "," +
				"\n\t\tnoOfTechnicalOffices=" + noOfTechnicalOffices + "," +
				"\n\t\tareaCovered=" + areaCovered + "," +
				"\n\t\tpopulation=" + population + "," +
				"\n\t\tdecadalGrowthRate=" + decadalGrowthRate + "," +
				"\n\t\tdensity=" + density + "," +
				"\n\t\tphones=" + phones + "," +
				"\n\t\tfax=" + fax
				+ "]";
	}

	@Override
	public int compareTo(ZonesObject another) {
		// Orders by String.compareTo on the names, which is case-sensitive: "Zone B" sorts before
		// "zone a" because 'Z' (90) comes before 'z' (122). A null name on either side throws
		// NullPointerException.
		return this.getName().compareTo(another.getName());
	}
	

	 
}
