/*
 * Signs the user in through Google and then into the OurSurat backend. onCreate gets an access
 * token and the Google profile, stores the token, and starts a background login keyed by the
 * Google account id. The backend's answer decides the next step: save the returned user and open
 * the dashboard, or pass the profile on to the mobile-number step of sign-up. RESULT_OK is set
 * once either next screen has started and RESULT_CANCELED on any failure, and the activity
 * finishes in every case.
 */
package com.quaridor.oursurat.googleplus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.oauth.GoogleOAuthServer;
import com.quaridor.oursurat.AskForMobileNumberActivity;
import com.quaridor.oursurat.DashboardActivity;
import com.quaridor.oursurat.SignupActivity;
import com.quaridor.oursurat.services.OurSuratServiceConstants;
import com.quaridor.oursurat.services.OurSuratServices;
import com.quaridor.oursurat.utils.Constants;
import com.quaridor.oursurat.utils.Utils;

import org.json.JSONObject;

/**
 * Signs in with a Google account, then logs in to OurSurat with the account's id, or starts the
 * sign-up of a new user with it as LoginScreenActivity does for Facebook. Finishes with RESULT_OK
 * once the next screen is open.
 */
public class OAuthActivity extends Activity {

	static final String CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID";
	static final String SCOPE = "https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";

	JSONObject googleUser;
	String accessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accessToken = GoogleOAuthServer.authorize(CLIENT_ID, SCOPE);
		googleUser = GoogleOAuthServer.userInfo(accessToken);
		// A null profile ends the screen before anything is stored.
		if (googleUser == null) {
			Utils.showToast(this, "Unable to sign in with Google");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The token is saved with a fixed expiry value and an empty refresh token, in the default
		// preferences rather than in the settings file that the user details go to.
		SharedPreferencesCredentialStore.getInstance(
				PreferenceManager.getDefaultSharedPreferences(this)).write(accessToken, "3600", "");
		if (Utils.isInternetConnected(this)) {
			// Only the Google id is sent to the backend; the rest of the profile stays in
			// googleUser for askForMobileNumber.
			new AsyncTaskLoginWithGoogle().execute(googleUser.optString("id"));
		} else {
			Utils.showNoInternetConnectionToastMessage(this);
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private class AsyncTaskLoginWithGoogle extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return OurSuratServices.doLoginWithSocialMedia(OAuthActivity.this, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The reply is expected as {"data": {"count": n, "result": [...]}}, where a count
				// above 0 means the account is already linked and the first result is the user. A
				// null or malformed reply throws here and falls into the cancel branch.
				JSONObject data = new JSONObject(result).getJSONObject("data");
				if (data.getInt("count") > 0) {
					saveUserDetails(data.getJSONArray("result").getJSONObject(0));
				} else {
					askForMobileNumber();
				}
				// This is reached only if the next screen was started without throwing.
				setResult(RESULT_OK);
			} catch (Exception e) {
				e.printStackTrace();
				Utils.showSomethingWentWrongToastMessage(OAuthActivity.this);
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}

	void saveUserDetails(JSONObject userDetails) throws Exception {
		// Every listed key has to be present, because getString throws on a missing one. Since the
		// editor has not been committed at that point, nothing is saved and the caller cancels.
		SharedPreferences.Editor edit = getSharedPreferences(Constants.SHARED_PREF_SETTINGS, MODE_PRIVATE).edit();
		for (String key : new String[] { "fullName", "userIdForSocialMedia", "oursurat_user_id", "gender",
				"mobile", "password", "email", "area", "status", "profileUrl", "anant_file_id" }) {
			edit.putString(key, userDetails.getString(key));
		}
		// The login type, remember flag and login state are written in the same commit as the
		// details.
		edit.putString("login_type", OurSuratServiceConstants.LOGIN_TYPE_GMAIL);
		edit.putString("isRemember", "1");
		edit.putBoolean("isLogin", true);
		edit.commit();
		// Push registration runs only after the commit, using the backend user id.
		SignupActivity.registerUserForPushNotification(userDetails.getString("oursurat_user_id"), this);
		Intent intent = new Intent(this, DashboardActivity.class);
		// If a dashboard is already in the task, the screens above it are closed rather than a new
		// dashboard being stacked on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	void askForMobileNumber() {
		String gender = googleUser.optString("gender");
		Intent intent = new Intent(this, AskForMobileNumberActivity.class);
		// Prefers given_name, falls back to name, and then to an empty string.
		intent.putExtra("fullName", googleUser.optString("given_name", googleUser.optString("name")));
		// Anything other than "female", including a missing gender, is sent as "M".
		intent.putExtra("gender", gender.equalsIgnoreCase("female") ? "F" : "M");
		intent.putExtra("email", googleUser.optString("email"));
		intent.putExtra("userIdForSocialMedia", googleUser.optString("id"));
		intent.putExtra(OurSuratServiceConstants.SIGNUP_TYPE, OurSuratServiceConstants.SIGNUP_TYPE_GMAIL);
		intent.putExtra("accessToken", accessToken);
		intent.putExtra("profileUrl", googleUser.optString("picture"));
		startActivity(intent);
	}
}
