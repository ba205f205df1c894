/*
 * Serializable bank entry holding a name, an id and a branch count, ordered by name.
 */
package com.quaridor.oursurat.objects;

import java.io.Serializable;

public class BanksObject implements Comparable<BanksObject>, Serializable {
	private static final long serialVersionUID = 1L;

	private String name = "";
	/**
	 * Starts at one branch, not zero, until a count is set.
	 */
	private int total_branches = 1;
	private String oursurat_bank_id = "";

	public String getOursurat_bank_id() {
		return oursurat_bank_id;
	}

	public void setOursurat_bank_id(String oursurat_bank_id) {
		this.oursurat_bank_id = oursurat_bank_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTotalBranches() {
		return total_branches;
	}

	public void setTotalBranches(int total_branches) {
		this.total_branches = total_branches;
	}

	@Override
	public String toString() {
		return "BanksObject [\n\tname=" + name + ",\n\t\toursurat_bank_id=" + oursurat_bank_id + ",\n\t\ttotal_branches=" + total_branches + "]";
	}

	@Override
	public int compareTo(BanksObject another) {
		// Uses case-sensitive String order on name, so "Zeta" sorts before "alpha". A name set to
		// null makes this throw NullPointerException.
		return (this.getName().compareTo(another.getName()));
	}

}
