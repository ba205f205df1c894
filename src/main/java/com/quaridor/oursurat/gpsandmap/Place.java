/*
 * Holds one place from a Google Places JSON answer. The google-api-client parser fills each field
 * from the JSON key that matches its @Key name, so the field names have to match the keys exactly.
 * The nested Geometry and Location classes mirror the answer's nested geometry.location object.
 */
package com.quaridor.oursurat.gpsandmap;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * One place of a Google Places answer (PlacesList results, PlaceDetails result).
 */
public class Place implements Serializable {

	@Key public String id;
	@Key public String name;
	@Key public String reference;
	@Key public String vicinity;
	@Key public String formatted_address;
	@Key public Geometry geometry;

	public static class Geometry implements Serializable {
		@Key public Location location;
	}

	public static class Location implements Serializable {
		@Key public double lat;
		@Key public double lng;
	}

	@Override
	public String toString() {
		// Any null field prints as "null".
		return name + " - " + id + " - " + reference;
	}
}
