/*
 * Stores and clears three Google token values under fixed keys. One instance is cached and is
 * replaced whenever getInstance receives a different SharedPreferences object.
 */
package com.quaridor.oursurat.googleplus;

import android.content.SharedPreferences;

/**
 * Keeps the Google+ OAuth tokens in the shared preferences it is given.
 */
public class SharedPreferencesCredentialStore {

	private static final String ACCESS_TOKEN = "gplus_access_token";
	private static final String EXPIRES_IN = "gplus_expires_in";
	private static final String REFRESH_TOKEN = "gplus_refresh_token";

	private static SharedPreferencesCredentialStore store;
	private SharedPreferences prefs;

	private SharedPreferencesCredentialStore(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public static SharedPreferencesCredentialStore getInstance(SharedPreferences prefs) {
		// Preferences are compared by reference, so any other object replaces the cached store.
		if (store == null || store.prefs != prefs) {
			store = new SharedPreferencesCredentialStore(prefs);
		}
		return store;
	}

	public void write(String accessToken, String expiresIn, String refreshToken) {
		// commit writes all three values at once and blocks until the write finishes.
		prefs.edit().putString(ACCESS_TOKEN, accessToken)
				.putString(EXPIRES_IN, expiresIn)
				.putString(REFRESH_TOKEN, refreshToken).commit();
	}

	/**
	 * Removes the keys from the preferences passed in, which need not be the ones this store
	 * holds.
	 */
	public void clearCredentials(SharedPreferences prefs) {
		prefs.edit().remove(ACCESS_TOKEN).remove(EXPIRES_IN)
				.remove(REFRESH_TOKEN).commit();
	}
}
