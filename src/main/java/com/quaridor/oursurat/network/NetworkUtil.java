/*
 * Sorts the active connection into Wi-Fi, mobile or none, and turns that result into a short
 * message. Any connected network that is not Wi-Fi counts as TYPE_MOBILE.
 */
package com.quaridor.oursurat.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the current connectivity for the network receivers.
 */
public class NetworkUtil {

	public static final int TYPE_NOT_CONNECTED = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE = 2;

	public static int getConnectivityStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				return TYPE_WIFI;
			}
			return TYPE_MOBILE;
		}
		return TYPE_NOT_CONNECTED;
	}

	/**
	 * Maps the Wi-Fi and mobile codes to their messages; every other value gets the not-connected
	 * text.
	 */
	public static String getConnectivityStatusString(Context context) {
		int status = getConnectivityStatus(context);
		if (status == TYPE_WIFI) {
			return "Wifi enabled";
		} else if (status == TYPE_MOBILE) {
			return "Mobile data enabled";
		}
		return "Not connected to Internet";
	}
}
