/*
 * Drives the login screen: sign-in by mobile number and password, by Facebook, or through
 * OAuthActivity, plus a two-step forgotten-password flow run in dialogs. Every network call runs
 * in an AsyncTask whose onPostExecute reads a JSON reply with a boolean "flag" and picks the next
 * screen. Login results, the chosen login type and the area download state ("area_saved_status")
 * are kept in the SHARED_PREF_SETTINGS preferences. Facebook callbacks store the graph user and
 * access token in fields that doActualLoginWithFacebook and askForMobileNumber read later. Before
 * the dashboard or signup screen opens, the areas may have to be fetched first; displayScreen
 * tells AsyncTaskRetrieveAreas which screen to open when it finishes.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaridor.oursurat.googleplus.OAuthActivity;
import com.quaridor.oursurat.googleplus.SharedPreferencesCredentialStore;
import com.quaridor.oursurat.objects.AreasObject;
import com.quaridor.oursurat.services.OurSuratServices;
import com.quaridor.oursurat.utils.AreaUtils;
import com.quaridor.oursurat.utils.Constants;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginScreenActivity extends Activity {

	/**
	 * Read directly by onLogin, AsynkTaskDoLogin and saveUserDetails, so its trimmed text is the
	 * number sent to the server.
	 */
	EditText mobileNumberEditText;
	EditText passwordEditText;
	Button enterButton;
	/**
	 * Only read through getContext, which uses this activity whenever the field is null.
	 */
	Context context;
	/**
	 * Set to DISPLAY_SCREEN_DASHBOARD or DISPLAY_SCREEN_SIGNUP just before AsyncTaskRetrieveAreas
	 * starts; its onPostExecute reads it to choose the screen to open.
	 */
	int displayScreen;
	/**
	 * Filled by the graph-user callbacks. While it is null, doActualLoginWithFacebook() starts no
	 * request and askForMobileNumber shows the generic error toast.
	 */
	GraphUser facebookUser;
	/**
	 * Token of the last opened Facebook session; askForMobileNumber passes it on as the
	 * "accessToken" extra.
	 */
	String access_token;
	/**
	 * Holds the last verification code typed into the reset dialog; GetDataTask receives the code
	 * as a parameter rather than through this field.
	 */
	String code="";

	/**
	 * Request code for OAuthActivity; onActivityResult finishes this screen when that activity
	 * returns RESULT_OK.
	 */
	static final int REQUEST_CODE_ACTION_GMAIL = 501;
	/**
	 * The two values displayScreen can hold.
	 */
	static final int DISPLAY_SCREEN_DASHBOARD = 11;
	static final int DISPLAY_SCREEN_SIGNUP = 12;
	
	/**
	 * Default preferences, assigned only when logging out of the OAuth login so the credential
	 * store can be cleared.
	 */
	private SharedPreferences preferences;
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	public static String showGmailScreen;
	boolean isForLogout;
	/**
	 * Login type given to saveUserDetails by AsynkTaskDoLoginWithFacebook; the empty default is
	 * replaced with "Facebook" there, and doActualLoginWithFacebook(String, String) can set
	 * another value.
	 */
	String loginType="";

	/**
	 * Once the session is open, it keeps the access token and sends an asynchronous /me request
	 * whose answer goes to FacebookGraphUserCallBack.
	 */
	Session.StatusCallback FacebookStatusCallBack = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			Log.d("dax", "FacebookStatusCallBack call ->\n session " + session
					+ " state " + state);
			if (session.isOpened()) {
				Debugger.logE("sesion is open");
				Debugger.logE("authentication token "
						+ session.getAccessToken());
				access_token = session.getAccessToken();
				Request me = Request.newMeRequest(session,
						FacebookGraphUserCallBack);
				me.executeAsync();
			} else {
				session.isClosed();
			}
		}
	};

	/**
	 * Receives the /me answer, stores the user and starts the backend login; exceptions are only
	 * logged, so a failed graph call leaves the screen as it is.
	 */
	Request.GraphUserCallback FacebookGraphUserCallBack = new Request.GraphUserCallback() {

		@Override
		public void onCompleted(GraphUser user, Response response) {
			try {
				facebookUser = user;
				Debugger.logE("Yatta yatta FacebookGraphUserCallBack onCompleted " + user);
				doActualLoginWithFacebook();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				user.getInnerJSONObject().getString("email");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * requestWindowFeature must run before setContentView, because the platform rejects window
	 * features once content has been added.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debugger.logE("ONCreate LoginScreen");
		isForLogout=false;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_screen);

		initializeUserInterfaceAndFontSettings();
		AreaUtils.manageAreas(getContext(), false);
		

	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Tints the field icons, pre-fills the last normal login and binds each button to its handler
	 * method.
	 */
	private void initializeUserInterfaceAndFontSettings() {

		// initialize edit text
		mobileNumberEditText = (EditText) findViewById(R.id.mobileNumberEditText);

		passwordEditText = (EditText) findViewById(R.id.passwordEditText);

		// SRC_ATOP paints the blue only over the icon's opaque pixels, so the shape stays and only
		// its color changes.
		Drawable mobileDrawable = getResources()
				.getDrawable(R.drawable.phone_icon);
		mobileDrawable.setColorFilter(getResources().getColor(
				R.color.blue_color), PorterDuff.Mode.SRC_ATOP);
		mobileNumberEditText.setCompoundDrawables(mobileDrawable, null, null,
				null);

		// The same local drawable variable is reused for the password icon.
		mobileDrawable = getResources().getDrawable(R.drawable.passwordkey_icon);
		mobileDrawable.setColorFilter(getResources().getColor(
				R.color.blue_color), PorterDuff.Mode.SRC_ATOP);
		passwordEditText.setCompoundDrawables(mobileDrawable, null, null, null);
		
		
		// With nothing saved, login_type comes back as "-1", so no field is pre-filled on a first
		// run.
		SharedPreferences sharedPrefSettings = getSharedPreferences(
				Constants.SHARED_PREF_SETTINGS, MODE_PRIVATE);
		String userMobileNo = sharedPrefSettings.getString("mobile", "");
		String userPassword = sharedPrefSettings.getString("original_password", "");
		String loginType = sharedPrefSettings.getString("login_type", "-1");
		// only a normal (non social media) login pre-fills the saved credentials
		if (!loginType.equals("Facebook")
				&& !loginType.equals("Gmail")
				&& loginType.equals("OurSurat")) {
			Log.d("GGGG", userMobileNo);
			mobileNumberEditText.setText(userMobileNo);
			mobileNumberEditText.setSelection(mobileNumberEditText
					.getText().length());
			// The password is restored only when "isRemember" is "1"; saveUserDetails writes "1"
			// on every successful login.
			String isRemember = sharedPrefSettings.getString("isRemember",
					"0");
			if (isRemember.equals("1")) {
				passwordEditText.setText(userPassword);
			}
		}
		
		// Each click listener below only forwards to one handler method of this activity.
		Button loginButton = (Button) findViewById(R.id.logInButton);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLogin();
			}
		});

		Button signupButton = (Button) findViewById(R.id.signUpButton);
		signupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSignUp();
			}
		});

		Button forgotPassword = (Button) findViewById(R.id.forgotPasswordButton);
		forgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onForgotPassword();
			}
		});
		Button loginWithFacebookButton = (Button) findViewById(R.id.logInWithFacebookButton);
		loginWithFacebookButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onLoginWithFacebook();
				
			}
		});
		
		Button logoutFacebookButton = (Button) findViewById(R.id.logoutFacebookButton);
		logoutFacebookButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onLogoutFacebook();
				
			}
		});
		
		
		
		
		Button loginWithGooglePlusButton = (Button) findViewById(R.id.logInWithGooglePlusButton);
		loginWithGooglePlusButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onLoginWithGooglePlus();
				
			}
		});
		Button logoutGooglePlusButton = (Button) findViewById(R.id.logoutGooglePlusButton);
		logoutGooglePlusButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onLogoutGooglePlus();
				
			}
		});
		
		

	}

	/**
	 * The areas are downloaded at most until the status reads "area_saved_status_saved_yes". Any
	 * other value, including "area_saved_status_saving", starts a new download, and that download
	 * opens the signup screen when it finishes.
	 */
	protected void onSignUp() {

		SharedPreferences sharedPref = getSharedPreferences(
				Constants.SHARED_PREF_SETTINGS, MODE_PRIVATE);
		String area_saved_status = sharedPref.getString("area_saved_status",
				"area_saved_status_saved_no");
		if (area_saved_status
				.equalsIgnoreCase("area_saved_status_saved_yes")) {
			showSignupScreen();
		} else {
			if (Utils.isInternetConnected(getContext())) {
				displayScreen = DISPLAY_SCREEN_SIGNUP;
				AsyncTaskRetrieveAreas task = new AsyncTaskRetrieveAreas();
				task.execute();
			} else {
				Utils.showNoInternetConnectionToastMessage(getContext());
			}
		}

	}
	
	/**
	 * This activity is not finished, so pressing back on the signup options returns here.
	 */
	private void showSignupScreen() {
		Intent intent = new Intent(getContext(), SignupOptionsActivity.class);
		getContext().startActivity(intent);

	}

	
	/**
	 * The outcome arrives in onActivityResult under REQUEST_CODE_ACTION_GMAIL.
	 */
	protected void onLoginWithGooglePlus() {
		hideKeyBoard();
			startActivityForResult(new Intent(getContext(),
					OAuthActivity.class),
					REQUEST_CODE_ACTION_GMAIL);
		
	}

	/**
	 * Focus is cleared from both fields, then the soft keyboard is hidden for each field's window.
	 */
	private void hideKeyBoard() {
		mobileNumberEditText.clearFocus();
		passwordEditText.clearFocus();

		InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mobileNumberEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
	}

	/**
	 * Removes the stored OAuth credentials, then clears every WebView cookie, so the next OAuth
	 * attempt starts with no saved sign-in.
	 */
	protected void onLogoutGooglePlus() {
		 preferences = PreferenceManager
	                .getDefaultSharedPreferences(this);
	        SharedPreferencesCredentialStore.getInstance(preferences).clearCredentials(preferences);
	        CookieSyncManager.createInstance(getContext());
	        CookieManager cookieManager = CookieManager.getInstance();
	        cookieManager.removeAllCookie();
	}

	
	/**
	 * The keyboard is hidden first so it does not cover the login dialog.
	 */
	protected void onLoginWithFacebook() {
		hideKeyBoard();
		Debugger.logE("yatta");
		Session.OpenRequest op = new Session.OpenRequest(
				((Activity) getContext()));
		
		// SUPPRESS_SSO makes the SDK use only the web dialog login, not the installed Facebook
		// app.
		op.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
		op.setCallback(new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				Log.d("dax", "setCallback call ->\n session " + session
						+ " state " + state);
				if (session.isOpened()) {
					Debugger.logE("sesion2 is open");
					String authenticationToken = session.getAccessToken();
					Debugger.logE("authentication2 token "
							+ authenticationToken);
					access_token=authenticationToken;
					Request me = Request.newMeRequest(session,
							FacebookGraphUserCallBack);
					me.executeAsync();
				}

			}
		});

		// "email" is the only permission requested; askForMobileNumber later reads the email from
		// the user object.
		List<String> permissions = new ArrayList<String>();
		permissions.add("email");
		op.setPermissions(permissions);
		// The new session is made active before it opens, because onActivityResult forwards the
		// login result to the active session.
		Session session2 = new Session.Builder(getContext()).build();
		Session.setActiveSession(session2);
		// The result of the login arrives through onActivityResult, and the callback set above
		// then runs the same /me request as FacebookStatusCallBack.
		session2.openForPublish(op);
	}
	

	/**
	 * Clearing the token information and then setting the active session to null means
	 * onActivityResult builds a fresh, unopened session next time.
	 */
	protected void onLogoutFacebook() {
		isForLogout=true;
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		Session.setActiveSession(null);

	}
	

	/**
	 * All dialogs, toasts and intents here get their Context through this method.
	 */
	protected Context getContext() {
		return context != null ? context : this;
	}

	/**
	 * Checks run in a fixed order, and the first failure shows a toast and stops: empty mobile,
	 * mobile failing Utils.MsisdnRegex, empty password, password shorter than 6. Only then does
	 * the login start. For example, a valid number with the password "abc12" (5 characters) gets
	 * the password-length message.
	 */
	protected void onLogin() {
		if (mobileNumberEditText.getText().toString().length() == 0||mobileNumberEditText.getText().toString().equals("")) {
			Utils.showToast(getContext(), getResources().getString(R.string.message_enter_mobile_number));
		}else {
			if(Utils.MsisdnRegex.isValidMsisdn(mobileNumberEditText.getText().toString().trim())){
				
				
				if (passwordEditText.getText().toString().length() == 0||passwordEditText.getText().toString().equals("")) {
					Utils.showToast(getContext(), getResources().getString(R.string.message_enter_password));
				}else{
					
					// The length is counted on the untrimmed text, so spaces count toward the 6
					// characters.
					if (passwordEditText.getText().toString().length() < 6) {
						Utils.showToast(getContext(), getResources().getString(R.string.message_password_length));
					} else {
						doLogin();
					}
				}		
					
			}
			else{
				Utils.showToast(getContext(), getResources().getString(R.string.message_enter_valid_mobile_number));
			}
		}


	}

	
	/**
	 * The login task starts only with a connection; otherwise a no-internet toast appears.
	 */
	private void doLogin(){
		if (Utils.isInternetConnected(getContext())) {
			AsynkTaskDoLogin task = new AsynkTaskDoLogin();
			task.execute();
		} else {
			Utils.showNoInternetConnectionToastMessage(getContext());
		}
	}
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing DashboardActivity in the
	 * task. Finishing this screen keeps back navigation from returning to the login form.
	 */
	private void showDashBoardScreen() {
		Intent intent = new Intent(getContext(), DashboardActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		getContext().startActivity(intent);
		((Activity) getContext()).finish();
	}

	/**
	 * First step of the password reset: asks for the number and sends a code. The second step is
	 * onForgotPassEnterCodeAndPass, opened by GetDataTask after a successful send.
	 */
	public void onForgotPassword() {

		final Dialog forgotPassDialog = new Dialog(getContext());
		forgotPassDialog.setCanceledOnTouchOutside(false);
		forgotPassDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Copying the current window attributes, then changing only the size, keeps the other
		// dialog settings while making it full width.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(forgotPassDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		forgotPassDialog.getWindow().setAttributes(lp);
		forgotPassDialog.setContentView(R.layout.dialog_forgot_password);
		Window window = forgotPassDialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);

		TextView view = (TextView) window.findViewById(R.id.titleTextView);

		TextView view1 = (TextView) window.findViewById(R.id.yourNumberLable);

		final EditText yourNumberValue = (EditText) window
				.findViewById(R.id.yourNumberValue);
		if (mobileNumberEditText.getText().toString().trim().length() > 0) {
			yourNumberValue.setText(mobileNumberEditText.getText().toString()
					.trim());
		}

		Button requestCodeButton = (Button) window
				.findViewById(R.id.requestCodeButton);

		Button cancelButton = (Button) window.findViewById(R.id.cancelButton);
		yourNumberValue.setText(mobileNumberEditText.getText().toString()
				.trim());
		yourNumberValue.setSelection(yourNumberValue.getText().length());
		// The mode string given to GetDataTask is also its progress text; "Sending code" makes it
		// call sendForgotPasswordCode. The first dialog closes before the task runs.
		requestCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(
								android.content.Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(yourNumberValue.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				if (Utils.isInternetConnected(getContext())) {
					if(Utils.MsisdnRegex.isValidMsisdn(yourNumberValue.getText().toString().trim())){
						
						forgotPassDialog.dismiss();
						GetDataTask task = new GetDataTask("Sending code");
						task.execute(yourNumberValue.getText().toString().trim());
					
					}else{
						yourNumberValue.setError(getResources().getString(R.string.message_enter_valid_mobile_number));
					}
					
				} else {
					Utils.showToast(getContext(), "No Internet Connection");
				}

			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(
								android.content.Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(yourNumberValue.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				forgotPassDialog.dismiss();
			}
		});
		// Opens the keyboard together with the dialog so the number can be edited right away.
		forgotPassDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		forgotPassDialog.show();
	}

	/**
	 * Kept as a field so GetDataTask can dismiss this dialog after the password change succeeds.
	 */
	Dialog forgotEnterPassDialog = null;

	/**
	 * Second reset step, for one mobile number: takes the code and the new password, or resends
	 * the code, which leaves the dialog open.
	 */
	public void onForgotPassEnterCodeAndPass(final String mobileNumber) {

		forgotEnterPassDialog = new Dialog(getContext());
		forgotEnterPassDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		forgotEnterPassDialog.setCanceledOnTouchOutside(false);

		forgotEnterPassDialog
				.setContentView(R.layout.dialog_forgot_password_enter_pass);
		Window window = forgotEnterPassDialog.getWindow();

		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		TextView view = (TextView) window.findViewById(R.id.titleActivity);

		TextView view1 = (TextView) window.findViewById(R.id.yourNumberLable);

		TextView yourNumberValue = (TextView) window
				.findViewById(R.id.yourNumberValue);
		LinearLayout resendCodeLinearLayout = (LinearLayout) window
				.findViewById(R.id.resendCodeLinearLayout);
		TextView view2 = (TextView) window.findViewById(R.id.resendTextView);
		TextView view3 = (TextView) window
				.findViewById(R.id.verficationMessageTextView);
		final EditText codeEditText = (EditText) window
				.findViewById(R.id.codeEditText);
		final EditText newPassEditText = (EditText) window
				.findViewById(R.id.newPassEditText);
		final EditText confirmPassEditText = (EditText) window
				.findViewById(R.id.confirmPassEditText);
		enterButton = (Button) window.findViewById(R.id.enterButton);

		Button cancelButton = (Button) window.findViewById(R.id.cancelButton);

		yourNumberValue.setText(mobileNumber);

		// Checks in order: code, new password and confirmation must be non-empty; the new password
		// needs at least 6 characters; the two passwords must match. For example, "secret1" and
		// "secret2" pass the length check but fail the match, so only the confirmation field shows
		// an error.
		enterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String codeFromUser = codeEditText.getText().toString().trim();
				String newPass = newPassEditText.getText().toString().trim();
				String confirmPass = confirmPassEditText.getText().toString()
						.trim();
				if (codeFromUser.equals("")) {
					codeEditText.setError("Code Required");
				} else if (newPass.equals("")) {
					newPassEditText.setError("New password require");
				} else if (confirmPass.equals("")) {
					confirmPassEditText.setError("Confirm password require");
				} else {

					if (newPass.toString().length() < 6) {
						Utils.showToast(
								getContext(),
								getResources().getString(
										R.string.message_password_length));
					} else if (newPass.equals(confirmPass)) {
						// The verify call takes three parameters in the order
						// GetDataTask.doInBackground expects: number, code, new password.
						code = codeFromUser;
						
						if (Utils.isInternetConnected(getContext())) {
							GetDataTask task = new GetDataTask("Verifying code");
							task.execute(mobileNumber, code, newPass);
						} else {
							Utils.showToast(getContext(), "No Internet Connection");
						}
						
						
					} else {
						confirmPassEditText
								.setError(getResources()
										.getString(
												R.string.message_password_does_not_match));
					}

				}

			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				forgotEnterPassDialog.dismiss();
			}
		});
		// "Resending code" sends only the number; on success GetDataTask shows a toast instead of
		// opening another dialog.
		resendCodeLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isInternetConnected(getContext())) {
					GetDataTask task = new GetDataTask("Resending code");
					task.execute(mobileNumber);
				} else {
					Utils.showToast(getContext(), "No Internet Connection");
				}
			}
		});

		forgotEnterPassDialog.show();
	}

	/**
	 * Runs one of the three reset calls, chosen by the exact message string. "Sending code" and
	 * "Resending code" take one parameter (the number); "Verifying code" takes three (number,
	 * code, new password).
	 */
	private class GetDataTask extends AsyncTask<String, Void, String> {
		ProgressDialog dialog;
		String messageTodisplay = "";
		String MobileNumberToDisplay = "";

		/**
		 * The message must be one of the three strings matched in doInBackground; any other string
		 * sends no request and returns "".
		 */
		GetDataTask(String message) {
			messageTodisplay = message;

		}

		@Override
		protected void onPreExecute() {
			// showing dialog
			super.onPreExecute();
			// The isFinishing check stops a progress dialog from being attached to an activity
			// that is closing.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!isFinishing()) {
						dialog = ProgressDialog.show(getContext(), "",
								messageTodisplay);
					}
				}
			});

		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			// params[0] is the number in every mode; it is kept in MobileNumberToDisplay for
			// onPostExecute.
			String MobileNumber = params[0];
			MobileNumberToDisplay = MobileNumber;
			String code = "";
			String newPass = "";
			// params[1] and params[2] are read only in verify mode, so the other modes may pass a
			// single parameter.
			if (messageTodisplay.equals("Verifying code")) {
				code = params[1];
				newPass = params[2];
			}

			try {

				if (messageTodisplay.equals("Sending code")) {
					response = OurSuratServices
							.sendForgotPasswordCode(MobileNumber);
				} else if (messageTodisplay.equals("Resending code")) {
					response = OurSuratServices
							.reSendForgotPasswordCode(MobileNumber);
				} else if (messageTodisplay.equals("Verifying code")) {
					// The new password goes through Utils.getMD5Password before it is sent.
					response = OurSuratServices.checkForgotPasswordCode(
							MobileNumber, code,
							Utils.getMD5Password(newPass));
				}

			} catch (Exception e) {
				// Any failure becomes "", which onPostExecute reports as a missing connection.
				response = "";
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-empty reply is parsed as JSON. A reply without "flag", or one that fails to
			// parse, is only logged and shows nothing to the user.
			if (result != null && !result.equalsIgnoreCase("")) {
				// When a send succeeds, the code-entry dialog opens; when a resend succeeds, only
				// a toast appears. A false flag shows the same "does not exist" toast for both.
				if (messageTodisplay.equals("Sending code")||messageTodisplay.equals("Resending code")) {
					try {
						JSONObject jsonobj = new JSONObject(result);
						if (jsonobj.has("flag")) {
							if (jsonobj.getBoolean("flag")) {
								if (messageTodisplay.equals("Sending code")) {
									onForgotPassEnterCodeAndPass(MobileNumberToDisplay);
								} else {
									Utils.showToast(getContext(), "Code sent successfully");
								}

							} else {
								Utils.showToast(getContext(), "Mobile number does not exists!");
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (messageTodisplay.equals("Verifying code")) {
					try {
						JSONObject jsonobj = new JSONObject(result);
						if (jsonobj.has("flag")) {
							// When the change succeeds, the second dialog closes and the number is
							// copied into the login field for the next sign-in.
							if (jsonobj.getBoolean("flag")) {
								forgotEnterPassDialog.dismiss();
								Toast.makeText(getContext(),
										"Password succesfully changed", Toast.LENGTH_SHORT).show();
								mobileNumberEditText.setText(MobileNumberToDisplay);
							} else {
								Utils.showToast(getContext(), "Wrong code entered, please try again");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The progress dialog is dismissed only after the result has been handled, and
				// only if it was shown.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

			} else {
				// An empty or null reply also dismisses the progress dialog before the toast.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Utils.showToast(getContext(), "Require Connected Internet");
			}

		}
	}

	
	

	/** call back Methods **/
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are routed by request code: 501 comes from OAuthActivity and 557 from the
		// AskForMobileNumberActivity that askForMobileNumber starts, and both close this screen on
		// RESULT_OK. Every other code is treated as part of the Facebook login.
		Debugger.logE("1 requestCode "+requestCode+" resultCode "+resultCode+" data "+data);
		super.onActivityResult(requestCode, resultCode, data); 
		Debugger.logE("2 requestCode "+requestCode+" resultCode "+resultCode+" data "+data);
		// On any result other than RESULT_OK from these two requests, the login screen stays open.
		if(requestCode==REQUEST_CODE_ACTION_GMAIL){
			if(resultCode==RESULT_OK)
				this.finish();
		}
		else if(requestCode==557){
			if(resultCode==RESULT_OK){
				this.finish();
			}
		}
		else{
		
		// Forwarding the result lets the active Facebook session finish the login that
		// onLoginWithFacebook started, which in turn fires that session's callback.
		if(Session.getActiveSession()!=null){
			
			Debugger.logI("Session.getActiveSession() != null");
			 Session.getActiveSession().onActivityResult(this,						requestCode, resultCode, data);
		}
		
		
		Session currentSession = Session.getActiveSession();
		// A missing or closed session is replaced with a new, unopened one, so the isOpened branch
		// below is skipped.
		if (currentSession == null || currentSession.getState().isClosed()) {
			Debugger.logI("currentSession == null || currentSession.getState().isClosed()");
	        currentSession = new Session.Builder(getContext()).build();
	        Session.setActiveSession(currentSession);
	    }

	    // If the session is already open, it is opened again as the active session, and a fresh
	    // /me request leads to the backend login.
	    if (currentSession.isOpened()) {
			Debugger.logE("tension currentSession.isOpened()");

	    	// The true argument lets the SDK show its login UI if it needs to.
	    	Session.openActiveSession(this, true, new Session.StatusCallback() {

	              // callback when session changes state
	              @Override
	              public void call(Session session, SessionState state, Exception exception) {
	            	 
	                if (session.isOpened()) {
	                	Debugger.logI("session.isOpened()");

	                  // make request to the /me API
	                  Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {

	                    // callback after Graph API response with user object
	                    @Override
	                    public void onCompleted(GraphUser user, Response response) {
	                    	// The field is overwritten even with null, but the backend login runs
	                    	// only for a non-null user.
	                    	facebookUser=user;
	                      if (user != null) {
	                    	  Debugger.logE("on result GraphUserCallback onCompleted->"+user);
	                    	   Debugger.logE("Hello " + user.getName() + "!");
	                    	   access_token = session.getAccessToken();
	                    	   doActualLoginWithFacebook();
                    	  
	                       }
	                     }
	                   });
	                 }
	               }
	             });
	     } 
	
	
	 
	}}

	/**
	 * Uses the stored graph user's id and keeps the current loginType, so a Facebook login saves
	 * "Facebook" unless the field was set earlier.
	 */
	private void doActualLoginWithFacebook(){
		Debugger.logI("showDashBoardScreen 3");
		if (Utils.isInternetConnected(getContext())) {
			if(facebookUser!=null){
				AsynkTaskDoLoginWithFacebook task = new AsynkTaskDoLoginWithFacebook();
				task.execute(facebookUser.getId());
			}
			
		} else {
			Utils.showNoInternetConnectionToastMessage(getContext());
		}
	}
	
	/**
	 * Same as the overload above, but the caller supplies the social id and the login type that
	 * saveUserDetails will store. A null id starts nothing and leaves loginType unchanged.
	 */
	public void doActualLoginWithFacebook(String facebookUserId,String loginType){
		Debugger.logI("showDashBoardScreen 3");
		if (Utils.isInternetConnected(getContext())) {
			if(facebookUserId!=null){
				this.loginType=loginType;
				AsynkTaskDoLoginWithFacebook task = new AsynkTaskDoLoginWithFacebook();
				task.execute(facebookUserId);
			}
			
		} else {
			Utils.showNoInternetConnectionToastMessage(getContext());
		}
	}

	/**
	 * Sends the mobile number and password from the form; doInBackground reads the text straight
	 * from the two EditText fields.
	 */
	private class AsynkTaskDoLogin extends AsyncTask<Void, Void, String> {
		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!isFinishing())
				loading = ProgressDialog.show(getContext(), "", "Login...");
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = "";
			// Any exception leaves the response empty, and onPostExecute then shows the generic
			// error toast.
			try {
				response = OurSuratServices.doLogin(getContext(),
						mobileNumberEditText.getText().toString().trim(),
						passwordEditText.getText().toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				
					if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A successful reply looks like {"flag":true,"data":{"count":1,"result":[{...}]}}.
			// Only the first entry of "result" is used, and a count of 0 or a false flag both show
			// the invalid-credentials toast.
			if (result != null && !result.equalsIgnoreCase("")) {
				try {
					JSONObject jsonobj = new JSONObject(result);
					if (jsonobj.has("flag")) {
						boolean flag = jsonobj.getBoolean("flag");
						if (flag) {
							JSONObject data = jsonobj.getJSONObject("data");
							int count = data.getInt("count");
							if (count > 0) {
								JSONObject userDetails = ((JSONObject) data
										.getJSONArray("result").get(0));
								int isActive=0;
								// A missing or null "isActive" counts as 0, so that account is
								// sent to VerificationActivity.
								if(!userDetails.isNull("isActive")){
									isActive = userDetails.getInt("isActive");
								}
								// An inactive account is not saved; the number and password go to
								// VerificationActivity, and this screen stays open.
								if(isActive==0){
									  Intent intent=new Intent(getContext(),VerificationActivity.class);
									   intent.putExtra("mobile", mobileNumberEditText.getText().toString().trim());
									   intent.putExtra("original_password", passwordEditText.getText().toString().trim());
									   getContext().startActivity(intent);
								}else{
									// The details are saved before any navigation, so the
									// dashboard and the area download both see the logged-in
									// state.
									saveUserDetails(userDetails,"OurSurat");
									SharedPreferences sharedPref = getSharedPreferences(
											Constants.SHARED_PREF_SETTINGS,
											MODE_PRIVATE);
									String area_saved_status = sharedPref
											.getString(
													"area_saved_status",
													"area_saved_status_saved_no");
									// If the areas are stored, the user is registered for push
									// notifications and the dashboard opens. Otherwise the areas
									// are fetched first with DISPLAY_SCREEN_DASHBOARD, which opens
									// the dashboard without that registration step.
									if (area_saved_status
											.equalsIgnoreCase("area_saved_status_saved_yes")) {
										String one_user_id = userDetails
												.getString("oursurat_user_id");
										SignupActivity.registerUserForPushNotification(
												one_user_id, getContext());
										showDashBoardScreen();
									} else {
										if (Utils.isInternetConnected(getContext())) {
											displayScreen = DISPLAY_SCREEN_DASHBOARD;
											AsyncTaskRetrieveAreas task = new AsyncTaskRetrieveAreas();
											task.execute();
										} else {
											Utils.showNoInternetConnectionToastMessage(getContext());
										}
									}
								}

								
							} else {
								Utils.showToast(getContext(), "Invalid username or password");
							}
						} else {
							Utils.showToast(getContext(), "Invalid username or password");
						}
					} else {
					    Utils.showSomethingWentWrongToastMessage(getContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				    Utils.showSomethingWentWrongToastMessage(getContext());
				}
			} else {
			    Utils.showSomethingWentWrongToastMessage(getContext());
			}
		}
	}

	/**
	 * Logs in with a social id (params[0]). A known account goes to the dashboard; an unknown one
	 * goes to askForMobileNumber to finish signing up.
	 */
	private class AsynkTaskDoLoginWithFacebook extends AsyncTask<String, Void, String> {
		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!isFinishing())
				loading = ProgressDialog.show(getContext(), "", "Please wait...");
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			try {
				// A null id sends no request, and the empty response ends in the generic error
				// toast.
				String facebookUserId=params[0];
				if(facebookUserId!=null){
				response=OurSuratServices.doLoginWithSocialMedia(getContext(),facebookUserId);}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Debugger.logI("showDashBoardScreen 4");
			if (result != null && !result.equalsIgnoreCase("")) {
				try {
					JSONObject jsonobj = new JSONObject(result);
					if (jsonobj.has("flag")) {
						boolean flag = jsonobj.getBoolean("flag");
						if (flag) {
							JSONObject data = jsonobj.getJSONObject("data");
							int count = data.getInt("count");
							if (count > 0) {
								JSONObject userDetails = ((JSONObject) data
										.getJSONArray("result").get(0));
								// An empty loginType means the Facebook flow, so "Facebook" is
								// stored in the field and saved.
								if(loginType.equals(""))
								loginType="Facebook";
								saveUserDetails(userDetails,loginType);
								String one_user_id = userDetails
										.getString("oursurat_user_id");
								SignupActivity.registerUserForPushNotification(
										one_user_id, getContext());
								showDashBoardScreen();
							} else {
								// A count of 0 and a false flag are both read as "no account yet",
								// so both ask for a mobile number.
								askForMobileNumber();
							}
						} else {
							askForMobileNumber();
						}
					} else {
					    Utils.showSomethingWentWrongToastMessage(getContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				    Utils.showSomethingWentWrongToastMessage(getContext());
				}
			} else {
			    Utils.showSomethingWentWrongToastMessage(getContext());
			}
			
			
			// The progress dialog closes only after navigation has started; exceptions from
			// dismissing it are caught and only logged.
			try {
				if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	
	/**
	 * Copies the server's user record into SHARED_PREF_SETTINGS and marks the user as logged in.
	 * getString throws for a missing key, and commit is the last step, so a record missing any
	 * field saves nothing.
	 */
	public void saveUserDetails(JSONObject userDetails, String loginType){
		try {
			SharedPreferences sharedPrefSettings = getContext().getSharedPreferences(Constants.SHARED_PREF_SETTINGS, MODE_PRIVATE);
			SharedPreferences.Editor sharedPrefEdit = sharedPrefSettings.edit();
			sharedPrefEdit.putString("fullName", userDetails.getString("fullName"));
			// The social id is required and saved for every login type except "OurSurat".
			if(!(loginType.equals("OurSurat"))){
				sharedPrefEdit.putString("userIdForSocialMedia", userDetails.getString("userIdForSocialMedia"));
		}
		
			sharedPrefEdit.putString("oursurat_user_id", userDetails.getString("oursurat_user_id"));
			sharedPrefEdit.putString("gender", userDetails.getString("gender"));
			sharedPrefEdit.putString("mobile", userDetails.getString("mobile"));
			sharedPrefEdit.putString("password", userDetails.getString("password"));
			sharedPrefEdit.putString("email", userDetails.getString("email"));
			sharedPrefEdit.putString("area", userDetails.getString("area"));
			sharedPrefEdit.putString("status", userDetails.getString("status"));
			sharedPrefEdit.putString("profileUrl",userDetails.getString("profileUrl"));
			sharedPrefEdit.putString("anant_file_id", userDetails.getString("anant_file_id"));
			sharedPrefEdit.putString("login_type", loginType);
			// Every saved login sets "isRemember" to "1", and
			// initializeUserInterfaceAndFontSettings uses that to restore the password.
			sharedPrefEdit.putString("isRemember", "1");
			sharedPrefEdit.putBoolean("isLogin", true);
			// For a normal login, the plain text from the password field is saved as
			// "original_password"; the pre-fill reads it back on the next start.
			if(loginType.equalsIgnoreCase("OurSurat")){
				sharedPrefEdit.putString("original_password", passwordEditText.getText().toString());
			}
			// commit writes synchronously, so the values are stored before the dashboard opens.
			sharedPrefEdit.commit();
			
			} catch (Exception e) {
				e.printStackTrace();
			}
	
	}
	
	/**
	 * Collects the Facebook profile fields that AskForMobileNumberActivity needs and starts it
	 * with request code 557. onActivityResult closes this screen when that activity returns
	 * RESULT_OK.
	 */
	private void askForMobileNumber() {
		if(facebookUser!=null){
		   String firstName = facebookUser.getFirstName();
		   String fb_user_id = facebookUser.getId();
           // The profile picture address is built from the Facebook user id.
           String ProfileUrl = "http://graph.facebook.com/" + fb_user_id + "/picture?type=large";
           String email = "";
           // Three email lookups run in turn, each only when the one before threw. If all three
           // fail, the email stays "".
           try {
			email = facebookUser.getInnerJSONObject().
					    getString("email");
		} catch (Exception e) {
			e.printStackTrace();
			if (email == null||email.equalsIgnoreCase("")) {
			try {
				email =  facebookUser.asMap().get("email").toString();
			} catch (Exception e2) {
					e2.printStackTrace();
					if (email == null||email.equalsIgnoreCase("")) {
					try {
						email = facebookUser.getProperty("email").toString();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					}
				}
			}
		}
           String gender="";
          try {
        	  gender=facebookUser.asMap().get("gender").toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
          
          // Gender maps "male" to "M" and "female" to "F". Any other value, or a missing one,
          // stays "M".
          String gen="M";
          if (gender.equalsIgnoreCase("male")) {
				gen = "M";
			} else if (gender.equalsIgnoreCase("female")) {
				gen = "F";
			}
         
          Intent intent = new Intent(getContext(), AskForMobileNumberActivity.class);
          intent.putExtra("fullName", firstName);
	      intent.putExtra("gender",gen);
		  intent.putExtra("email", email);
		  intent.putExtra("userIdForSocialMedia",fb_user_id );
		  intent.putExtra("signupType","Facebook" );
		  intent.putExtra("accessToken",access_token );
	      intent.putExtra("profileUrl", ProfileUrl);
		  
		  ((Activity) getContext()).startActivityForResult(intent, 557);  
	
		}
		else{
			Utils.showSomethingWentWrongToastMessage(getContext());	
		}
	}

	
	
	/**
	 * Downloads all areas, stores them through AreaUtils.saveAllAreas and records the result in
	 * "area_saved_status". Then it opens the screen chosen by displayScreen, or shows an error.
	 */
	public class AsyncTaskRetrieveAreas extends
			AsyncTask<Integer, Void, String> {
		ProgressDialog loading;
		SharedPreferences sharedPref;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Debugger.logE("onPreExecute");
			// The status is set to "area_saved_status_saving" before the download, and
			// doInBackground replaces it with "saved_yes" or "saved_no".
			sharedPref = getContext().getSharedPreferences(
					Constants.SHARED_PREF_SETTINGS, MODE_PRIVATE);
			sharedPref.edit()
					.putString("area_saved_status",
							"area_saved_status_saving")
					.commit();
			loading = ProgressDialog.show(getContext(), "",
					"Retrieving areas...");
		}

		@Override
		protected String doInBackground(Integer... params) {
			boolean areasSaved;
			Debugger.logE("doInBackground");
			String response = OurSuratServices.retrieveAreas(getContext());

			try {
				// The reply must have "flag" true and an array at data.result. Anything else,
				// including a parse error, stores "saved_no" and empties the response.
				JSONObject jsonobj = new JSONObject(response);
				if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {
					JSONArray results = jsonobj.getJSONObject("data")
							.getJSONArray("result");

					// The anonymous TypeToken subclass keeps the List<AreasObject> generic type,
					// so Gson can build typed AreasObject elements.
					JsonElement json = new JsonParser().parse(results
							.toString());
					Type type = new TypeToken<List<AreasObject>>() {
					}.getType();
					ArrayList<AreasObject> areasArray = new Gson().fromJson(
							json, type);

					Debugger.logE("areasArray");

					areasSaved = AreaUtils.saveAllAreas(getContext(),
							areasArray);
					Debugger.logE("saved " + areasSaved);
					SharedPreferences sharedPref = getContext()
							.getSharedPreferences(
									Constants.SHARED_PREF_SETTINGS,
									MODE_PRIVATE);
					// The status reads "saved_yes" only when AreaUtils.saveAllAreas reports
					// success.
					if (areasSaved) {
						Debugger.logE("done");
						sharedPref
								.edit()
								.putString("area_saved_status",
										"area_saved_status_saved_yes")
								.commit();
					} else {
						Debugger.logE("not done");
						// Emptying the response makes onPostExecute show the error toast instead
						// of opening a screen.
						response = "";
						sharedPref
								.edit()
								.putString("area_saved_status",
										"area_saved_status_saved_no")
								.commit();
					}
				} else {
					response = "";
					sharedPref
							.edit()
							.putString("area_saved_status",
									"area_saved_status_saved_no")
							.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
				response = "";
				sharedPref
						.edit()
						.putString("area_saved_status",
								"area_saved_status_saved_no")
						.commit();
			}

			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			Debugger.logE("yatta onPostExecute " + response);
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			// An empty response means the areas were not stored, so no screen opens and the user
			// can try again.
			if (response.equalsIgnoreCase("")) {
				Utils.showSomethingWentWrongToastMessage(getContext());
			} else if (displayScreen == DISPLAY_SCREEN_DASHBOARD) {
				showDashBoardScreen();
			} else {
				showSignupScreen();
			}
		}
	}
	
}
