/*
 * Collects a feedback subject, description, optional reply email and a 0–5 star rating, then posts
 * them through OurSuratServices on a background task. onCreate builds the form and wires the
 * rating, send and reset click listeners; the rating listener updates currentRate, which
 * doInBackground reads at send time. Send runs validateInputs, checks connectivity, then starts
 * AsyncTaskSendingFeedback, whose onPostExecute parses a JSON reply and, on a true "flag", clears
 * the form with resetAllFields and closes the screen. tmp_email, filled during setup and reset, is
 * the fallback reply address that validation consults when the email field is left empty.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaridor.oursurat.services.OurSuratServices;
import com.quaridor.oursurat.utils.Constants;
import com.quaridor.oursurat.utils.DeviceDetails;
import com.quaridor.oursurat.utils.Utils;

import org.json.JSONObject;

public class FeedbackActivity extends Activity {

	private EditText feedbackTitleEditText;
	private EditText feedbackDescriptionEditText;
	private AutoCompleteTextView feedbackEmailAutoCompleteTextView;
	private ImageView rate1ImageView, rate2ImageView, rate3ImageView,
			rate4ImageView, rate5ImageView;
	TextView ratingDescriptionTextView;
	private Button buttonSend, buttonReset;
	/**
	 * Zero means no star is chosen; onRateClickListener sets it to 1–5, resetAllFields sets it
	 * back to 0, and doInBackground sends it as the rating.
	 */
	private int currentRate = 0;
	/**
	 * Fallback reply address shown in the email hint; the literal "No Email-ID" marks that none
	 * was found, which makes a typed email mandatory in validateInputs.
	 */
	String tmp_email;
	Utils utls = new Utils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		initializeUserInterfaceAndFontSettings();
	}

	private Context getContext() {
		return FeedbackActivity.this;
	}

	@SuppressLint("NewApi")
	private void initializeUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(this);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.feedback));
		ratingDescriptionTextView = (TextView) findViewById(R.id.ratingDescriptionTextView);
		rate1ImageView = (ImageView) findViewById(R.id.rate1ImageView);
		rate1ImageView.setOnClickListener(onRateClickListener);

		rate2ImageView = (ImageView) findViewById(R.id.rate2ImageView);
		rate2ImageView.setOnClickListener(onRateClickListener);

		rate3ImageView = (ImageView) findViewById(R.id.rate3ImageView);
		rate3ImageView.setOnClickListener(onRateClickListener);

		rate4ImageView = (ImageView) findViewById(R.id.rate4ImageView);
		rate4ImageView.setOnClickListener(onRateClickListener);

		rate5ImageView = (ImageView) findViewById(R.id.rate5ImageView);
		rate5ImageView.setOnClickListener(onRateClickListener);

		feedbackTitleEditText = (EditText) findViewById(R.id.feedbackTitleEditText);
		feedbackDescriptionEditText = (EditText) findViewById(R.id.feedbackDescriptionEditText);
		feedbackEmailAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.feedbackEmailAutoCompleteTextView);
		// On ECLAIR and later a saved "email" preference wins over the device lookup; on older
		// levels the field is only cleared and no fallback address is assigned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			SharedPreferences sharedprefSetting = getSharedPreferences(
					Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE);
			String old_email = sharedprefSetting.getString(
					"email", "");
			if (old_email != null && !old_email.equalsIgnoreCase("")) {
				tmp_email = old_email;
			} else {				
				tmp_email = DeviceDetails.getEmailIDGmail(getContext());
			}
			// The address goes into the hint rather than the text, so the field stays empty and
			// doInBackground works out the same fallback again if the user types nothing.
			if (!tmp_email.equalsIgnoreCase("No Email-ID")) {
				feedbackEmailAutoCompleteTextView.setHint("Reply me on "
						+ tmp_email);
			}
		} else {
			feedbackEmailAutoCompleteTextView.setText("");
		}
		// Puts the cursor after the trimmed text; the field is empty at this point, so this is
		// position 0.
		feedbackEmailAutoCompleteTextView
				.setSelection(feedbackEmailAutoCompleteTextView
						.getText().toString().trim().toString().length());
		buttonSend = (Button) findViewById(R.id.dialogPositiveButton);
		buttonSend.setOnClickListener(onClickSendListener);

		buttonReset = (Button) findViewById(R.id.dialogNegativeButton);
		Utils.setBackgroundStateColor(FeedbackActivity.this, buttonSend);
		buttonReset.setOnClickListener(onClickResetListener);	
		// Only a warning; the send listener checks connectivity again before submitting.
		if (!Utils.isInternetConnected(getContext())) {
			Utils.showToast(getContext(), "No Internet Connection");
		}
		feedbackTitleEditText.setHintTextColor(getResources().getColor(
				R.color.hint_color));
		feedbackDescriptionEditText.setHintTextColor(getResources().getColor(
				R.color.hint_color));
		feedbackEmailAutoCompleteTextView.setHintTextColor(getResources()
				.getColor(R.color.hint_color));

	}

	/**
	 * Returns true only when the trimmed subject is non-empty and either the typed email passes
	 * Utils.isValidEmail or no email is typed and a fallback exists. Example: subject "Bus", email
	 * "" and tmp_email "No Email-ID" gives the "Email-Id required!" toast and false. The
	 * description is never checked.
	 */
	private boolean validateInputs() {
		boolean result = false;
		String validateData = feedbackTitleEditText.getText().toString().trim();
		String email = feedbackEmailAutoCompleteTextView.getText().toString().trim();
		if (validateData.length() <= 0) {
			Utils.showToast(getContext(),
					"Subject required!");
			return result;
		}  else if (email.length() > 0) {
			if(!Utils.isValidEmail(email)){
				Utils.showToast(getContext(),
						"Invalid Email-Id");
				return result;
			} else {
				result = true;
				return result;
			}
		} else if (email.length() == 0
				&& tmp_email.equalsIgnoreCase("No Email-ID")) {
			Utils.showToast(getContext(),
					"Email-Id required!");
			return result;
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * A tapped star fills itself and every lower star with star1 and empties higher ones with
	 * star2. Only star 1 toggles: tapping it while currentRate is 1 clears the rating to 0.
	 * Example: currentRate 3, tap star 2, then stars 1–2 are filled, 3–5 are empty, the label
	 * reads "Bad" and currentRate becomes 2.
	 */
	View.OnClickListener onRateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.rate1ImageView) {
				if (currentRate == 1) {
					currentRate = 0;
					rate1ImageView.setImageResource(R.drawable.star2);
					ratingDescriptionTextView.setText("");
				} else {
					currentRate = 1;
					rate1ImageView.setImageResource(R.drawable.star1);
					ratingDescriptionTextView.setText("Worse");
				}
				rate2ImageView.setImageResource(R.drawable.star2);
				rate3ImageView.setImageResource(R.drawable.star2);
				rate4ImageView.setImageResource(R.drawable.star2);
				rate5ImageView.setImageResource(R.drawable.star2);
			} else if (v.getId() == R.id.rate2ImageView) {
				rate1ImageView.setImageResource(R.drawable.star1);
				rate2ImageView.setImageResource(R.drawable.star1);
				rate3ImageView.setImageResource(R.drawable.star2);
				rate4ImageView.setImageResource(R.drawable.star2);
				rate5ImageView.setImageResource(R.drawable.star2);
				currentRate = 2;
				ratingDescriptionTextView.setText("Bad");
			} else if (v.getId() == R.id.rate3ImageView) {
				rate1ImageView.setImageResource(R.drawable.star1);
				rate2ImageView.setImageResource(R.drawable.star1);
				rate3ImageView.setImageResource(R.drawable.star1);
				rate4ImageView.setImageResource(R.drawable.star2);
				rate5ImageView.setImageResource(R.drawable.star2);
				currentRate = 3;
				ratingDescriptionTextView.setText("Average");
			} else if (v.getId() == R.id.rate4ImageView) {
				rate1ImageView.setImageResource(R.drawable.star1);
				rate2ImageView.setImageResource(R.drawable.star1);
				rate3ImageView.setImageResource(R.drawable.star1);
				rate4ImageView.setImageResource(R.drawable.star1);
				rate5ImageView.setImageResource(R.drawable.star2);
				currentRate = 4;
				ratingDescriptionTextView.setText("Good");
			} else if (v.getId() == R.id.rate5ImageView) {
				rate1ImageView.setImageResource(R.drawable.star1);
				rate2ImageView.setImageResource(R.drawable.star1);
				rate3ImageView.setImageResource(R.drawable.star1);
				rate4ImageView.setImageResource(R.drawable.star1);
				rate5ImageView.setImageResource(R.drawable.star1);
				currentRate = 5;
				ratingDescriptionTextView.setText("Awesome");
			}
		}
	};

	View.OnClickListener onClickSendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// hide keyboard when press the button
			InputMethodManager imm = (InputMethodManager) FeedbackActivity.this
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// When validation fails, validateInputs has already shown its toast, so nothing more
			// is done here.
			if (validateInputs() == true) {
				if (!Utils.isInternetConnected(getContext())) {
					Utils.showToast(getContext(), "No Internet Connection");
				} else {
					// The worker thread does no work itself; it posts straight back to the UI
					// thread, so execute() is called there.
					Thread syncThread = new Thread() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									new AsyncTaskSendingFeedback().execute();
								}
							});
						}
					};
					syncThread.start();
				}
			}
		}
	};
	View.OnClickListener onClickResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			resetAllFields();
		}
	};

	private class AsyncTaskSendingFeedback extends
			AsyncTask<Integer, Void, String> {
		/**
		 * Stays null if the activity was finishing when onPreExecute ran, which is why
		 * onPostExecute checks it before dismissing.
		 */
		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// execute() is called on the UI thread, so this method runs there. The dialog is
			// still posted through runOnUiThread and skipped if the activity
			// is finishing.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						loading = ProgressDialog.show(getContext(),
								"",
								"Submitting your feedback...");
					}
				}
			});
		}

		@Override
		protected String doInBackground(Integer... params) {
			String userID, emailID, title, description;
			int rating;
			SharedPreferences sharedprefSetting = getSharedPreferences(
					Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE);
			userID = sharedprefSetting.getString(
					"oursurat_user_id", "");
			String tmp_email = feedbackEmailAutoCompleteTextView
					.getText().toString().trim();
			if (tmp_email.length() > 0) {
				emailID = feedbackEmailAutoCompleteTextView
						.getText().toString().trim();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
				emailID = sharedprefSetting.getString(
						"email", "");
				if (emailID == null || emailID.equalsIgnoreCase("")) {
					emailID = DeviceDetails.getEmailIDGmail(getContext());
				}
			} else {
				emailID = "No Email-ID";
			}
			title = feedbackTitleEditText.getText().toString();
			description = feedbackDescriptionEditText.getText().toString();
			// Takes currentRate as it is when the task runs; 0 is sent if no star was selected.
			rating = currentRate;
			String response = OurSuratServices.sendFeedback(getContext(),
					userID, emailID, title, description, rating);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// The dialog may be null when onPreExecute skipped showing it.
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			try {
				// Success needs a JSON object whose boolean "flag" is true; a missing or false
				// flag gives the generic error toast, and a null or non-JSON response ends in the
				// catch block with the same toast.
				JSONObject jsonobj = new JSONObject(response);
				if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {
					Utils.showToast(getContext(),"Thanks for your feedback");
					resetAllFields();
					FeedbackActivity.this.finish();
				} else {
					Utils.showSomethingWentWrongToastMessage(getContext());
				}
			} catch (Exception e) {	
				Utils.showSomethingWentWrongToastMessage(getContext());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the three text fields, recomputes tmp_email and the hint the same way as setup, so a
	 * newly saved address is picked up, then sets the rating to 0 with all stars empty. Called by
	 * the Reset button and after a successful send.
	 */
	protected void resetAllFields() {	
		feedbackTitleEditText.setText("");
		feedbackDescriptionEditText.setText("");
		feedbackEmailAutoCompleteTextView.setText("");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			SharedPreferences sharedprefSetting = getSharedPreferences(
					Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE);
			String old_email = sharedprefSetting.getString(
					"email", "");
			if (old_email != null && !old_email.equalsIgnoreCase("")) {
				tmp_email = old_email;
			} else {				
				tmp_email = DeviceDetails.getEmailIDGmail(getContext());
			}
			if (!tmp_email.equalsIgnoreCase("No Email-ID")) {
				feedbackEmailAutoCompleteTextView.setHint("Reply me on "
						+ tmp_email);
			}
		} else {
			feedbackEmailAutoCompleteTextView.setText("");
		}
		feedbackEmailAutoCompleteTextView
				.setSelection(feedbackEmailAutoCompleteTextView
						.getText().toString().trim().toString().length());
		currentRate = 0;
		rate1ImageView.setImageResource(R.drawable.star2);
		rate2ImageView.setImageResource(R.drawable.star2);
		rate3ImageView.setImageResource(R.drawable.star2);
		rate4ImageView.setImageResource(R.drawable.star2);
		rate5ImageView.setImageResource(R.drawable.star2);
		ratingDescriptionTextView.setText("");
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		System.gc();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
