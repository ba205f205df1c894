/*
 * Robolectric tests that switch the emulated connection on and off and check which no-internet
 * views the shopping malls screen shows. goOnline changes the ConnectivityManager shadow's active
 * network, sends the system connectivity broadcast, and idles the main looper. Idling lets the
 * registered receiver run before the test reads any view. Without mall data, going offline shows
 * the full internetLayout; once data has loaded, only the smaller banner appears. Going online
 * hides whichever view was shown.
 */
package com.quaridor.oursurat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.BackendServer;
import quaridor.oursurat.R;

/** Connectivity broadcasts reach the shopping malls screen's no-internet views through NetworkChangeReceiver. */
public class NetworkChangeTest extends AppTest {

	/** Sets the device on or off line and sends the system's connectivity broadcast. */
	static void goOnline(boolean online) {
		Application app = RuntimeEnvironment.getApplication();
		// A null active network is how ConnectivityManager reports no connection; the online case
		// is a connected Wi-Fi network.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED)
				: null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcast delivery is queued on the main looper, so idling it makes the receiver run
		// before the caller's assertions.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void goingOfflineBeforeDataCoversScreenAndOnlineClearsIt() {
		// No mall records are stored, so the screen has no data when the connection drops.
		ShoppingMallsMainListActivity malls = Robolectric.buildActivity(ShoppingMallsMainListActivity.class).setup().get();
		View internetLayout = malls.findViewById(R.id.internetLayout);
		assertEquals(View.GONE, internetLayout.getVisibility());
		// With nothing loaded, offline covers the screen with internetLayout.
		goOnline(false);
		assertEquals(View.VISIBLE, internetLayout.getVisibility());
		goOnline(true);
		assertEquals(View.GONE, internetLayout.getVisibility());
	}

	@Test
	public void goingOfflineWithDataLoadedShowsOnlyBanner() {
		// One stored mall gives the screen data to load before the connection drops.
		JsonObject mall = new JsonObject();
		mall.addProperty("name", "Rahul Raj Mall");
		mall.addProperty("address", "Dumas Road");
		BackendServer.put("oursurat.shopping_malls", mall);
		ShoppingMallsMainListActivity malls = Robolectric.buildActivity(ShoppingMallsMainListActivity.class).setup().get();
		// The malls load in the background; going offline only after isDataLoaded picks the
		// banner-only path.
		waitUntil(malls::isDataLoaded);
		View banner = malls.findViewById(R.id.noInternetConnectionLinearLayout);
		// With data loaded, the banner shows while internetLayout stays hidden.
		goOnline(false);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(View.GONE, malls.findViewById(R.id.internetLayout).getVisibility());
		goOnline(true);
		assertEquals(View.GONE, banner.getVisibility());
	}
}
