// Stand-in for Google Play services' GoogleMap: a map is a renderer and is not rebuilt; this keeps the markers,
// camera, map type and listeners the app sets so a run can read them back (getMarkers, getCameraPosition, ...)
// and act as the user would (clickMarker, clickInfoWindow). No Google service is reached.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition cameraPosition;
	private boolean myLocationEnabled;
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMarkerDragListener onMarkerDragListener;
	private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
	private View infoWindowView;
	private boolean rendering;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
		infoWindowView = null;
	}

	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.getCameraPosition();
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.getCameraPosition();
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		onMarkerDragListener = listener;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		onMyLocationButtonClickListener = listener;
	}

	/** Run hook: the markers on the map, in the order they were added (clear() empties it). */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	/** Run hook: the view the InfoWindowAdapter gave for the last info window shown (null if none). */
	public View getInfoWindowView() {
		return infoWindowView;
	}

	/** Run hook: a tap on a marker; unless the listener consumes it, the marker's info window is shown. */
	public void clickMarker(Marker marker) {
		if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
		}
	}

	/** Run hook: a tap on a marker's info window. */
	public void clickInfoWindow(Marker marker) {
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	/** Run hook: a tap on the my-location button; returns whether the listener consumed it. */
	public boolean clickMyLocationButton() {
		return onMyLocationButtonClickListener != null && onMyLocationButtonClickListener.onMyLocationButtonClick();
	}

	/** Run hook: a drag of a marker (start, one move, end); the marker's position is not changed. */
	public void dragMarker(Marker marker) {
		if (onMarkerDragListener != null) {
			onMarkerDragListener.onMarkerDragStart(marker);
			onMarkerDragListener.onMarkerDrag(marker);
			onMarkerDragListener.onMarkerDragEnd(marker);
		}
	}

	/** Called by Marker.showInfoWindow: asks the adapter for the window, then for its contents if none. */
	public void renderInfoWindow(Marker marker) {
		if (rendering || infoWindowAdapter == null) {
			return;
		}
		rendering = true;
		try {
			View view = infoWindowAdapter.getInfoWindow(marker);
			infoWindowView = view != null ? view : infoWindowAdapter.getInfoContents(marker);
		} finally {
			rendering = false;
		}
	}
}
