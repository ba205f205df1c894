// Stand-in for the Facebook SDK's Request: only the /me request this app makes; no Facebook service is reached.
// The "me" user is the one set with Session.setTestUser, handed over synchronously while the session is open.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;
	private Bundle parameters = new Bundle();

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
		newMeRequest(session, callback).executeAsync();
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters == null ? new Bundle() : parameters;
	}

	/** Hands the set user to the callback, or null (with an error Response) when the session is not open. */
	public void executeAsync() {
		JSONObject user = session != null && session.isOpened() ? Session.getTestUser() : null;
		Response response = new Response(user == null ? "No open session or no Facebook user is set" : null);
		if (callback != null) {
			callback.onCompleted(user == null ? null : GraphUser.wrap(user), response);
		}
	}
}
