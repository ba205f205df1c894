/*
 * Plain holder of asset values for one record keyed by netaId: a description plus self, spouse,
 * three dependent values and a total. All of them are strings that start null. No value is parsed
 * or checked, and total is stored as given rather than computed from the others.
 */
package com.quaridor.oursurat.objects;

public class NetaAssetsObject {

	private String netaId;
	private String description;
	private String self;
	private String spouse;
	private String dependentOne;
	private String dependentTwo;
	private String dependentThree;
	private String total;

	public String getNetaId() {
		return netaId;
	}

	public void setNetaId(String netaId) {
		this.netaId = netaId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSelf() {
		return self;
	}

	public void setSelf(String self) {
		this.self = self;
	}

	public String getSpouse() {
		return spouse;
	}

	public void setSpouse(String spouse) {
		this.spouse = spouse;
	}

	/**
	 * The accessors use digits while the fields spell the numbers out: dependent1 to dependent3
	 * read and write dependentOne to dependentThree.
	 */
	public String getDependent1() {
		return dependentOne;
	}

	public void setDependent1(String dependent1) {
		this.dependentOne = dependent1;
	}

	public String getDependent2() {
		return dependentTwo;
	}

	public void setDependent2(String dependent2) {
		this.dependentTwo = dependent2;
	}

	public String getDependent3() {
		return dependentThree;
	}

	public void setDependent3(String dependent3) {
		this.dependentThree = dependent3;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

}
