// Stand-in for the Facebook SDK's Session: only the members this app calls; no Facebook service is reached.
// There is no built-in identity: a run sets the signed-in user with Session.setTestUser(json) (null = nobody
// signs in). Opening a session then opens it at once (OPENED, token made from the user's "id") or fails it
// (CLOSED_LOGIN_FAILED); the status callbacks are called synchronously on the calling thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private final Activity activity;
		private SessionLoginBehavior loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
		private StatusCallback callback;
		private List<String> permissions = Collections.emptyList();

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			this.loginBehavior = loginBehavior;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions == null ? Collections.<String>emptyList()
					: new ArrayList<String>(permissions);
			return this;
		}
	}

	public static final class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Session build() {
			return new Session(context);
		}
	}

	private static volatile JSONObject testUser;
	private static volatile Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	Session(Context context) {
	}

	/** Run hook: the Facebook user that signs in from now on (its "id" is required), or null for none. */
	public static void setTestUser(JSONObject userOrNull) {
		testUser = userOrNull;
	}

	public static JSONObject getTestUser() {
		return testUser;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Makes a new active session and opens it; without login UI it opens only when a user is set. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		if (!allowLoginUI && testUser == null) {
			return null;
		}
		Session session = new Session(activity);
		setActiveSession(session);
		session.open(callback);
		return session;
	}

	public void openForPublish(OpenRequest openRequest) {
		open(openRequest.callback);
	}

	private void open(StatusCallback callback) {
		if (state != SessionState.CREATED) {
			throw new UnsupportedOperationException("Session: an attempt was made to open a session that is " + state);
		}
		if (callback != null) {
			callbacks.add(callback);
		}
		JSONObject user = testUser;
		Exception exception = null;
		if (user != null) {
			state = SessionState.OPENED;
			accessToken = "stub-token-" + user.optString("id");
		} else {
			state = SessionState.CLOSED_LOGIN_FAILED;
			exception = new Exception("No Facebook user is set");
		}
		notifyCallbacks(exception);
	}

	/** Login finishes as soon as a session is opened, so no result is ever pending here. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		if (!state.isClosed()) {
			state = SessionState.CLOSED;
			notifyCallbacks(null);
		}
	}

	private void notifyCallbacks(Exception exception) {
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, state, exception);
		}
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public SessionState getState() {
		return state;
	}

	@Override
	public String toString() {
		return "{Session state:" + state + ", token:" + accessToken + "}";
	}
}
