/*
 * Covers login and sign-up through Facebook and Google accounts. Before each test no Facebook test
 * user, active session or Google account is set; each test then sets the account it needs, built
 * by account(), and, when the person should already be known, a backend user linked to that social
 * id by socialUser(). A known id goes straight to the dashboard and is saved in the settings
 * preferences, while an unknown id leads to AskForMobileNumberActivity, where signUp supplies a
 * mobile and area and verifies the code. Further tests cover restarts with and without a saved
 * social id, Google with no account, and the two logout buttons.
 */
package com.quaridor.oursurat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.google.gson.JsonObject;
import com.google.oauth.GoogleOAuthServer;
import com.quaridor.oursurat.googleplus.OAuthActivity;
import com.quaridor.oursurat.utils.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import quaridor.oursurat.R;

public class SocialLoginTest extends AppTest {

	/**
	 * Clears all three account sources so a test sees only the account it sets itself.
	 */
	@Before
	public void nobodySignedIn() {
		Session.setTestUser(null);
		Session.setActiveSession(null);
		GoogleOAuthServer.setAccount(null);
	}

	/** A Facebook /me user, or a Google account ("given_name" instead of "first_name"). */
	static JSONObject account(String id, String nameKey) throws Exception {
		// The same person serves both services and only the first-name key differs; gender
		// "female" is what later reaches the ask screen as F.
		return new JSONObject().put("id", id).put("name", "Ravi Shah").put(nameKey, "Ravi")
				.put("email", "ravi@example.com").put("gender", "female");
	}

	/** A verified user of the backend who signed up with this social id. */
	static JsonObject socialUser(String socialId, String type) {
		// Starts from an ordinary verified user, adds the social id and signupType and stores the
		// record again; the restart test edits the returned object and puts it again to change
		// that same user.
		JsonObject user = user("9876543210", "secret1");
		user.addProperty("userIdForSocialMedia", socialId);
		user.addProperty("signupType", type);
		return BackendServer.put(BackendServer.USERS, user);
	}

	static SharedPreferences settings(Context context) {
		return context.getSharedPreferences(Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE);
	}

	/** Chooses the row's area in the area dialog that the button opens. */
	static void pickArea(Activity activity, int buttonId, int row) {
		// The button opens the area dialog and the row's areatextView1 is clicked directly; row 0
		// is Adajan, the area the Facebook sign-up test expects to be stored.
		click(activity, buttonId);
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.menuListView);
		list.getAdapter().getView(row, null, list).findViewById(R.id.areatextView1).performClick();
	}

	/** Gives the number and area on the first-time details screen, then verifies the number. */
	static DashboardActivity signUp(AskForMobileNumberActivity ask, String mobile) {
		type(ask, R.id.mobileNumberValueEditText, mobile);
		pickArea(ask, R.id.areaSelectionButton, 0);
		click(ask, R.id.submitButton);
		// A valid number and area lead to verification; the code is read from the backend once it
		// is sent, and entering it ends on the dashboard.
		VerificationActivity verify = next(ask, VerificationActivity.class);
		waitUntil(() -> BackendServer.lastCode(mobile) != null);
		type(verify, R.id.codeEditText, BackendServer.lastCode(mobile));
		click(verify, R.id.enterButton);
		return next(verify, DashboardActivity.class);
	}

	@Test
	public void facebookLoginFindsKnownUser() throws Exception {
		socialUser("fb-100", "Facebook");
		// A linked id needs no further screen: the app finds the user and saves the id, login type
		// Facebook and isLogin in settings.
		Session.setTestUser(account("fb-100", "first_name"));
		LoginScreenActivity login = next(launch(), LoginScreenActivity.class);
		click(login, R.id.logInWithFacebookButton);
		DashboardActivity dashboard = next(login, DashboardActivity.class);
		SharedPreferences prefs = settings(dashboard);
		assertEquals("fb-100", prefs.getString("userIdForSocialMedia", ""));
		assertEquals("Facebook", prefs.getString("login_type", ""));
		assertTrue(prefs.getBoolean("isLogin", false));
	}

	@Test
	public void facebookNewUserSignsUpWithMobileAndArea() throws Exception {
		Session.setTestUser(account("fb-200", "first_name"));
		LoginScreenActivity login = next(launch(), LoginScreenActivity.class);
		click(login, R.id.logInWithFacebookButton);
		AskForMobileNumberActivity ask = next(login, AskForMobileNumberActivity.class);
		// An unknown id carries the profile to the ask screen in extras: first_name becomes
		// fullName and female becomes F.
		assertEquals("Ravi", ask.getIntent().getStringExtra("fullName"));
		assertEquals("F", ask.getIntent().getStringExtra("gender"));
		assertEquals("ravi@example.com", ask.getIntent().getStringExtra("email"));

		DashboardActivity dashboard = signUp(ask, "9123456780");
		JsonObject user = BackendServer.records(BackendServer.USERS).get(0);
		assertEquals("fb-200", user.get("userIdForSocialMedia").getAsString());
		assertEquals("Facebook", user.get("signupType").getAsString());
		assertEquals("Adajan", user.get("area").getAsString());
		assertEquals("Facebook", settings(dashboard).getString("login_type", ""));
		// Launching again with the saved id goes straight to the dashboard without another
		// Facebook click.
		next(launch(), DashboardActivity.class); // a later start logs in with the saved id
	}

	@Test
	public void firstTimeDetailsCheckTheNumberAndRefuseOneInUse() throws Exception {
		user("9876543210", "secret1");
		Session.setTestUser(account("fb-300", "first_name"));
		LoginScreenActivity login = next(launch(), LoginScreenActivity.class);
		click(login, R.id.logInWithFacebookButton);
		AskForMobileNumberActivity ask = next(login, AskForMobileNumberActivity.class);
		// An empty number and the non-numeric 12ab are refused on the device with toasts.
		click(ask, R.id.submitButton);
		assertEquals("Please enter mobile number", toast());
		type(ask, R.id.mobileNumberValueEditText, "12ab");
		click(ask, R.id.submitButton);
		assertEquals("Please enter valid mobile number", toast());

		type(ask, R.id.mobileNumberValueEditText, "9876543210");
		click(ask, R.id.submitButton);
		// A taken number is reported in a dialog, not a toast, so the wait also checks that the
		// dialog has its description view.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialogDescription) != null);
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialogDescription);
		assertEquals("Mobile number 9876543210 is already registered", message.getText().toString());
		// No second user is stored and no next screen starts.
		assertEquals(1, BackendServer.records(BackendServer.USERS).size());
		assertNull(shadowOf(ask).getNextStartedActivity());
	}

	@Test
	public void restartLogsInWithSavedSocialId() throws Exception {
		JsonObject user = socialUser("fb-100", "Facebook");
		Session.setTestUser(account("fb-100", "first_name"));
		LoginScreenActivity login = next(launch(), LoginScreenActivity.class);
		click(login, R.id.logInWithFacebookButton);
		next(login, DashboardActivity.class);

		// Changing the stored name after the first login shows that a restart fetches the user
		// again and overwrites the saved fullName.
		user.addProperty("fullName", "Asha Desai");
		BackendServer.put(BackendServer.USERS, user);
		SplashScreenActivity splash = launch();
		next(splash, DashboardActivity.class);
		assertEquals("Asha Desai", settings(splash).getString("fullName", ""));
	}

	@Test
	public void restartWithoutSocialIdLogsOut() {
		Context context = RuntimeEnvironment.getApplication();
		// Settings say the user logged in through Facebook but hold no social id; the restart
		// lands on login and removes isLogin.
		settings(context).edit().putString("login_type", "Facebook").putBoolean("isLogin", true).commit();
		next(launch(), LoginScreenActivity.class);
		assertFalse(settings(context).contains("isLogin"));
	}

	@Test
	public void googleLogsInKnownAccount() throws Exception {
		socialUser("g-100", "Gmail");
		GoogleOAuthServer.setAccount(account("g-100", "given_name"));
		LoginScreenActivity login = next(launch(), LoginScreenActivity.class);
		click(login, R.id.logInWithGooglePlusButton);
		// Google login goes through OAuthActivity, which ends with RESULT_OK and opens the
		// dashboard with login type Gmail.
		OAuthActivity oauth = next(login, OAuthActivity.class);
		DashboardActivity dashboard = next(oauth, DashboardActivity.class);
		assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());
		assertEquals("Gmail", settings(dashboard).getString("login_type", ""));
		assertEquals("g-100", settings(dashboard).getString("userIdForSocialMedia", ""));
	}

	@Test
	public void googleSignsUpNewAccount() throws Exception {
		GoogleOAuthServer.setAccount(account("g-200", "given_name"));
		LoginScreenActivity login = next(launch(), LoginScreenActivity.class);
		click(login, R.id.logInWithGooglePlusButton);
		OAuthActivity oauth = next(login, OAuthActivity.class);
		AskForMobileNumberActivity ask = next(oauth, AskForMobileNumberActivity.class);
		assertEquals("Ravi", ask.getIntent().getStringExtra("fullName"));
		signUp(ask, "9123456780");
		assertEquals("Gmail", BackendServer.records(BackendServer.USERS).get(0).get("signupType").getAsString());
	}

	@Test
	public void googleWithoutAccountIsCancelled() {
		// With no Google account set, the OAuth screen finishes at once as cancelled and starts
		// nothing.
		OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class).setup().get();
		assertTrue(oauth.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(oauth).getResultCode());
		assertNull(shadowOf(oauth).getNextStartedActivity());
	}

	@Test
	public void logoutButtonsClearSessionAndCredentials() throws Exception {
		Session.setTestUser(account("fb-200", "first_name"));
		GoogleOAuthServer.setAccount(account("g-200", "given_name"));
		LoginScreenActivity login = next(launch(), LoginScreenActivity.class);
		click(login, R.id.logInWithFacebookButton);
		next(login, AskForMobileNumberActivity.class);
		// The session is kept so its state can be checked after logout; the Google flow that
		// follows leaves entries in the default shared preferences.
		Session session = Session.getActiveSession();
		assertTrue(session.isOpened());
		click(login, R.id.logInWithGooglePlusButton);
		next(login, OAuthActivity.class);
		SharedPreferences google = PreferenceManager.getDefaultSharedPreferences(login);
		assertFalse(google.getAll().isEmpty());

		// Facebook logout closes the session, drops its token and clears the active session;
		// Google logout then empties the default preferences.
		click(login, R.id.logoutFacebookButton);
		assertNull(Session.getActiveSession());
		assertTrue(session.isClosed());
		assertNull(session.getAccessToken());
		click(login, R.id.logoutGooglePlusButton);
		assertTrue(google.getAll().isEmpty());
	}

	@Test
	public void signupOptionsOpenFacebookOrGoogleSignUp() throws Exception {
		LoginScreenActivity login = next(launch(), LoginScreenActivity.class);
		click(login, R.id.signUpButton);
		SignupOptionsActivity options = next(login, SignupOptionsActivity.class);
		GoogleOAuthServer.setAccount(account("g-200", "given_name"));
		click(options, R.id.signupWithGmailButton);
		// The Gmail sign-up passes through OAuthActivity to the ask screen; the Facebook one goes
		// straight there with signupType and the social id in its extras.
		next(next(options, OAuthActivity.class), AskForMobileNumberActivity.class);

		Session.setTestUser(account("fb-200", "first_name"));
		click(options, R.id.signupWithFacebookButton);
		AskForMobileNumberActivity ask = next(options, AskForMobileNumberActivity.class);
		assertEquals("Facebook", ask.getIntent().getStringExtra("signupType"));
		assertEquals("fb-200", ask.getIntent().getStringExtra("userIdForSocialMedia"));
	}
}
