/*
 * A broadcast receiver that checks the current connectivity status on each broadcast. It then
 * notifies every listener in a static list shared across the process. Listeners add and remove
 * themselves through the two static methods.
 */
package com.quaridor.oursurat.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaridor.oursurat.listeners.NetworkListener;
import com.quaridor.oursurat.utils.Debugger;

import java.util.ArrayList;

public class NetworkChangeReceiver extends BroadcastReceiver {

	/**
	 * Shared by all receiver instances, so a listener registered anywhere hears broadcasts handled
	 * by any instance. Adding the same listener twice notifies it twice.
	 */
	static ArrayList<NetworkListener> networkListeners = new ArrayList<NetworkListener>();

	@Override
	public void onReceive(final Context context, final Intent intent) {

		String status = NetworkUtil.getConnectivityStatusString(context);
		// Any status other than TYPE_NOT_CONNECTED is treated as connected.
		if (NetworkUtil.getConnectivityStatus(context) == NetworkUtil.TYPE_NOT_CONNECTED) {
			onDisconnected();
		} else {
			onConnected();
		}

		Debugger.logD("Network Status Changed : " + status);

	}

	public static void setNetworkListener(NetworkListener networkListener) {
		networkListeners.add(networkListener);
	}

	public static void removeNetworkListener(NetworkListener networkListener) {
		// Removes only the first matching entry, so a listener that was added twice stays
		// registered once.
		networkListeners.remove(networkListener);
	}

	void onConnected() {
		for (NetworkListener networkListener : networkListeners) {
			networkListener.onInternetConnected();

		}
	}

	void onDisconnected() {
		for (NetworkListener networkListener : networkListeners) {
			networkListener.onInternetDisconnected();
		}

	}


}
