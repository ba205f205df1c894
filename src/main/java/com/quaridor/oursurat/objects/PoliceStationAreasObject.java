/*
 * Area record with an id and a GJ and an EN name, all starting as empty strings. Areas sort by
 * their EN name, ignoring case.
 */
package com.quaridor.oursurat.objects;

public class PoliceStationAreasObject implements Comparable<PoliceStationAreasObject> {

	private String areaId = "";
	private String areaNameGJ = "";
	private String areaNameEN = "";

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaNameGJ() {
		return areaNameGJ;
	}

	public void setAreaNameGJ(String areaNameGJ) {
		this.areaNameGJ = areaNameGJ;
	}

	public String getAreaNameEN() {
		return areaNameEN;
	}

	public void setAreaNameEN(String areaNameEN) {
		this.areaNameEN = areaNameEN;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "PoliceStationAreasObject [\n\tareaId=" + areaId + ",\n\t\tareaNameGJ=" + areaNameGJ + ",\n\t\tareaNameEN=" + areaNameEN + "]";
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(PoliceStationAreasObject another) {
		// Ignoring case, "abc" and "ABC" compare as 0. The GJ name plays no part in ordering.
		return (this.getAreaNameEN().compareToIgnoreCase(another.getAreaNameEN()));
	}
}
