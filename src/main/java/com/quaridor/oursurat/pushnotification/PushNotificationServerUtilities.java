package com.quaridor.oursurat.pushnotification;

import android.content.Context;

import com.quaridor.oursurat.services.OurSuratServices;
import com.quaridor.oursurat.utils.Debugger;

/**
 * Tells the backend which push registration belongs to the signed-in user.
 */
public class PushNotificationServerUtilities {

	/**
	 * The user being registered; set before GCM registration starts, read when its id arrives.
	 */
	public static String currentUserId = "";

	public static String register(Context context, String regId) {
		String response = OurSuratServices.registerForPushNotification(
				currentUserId, regId, context);
		Debugger.logE("registerForPushNotification " + response);
		return response;
	}
}
