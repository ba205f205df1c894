/*
 * A hospital record with string fields that start empty, list fields that start as empty lists,
 * rating values that alone have setters, and nested doctor entries of id and specialisation.
 * Getters hand back the fields directly, and toString renders every field, printing each doctor
 * entry through its own toString inside the list text.
 */
package com.quaridor.oursurat.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A hospital as the backend returns it (oursurat.hospitals).
 */
public class HospitalsObject implements Serializable {
	/**
	 * Fixed at 1, so serialized instances stay readable after compatible field changes;
	 * serializing a hospital with doctors also needs the nested doctor class to be Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each string starts as "", so an instance given no values returns "" rather than null from
	 * its getter.
	 */
	private String oursurat_hospital_id = "";
	private String name = "";
	private String address = "";
	private String billing = "";
	private String timings = "";
	private String website = "";
	/**
	 * Lists start empty, not null, as the screens read their size without a check.
	 */
	private ArrayList<String> specialities = new ArrayList<String>();
	private ArrayList<String> services = new ArrayList<String>();
	private ArrayList<String> fax = new ArrayList<String>();
	private ArrayList<String> appointmentPhones = new ArrayList<String>();
	private ArrayList<String> enquiryPhones = new ArrayList<String>();
	private ArrayList<String> emergencyPhones = new ArrayList<String>();
	/**
	 * Entries carry only a doctor id and a specialisation, not the doctor's other details.
	 */
	private ArrayList<HospitalDoctorsObject> doctors = new ArrayList<HospitalDoctorsObject>();
	/**
	 * Package-private, as in the restaurant and school objects. The backend keeps both up to date
	 * with the ratings of this place.
	 */
	int totalRatingCount = 0;
	float averageRating = 0;

	public int getTotalRatingCount() {
		return totalRatingCount;
	}

	public void setTotalRatingCount(int totalRatingCount) {
		this.totalRatingCount = totalRatingCount;
	}

	public float getAverageRating() {
		return averageRating;
	}

	public void setAverageRating(float averageRating) {
		this.averageRating = averageRating;
	}

	public String getOursurat_hospital_id() {
		return oursurat_hospital_id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getBilling() {
		return billing;
	}

	public String getTimings() {
		return timings;
	}

	public String getWebsite() {
		return website;
	}

	public ArrayList<String> getSpecialities() {
		return specialities;
	}

	public ArrayList<String> getServices() {
		return services;
	}

	public ArrayList<String> getFax() {
		return fax;
	}

	public ArrayList<String> getAppointmentPhones() {
		return appointmentPhones;
	}

	public ArrayList<String> getEnquiryPhones() {
		return enquiryPhones;
	}

	public ArrayList<String> getEmergencyPhones() {
		return emergencyPhones;
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes alter this hospital's doctors.
	 */
	public ArrayList<HospitalDoctorsObject> getDoctors() {
		return doctors;
	}

	@Override
	public String toString() {
		// Each field goes on its own tab-indented line; the lists print in ArrayList's bracketed,
		// comma-separated form.
		return "HospitalsObject [\n\toursurat_hospital_id=" + oursurat_hospital_id + ",\n\t\tname=" + name + ",\n\t\taddress=" + address + ",\n\t\tbilling=" + billing + ",\n\t\ttimings=" + timings + ",\n\t\twebsite=" + website + ",\n\t\tspecialities=" + specialities + ",\n\t\tservices=" + services + ",\n\t\tfax=" + fax + ",\n\t\tappointmentPhones=" + appointmentPhones + ",\n\t\tenquiryPhones=" + enquiryPhones + ",\n\t\temergencyPhones=" + emergencyPhones + ",\n\t\tdoctors=" + doctors + ",\n\t\ttotalRatingCount=" + totalRatingCount + ",\n\t\taverageRating=" + averageRating + "]";
	}

	/**
	 * A doctor of a hospital: the doctor's id and specialisation.
	 */
	public static class HospitalDoctorsObject implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Both strings start as "", so toString prints empty values instead of null.
		 */
		private String id = "";
		private String specialisation = "";

		public String getId() {
			return id;
		}

		public String getSpecialisation() {
			return specialisation;
		}

		@Override
		public String toString() {
			return "HospitalDoctorsObject [id=" + id + ", specialisation=" + specialisation + "]";
		}
	}
}
