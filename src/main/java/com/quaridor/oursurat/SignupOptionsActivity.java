/*
 * Offers three ways to sign up: the in-app form, Google Plus through OAuthActivity, and Facebook.
 * The Facebook path runs through the Facebook SDK's Session. onSignupWithFacebook opens the active
 * session with FacebookStatusCallBack. That callback either requests the user's profile, which
 * FacebookGraphUserCallBack hands to LoginScreenActivity's Facebook login, or opens a new publish
 * session asking for the email permission. Results of the SDK's login dialog come back through
 * onActivityResult and must be forwarded to the active session. When a session is open there, the
 * profile is fetched again and AsyncTaskRetrieveProfileImage loads the user's picture into the
 * profilePicture view.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.quaridor.oursurat.googleplus.OAuthActivity;
import com.quaridor.oursurat.utils.AreaUtils;
import com.quaridor.oursurat.utils.Debugger;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SignupOptionsActivity extends Activity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debugger.logE("ONCreate LoginScreen");
		// requestWindowFeature must run before setContentView; the platform rejects window
		// features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_signup_options);
		initializeUserInterfaceAndFontSettings();
		AreaUtils.manageAreas(getContext(),false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Initialize the user interface and set font
	 */
	private void initializeUserInterfaceAndFontSettings() {

		// Each button is looked up in activity_signup_options, so these ids must exist in that
		// layout for the listener calls to succeed.
		Button signupWithOurSuratButton = (Button) findViewById(R.id.signupWithOurSuratButton);
		/* set on click listener on the button */
		signupWithOurSuratButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSignUpWithOurSurat();
			}
		});
		
		Button signupWithGmailButton = (Button) findViewById(R.id.signupWithGmailButton);
		/* set on click listener on the button */
		signupWithGmailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSignupWithGmail();
			}
		});
		
		Button signupWithFacebookButton = (Button) findViewById(R.id.signupWithFacebookButton);
		/* set on click listener on the button */
		signupWithFacebookButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSignupWithFacebook();
			}
		});
		
		
		
	}

	/*
	 * OURSURAT
	 */
	protected void onSignUpWithOurSurat() {
		showSignupScreen();
	}
	
	/**
	 * Show the Sign up screen
	 */
	private void showSignupScreen() {
		// Opens the in-app form on top of this screen; unlike the Google Plus path, this activity
		// is not finished, so back returns here.
		Intent in = new Intent(this, SignupActivity.class);
		startActivity(in);
	}
	
	
	/*
	 * GMAIL
	 */
	protected void onSignupWithGmail() {
		// Gmail signup reuses the Google Plus OAuth flow.
		onLoginWithGooglePlus();
	}
	
	
	
	/*
	 * FACEBOOK 
	 */
	
	protected void onLogoutFacebook() {
		// closeAndClearTokenInformation also drops the cached token. Clearing the active session
		// afterwards makes the next openActiveSession build a fresh session instead of finding the
		// closed one.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		Session.setActiveSession(null);
		
		
	}

	/*
	 * GOOGLE PLUS
	 */
	protected void onLoginWithGooglePlus() {
		Intent in = new Intent(this, OAuthActivity.class);
		startActivity(in);
		// Finishing removes this screen from the back stack once the OAuth screen has been
		// started.
		finish();
	}
	
	/**
	 * SignUP With Facebook
	 *
	 */
	
	Session.StatusCallback FacebookStatusCallBack = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Invoked by the SDK on each session state change. An opened session has a token, so
			// the branch below asks the Graph API for the current user. FacebookGraphUserCallBack
			// is declared after this field, but it is only read when call runs, by which time
			// construction has initialized it.
			Log.d("dax", "session " + session + " state " + state);
			if (session.isOpened()) {
				Debugger.logE("sesion is open");
				
				Debugger.logE("authentication token received");
				// The fields parameter limits the me request to email, and the reply goes to
				// FacebookGraphUserCallBack.
				Request speedTestRequest = Request.newMeRequest(session, FacebookGraphUserCallBack);
				Bundle parameters = speedTestRequest.getParameters();
				parameters.putString("fields", "email");
				parameters.putString("basic_info", "email,name");
				speedTestRequest.setParameters(parameters);
				speedTestRequest.executeAsync();
			} else if(!session.isOpened()) {
				Debugger.logE("yatta");
				// When the session is not opened, a fresh session is built, made active and opened
				// for publishing with the email permission. SUPPRESS_SSO makes the SDK use its web
				// login dialog rather than single sign-on. With a null callback, the outcome of
				// this open arrives through onActivityResult instead of here. The cast holds
				// because getContext returns this activity.
				Session.OpenRequest openRequest = new Session.OpenRequest((Activity)getContext());
				openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
				openRequest.setCallback(null);
				List<String> permissions = new ArrayList<String>();
				permissions.add("email");
				openRequest.setPermissions(permissions);
				Session session2 = new Session.Builder(getContext()).build();
				Session.setActiveSession(session2);
				session2.openForPublish(openRequest);
				
				
				
				
				
			}
		}
	};

	Request.GraphUserCallback FacebookGraphUserCallBack = new Request.GraphUserCallback() {

		@Override
		public void onCompleted(GraphUser user, Response response) {
			// Name and email are only logged. getString throws JSONException when the reply has no
			// email; that is caught and printed, and the login handoff below still runs.
			Debugger.logE(user + "\nHello " + user.getName());
			Debugger.logE("Email " + user.asMap().get("email"));
			Debugger.logE("Email " + user.getProperty("email") );
			
			try {
				user.getInnerJSONObject().getString("email");
				Debugger.logE("Email2 " + user.asMap().get("email"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// sign up (or log in) with the Facebook user as the login screen does
			LoginScreenActivity obj = new LoginScreenActivity();
			// A LoginScreenActivity instance gets this context, the user and the active session's
			// token, so its doActualLoginWithFacebook can sign up or log in with the Facebook id
			// and the type "Facebook".
			obj.context = getContext();
			obj.facebookUser = user;
			obj.access_token = Session.getActiveSession().getAccessToken();
			obj.doActualLoginWithFacebook(user.getId(), "Facebook");
		}
	};

	protected void onSignupWithFacebook() {
		// Passing true lets the SDK show its login UI when no cached token exists; state changes
		// are delivered to FacebookStatusCallBack.
		Session.openActiveSession(this, true, FacebookStatusCallBack);
	}

	protected Context getContext() {
		// Returns this activity, for use inside anonymous callbacks, where this would refer to the
		// callback object.
		return this;
	}
	
	/**
	 * Retrieve Profile image from Fb ID
	 */
	
	private class AsyncTaskRetrieveProfileImage extends AsyncTask<String, Void, String> {
		/**
		 * Carries the decoded picture from doInBackground to onPostExecute; it stays null if the
		 * download or decoding fails.
		 */
		Bitmap mIcon1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Debugger.logE("onPreExecute");
		}

		@Override
		protected String doInBackground(String... params) {
			Debugger.logE("doInBackground");
			
			InputStream in = null;
			try {
				// params[0] is the Facebook user id, and type=large asks the Graph picture
				// endpoint for the large size. Any failure is printed, and the finally block
				// closes the stream whether or not decoding succeeded.
				URL img_value = new URL("https://graph.facebook.com/" + params[0] + "/picture?type=large");
				in = img_value.openConnection().getInputStream();
				mIcon1 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The returned string carries no data; the bitmap travels through mIcon1.
			return "";
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			Debugger.logE("yatta onPostExecute " + response);
			// Runs on the UI thread, so it may touch the view; after a failed download the view is
			// given a null bitmap.
			ImageView userpicture = (ImageView) findViewById(R.id.profilePicture);
			userpicture.setImageBitmap(mIcon1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Debugger.logE("requestCode " + requestCode + " resultCode " + resultCode + " data " + data);
		
		if(Session.getActiveSession() != null) {
			Debugger.logI("Session.getActiveSession() != null");
			
			// Forwarding the result lets the active session complete the SDK's login dialog, so
			// its status callback can run.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
		
		
		Session currentSession = Session.getActiveSession();
		// A missing or closed session is replaced with a new, unopened one, so the checks below
		// always have a session to test.
		if (currentSession == null || currentSession.getState().isClosed()) {
			Debugger.logI("currentSession == null || currentSession.getState().isClosed()");
			
			Session session = new Session.Builder(getContext()).build();
			Session.setActiveSession(session);
			currentSession = session;
		}
		// The profile is refetched only when the session is already open and the result is not
		// RESULT_OK. For example, RESULT_CANCELED (0) with an open session re-runs
		// openActiveSession and the me request, while RESULT_OK (-1) skips this block.
		if (currentSession.isOpened() && resultCode != RESULT_OK) {
			Debugger.logI("currentSession.isOpened()");
			Session.openActiveSession(this, true, new Session.StatusCallback() {
				

				@Override
				public void call(final Session session, SessionState state, Exception exception) {
					if (session.isOpened()) {
						Debugger.logI("session.isOpened()");
						
						Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
							
							
							@Override
							public void onCompleted(GraphUser user, Response response) {
								Debugger.logE("user "+user);
								if (user != null) {
									
									Debugger.logE("Hello " + user.getName() + "!");
									String firstName = user.getFirstName();
									String fb_user_id = user.getId();
									
									// Starts the picture download for this user id; the image
									// appears in profilePicture when the task completes.
									new AsyncTaskRetrieveProfileImage().execute(fb_user_id);
									
									System.out.println("First Name:" + firstName);
									System.out.println("FB USER ID: " + fb_user_id);
									
									System.out.println("Email " + user.asMap().get("email"));
									System.out.println("Email " + user.getProperty("email") );
									
									try {
										user.getInnerJSONObject().getString("email");
										System.out.println("Email2 " + user.asMap().get("email"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
								}
							}
						});
					}
				}
			});
		}
	}
}
