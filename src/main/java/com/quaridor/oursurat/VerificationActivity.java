/*
 * Runs phone-number verification and then login. onCreate reads the number and signup details from
 * the launching intent and at once requests a code in the background. The user types the code, and
 * the same kind of background task checks it with the server. A positive check starts a login task
 * that saves the returned user profile in shared preferences and opens the dashboard. One inner
 * task class picks both its service call and its response handling from the progress message it
 * was built with, so the three steps share data only through the activity fields mobileNumber,
 * code, password, signupType and userIdForSocialMedia.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaridor.oursurat.services.OurSuratServices;
import com.quaridor.oursurat.utils.Constants;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificationActivity extends Activity{
	/**
	 * Holds the text last submitted with the enter button; the verifying task reads it on its
	 * background thread, so it is assigned before that task starts.
	 */
	String code = "";
	String password = "";

	Button enterButton, cancelButton;
	EditText codeEditText;
	TextView yourNumberValue, resendTextView, verficationMessageTextView,
			yourNumberLable;
	TextView titleVerificationActivity;
	ProgressDialog dialog,loading ;
	String mobileNumber ;
	/**
	 * signupType starts as "OurSurat" in onCreate and may be replaced by an intent extra; it
	 * chooses the login call and the stored login_type.
	 */
	String signupType,userIdForSocialMedia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acitivity_verification_mobile);
		// Views are bound first because getIntentData writes into yourNumberValue and the
		// listeners below use codeEditText.
		initializeUserInterfaceAndFontSettings();
		// Set before getIntentData so that an intent without a "signupType" extra keeps the plain
		// signup value.
		signupType = "OurSurat";
		getIntentData();
		// The first code is requested as soon as the screen opens; the literal "Sending code" is
		// both the dialog text and the key that doInBackground and onPostExecute match on.
		new GetDataTask("Sending code").execute();
		codeEditText.requestFocus();
		codeEditText.requestFocusFromTouch();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(codeEditText,
				InputMethodManager.SHOW_IMPLICIT);

	}

	/**
	 * Every extra is read only when "mobile" is present; without it mobileNumber stays null and
	 * the other fields keep their defaults, so the later service calls receive a null number.
	 */
	public void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		// extracting data from bundle
		if (bundle != null && bundle.containsKey("mobile")) {
			mobileNumber = bundle.getString("mobile");
			yourNumberValue.setText(mobileNumber);
			if(bundle.containsKey("original_password")){
				password = bundle.getString("original_password");
			}
			if(bundle.containsKey("signupType")){
				signupType = bundle.getString("signupType");
			}
			if(bundle.containsKey("userIdForSocialMedia")){
				userIdForSocialMedia = bundle.getString("userIdForSocialMedia");
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		System.gc();
	}

	private void initializeUserInterfaceAndFontSettings() {
		yourNumberLable = (TextView) findViewById(R.id.yourNumberLable);
		TextView titleVerificationActivity = (TextView) findViewById(R.id.titleVerificationActivity);
		yourNumberValue = (TextView) findViewById(R.id.yourNumberValue);
		TextView resendTextView = (TextView) findViewById(R.id.resendTextView);
		TextView verficationMessageTextView = (TextView) findViewById(R.id.verficationMessageTextView);
		codeEditText = (EditText) findViewById(R.id.codeEditText);
		Button enterButton = (Button) findViewById(R.id.enterButton);
		Button cancelButton = (Button) findViewById(R.id.cancelButton);

		titleVerificationActivity.setText("Verification code");
		resendTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A new task is built on each click because one AsyncTask instance can be executed
				// only once.
				GetDataTask getDataTask = new GetDataTask("Resending code");
				getDataTask.execute();
			}
		});

		enterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				// Empty input shows an inline error on the field and does not contact the server.
				if (codeEditText.getText() != null
						&& !codeEditText.getText().toString()
								.equalsIgnoreCase("")) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// 2 is the value of InputMethodManager.HIDE_NOT_ALWAYS.
					imm.hideSoftInputFromWindow(
							codeEditText.getWindowToken(), 2);
					// The code is captured on the UI thread before the task starts, so the
					// background call sees exactly the submitted text.
					code = codeEditText.getText().toString();
					GetDataTask getDataTask = new GetDataTask("Verifying code");
					getDataTask.execute();

				} else {
					codeEditText.setError("Please Enter Code");
				}

			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(codeEditText.getWindowToken(), 2);
				finish();
			}
		});

	}


	/**
	 * The constructor message must equal one of "Sending code", "Resending code" or "Verifying
	 * code"; any other text makes no service call and returns "", which onPostExecute reports as a
	 * retrieval error.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		String messageTodisplay = "";

		GetDataTask(String message) {
			messageTodisplay = message;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			 //showing loading bar
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!isFinishing()){
						dialog = ProgressDialog
								.show(getContext(), "" ,  messageTodisplay );
					}
				}
			});
		}

		@Override
		protected String doInBackground(Void... param) {
			// Any exception from a service call is swallowed and turned into "", so the UI side
			// shows the generic retrieval error.
			String response = "";
			try {
				if (messageTodisplay.equals("Sending code")) {
					response = OurSuratServices.sendVerificationCode(mobileNumber);
				} else if (messageTodisplay.equals("Resending code")) {
					response = OurSuratServices.reSendVerificationCode(mobileNumber);
				} else if (messageTodisplay.equals("Verifying code")) {
					response = OurSuratServices.checkVerificationCode(
							mobileNumber, code);
				}
			} catch (Exception e) {
				response = "";
				e.printStackTrace();
			}
			return response;
		}


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-empty result is handled according to the operation; in both branches the
			// progress dialog is dismissed after the messages are shown.
			if (result != null && !result.equalsIgnoreCase("")) {
				if (messageTodisplay.equals("Sending code")) {
					try {
						JSONObject jsonobj = new JSONObject(result);
						// For sending, a true flag shows nothing, a false flag shows the server's
						// error message or a generic text, and a body without "flag" shows "Wrong
						// code entered".
						if (jsonobj.has("flag")) {
							boolean flag = jsonobj.getBoolean("flag");
							if (flag) {
								jsonobj.has("data");
							} else {
								if (jsonobj.has("error")) {
									JSONObject errorObj = jsonobj
											.getJSONObject("error");
									if (errorObj.has("message")) {
										Utils.showToast(
												VerificationActivity.this,
												errorObj.getString("message"));
									} else {
										Utils.showToast(
												VerificationActivity.this,
												"Oops.. Something went wrong. Please try again later.");
									}
								}
							}
						} else {

							Toast.makeText(getContext() ,
									"Wrong code entered", Toast.LENGTH_SHORT)
									.show();

						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (messageTodisplay.equals("Resending code")) {
					try {
						JSONObject jsonobj = new JSONObject(result);
						// For resending, a body without "flag" shows nothing, and a body that
						// fails to parse shows the failure toast.
						if (jsonobj.has("flag")) {
							boolean flag = jsonobj.getBoolean("flag");
							if (flag) {
								Toast.makeText(
										getContext() ,
										"Code Resended Successfully!",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										getContext() ,
										"Resending Failed! Please try again later.",
										Toast.LENGTH_SHORT).show();
							}
						}

					} catch (Exception e) {
						Toast.makeText(
								getContext() ,
								"Resending Failed! Please try again later.",
								Toast.LENGTH_SHORT).show();
					}
				} else if (messageTodisplay.equals("Verifying code")) {

					try {
						Log.d("varification++++++", result + " ");
						JSONObject jsonobj = new JSONObject(result);
						// For verifying, a true flag announces success and starts login, a false
						// flag without "error" means a wrong code, and a body without "flag" shows
						// nothing.
						if (jsonobj.has("flag")) {
							boolean flag = jsonobj.getBoolean("flag");
							if (flag) {
								Toast.makeText(getContext(),
										"User verfied successfully",
										Toast.LENGTH_SHORT).show();
								doLogin();
							} else {
								if (jsonobj.has("error")) {
									JSONObject errorObj = jsonobj
											.getJSONObject("error");
									if (errorObj.has("message")) {
										Utils.showToast(
												VerificationActivity.this,
												errorObj.getString("message"));
									} else {
										Utils.showToast(
												VerificationActivity.this,
												"Oops.. Something went wrong. Please try again later.");
									}
								}else{
									Toast.makeText(getContext() ,
											"Wrong code entered", Toast.LENGTH_SHORT)
											.show();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} else {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// An empty result covers both an exception in doInBackground and a message that
				// matched no operation.
				Utils.showToast(getContext(), "Error while retrieving ");
			}
		}
	}

	/**
	 * Login runs only when a connection is reported; otherwise a toast is shown and the user stays
	 * on this screen with the code already accepted.
	 */
	private void doLogin(){
		if(Utils.isInternetConnected(getContext())){
			AsynkTaskDoLogin doLogin = new AsynkTaskDoLogin();
			doLogin.execute();
		}else{
			Utils.showNoInternetConnectionToastMessage(getContext());
		}
	}

	/**
	 * 
	 * Executing Backend Servic to Validate Username and Password
	 * If username and password is wrong then showing toastLayoutTextView message 
	 * If User is cofirm then saving that user details 
	 */
	private class AsynkTaskDoLogin extends AsyncTask<Void, Void, String> {


		/**
		 * This task's own dialog, kept apart from the activity's dialog and loading fields.
		 */
		ProgressDialog loading ; 

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!isFinishing()){
				loading = ProgressDialog.show(getContext(), "","Login...");
			}
		}		


		@Override
		protected String doInBackground(Void... param) {
			Debugger.logE("mobile "+mobileNumber);
			String status = "";

			try {
				// "Facebook" or "Gmail", in any letter case, log in with userIdForSocialMedia;
				// every other value, including null, empty and "OurSurat", logs in with the mobile
				// number and the password taken from the intent.
				if(signupType!= null && !signupType.equalsIgnoreCase("") && !signupType.equalsIgnoreCase("OurSurat")){
					if(signupType.equalsIgnoreCase("Facebook") || signupType.equalsIgnoreCase("Gmail")){
						status = OurSuratServices.doLoginWithSocialMedia(getContext(), userIdForSocialMedia);
					}else{
						status = OurSuratServices.doLogin(getContext(), mobileNumber, password);
					}
				}else{
					status = OurSuratServices.doLogin(getContext(), mobileNumber, password);
				}
			} catch (Exception e) {
				// On an exception, status stays "" and onPostExecute shows the
				// something-went-wrong toast.
				e.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if(loading != null && loading.isShowing()){
					loading.dismiss();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}			

			// A true flag with count above 0 saves the first entry of "result". A true flag with
			// count 0, or a false flag, shows the invalid-credentials toast. A missing flag or a
			// JSON error shows the generic toast. A missing profile key makes getString throw
			// before commit, so nothing is saved.
			if(result != null && !result.equalsIgnoreCase("")){
				try {
					JSONObject jsonobj = new JSONObject(result);
					if(jsonobj.has("flag")){
						boolean flag = jsonobj.getBoolean("flag");
						if(flag){
							JSONObject data = jsonobj.getJSONObject("data");
							int count = data.getInt("count");
							if(count > 0){
								JSONArray jArrResult = data.getJSONArray("result");
								JSONObject userDetails = (JSONObject) jArrResult.get(0);

								SharedPreferences sharedPrefSettings = getSharedPreferences(Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE);
								SharedPreferences.Editor sharedPrefEdit = sharedPrefSettings.edit();
								sharedPrefEdit.putString("fullName", userDetails.getString("fullName"));
								sharedPrefEdit.putString("oursurat_user_id", userDetails.getString("oursurat_user_id"));
								sharedPrefEdit.putString("gender", userDetails.getString("gender"));
								sharedPrefEdit.putString("mobile", userDetails.getString("mobile"));
								sharedPrefEdit.putString("password", userDetails.getString("password"));
								sharedPrefEdit.putString("email", userDetails.getString("email"));
								sharedPrefEdit.putString("area", userDetails.getString("area"));
								sharedPrefEdit.putString("status", userDetails.getString("status"));
								sharedPrefEdit.putString("profileUrl", userDetails.getString("profileUrl"));
								// This local shadows the field and makes the stored login_type one
								// of three spellings: for example a field value of "facebook" is
								// stored as "Facebook", and "Twitter" is stored as "OurSurat".
								String signupType = "OurSurat";
								//Checking if Signup/Register Type Facebook
								if(VerificationActivity.this.signupType.equalsIgnoreCase("Facebook")){
									signupType = "Facebook";
									//Checking if Signup/Register Type Gmail
								}else if(VerificationActivity.this.signupType.equalsIgnoreCase("Gmail")){
									signupType = "Gmail";
								}
								sharedPrefEdit.putString("login_type", signupType);
								// The social-media id is stored only for Facebook or Gmail logins.
								if(!signupType.equals("OurSurat"))
									sharedPrefEdit.putString("userIdForSocialMedia", userIdForSocialMedia);
								sharedPrefEdit.putString("anant_file_id", userDetails.getString("anant_file_id"));
								sharedPrefEdit.putBoolean("isLogin", true);
								// commit writes synchronously, so every saved value is on disk
								// before push registration and before the dashboard starts.
								sharedPrefEdit.commit();
								// Push registration is keyed by the server's user id, not by the
								// phone number.
								SignupActivity.registerUserForPushNotification(userDetails.getString("oursurat_user_id"), getContext());
								showDashBoardScreen();

							}else{
								Utils.showToast(getContext(), "Invalid username or password");
							}
						}else{
							Utils.showToast(getContext(), "Invalid username or password");
						}
					}else{
						Utils.showSomethingWentWrongToastMessage(getContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showSomethingWentWrongToastMessage(getContext());
				}
			}else{
				Utils.showSomethingWentWrongToastMessage(getContext());
			}
		}
	}


	public void showDashBoardScreen(){
		Utils.showToast(getContext(), "Logged in sucessfully");
		Intent dashBoardActivityIntent = new Intent(getContext(), DashboardActivity.class);
		// CLEAR_TOP removes any activities above an existing dashboard in the task, and finish
		// removes this screen so Back does not return to verification.
		dashBoardActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(dashBoardActivityIntent);
		finish();
	}
	/**
	 * Lets the inner listener and task classes pass the activity where a plain this would refer to
	 * themselves.
	 */
	private Context getContext(){
		return this;
	}
}
