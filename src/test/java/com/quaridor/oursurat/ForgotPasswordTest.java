/*
 * Tests the login screen's password reset from the user's side and from the stored user record.
 * requestCode goes from the launcher to the code-and-password dialog and leaves the login activity
 * in the login field, so a test can log in afterwards. enter fills the three fields and presses
 * enter. press clicks a view and then drains the main looper, so the dialog's handlers have run
 * before the next assertion. The code that was sent is read back with BackendServer.lastCode, and
 * storedPassword shows whether the stored password changed.
 */
package com.quaridor.oursurat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.quaridor.oursurat.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import quaridor.oursurat.R;

/** The login screen's forgot-password dialogs: a code for the mobile number, then a new password. */
public class ForgotPasswordTest extends AppTest {

	/**
	 * Set by requestCode, or directly by a test, and used afterwards to type the new password and
	 * log in.
	 */
	LoginScreenActivity login;

	/** From the launcher to the dialog that takes the code and the new password. */
	Dialog requestCode(String mobile) {
		login = next(launch(), LoginScreenActivity.class);
		type(login, R.id.mobileNumberEditText, mobile);
		click(login, R.id.forgotPasswordButton);
		Dialog ask = ShadowDialog.getLatestDialog();
		// The first dialog must already hold the number typed in the login field.
		assertEquals(mobile, ((EditText) ask.findViewById(R.id.yourNumberValue)).getText().toString());
		press(ask, R.id.requestCodeButton);
		// The dialog with the new-password field only shows up after the code request is answered,
		// so the test waits for it and then returns the latest dialog.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.newPassEditText) != null);
		return ShadowDialog.getLatestDialog();
	}

	static void enter(Dialog dialog, String code, String password, String confirm) {
		((EditText) dialog.findViewById(R.id.codeEditText)).setText(code);
		((EditText) dialog.findViewById(R.id.newPassEditText)).setText(password);
		((EditText) dialog.findViewById(R.id.confirmPassEditText)).setText(confirm);
		press(dialog, R.id.enterButton);
	}

	static void press(Dialog dialog, int id) {
		// performClick returns false when no click listener ran, so the assertion also fails if
		// the id names a view that does nothing.
		assertTrue(dialog.findViewById(id).performClick());
		// Running the queued main-thread work makes toasts and field errors visible as soon as
		// press returns.
		ShadowLooper.idleMainLooper();
	}

	static String storedPassword() {
		// Reads the password field of the first user record; the tests compare it with the MD5
		// form of the old password.
		return BackendServer.records(BackendServer.USERS).get(0).get("password").getAsString();
	}

	@Test
	public void rightCodeChangesPasswordForNextLogin() {
		user("9876543210", "secret1");
		Dialog dialog = requestCode("9876543210");
		// The correct code is the one BackendServer recorded for this number.
		enter(dialog, BackendServer.lastCode("9876543210"), "newpass1", "newpass1");
		waitUntil(() -> "Password succesfully changed".equals(toast()));
		assertFalse(dialog.isShowing());

		type(login, R.id.passwordEditText, "newpass1");
		click(login, R.id.logInButton);
		next(login, DashboardActivity.class);
	}

	// ------------------------------------------------------------------ the checks the dialogs make

	@Test
	public void wrongCodeIsRefusedAndPasswordKept() {
		user("9876543210", "secret1");
		Dialog dialog = requestCode("9876543210");
		// Picks a code that is sure to differ from the one sent: 0000, or 1111 if 0000 was the
		// real code.
		String wrong = BackendServer.lastCode("9876543210").equals("0000") ? "1111" : "0000";
		enter(dialog, wrong, "newpass1", "newpass1");
		waitUntil(() -> "Wrong code entered, please try again".equals(toast()));
		assertTrue(dialog.isShowing());
		// The password is still the hash of secret1, so the refused code changed nothing.
		assertEquals(Utils.getMD5Password("secret1"), storedPassword());

		// After a refusal the same dialog still offers to send the code again.
		press(dialog, R.id.resendCodeLinearLayout);
		waitUntil(() -> "Code sent successfully".equals(toast()));
	}

	@Test
	public void newPasswordIsCheckedBeforeSending() {
		user("9876543210", "secret1");
		Dialog dialog = requestCode("9876543210");
		String code = BackendServer.lastCode("9876543210");
		// Five characters is one short of the six-character minimum and is reported as a toast.
		enter(dialog, code, "abc12", "abc12");
		assertEquals("Password must be at least 6 characters", toast());
		enter(dialog, code, "newpass1", "newpass2");
		// A mismatch shows as an error on the confirm field, not as a toast.
		assertEquals("Password does not match", ((EditText) dialog.findViewById(R.id.confirmPassEditText)).getError());
		enter(dialog, "", "newpass1", "newpass1");
		// An empty code is flagged on the code field; after all three refused attempts the stored
		// password is unchanged.
		assertEquals("Code Required", ((EditText) dialog.findViewById(R.id.codeEditText)).getError());
		assertEquals(Utils.getMD5Password("secret1"), storedPassword());
	}

	@Test
	public void unknownOrInvalidMobileGetsNoCode() {
		user("9876543210", "secret1");
		login = next(launch(), LoginScreenActivity.class);
		click(login, R.id.forgotPasswordButton);
		Dialog ask = ShadowDialog.getLatestDialog();
		EditText number = ask.findViewById(R.id.yourNumberValue);
		// Five digits is refused locally with a field error, and the dialog stays open.
		number.setText("12345");
		press(ask, R.id.requestCodeButton);
		assertEquals("Please enter valid mobile number", number.getError());
		assertTrue(ask.isShowing());

		number.setText("9123456789");
		press(ask, R.id.requestCodeButton);
		// A well-formed number that has no user gets a toast, and no code is recorded for it.
		waitUntil(() -> "Mobile number does not exists!".equals(toast()));
		assertEquals(null, BackendServer.lastCode("9123456789"));
	}
}
