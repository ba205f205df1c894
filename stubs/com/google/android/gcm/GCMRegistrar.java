// Stand-in for Google Cloud Messaging's GCMRegistrar: only the members this app calls; no GCM service is reached.
// register() makes a registration id at once and delivers it to the app's GCM service (named by
// setServiceClassName, no compile-time link to it); push() delivers a message the same way. State is in memory.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

public final class GCMRegistrar {

	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_MESSAGE = "message";

	private static volatile String serviceClassName = "com.quaridor.oursurat.GCMIntentService";
	private static volatile String registrationId = "";
	private static volatile boolean registeredOnServer;
	private static int registrations;

	private GCMRegistrar() {
	}

	/** Run hook: the IntentService (a GCMBaseIntentService) that registrations and messages go to. */
	public static void setServiceClassName(String className) {
		serviceClassName = className;
	}

	/** Run hook: forgets the registration, as on a fresh install. */
	public static void reset() {
		registrationId = "";
		registeredOnServer = false;
	}

	/** Every device supports the stand-in. */
	public static void checkDevice(Context context) {
	}

	/** The manifest is not checked. */
	public static void checkManifest(Context context) {
	}

	/** The current registration id, or "" when not registered. */
	public static String getRegistrationId(Context context) {
		return registrationId;
	}

	public static boolean isRegistered(Context context) {
		return registrationId.length() > 0;
	}

	public static void register(Context context, String... senderIds) {
		String id;
		synchronized (GCMRegistrar.class) {
			id = "stub-gcm-" + context.getPackageName() + "-" + (++registrations);
		}
		registrationId = id;
		registeredOnServer = false;
		deliver(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, id));
	}

	public static void unregister(Context context) {
		String id = registrationId;
		reset();
		deliver(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, id));
	}

	public static boolean isRegisteredOnServer(Context context) {
		return registeredOnServer;
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		registeredOnServer = flag;
	}

	/** Nothing is held per context. */
	public static void onDestroy(Context context) {
	}

	/** Run hook: delivers a push message (extra "message") to the app's GCM service. */
	public static void push(Context context, String message) {
		deliver(context, new Intent(ACTION_RECEIVE).putExtra(EXTRA_MESSAGE, message));
	}

	static void setRegistrationId(String id) {
		registrationId = id == null ? "" : id;
	}

	private static void deliver(Context context, Intent intent) {
		context.startService(intent.setClassName(context, serviceClassName));
	}
}
