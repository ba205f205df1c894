/*
 * Checks the temples map screen against temples seeded into the in-memory backend and a faked
 * device location. The first test stores two temples, gives GPS a last known fix, opens the map
 * from the dashboard and expects the camera on that fix. It then expects one marker per temple
 * plus a "Me" marker, and a click on an info window must open the details screen for that temple.
 * The second test turns location sources off, or leaves GPS without a fix, and expects the
 * enable-location dialog instead of a populated map.
 */
package com.quaridor.oursurat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.quaridor.oursurat.objects.TemplesObject;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import backend.BackendServer;
import quaridor.oursurat.R;

public class TemplesMapTest extends AppTest {

	/**
	 * The returned shadow already has location switched on, so the tests only toggle single
	 * providers; they call this again for each setting.
	 */
	static ShadowLocationManager locationManager() {
		ShadowLocationManager manager = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		manager.setLocationEnabled(true);
		return manager;
	}

	/**
	 * Lat and lng go in as strings; the backend gives the record the next free numeric id, since
	 * none is set here.
	 */
	static void temple(String name, String address, String lat, String lng) {
		JsonObject temple = new JsonObject();
		temple.addProperty("name", name);
		temple.addProperty("address", address);
		temple.addProperty("lat", lat);
		temple.addProperty("lng", lng);
		BackendServer.put("oursurat.temples", temple);
	}

	static GoogleMap map(TemplesMapActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/**
	 * A sorted set makes the comparison ignore marker order, and two markers with one title
	 * collapse into one entry.
	 */
	static Set<String> titles(GoogleMap map) {
		Set<String> titles = new TreeSet<String>();
		for (Marker marker : map.getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	@Test
	public void templesArePlacedAsMarkersAndTheirInfoWindowOpensDetails() {
		temple("Ambika Niketan", "Athwalines", "21.18", "72.80");
		temple("Jain Mandir", "Gopipura", "21.19", "72.83");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(21.17);
		here.setLongitude(72.83);
		locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		TemplesMapActivity temples = SuratInformationTest.openEntry(SuratInformationTest.dashboard(),
				R.string.temples_map, TemplesMapActivity.class);
		GoogleMap map = map(temples);
		// The camera centres on the device's fix (21.17, 72.83), not on either temple.
		assertEquals(new LatLng(21.17, 72.83), map.getCameraPosition().target);
		// Markers are polled for until exactly these three titles show.
		waitUntil(() -> titles(map).equals(Set.of("Ambika Niketan", "Jain Mandir", "Me")));

		Marker jain = null;
		for (Marker marker : map.getMarkers()) {
			if (marker.getTitle().equals("Jain Mandir")) {
				jain = marker;
			}
		}
		// The marker sits at the stored lat/lng, parsed from "21.19" and "72.83".
		assertEquals(new LatLng(21.19, 72.83), jain.getPosition());
		map.clickInfoWindow(jain);
		TempleDetailsActivity details = next(temples, TempleDetailsActivity.class);
		// The details screen gets the clicked temple as a serialized TemplesObject under
		// "objectDetails".
		assertEquals("Jain Mandir", ((TemplesObject) details.getIntent().getSerializableExtra("objectDetails"))
				.getName());
	}

	@Test
	public void withoutALocationAsksToEnableGps() {
		// With both providers off there is no source for a location.
		locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		DashboardActivity dashboard = SuratInformationTest.dashboard();
		TemplesMapActivity temples = SuratInformationTest.openEntry(dashboard, R.string.temples_map,
				TemplesMapActivity.class);
		assertEquals("Enable Location Service",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleTextView)).getText().toString());
		// While the dialog shows, no markers are placed.
		assertTrue(map(temples).getMarkers().isEmpty());

		// GPS on but no fix yet (0,0): the same dialog, and no map.
		ShadowDialog.getLatestDialog().dismiss();
		locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		temples = SuratInformationTest.openEntry(dashboard, R.string.temples_map, TemplesMapActivity.class);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A null camera position means the map was never positioned.
		assertEquals(null, map(temples).getCameraPosition());
	}
}
