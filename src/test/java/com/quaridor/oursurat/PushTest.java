/*
 * Checks that the app sends its GCM registration token to the backend's device records after a
 * login or a sign-up, and that a pushed message ends up as a toast. Each test starts from
 * GCMRegistrar.reset(), drives the app screens, runs GCMIntentService by hand on the pending
 * service intent, and then waits for the backend DEVICES records to hold exactly one Android
 * device with the user's id and the current registration id.
 */
package com.quaridor.oursurat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import quaridor.oursurat.R;

/** GCM registration after a login or a sign-up, and a pushed message shown as "New Message: ...". */
public class PushTest extends AppTest {

	/**
	 * Runs before every test, so each one starts from a reset registrar and not from a
	 * registration left by the previous test.
	 */
	@Before
	public void freshInstall() {
		GCMRegistrar.reset();
	}

	/** Runs the app's GCM service on the intent that the GCM stand-in started it with. */
	static void runGcmService() {
		Application app = RuntimeEnvironment.getApplication();
		// The service start can come after the call that triggers it, so this waits for it first;
		// getNextStartedService then removes the intent from the queue, so the next call handles
		// the following start.
		waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		// The service is built fresh on every call and started with flags 0 and start id 1, so the
		// registration run and the message run share no service instance.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	static void waitForDevice(String userId, String token) {
		// The check passes only with exactly one device record, so a second record for the same
		// user keeps it waiting.
		waitUntil(() -> {
			List<JsonObject> devices = BackendServer.records(BackendServer.DEVICES);
			return devices.size() == 1 && devices.get(0).get("userId").getAsString().equals(userId)
					&& devices.get(0).get("deviceToken").getAsString().equals(token)
					&& devices.get(0).get("deviceType").getAsString().equals("Android");
		});
	}

	@Test
	public void loginRegistersDeviceAndPushShowsNewMessage() {
		String userId = user("9876543210", "secret1").get("oursurat_user_id").getAsString();
		logIn("9876543210", "secret1");
		// This first service run handles the registration that login started; the token then read
		// from GCMRegistrar is the one the backend must store.
		runGcmService();
		waitForDevice(userId, GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()));

		GCMRegistrar.push(RuntimeEnvironment.getApplication(), "Water supply off on Sunday");
		runGcmService();
		waitUntil(() -> "New Message: Water supply off on Sunday".equals(toast()));
	}

	@Test
	public void signUpRegistersTheNewUsersDevice() {
		// Registering before sign-up gives the app a token it already knows, and clearing the
		// started services drops the start this caused, so the backend record must come from
		// sign-up itself with no service run.
		GCMRegistrar.register(RuntimeEnvironment.getApplication(), "YOUR_GCM_SENDER_ID"); // an earlier install
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		String token = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
		SignupActivity signup = SignUpTest.openSignUp();
		SignUpTest.fill(signup, "Ravi Shah", "9876543210", "secret1", "secret1", "");
		click(signup, R.id.signUpButton);
		next(signup, VerificationActivity.class);
		waitForDevice(SignUpTest.onlyUser().get("oursurat_user_id").getAsString(), token);
	}
}
