/*
 * Handles the GCM library's callbacks. A new registration id is forwarded to
 * PushNotificationServerUtilities.register, and an incoming message's "message" extra is handed to
 * Utils.displayMessage. Unregistration and errors are only logged.
 */
package com.quaridor.oursurat;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.quaridor.oursurat.pushnotification.PushNotificationServerUtilities;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;

/**
 * Receives GCM's registration ids and messages: ids go to the backend for the signed-in user,
 * messages to PushNotificationBroadcastReceiver.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		// The base class is given the sender id that this app registers under.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		PushNotificationServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Debugger.logI("GCM unregistered " + registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Only the "message" extra is read; a push without it passes null on to displayMessage.
		Utils.displayMessage(context, intent.getStringExtra("message"));
	}

	@Override
	protected void onError(Context context, String errorId) {
		Debugger.logE("GCM error " + errorId);
	}
}
