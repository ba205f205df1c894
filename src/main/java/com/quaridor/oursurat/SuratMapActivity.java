/*
 * Shows a hybrid Google map moved to a fixed point at zoom 12. onCreate sets up the title bar,
 * initialises the Maps library and then calls initilizeMap. initilizeMap fetches the map from the
 * layout's fragment and keeps it in googleMap, so a repeat call leaves the map type and camera
 * untouched.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.TextView;

import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Map screen centred on the city of Surat.
 */
public class SuratMapActivity extends FragmentActivity {

	// Surat, 21.17°N 72.83°E
	private static final LatLng SURAT_LOCATION = new LatLng(21.17, 72.83);
	// Google Map
	private GoogleMap googleMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because window features are fixed once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_surat_map);

		Utils.setTitleBackgroundColor(this);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.map));

		// A failure to initialise is only logged; initilizeMap still runs afterwards.
		try {
			MapsInitializer.initialize(getApplicationContext());
		} catch (Exception e) {
			Debugger.logE("Exception GooglePlayServicesNotAvailableException");
			e.printStackTrace();
		}

		initilizeMap();
	}

	/**
	 * Loads the map and moves the camera to the city.
	 */
	private void initilizeMap() {
		// The null check makes the setup run only the first time the method is called on this
		// activity.
		if (googleMap == null) {
			googleMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

			// animateCamera moves smoothly from the map's starting view to the point at zoom 12
			// instead of jumping there.
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(SURAT_LOCATION).zoom(12).build();
			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
			googleMap.getUiSettings().setRotateGesturesEnabled(true);
		}
	}
}
