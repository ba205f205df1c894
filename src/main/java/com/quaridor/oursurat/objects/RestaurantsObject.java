/*
 * Serializable restaurant record. It holds a name, address, area, coordinates and id as strings,
 * free-text timings and other details, and lists of phones, photos and cuisines. It also holds
 * integer lists for payment modes, veg/non-veg and facilities, two seating capacities, and a
 * rating count and average. Records sort by name, case-sensitively, and toString prints every
 * field on its own line.
 */
package com.quaridor.oursurat.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class RestaurantsObject implements Comparable<RestaurantsObject>, Serializable {
	private static final long serialVersionUID = 1L;

	private String name = "";
	/**
	 * Coordinates are kept as strings, not numbers, so callers must parse them. An unset
	 * coordinate is the empty string.
	 */
	private String address = "", area = "", lat = "", lng = "";
	private String oursurat_restaurant_id = "";
	/**
	 * These start null at declaration, but the constructor replaces them with empty strings.
	 */
	private String timings, other;
	/**
	 * All six lists stay null until set, so check for null before iterating. The setters store the
	 * caller's list itself, so later changes to that list show up here.
	 */
	private ArrayList<String> phones, photos, cuisines;
	private ArrayList<Integer> payment_modes, veg_nonVeg, facilities;
	private int dining_capacity, hall_capacity;
	/**
	 * The rating fields are package-private, so classes in this package can read and write them
	 * without the accessors.
	 */
	int totalRatingCount;
	float averageRating;

	/**
	 * Repeats most of the field defaults. Name, area, lat, lng and the id are not touched here and
	 * keep their declared empty strings.
	 */
	public RestaurantsObject() {
		this.address = "";
		this.timings = "";
		this.other = "";
		this.phones = null;
		this.photos = null;
		this.cuisines = null;
		this.payment_modes = null;
		this.veg_nonVeg = null;
		this.facilities = null;
		this.dining_capacity = 0;
		this.hall_capacity = 0;

		this.totalRatingCount = 0;
		this.averageRating = 0;
	}

	public int getTotalRatingCount() {
		return totalRatingCount;
	}

	public void setTotalRatingCount(int totalRatingCount) {
		this.totalRatingCount = totalRatingCount;
	}

	public float getAverageRating() {
		return averageRating;
	}

	/**
	 * Stored as given. Nothing here ties it to totalRatingCount, so code that updates one must
	 * update the other.
	 */
	public void setAverageRating(float averageRating) {
		this.averageRating = averageRating;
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

	public String getOursurat_restaurant_id() {
		return oursurat_restaurant_id;
	}

	public void setOursurat_restaurant_id(String oursurat_restaurant_id) {
		this.oursurat_restaurant_id = oursurat_restaurant_id;
	}

	public String getTimings() {
		return timings;
	}

	public void setTimings(String timings) {
		this.timings = timings;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public ArrayList<String> getPhones() {
		return phones;
	}

	public void setPhones(ArrayList<String> phones) {
		this.phones = phones;
	}

	public ArrayList<String> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<String> photos) {
		this.photos = photos;
	}

	public ArrayList<String> getCuisines() {
		return cuisines;
	}

	public void setCuisines(ArrayList<String> cuisines) {
		this.cuisines = cuisines;
	}

	public ArrayList<Integer> getPayment_modes() {
		return payment_modes;
	}

	public void setPayment_modes(ArrayList<Integer> payment_modes) {
		this.payment_modes = payment_modes;
	}

	public ArrayList<Integer> getVeg_nonVeg() {
		return veg_nonVeg;
	}

	public void setVeg_nonVeg(ArrayList<Integer> veg_nonVeg) {
		this.veg_nonVeg = veg_nonVeg;
	}

	public ArrayList<Integer> getFacilities() {
		return facilities;
	}

	public void setFacilities(ArrayList<Integer> facilities) {
		this.facilities = facilities;
	}

	public int getDining_capacity() {
		return dining_capacity;
	}

	public void setDining_capacity(int dining_capacity) {
		this.dining_capacity = dining_capacity;
	}

	public int getHall_capacity() {
		return hall_capacity;
	}

	public void setHall_capacity(int hall_capacity) {
		this.hall_capacity = hall_capacity;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// A list that was never set is printed as the word null.
		return "RestaurantsObject [\n\tname=" + name + ",\n\t\taddress=" + address + ",\n\t\tarea=" + area + ",\n\t\tlat=" + lat + ",\n\t\tlng=" + lng + ",\n\t\toursurat_restaurant_id=" + oursurat_restaurant_id + ",\n\t\ttimings=" + timings + ",\n\t\tother=" + other + ",\n\t\tphones=" + phones + ",\n\t\tphotos=" + photos + ",\n\t\tcuisines=" + cuisines + ",\n\t\tpayment_modes=" + payment_modes + ",\n\t\tveg_nonVeg=" + veg_nonVeg + ",\n\t\tfacilities=" + facilities + ",\n\t\tdining_capacity=" + dining_capacity + ",\n\t\thall_capacity=" + hall_capacity + ",\n\t\ttotalRatingCount=" + totalRatingCount + ",\n\t\taverageRating=" + averageRating + "]";
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(RestaurantsObject another) {
		// Case-sensitive String order on name, so "Zest" sorts before "apple" because uppercase
		// code units are smaller. A name set to null throws here.
		return (this.getName().compareTo(another.getName()));
	}
}
