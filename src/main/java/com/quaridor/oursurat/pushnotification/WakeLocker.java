/*
 * Holds at most one partial wake lock at a time, kept in a static field between acquire and
 * release.
 */
package com.quaridor.oursurat.pushnotification;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the device awake while a push message is shown.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context context) {
		// Releasing first stops a repeated acquire from leaving an earlier lock held with nothing
		// referring to it.
		release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OurSurat:push");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
