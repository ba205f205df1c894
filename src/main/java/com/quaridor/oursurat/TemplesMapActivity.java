/*
 * Shows temples as markers on a Google map, loading them from the server one page at a time.
 * onCreate first checks for internet and a GPS fix. Only when both are present does it set up the
 * map (hybrid view, camera on the fix, custom info window, click listeners) and start the first
 * fetch. Each AsyncTaskRetrieveTemples fetches the page at startIndex, appends it to templesArray,
 * advances startIndex, draws the new markers and starts the next fetch. templesHashMap links each
 * marker to its temple so an info-window click can open TempleDetailsActivity, while the location
 * client adds a green "Me" marker once it connects.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.quaridor.oursurat.gpsandmap.ConnectionDetector;
import com.quaridor.oursurat.gpsandmap.GPSTracker;
import com.quaridor.oursurat.objects.TemplesObject;
import com.quaridor.oursurat.services.OurSuratServices;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplesMapActivity extends FragmentActivity implements
		GoogleMap.OnMyLocationButtonClickListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

	/**
	 * Shared by all instances of the activity; onConnected passes it to requestLocationUpdates to
	 * subscribe this activity once the client connects.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(5000) // 5 seconds
			.setFastestInterval(16) // 16ms = 60fps
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	// Google Map
	private GoogleMap googleMap;
	/**
	 * First set from GPSTracker in getMyCurrentLocation and used as the camera target in
	 * initilizeMap, then replaced by the client's last location in displayCurrentLocation.
	 */
	LatLng currentLocation;
	private LocationClient mLocationClient;
	/**
	 * Offset of the next page to request, which is also the number of temples received so far;
	 * zero marks the first page, which shows the progress dialog and clears the map.
	 */
	int startIndex = 0;

	// ArrayList for temple list
	ArrayList<TemplesObject> templesArray;
	/**
	 * Page size sent to the server with every request.
	 */
	int count = 30;
	int totalCount = count;
	// Array list for marker points
	ArrayList<LatLng> markerPoints;

	// Maps each marker to the temple it shows
	HashMap<Marker, TemplesObject> templesHashMap;
	/**
	 * "All" is the default, and the background task treats it as no area, so nothing is appended
	 * to the filter id.
	 */
	String currentAreaName = "All";
	String currentAreaNameFilterId = "All";
	String searchString;
	boolean isSearch;
	/**
	 * True for the first page and false for later ones; displayOtherPlaces uses it to choose
	 * between clearing and redrawing every marker or only adding the new ones.
	 */
	boolean shouldRemovePreviousMarkers;
	/**
	 * Marker whose info window was last built, kept so getInfoContents can refresh it.
	 */
	private Marker currentMarker;

	@SuppressWarnings({ "unused", "deprecation" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debugger.logE("DashBoard onCreate");
		super.onCreate(savedInstanceState);
		// Reset paging and search state before any fetch; with isSearch false the request is a
		// plain listing and the search string goes out empty.
		totalCount = count;
		searchString = "";
		isSearch = false;
		shouldRemovePreviousMarkers = true;

		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_temples_map);

		// A failure here is only logged; the map setup below still runs.
		try {
			MapsInitializer.initialize(getApplicationContext());
		} catch (Exception e) {
			Debugger.logE("Exception GooglePlayServicesNotAvailableException");
			e.printStackTrace();
		}

		// The map and the first fetch happen only when getMyCurrentLocation returns true;
		// otherwise the user is left with the toast or the GPS dialog that method showed.
		try {
			// Getting location latitude and longitude
			boolean shouldProceed = getMyCurrentLocation();
			Debugger.logE("should proceed " + shouldProceed);
			if (!shouldProceed) {
				Debugger.logE("Should Proceed not");
			} else {
				Debugger.logE("Should Proceed yes");
				initilizeMap();
				retriveTemplesFromServer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private Context getContext() {
		return TemplesMapActivity.this;
	}

	@SuppressLint("NewApi")
	@Override
	public void onPause() {
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the image loader's memory cache and disconnects the location client only if
		// initilizeMap created one; any exception here is just printed.
		try {
			System.gc();
			ImageLoader.getInstance().getMemoryCache().clear();
			if (mLocationClient != null)
				mLocationClient.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the internet connection and reads the current location from GPS.
	 * Returns true if a usable location was found.
	 */
	private boolean getMyCurrentLocation() {

		// Stays false on three paths: no internet, GPS unable to give a location, or a fix of
		// exactly 0,0.
		boolean hasLocation = false;
		// creating connection detector class instance
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

		boolean isInternetPresent = cd.isConnectingToInternet();

		if (!isInternetPresent) {
			Toast.makeText(this,
					"Please connect to working Internet connection",
					Toast.LENGTH_SHORT).show();
		} else {

			// creating GPS Class object
			GPSTracker gps = new GPSTracker(this);

			// check if GPS location can get
			if (gps.canGetLocation()) {
				currentLocation = new LatLng(gps.getLatitude(),
						gps.getLongitude());
				// A fix at latitude 0 and longitude 0 is treated as no real fix, and the user is
				// asked to enable GPS instead of proceeding.
				if (gps.canGetLocation() && currentLocation.latitude == 0
						&& currentLocation.longitude == 0) {
					Utils.showEnableGPSServiceDialog(getContext());
				} else {
					hasLocation = true;
				}
			} else {
				// Can't get location.
				// GPS or network is not enabled.
				// Ask user to enable GPS/network in settings.
				Utils.showEnableGPSServiceDialog(getContext());
			}

		}
		return hasLocation;
	}

	/**
	 * Starts a new task on each call; onPostExecute calls this again to chain pages, so each page
	 * is requested only after the previous one has been handled.
	 */
	protected void retriveTemplesFromServer() {
		if (Utils.isInternetConnected(getContext())) {
			new AsyncTaskRetrieveTemples().execute();
		} else {
			Utils.showNoInternetConnectionToastMessage(getContext());
		}
	}

	/**
	 * The Integer parameters are not read; every input comes from activity fields (startIndex,
	 * count, area filter, search).
	 */
	private class AsyncTaskRetrieveTemples extends
			AsyncTask<Integer, Void, String> {
		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {
				public void run() {
					if (!isFinishing()) {
						// The dialog appears only for the first page, so later pages load without
						// blocking the map.
						if (startIndex == 0) {
							loading = ProgressDialog.show(getContext(), "",
									"Retrieving Holy Places...");
						}

					}
				}
			});
		}

		@Override
		protected String doInBackground(Integer... params) {
			// The area is appended only when it is a real value, not empty, "-1" or "All"; with
			// the default "All" the filter stays "All".
			if (currentAreaName != null && !currentAreaName.equalsIgnoreCase("")
					&& !currentAreaName.equalsIgnoreCase("-1")
					&& !currentAreaName.equalsIgnoreCase("All")) {
				currentAreaNameFilterId = currentAreaNameFilterId + ","
						+ currentAreaName;
			}

			// Blocking server call made off the UI thread; it returns the raw JSON text.
			String response = OurSuratServices.retrieveTemples(getContext(),
					currentAreaNameFilterId, startIndex, count, false,
					isSearch, searchString);

			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// loading is null for later pages, because the dialog was only created when startIndex
			// was 0.
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			try {

				JSONObject jsonobj = new JSONObject(response);

				// Expects {"flag":true,"data":{"result":[...]}}; a missing or false flag shows the
				// toast below, and a parse failure of any kind falls into the catch with the same
				// toast.
				if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {

					JSONObject jsonData = jsonobj.getJSONObject("data");
					JSONArray results = jsonData.getJSONArray("result");
					JsonElement json = new JsonParser().parse(results
							.toString());

					// A TypeToken is needed because the generic List<TemplesObject> type is erased
					// at runtime.
					Type type = new TypeToken<List<TemplesObject>>() {
					}.getType();
					ArrayList<TemplesObject> tempArray = new Gson()
							.fromJson(json, type);

					// The first page becomes the list and later pages are appended, so
					// templesArray holds every temple in server order.
					if (templesArray == null)
						templesArray = tempArray;
					else
						templesArray.addAll(tempArray);
					// Decided before startIndex is advanced, so it describes the page just
					// received.
					if (startIndex == 0) {
						shouldRemovePreviousMarkers = true;
					} else {
						shouldRemovePreviousMarkers = false;
					}
					// Example: with count 30, a first page of 30 items moves startIndex from 0 to
					// 30, and the next request asks for offset 30.
					startIndex += tempArray.size();
					Debugger.logE("startIndex " + startIndex);
					loadOtherPlacesOnMap();
					// Keep paging until the expected total is reached or the server has no more
					if(startIndex<362 && tempArray.size() > 0){
						// Example: with full pages of 30, requests go to offsets 0, 30, … 360;
						// after the page at 360 startIndex is at least 362, so no further task
						// starts.
						retriveTemplesFromServer();
					}

				} else {
					Utils.showSomethingWentWrongToastMessage(getContext());
				}

			} catch (Exception e) {
				Utils.showSomethingWentWrongToastMessage(getContext());
				e.printStackTrace();
			}
			
		}
	}

	private void loadOtherPlacesOnMap() {

		try {
			// Creates an empty list if needed so the size check is safe; when no temples are held,
			// for example after an empty first page, "No Details found" is shown.
			if (templesArray == null) {
				templesArray = new ArrayList<TemplesObject>();
			}

			if (templesArray.size() > 0) {
				displayOtherPlaces();
			} else {
				Utils.showToast(getContext(), "No Details found");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * function to load map If map is not created it will create it for you
	 * */
	private void initilizeMap() {
		Debugger.logE( "Initializing Map");
		// The whole setup is guarded, so later calls do nothing once the map exists.
		if (googleMap == null) {
			googleMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();

			googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
			googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			setUpMapIfNeeded();
			setUpLocationClientIfNeeded();
			// Connecting is asynchronous: onConnected runs later, subscribes to updates and adds
			// the "Me" marker.
			mLocationClient.connect();

			// Zoom in, animating the camera.
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(currentLocation) // Sets the center of the map to
												// the current location
					.zoom(12) // Sets the zoom
					.build(); // Creates a CameraPosition from the builder
			// Centres on the fix from getMyCurrentLocation at zoom 12, so this method depends on
			// that method having set currentLocation.
			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));

			// A failure is only printed, so the listeners below are still registered.
			try {
				googleMap.setMyLocationEnabled(true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			googleMap.getUiSettings().setRotateGesturesEnabled(true);
			googleMap.setOnMarkerClickListener(OnMarkerClickListener);
			googleMap.setOnInfoWindowClickListener(InfoWindowClickListner);
			googleMap.setOnMarkerDragListener(setOnMarkerDragListener);

			// check if map is created successfully or not
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			}
			// Initializing
			markerPoints = new ArrayList<LatLng>();
		}

	}

	/**
	 * show all places stored in array list on map
	 */
	private void displayOtherPlaces() {

		// First page: remove all markers, start a new marker-to-temple map and re-add the "Me"
		// marker.
		if (shouldRemovePreviousMarkers) {
			googleMap.clear();
			templesHashMap = null;
			templesHashMap = new HashMap<Marker, TemplesObject>();
			displayCurrentLocation();
		}
		if (templesArray != null && templesArray.size() > 0) {
			// After a clear every temple gets a marker; otherwise only temples without one yet.
			for (int i = shouldRemovePreviousMarkers ? 0 : templesHashMap.size(); i < templesArray.size(); i++) {

				// Example: a first page of 30 draws i=0..29; after a second page templesArray
				// holds 60 and the map holds 30 entries, so i runs 30..59. The "Me" marker is
				// never put in the map, so its size counts only temple markers.
				TemplesObject temple = templesArray.get(i);
				// Latitude and longitude are parsed from strings; a non-numeric value throws,
				// which loadOtherPlacesOnMap catches, and the remaining temples of that call get
				// no marker.
				MarkerOptions markerOptions = new MarkerOptions()
						.position(
								new LatLng(Double.valueOf(temple.getLat()),
										Double.valueOf(temple.getLng())))
						.title(temple.getName());
				// The snippet is the bare address, which the info window shows on its own unless
				// it contains "##".
				markerOptions.snippet(temple.getAddress());
				// Changing marker icon
				markerOptions.icon(BitmapDescriptorFactory
						.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
				Marker marker = googleMap.addMarker(markerOptions);
				// Keyed by marker so the info-window click can find the temple.
				templesHashMap.put(marker, temple);

			}

		}
	}

	private void displayCurrentLocation() {
		try {
			// Runs only once the client is connected; it is called from onConnected and on every
			// cleared redraw. If no last location exists, the resulting exception is caught and
			// logged, and no marker is added.
			if (mLocationClient != null && mLocationClient.isConnected()) {
				String msg = "Location = " + mLocationClient.getLastLocation();
				Toast.makeText(getApplicationContext(), msg,
						Toast.LENGTH_SHORT).show();
				Location currentLoc = mLocationClient.getLastLocation();
				currentLocation = new LatLng(currentLoc.getLatitude(),
						currentLoc.getLongitude());
				MarkerOptions marker = new MarkerOptions()
						.position(currentLocation)
						.title("Me");

				// The reverse-geocoded address becomes the snippet of the "Me" marker.
				String address = Utils.getAddressFromLatLong(getContext(),
						currentLocation);
				marker.snippet(address);

				String latitude = currentLocation.latitude + "";
				String longitude = currentLocation.longitude + "";

				String latLongString = "Your Location is - \nLat: " + latitude
						+ "\nLong: " + longitude;
				Toast.makeText(getApplicationContext(), latLongString,
						Toast.LENGTH_LONG).show();
				Debugger.logE("Location display Lat: " + latitude+"Long: "+longitude);
				marker.icon(BitmapDescriptorFactory
						.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
				googleMap.addMarker(marker);
			}
		} catch (Exception e) {
			Debugger.logE("My current location Exception " + e);
			e.printStackTrace();
		}
	}

	/**
	 * One view is inflated when the adapter is created and reused for every marker.
	 */
	private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private View view = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);

		@SuppressLint("InflateParams")
		public CustomInfoWindowAdapter() {

		}

		@Override
		public View getInfoContents(Marker marker) {
			// Refresh the currently shown info window
			if (currentMarker != null && currentMarker.isInfoWindowShown()) {
				currentMarker.hideInfoWindow();
				currentMarker.showInfoWindow();
			}

			return null;
		}

		@SuppressLint({ "NewApi", "InflateParams" })
		@Override
		public View getInfoWindow(Marker marker) {
			// Remembered so getInfoContents can refresh this marker's window.
			currentMarker = marker;

			String title = marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
			if (title != null) {
				titleUi.setText(title);
			} else {
				titleUi.setText("");
			}
			// Snippet format: address[##distance##duration]
			String arr[] = marker.getSnippet().trim().split("##");

			TextView distance = ((TextView) view.findViewById(R.id.distance));
			TextView duration = ((TextView) view.findViewById(R.id.duration));
			TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));

			// A single part means there is no distance or duration, so those views are hidden.
			if (arr.length == 1) {
				distance.setVisibility(View.GONE);
				duration.setVisibility(View.GONE);
				snippetUi.setText(arr[0]);
			} else {
				distance.setVisibility(View.VISIBLE);
				duration.setVisibility(View.VISIBLE);
				snippetUi.setText(arr[0]);
				distance.setText(arr[1]);
				duration.setText(arr[2]);
			}

			return view;
		}
	}

	/**
	 * Function to load map. If map is not created it will create it for you
	 * */
	private void setUpMapIfNeeded() {
		// Fetches the map only when none is held yet, and then also registers this activity for
		// my-location-button clicks.
		if (googleMap == null) {
			googleMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (googleMap != null) {
				googleMap.setMyLocationEnabled(true);
				googleMap.setOnMyLocationButtonClickListener(this);
			}
		}
	}

	/**
	 * Sets up the location client if there is not a current one.
	 */
	private void setUpLocationClientIfNeeded() {
		// Created once; this activity is passed as both connection callbacks, so onConnected and
		// onConnectionFailed here receive its events.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getApplicationContext(), this, // ConnectionCallbacks
					this // OnConnectionFailedListener
			);
		}
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Subscribes with REQUEST, then draws the "Me" marker now that a last location can be
		// read.
		mLocationClient.requestLocationUpdates(REQUEST, this);
		Debugger.logD("onConnected XXXXXXXX");
		displayCurrentLocation();
	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public boolean onMyLocationButtonClick() {
		// Returning false lets the map run its default handling for the button, which moves the
		// camera to the user's location.
		return false;
	}

	/**
	 * Only logs the marker position at each drag stage.
	 */
	private GoogleMap.OnMarkerDragListener setOnMarkerDragListener = new GoogleMap.OnMarkerDragListener() {

		@Override
		public void onMarkerDragStart(Marker marker) {
			Log.e("devlog", "marker drag start " + marker.getPosition());

		}

		@Override
		public void onMarkerDragEnd(Marker marker) {
			Log.e("devlog", "marker drag end " + marker.getPosition());

		}

		@Override
		public void onMarkerDrag(Marker marker) {
			Log.e("devlog", "marker drag " + marker.getPosition());

		}

	};

	/**
	 * Toggles the info window of the clicked marker, with a toast naming the action.
	 */
	private GoogleMap.OnMarkerClickListener OnMarkerClickListener = new GoogleMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			Log.e("devlog", "marker " + marker);
			if (marker.isInfoWindowShown()) {
				Toast.makeText(getApplicationContext(), "hide info window",
						Toast.LENGTH_SHORT).show();
				marker.hideInfoWindow();
			} else {
				Toast.makeText(getApplicationContext(), "show info window",
						Toast.LENGTH_SHORT).show();
				marker.showInfoWindow();
			}
			// Returning true keeps the map's default marker click handling from undoing the
			// manual toggle.
			return true;
		}

	};

	private GoogleMap.OnInfoWindowClickListener InfoWindowClickListner = new GoogleMap.OnInfoWindowClickListener() {
		@Override
		public void onInfoWindowClick(Marker marker) {
			// Looks up the temple for the clicked marker; the "Me" marker has no entry, so its
			// extra is null.
			TemplesObject temple = templesHashMap.get(marker);
			Intent intent = new Intent(getContext(), TempleDetailsActivity.class);
			intent.putExtra("objectDetails", temple);
			startActivity(intent);
		}
	};

}
