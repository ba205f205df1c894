package com.quaridor.oursurat.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A doctor as the backend returns it (oursurat.doctors). Doctors are not rated.
 */
public class DoctorsObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name = "";
	/**
	 * The area id, looked up in the local areas table for display.
	 */
	private String area = "";
	private String experience = "";
	private String website = "";
	/**
	 * Lists start empty, not null, as the screens read their size without a check.
	 */
	private ArrayList<String> education = new ArrayList<String>();
	private ArrayList<String> speciality = new ArrayList<String>();
	private ArrayList<String> phones = new ArrayList<String>();
	/**
	 * Ids of the hospitals the doctor works at (oursurat_hospital_id).
	 */
	private ArrayList<String> hospitals = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public String getArea() {
		return area;
	}

	public String getExperience() {
		return experience;
	}

	public String getWebsite() {
		return website;
	}

	public ArrayList<String> getEducation() {
		return education;
	}

	public ArrayList<String> getSpeciality() {
		return speciality;
	}

	public ArrayList<String> getPhones() {
		return phones;
	}

	public ArrayList<String> getHospitals() {
		return hospitals;
	}

	@Override
	public String toString() {
		return "DoctorsObject [\n\tname=" + name + ",\n\t\tarea=" + area + ",\n\t\texperience=" + experience + ",\n\t\twebsite=" + website + ",\n\t\teducation=" + education + ",\n\t\tspeciality=" + speciality + ",\n\t\tphones=" + phones + ",\n\t\thospitals=" + hospitals + "]";
	}
}
