/*
 * Drives the sign-up screens and checks the backend records they leave. Helpers walk from launch
 * through the login screen and the sign-up options to SignupActivity, fill its five fields in a
 * fixed order, and read back the single stored user. Tests check that a valid sign-up stores the
 * user inactive with an MD5 password and opens verification, that the right code activates the
 * user, and that a picked photo is cropped square and uploaded. Others check that each invalid
 * field, a taken number or a wrong code is refused and nothing moves on.
 */
package com.quaridor.oursurat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaridor.oursurat.cropimage.CropImage;
import com.quaridor.oursurat.utils.Constants;
import com.quaridor.oursurat.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import quaridor.oursurat.R;

/** Sign-up from the login screen, the photo it can carry, and the verification of the mobile number. */
public class SignUpTest extends AppTest {

	/**
	 * Follows the path launch, login screen, sign-up options, then the app's own sign-up form;
	 * each step names the screen it expects to open.
	 */
	static SignupActivity openSignUp() {
		LoginScreenActivity login = next(launch(), LoginScreenActivity.class);
		click(login, R.id.signUpButton);
		SignupOptionsActivity options = next(login, SignupOptionsActivity.class);
		click(options, R.id.signupWithOurSuratButton);
		return next(options, SignupActivity.class);
	}

	/**
	 * Every field is typed, including empty ones; the validation test relies on an empty argument
	 * clearing what an earlier row typed into the same form.
	 */
	static void fill(Activity signup, String name, String mobile, String password, String confirm, String email) {
		type(signup, R.id.nameEditText, name);
		type(signup, R.id.mobileNumberSignUpEditText, mobile);
		type(signup, R.id.passwordSignUpEditText, password);
		type(signup, R.id.confirmPasswordEditText, confirm);
		type(signup, R.id.emailEditText, email);
	}

	/**
	 * Asserts there is exactly one user record, so it also catches a sign-up that stored the user
	 * twice.
	 */
	static JsonObject onlyUser() {
		List<JsonObject> users = BackendServer.records(BackendServer.USERS);
		assertEquals(1, users.size());
		return users.get(0);
	}

	/** A user who signed up but has not entered the code yet; logging in leads to verification. */
	static VerificationActivity unverifiedLogIn(String mobile, String password) {
		// The user is stored with isActive set to 0, which makes a correct login lead to
		// VerificationActivity instead of the dashboard.
		JsonObject user = user(mobile, password);
		user.addProperty("isActive", 0);
		BackendServer.put(BackendServer.USERS, user);
		LoginScreenActivity login = next(launch(), LoginScreenActivity.class);
		type(login, R.id.mobileNumberEditText, mobile);
		type(login, R.id.passwordEditText, password);
		click(login, R.id.logInButton);
		return next(login, VerificationActivity.class);
	}

	@Test
	public void signUpWithAreaFromDialogOpensVerification() {
		SignupActivity signup = openSignUp();
		fill(signup, "Ravi Shah", "9876543210", "secret1", "secret1", "ravi@example.com");
		click(signup, R.id.femaleButton);
		click(signup, R.id.areaDropDownLayout);
		Dialog areas = ShadowDialog.getLatestDialog();
		ListView list = areas.findViewById(R.id.menuListView);
		assertEquals(2, list.getAdapter().getCount()); // Adajan (with Pal under it) and Athwa
		((LinearLayout) list.getAdapter().getView(0, null, list).findViewById(R.id.linear)).getChildAt(0).performClick();
		// The first row's first child is Pal, listed under Adajan, which is why the stored area
		// checked below is Pal; choosing it also closes the dialog.
		assertFalse(areas.isShowing());

		click(signup, R.id.signUpButton);
		VerificationActivity verification = next(signup, VerificationActivity.class);
		assertEquals("9876543210", ((TextView) verification.findViewById(R.id.yourNumberValue)).getText().toString());
		JsonObject user = onlyUser();
		assertEquals("Ravi Shah", user.get("fullName").getAsString());
		assertEquals("F", user.get("gender").getAsString());
		assertEquals("Pal", user.get("area").getAsString());
		assertEquals("ravi@example.com", user.get("email").getAsString());
		// The password is stored as the value Utils.getMD5Password gives for the typed text, not
		// as the text itself.
		assertEquals(Utils.getMD5Password("secret1"), user.get("password").getAsString());
		// Sign-up leaves isActive at 0 until the code is verified.
		assertEquals(0, user.get("isActive").getAsInt());
	}

	@Test
	public void rightCodeLogsInAndOpensDashboard() {
		VerificationActivity verification = unverifiedLogIn("9876543210", "secret1");
		// The code is read once it exists; the resend that follows must leave this first code
		// valid, since it is the one typed in.
		waitUntil(() -> BackendServer.lastCode("9876543210") != null);
		String code = BackendServer.lastCode("9876543210");
		click(verification, R.id.resendTextView);
		waitUntil(() -> "Code Resended Successfully!".equals(toast()));

		type(verification, R.id.codeEditText, code);
		click(verification, R.id.enterButton);
		next(verification, DashboardActivity.class);
		// A correct code sets isActive to 1, and the mobile number is kept in the settings
		// preferences.
		assertEquals(1, onlyUser().get("isActive").getAsInt());
		assertEquals("9876543210", verification.getSharedPreferences(Constants.SHARED_PREF_SETTINGS,
				Context.MODE_PRIVATE).getString("mobile", ""));
	}

	@Test
	public void photoIsPickedCroppedUploadedAndSavedOnUser() throws Exception {
		SignupActivity signup = openSignUp();
		click(signup, R.id.profilePicture);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.galleryLinearLayout));
		Intent pick = shadowOf(signup).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		// A 300 by 200 PNG is written to a temp file so the crop screen has an image to load; the
		// saved crop is expected at 200 by 200, the size of the shorter side.
		File picked = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The gallery pick is answered by hand with a file URI, and SignupActivity then opens
		// CropImage.
		shadowOf(signup).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		CropImage crop = next(signup, CropImage.class);
		click(crop, R.id.save);
		Bitmap cropped = shadowOf(crop).getResultIntent().getParcelableExtra("data");
		assertEquals(200, cropped.getWidth());
		assertEquals(200, cropped.getHeight());
		// The crop result is handed back to the sign-up screen as the answer to the crop intent,
		// after which the photo dialog must be closed.
		shadowOf(signup).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		assertFalse(SignupActivity.tempDialog.isShowing());

		fill(signup, "Ravi Shah", "9876543210", "secret1", "secret1", "");
		click(signup, R.id.signUpButton);
		next(signup, VerificationActivity.class);
		JsonObject user = onlyUser();
		String url = user.get("profileUrl").getAsString();
		// The upload must give a URL and a non-empty file id, and the file served at that URL must
		// match the bytes saved at bigImagePath.
		assertTrue(url, url.startsWith("http://files.platform.example/files/"));
		assertFalse(user.get("anant_file_id").getAsString().isEmpty());
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(signup.bigImagePath).toPath()), in.readAllBytes());
		}
	}

	/**
	 * Used for views outside the activity, such as dialog rows: it fails when the view has no
	 * click listener, then runs the main looper's pending work so the click's effects are done
	 * before the next assertion.
	 */
	private static void click(View view) {
		assertTrue(view.performClick());
		ShadowLooper.idleMainLooper();
	}

	// ------------------------------------------------------------------ the checks these screens make

	@Test
	public void signUpChecksEachFieldAndSendsNothing() {
		SignupActivity signup = openSignUp();
		// Each row holds name, mobile, password, confirm, email and the expected toast, and breaks
		// exactly one rule while the earlier fields are valid; for example the five-character
		// password is reported only once every other field passes.
		String[][] cases = {
				{ "", "9876543210", "secret1", "secret1", "", "Please enter name" },
				{ "Ravi", "", "secret1", "secret1", "", "Please enter mobile number" },
				{ "Ravi", "98765", "secret1", "secret1", "", "Please enter valid mobile number" },
				{ "Ravi", "9876543210", "", "secret1", "", "Please enter password" },
				{ "Ravi", "9876543210", "secret1", "", "", "Please enter confirm password" },
				{ "Ravi", "9876543210", "secret1", "secret1", "ravi@", "Please enter valid email address" },
				{ "Ravi", "9876543210", "abc12", "abc12", "", "Password must be at least 6 characters" },
				{ "Ravi", "9876543210", "secret1", "secret2", "", "Password does not match" } };
		for (String[] c : cases) {
			fill(signup, c[0], c[1], c[2], c[3], c[4]);
			click(signup, R.id.signUpButton);
			assertEquals(c[5], toast());
		}
		// After all eight refusals no screen has started and no user is stored.
		assertNull(shadowOf(signup).getNextStartedActivity());
		assertTrue(BackendServer.records(BackendServer.USERS).isEmpty());
	}

	@Test
	public void mobileNumberTakenIsRefusedWithServersMessage() {
		// An existing user with the same number; the refusal text comes from the server's reply,
		// and the user count stays at one.
		user("9876543210", "secret1");
		SignupActivity signup = openSignUp();
		fill(signup, "Ravi Shah", "9876543210", "secret2", "secret2", "");
		click(signup, R.id.signUpButton);
		waitUntil(() -> "Mobile number 9876543210 is already registered".equals(toast()));
		assertNull(shadowOf(signup).getNextStartedActivity());
		assertEquals(1, BackendServer.records(BackendServer.USERS).size());
	}

	@Test
	public void wrongCodeIsRefusedAndUserStaysUnverified() {
		VerificationActivity verification = unverifiedLogIn("9876543210", "secret1");
		waitUntil(() -> BackendServer.lastCode("9876543210") != null);
		// Picks a code that differs from the real one: 0000, or 1111 when the real code is 0000.
		String wrong = BackendServer.lastCode("9876543210").equals("0000") ? "1111" : "0000";
		type(verification, R.id.codeEditText, wrong);
		click(verification, R.id.enterButton);
		waitUntil(() -> "Wrong code entered, please try again".equals(toast()));
		assertNull(shadowOf(verification).getNextStartedActivity());
		assertEquals(0, onlyUser().get("isActive").getAsInt());

		// An empty code is caught on the device and shown as an error on the field, not as a
		// toast.
		type(verification, R.id.codeEditText, "");
		click(verification, R.id.enterButton);
		assertEquals("Please Enter Code", ((EditText) verification.findViewById(R.id.codeEditText)).getError());
	}
}
