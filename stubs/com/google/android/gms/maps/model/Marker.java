// Stand-in for Google Play services' Marker: a marker added to the stand-in GoogleMap, keeping what it was given;
// showing its info window asks the map's InfoWindowAdapter for the view. Nothing is drawn.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private boolean infoWindowShown;

	/** Made by GoogleMap.addMarker. */
	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
		this.icon = options.getIcon();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** Run hook: the icon the marker was given (null for the default one). */
	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		map.renderInfoWindow(this);
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	@Override
	public String toString() {
		return "Marker{" + title + " " + position + "}";
	}
}
