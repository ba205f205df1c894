package com.quaridor.oursurat.objects;

import java.io.Serializable;

/**
 * What the neta list shows of one neta. It travels to the details screen as a Serializable
 * extra, where netaId finds the neta's records in the other neta assets.
 */
public class NetaBasicsObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String netaId;
	private String name;
	private String age;
	private String partyName;
	private String alliance;
	private String education;
	private String totalCriminalCases;
	private String assets;

	public String getNetaId() {
		return netaId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getPartyName() {
		return partyName;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public String getAlliance() {
		return alliance;
	}

	public void setAlliance(String alliance) {
		this.alliance = alliance;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getTotalCriminalCases() {
		return totalCriminalCases;
	}

	public void setTotalCriminalCases(String totalCriminalCases) {
		this.totalCriminalCases = totalCriminalCases;
	}

	public String getAssets() {
		return assets;
	}

	public void setAssets(String assets) {
		this.assets = assets;
	}
}
