// Stand-in for Google Play services' LocationClient: reports the location Android's LocationManager already has
// (last known GPS fix, else network). connect() calls onConnected posted to the main Looper; each
// requestLocationUpdates delivers that location once, also posted. No Google service is reached.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

	private final Context context;
	private final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener connectionFailedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connecting;
	private boolean connected;

	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
			OnConnectionFailedListener connectionFailedListener) {
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
		this.connectionFailedListener = connectionFailedListener;
	}

	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		handler.post(new Runnable() {
			public void run() {
				if (connecting) {
					connecting = false;
					connected = true;
					connectionCallbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
		handler.removeCallbacksAndMessages(null);
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/** The LocationManager's last known GPS location, else its network one; null if neither (or not allowed). */
	public Location getLastLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location location = lastKnown(manager, LocationManager.GPS_PROVIDER);
		return location != null ? location : lastKnown(manager, LocationManager.NETWORK_PROVIDER);
	}

	private static Location lastKnown(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		handler.post(new Runnable() {
			public void run() {
				Location location = connected ? getLastLocation() : null;
				if (location != null) {
					listener.onLocationChanged(location);
				}
			}
		});
	}

	public void removeLocationUpdates(LocationListener listener) {
	}
}
