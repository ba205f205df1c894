/*
 * Society record that links a society id and its GJ and EN names to an area id and a
 * police-station id. Societies sort by their EN name, ignoring case.
 */
package com.quaridor.oursurat.objects;

public class PoliceStationSocietiesObject implements Comparable<PoliceStationSocietiesObject> {

	/**
	 * Every id and name starts as an empty string, not null, so toString and compareTo work on
	 * objects that were never filled in.
	 */
	private String areaId = "";
	private String policeStationId = "";
	private String societyId = "";
	private String societyNameGJ = "";
	private String societyNameEN = "";

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getPoliceStationId() {
		return policeStationId;
	}

	public void setPoliceStationId(String policeStationId) {
		this.policeStationId = policeStationId;
	}

	public String getSocietyId() {
		return societyId;
	}

	public void setSocietyId(String societyId) {
		this.societyId = societyId;
	}

	public String getSocietyNameGJ() {
		return societyNameGJ;
	}

	public void setSocietyNameGJ(String societyNameGJ) {
		this.societyNameGJ = societyNameGJ;
	}

	public String getSocietyNameEN() {
		return societyNameEN;
	}

	public void setSocietyNameEN(String societyNameEN) {
		this.societyNameEN = societyNameEN;
	}



	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "PoliceStationSocietiesObject [\n\tareaId=" + areaId + ",\n\t\tpoliceStationId=" + policeStationId + ",\n\t\tsocietyId=" + societyId + ",\n\t\tsocietyNameGJ=" + societyNameGJ + ",\n\t\tsocietyNameEN=" + societyNameEN + "]";
	}



	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(PoliceStationSocietiesObject another) {
		// Only the EN name decides order. Two societies with the same EN name in different areas
		// compare as 0, so a sorted set such as TreeSet keeps just one of them.
		return (this.getSocietyNameEN().compareToIgnoreCase(another.getSocietyNameEN()));
	}
}
