package com.quaridor.oursurat.utils;

import android.util.Log;

/**
 * Writes the app's log lines under one tag, only in debug builds.
 */
public class Debugger {

	private static final String TAG = "OurSurat";

	public static void logD(String message) {
		if (quaridor.oursurat.BuildConfig.DEBUG) {
			Log.d(TAG, String.valueOf(message));
		}
	}

	public static void logE(String message) {
		if (quaridor.oursurat.BuildConfig.DEBUG) {
			Log.e(TAG, String.valueOf(message));
		}
	}

	public static void logI(String message) {
		if (quaridor.oursurat.BuildConfig.DEBUG) {
			Log.i(TAG, String.valueOf(message));
		}
	}
}
