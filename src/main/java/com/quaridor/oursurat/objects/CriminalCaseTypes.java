package com.quaridor.oursurat.objects;

import java.util.ArrayList;

/**
 * One group of a neta's criminal cases: its type (one of the Constants.CASE_* values) and the
 * cases of that type.
 */
public class CriminalCaseTypes {

	private String type;
	private ArrayList<NetaCriminalCasesObject> casesArray;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<NetaCriminalCasesObject> getCasesArray() {
		return casesArray;
	}

	public void setCasesArray(ArrayList<NetaCriminalCasesObject> casesArray) {
		this.casesArray = casesArray;
	}
}
