/*
 * Robolectric tests of the signed-in user's profile screen: showing the stored user, editing it,
 * replacing the photo, changing the password, deactivating the account, clearing the login, and
 * rejecting bad input. Each test first stores records in BackendServer, then drives the screens by
 * clicking views and typing. Afterwards it checks both the stored records and what the screens
 * show. Results between screens do not travel on their own, so started() keeps each request intent
 * and returnResult() passes the finished screen's result back through the shadow's receiveResult.
 * Dialogs are reached through ShadowDialog.getLatestDialog(), so each check must read the dialog
 * the last click opened.
 */
package com.quaridor.oursurat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaridor.oursurat.cropimage.CropImage;
import com.quaridor.oursurat.utils.Constants;
import com.quaridor.oursurat.utils.Utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import quaridor.oursurat.R;

public class MyProfileTest extends AppTest {

	/**
	 * The one mobile number every test signs in with; savedUser() and the login screens look this
	 * user up by it.
	 */
	static final String MOBILE = "9876543210";

	/**
	 * Signs in with the password the tests store through user(MOBILE, "secret1"), then opens the
	 * My Profile entry from the dashboard.
	 */
	static MyProfileActivity openProfile() {
		return openEntry(logIn(MOBILE, "secret1"), R.string.my_profile, MyProfileActivity.class);
	}

	/** The intent of the screen the activity starts next, left for next() to open. */
	static Intent started(Activity from) {
		// Peeking leaves the intent queued, so a later next() or getNextStartedActivity() still
		// finds it.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).peekNextStartedActivity();
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	static void returnResult(Activity caller, Intent request, Activity finished) {
		// A result only exists once the screen has finished; this assertion fails early instead of
		// handing back an empty result.
		assertTrue(finished.isFinishing());
		// The original request intent must be passed here, because the caller's onActivityResult
		// matches on its request code.
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		waitUntil(() -> true);
	}

	/**
	 * Reads a TextView's current text as a plain String, so it can be compared with assertEquals.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * performClick returns false when the view has no click listener, so the assertion catches a
	 * wrong or dead button id.
	 */
	static void clickInDialog(int id) {
		assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
		waitUntil(() -> true);
	}

	/**
	 * Builds an all-black RGB PNG in memory at the given size, for example 300 by 200 for the
	 * gallery pick, so no image file is needed on disk.
	 */
	static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** A photo stored on the file host, as an earlier upload left it: {anant_file_id, url, ...}. */
	static JsonObject storedPhoto() throws IOException {
		// The old photo goes up as a multipart "file" part, the same form an upload from the app
		// uses.
		MultipartEntity form = new MultipartEntity();
		form.addPart("file", new ByteArrayBody(png(40, 40), "image/png", "old.png"));
		HttpPost post = new HttpPost("http://files.platform.example/api/v0/");
		post.setEntity(form);
		String reply = EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
		// Keeps only the reply's "data" object, where the upload's anant_file_id and url are
		// found.
		return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data");
	}

	/**
	 * Returns just the HTTP status code without reading the body; the photo test expects 200 for
	 * the new upload and 404 for the deleted one.
	 */
	static int status(String url) throws IOException {
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}

	/**
	 * Takes the first stored user record, which in these tests is the account for MOBILE.
	 */
	static JsonObject savedUser() {
		return BackendServer.records(BackendServer.USERS).get(0);
	}

	/**
	 * The same preferences file the app writes its login state and profileUrl to.
	 */
	static SharedPreferences settings(Context context) {
		return context.getSharedPreferences(Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void myProfileShowsTheSignedInUserAndPhoto() throws IOException {
		// user() returns the stored record; the photo url is added to it and the record is put
		// again so the profile reads it.
		JsonObject user = user(MOBILE, "secret1");
		user.addProperty("profileUrl", storedPhoto().get("url").getAsString());
		BackendServer.put(BackendServer.USERS, user);

		// The expected name, email, gender and area below are the values user() stores for this
		// mobile number.
		MyProfileActivity profile = openProfile();
		assertEquals("Asha Patel", text(profile, R.id.nameTextView));
		assertEquals(MOBILE, text(profile, R.id.mobileValueTextView));
		assertEquals("asha@example.com", text(profile, R.id.emailValueTextView));
		assertEquals("Female", text(profile, R.id.genderValueTextView));
		assertEquals("Adajan", text(profile, R.id.addressTextView));
		// The photo is fetched in the background, so the test waits for the drawable instead of
		// asserting it at once.
		waitUntil(() -> ((ImageView) profile.findViewById(R.id.photoImageView)).getDrawable() != null);
	}

	@Test
	public void editProfileSavesAndShowsOnReturn() {
		user(MOBILE, "secret1");
		MyProfileActivity profile = openProfile();
		click(profile, R.id.rightNavigationBarButton);
		// The request is captured before next() opens the edit screen, because returnResult needs
		// it afterwards.
		Intent request = started(profile);
		EditProfileActivity edit = next(profile, EditProfileActivity.class);

		type(edit, R.id.nameEditText, "Asha Shah");
		type(edit, R.id.emailEditText, "asha.shah@example.com");
		click(edit, R.id.maleButton);
		// Opens the area menu; getView builds row 1, "Athwa", so its text view can be clicked like
		// a real row.
		click(edit, R.id.areaDropDownLayout);
		ListView areas = ShadowDialog.getLatestDialog().findViewById(R.id.menuListView);
		areas.getAdapter().getView(1, null, areas).findViewById(R.id.areatextView1).performClick();
		click(edit, R.id.updateButton);
		// The update finishes the edit screen only after the save succeeds, so once it is
		// finishing the new record can be read.
		waitUntil(edit::isFinishing);

		// Gender is stored as "M" but shown as "Male"; both forms are checked.
		JsonObject saved = savedUser();
		assertEquals("Asha Shah", saved.get("fullName").getAsString());
		assertEquals("M", saved.get("gender").getAsString());
		assertEquals("Athwa", saved.get("area").getAsString());
		assertEquals("asha.shah@example.com", saved.get("email").getAsString());
		// The profile refreshes only after it receives the edit screen's result, so the text
		// checks come after this call.
		returnResult(profile, request, edit);
		assertEquals("Asha Shah", text(profile, R.id.nameTextView));
		assertEquals("Male", text(profile, R.id.genderValueTextView));
		assertEquals("Athwa", text(profile, R.id.addressTextView));
		assertEquals("asha.shah@example.com", text(profile, R.id.emailValueTextView));
	}

	@Test
	public void changePhotoUploadsOverHttpsAndDeletesTheOldOne() throws IOException {
		// Uploads a real file first, so the old photo's url and anant_file_id exist on the host
		// and its deletion can be seen later.
		JsonObject old = storedPhoto();
		JsonObject user = user(MOBILE, "secret1");
		user.addProperty("profileUrl", old.get("url").getAsString());
		user.addProperty("anant_file_id", old.get("anant_file_id").getAsString());
		BackendServer.put(BackendServer.USERS, user);
		MyProfileActivity profile = openProfile();
		click(profile, R.id.rightNavigationBarButton);
		EditProfileActivity edit = next(profile, EditProfileActivity.class);
		click(edit, R.id.updateButton); // an edit without a new photo keeps the old photo's id
		waitUntil(edit::isFinishing);
		click(profile, R.id.rightNavigationBarButton);
		// A second visit to the edit screen, whose request is kept for the final returnResult.
		Intent editRequest = started(profile);
		edit = next(profile, EditProfileActivity.class);

		click(edit, R.id.changePhotoTextView);
		clickInDialog(R.id.galleryLinearLayout);
		Intent pick = started(edit);
		// getNextStartedActivity removes the pick intent from the queue, so the next started(edit)
		// returns the crop request instead.
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(edit).getNextStartedActivity().getAction());
		File picked = new File(edit.getCacheDir(), "picked.png");
		Files.write(picked.toPath(), png(300, 200));
		// The picked image is a 300 by 200 PNG in the cache dir, returned as a file Uri the way a
		// gallery app would return it.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent cropRequest = started(edit);
		CropImage crop = next(edit, CropImage.class);
		// Whatever progress dialog the pick opened must be gone by the time the crop screen is up.
		assertTrue(EditProfileActivity.tempDialog == null || !EditProfileActivity.tempDialog.isShowing());
		click(crop, R.id.save);
		returnResult(edit, cropRequest, crop);
		// Saving the edit uploads the cropped photo and stores its new url and file id on the user
		// record.
		click(edit, R.id.updateButton);
		waitUntil(edit::isFinishing);

		String url = savedUser().get("profileUrl").getAsString();
		assertTrue(url, url.startsWith("https://platform.example/files/"));
		// The new file must be reachable over HTTPS, not just recorded.
		assertEquals(200, status(url));
		// A new file id proves a new upload rather than a reuse of the old file.
		assertFalse(old.get("anant_file_id").getAsString().equals(savedUser().get("anant_file_id").getAsString()));
		// The old file's deletion may land after the screen finishes, so the test polls until its
		// url answers 404; a network error fails the test instead of retrying.
		waitUntil(() -> {
			try {
				return status(old.get("url").getAsString()) == 404;
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		});
		returnResult(profile, editRequest, edit);
		// The profile saves the returned url into the settings preferences.
		assertEquals(url, settings(profile).getString("profileUrl", ""));
	}

	@Test
	public void changePasswordTakesEffectOnTheNextLogin() {
		user(MOBILE, "secret1");
		MyProfileActivity profile = openProfile();
		click(profile, R.id.changePasswordButton);
		// The change-password dialog is the latest dialog right after the click; its three fields
		// are filled below.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.oldPasswordEditText)).setText("secret1");
		((EditText) dialog.findViewById(R.id.newPasswordEditText)).setText("secret2");
		((EditText) dialog.findViewById(R.id.confirmPasswordEditText)).setText("secret2");
		clickInDialog(R.id.changeButton);
		// Success is reported only by a toast, so the test waits for that exact text.
		waitUntil(() -> "Password changed Successfully".equals(toast()));
		assertFalse(dialog.isShowing());

		// Logging out sends the next launch to the login screen, where both passwords can be
		// tried.
		Utils.logOut(profile);
		LoginScreenActivity login = next(launch(), LoginScreenActivity.class);
		type(login, R.id.mobileNumberEditText, MOBILE);
		type(login, R.id.passwordEditText, "secret1");
		click(login, R.id.logInButton);
		// The old password must now be rejected with the same message as any wrong password.
		waitUntil(() -> "Invalid username or password".equals(toast()));
		type(login, R.id.passwordEditText, "secret2");
		click(login, R.id.logInButton);
		// Reaching the dashboard is the proof that the new password works.
		next(login, DashboardActivity.class);
	}

	@Test
	public void deactivateAccountAfterConfirmingStopsLogin() {
		user(MOBILE, "secret1");
		DashboardActivity dashboard = logIn(MOBILE, "secret1");
		MyProfileActivity profile = openEntry(dashboard, R.string.my_profile, MyProfileActivity.class);
		click(profile, R.id.deactivateAccountButton);
		// The negative button must cancel: the stored status stays "Active".
		clickInDialog(R.id.dialogNegativeButton);
		assertEquals("Active", savedUser().get("status").getAsString());

		click(profile, R.id.deactivateAccountButton);
		// Confirming sets the stored status to BackendServer.DEACTIVATED and returns to the login
		// screen.
		clickInDialog(R.id.dialogPositiveButton);
		next(profile, LoginScreenActivity.class);
		assertEquals(BackendServer.DEACTIVATED, savedUser().get("status").getAsString());
		assertEquals("Account deactivated Successfully", toast());
		// The profile was started from the dashboard with its own intent as the request; on that
		// result the dashboard finishes too.
		returnResult(dashboard, profile.getIntent(), profile);
		assertTrue(dashboard.isFinishing());

		// A deactivated account cannot log in again, even with its correct password.
		LoginScreenActivity login = next(launch(), LoginScreenActivity.class);
		type(login, R.id.mobileNumberEditText, MOBILE);
		type(login, R.id.passwordEditText, "secret1");
		click(login, R.id.logInButton);
		waitUntil(() -> "Invalid username or password".equals(toast()));
	}

	@Test
	public void logOutClearsTheLoginAndFacebookSession() throws Exception {
		// A Facebook user gets an empty password, and the two social-media properties mark the
		// account as a Facebook signup.
		JsonObject user = user(MOBILE, "");
		user.addProperty("userIdForSocialMedia", "fb-1");
		user.addProperty("signupType", "Facebook");
		BackendServer.put(BackendServer.USERS, user);
		// The test user that the Facebook login hands back; its "id" matches userIdForSocialMedia
		// so the login finds the stored account.
		Session.setTestUser(new JSONObject().put("id", "fb-1").put("first_name", "Asha").put("email", "asha@example.com"));
		LoginScreenActivity login = next(launch(), LoginScreenActivity.class);
		click(login, R.id.logInWithFacebookButton);
		DashboardActivity dashboard = next(login, DashboardActivity.class);
		Session session = Session.getActiveSession();
		MyProfileActivity profile = openEntry(dashboard, R.string.my_profile, MyProfileActivity.class);
		// Facebook accounts have no password of their own, so the change-password button is
		// hidden.
		assertEquals(View.GONE, profile.findViewById(R.id.changePasswordButton).getVisibility());

		click(profile, R.id.deactivateAccountButton);
		// Confirming in the deactivate dialog goes back to the login screen; the checks below
		// cover what that does to the login state.
		clickInDialog(R.id.dialogPositiveButton);
		next(profile, LoginScreenActivity.class);
		// The session captured before this step must be closed, and no session may remain active.
		assertTrue(session.isClosed());
		assertNull(Session.getActiveSession());
		assertFalse(settings(profile).contains("isLogin"));
		assertFalse(settings(profile).contains("oursurat_user_id"));
		assertFalse(settings(profile).contains("userIdForSocialMedia"));
		next(launch(), LoginScreenActivity.class);
	}

	// ------------------------------------------------------------------ checks

	@Test
	public void profileWithoutEmailOrAreaSaysSo() {
		// An empty email and area are put over the values user() stores.
		JsonObject user = user(MOBILE, "secret1");
		user.addProperty("email", "");
		user.addProperty("area", "");
		BackendServer.put(BackendServer.USERS, user);
		MyProfileActivity profile = openProfile();
		// An empty area is shown as "Area not set", while an empty email hides its row and the
		// separator line.
		assertEquals("Area not set", text(profile, R.id.addressTextView));
		assertEquals(View.GONE, profile.findViewById(R.id.emailValueTextView).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.lineSeparatorOfEmail).getVisibility());
	}

	@Test
	public void editProfileRefusesEmptyNameAndInvalidEmail() {
		user(MOBILE, "secret1");
		MyProfileActivity profile = openProfile();
		click(profile, R.id.rightNavigationBarButton);
		EditProfileActivity edit = next(profile, EditProfileActivity.class);
		// Each failure must show its toast and leave the screen open, checked for an empty name
		// and then for an email without "@".
		type(edit, R.id.nameEditText, "");
		click(edit, R.id.updateButton);
		assertEquals(edit.getString(R.string.message_enter_name), toast());

		type(edit, R.id.nameEditText, "Asha Shah");
		type(edit, R.id.emailEditText, "asha.example.com");
		click(edit, R.id.updateButton);
		assertEquals(edit.getString(R.string.message_invalid_email), toast());
		// Neither failed update may finish the screen or change the stored name.
		assertFalse(edit.isFinishing());
		assertEquals("Asha Patel", savedUser().get("fullName").getAsString());
	}

	@Test
	public void changePasswordChecksItsFields() {
		// Keeps the stored password string as it is on the record, so it can be compared unchanged
		// at the end.
		String stored = user(MOBILE, "secret1").get("password").getAsString();
		MyProfileActivity profile = openProfile();
		click(profile, R.id.changePasswordButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each row holds old, new and confirm passwords and the toast expected: a missing field,
		// "abc" under the length rule, a mismatched confirm, or a wrong old password.
		String[][] cases = {
				{ "", "secret2", "secret2", "Old password is required" },
				{ "secret1", "", "secret2", "New password is required" },
				{ "secret1", "secret2", "", "Confirm password is required" },
				{ "secret1", "abc", "abc", profile.getString(R.string.message_password_length) },
				{ "secret1", "secret2", "secret3", profile.getString(R.string.message_password_does_not_match) },
				{ "wrong12", "secret2", "secret2", "Old password doesn't match" } };
		// The same dialog is reused for each case; none of them should close it.
		for (String[] c : cases) {
			((EditText) dialog.findViewById(R.id.oldPasswordEditText)).setText(c[0]);
			((EditText) dialog.findViewById(R.id.newPasswordEditText)).setText(c[1]);
			((EditText) dialog.findViewById(R.id.confirmPasswordEditText)).setText(c[2]);
			clickInDialog(R.id.changeButton);
			assertEquals(c[3], toast());
		}
		assertTrue(dialog.isShowing());
		// No failed case may change the stored password.
		assertEquals(stored, savedUser().get("password").getAsString());
	}
}
