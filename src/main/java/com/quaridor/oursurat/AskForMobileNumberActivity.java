/*
 * Collects a mobile number and area for a user arriving from a social-media login, then signs them
 * up through OurSuratServices and moves on to verification. Submit first checks the typed number,
 * then the network, and only then starts SignUpTask. The task merges the number, the area button's
 * text and the social-profile intent extras into one request off the main thread. On a successful
 * reply it keeps the returned id in userId, registers the device for push and starts
 * VerificationActivity; on failure it shows the server's message or a generic toast.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaridor.oursurat.dialogs.AlertDialog;
import com.quaridor.oursurat.dialogs.AreaDialog;
import com.quaridor.oursurat.services.OurSuratServices;
import com.quaridor.oursurat.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONObject;

public class AskForMobileNumberActivity extends Activity
{

	Button											areaSelectionButton;
	EditText										mobileEditText;
	DisplayImageOptions								defaultOptions	= new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();

	Dialog											listViewDialogFilter;
	/**
	 * Set only from the "data" field of a successful sign-up reply, just before registerUserDevice
	 * reads it.
	 */
	String											userId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ask_for_mobile_number);

		Window w = getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(w.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		w.setAttributes(lp);

		// Resizing the window for the soft keyboard keeps the number field and buttons reachable
		// while typing.
		w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		w.setBackgroundDrawableResource(android.R.color.transparent);
		initializeUserInterface();
	}

	private void initializeUserInterface()
	{

		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText("First time details");
		mobileEditText = (EditText) findViewById(R.id.mobileNumberValueEditText);

		Button submitButton = (Button) findViewById(R.id.submitButton);
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		submitButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onSignup();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onCancel();
			}
		});

		areaSelectionButton = (Button) findViewById(R.id.areaSelectionButton);
		areaSelectionButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The area button is handed to the dialog; whatever text the button shows when
				// submitting is what gets sent as the area.
				new AreaDialog(AskForMobileNumberActivity.this, areaSelectionButton).show();

			}
		});

	}

	protected void onCancel()
	{
		finish();
	}

	protected void onSignup()
	{
		// The raw, untrimmed text is tested here, so input of only spaces passes this check and is
		// rejected by the trimmed validity check below.
		if (mobileEditText.getText().toString().length() == 0 || mobileEditText.getText().toString().equals(""))
		{
			Toast.makeText(getContext(), getResources().getString(R.string.message_enter_mobile_number), Toast.LENGTH_LONG).show();
		}
		else
		{

			if (!Utils.MsisdnRegex.isValidMsisdn(mobileEditText.getText().toString().trim()))
			{
				Toast.makeText(getContext(), getResources().getString(R.string.message_enter_valid_mobile_number), Toast.LENGTH_LONG).show();
			}
			else if (Utils.isInternetConnected(getContext()))
			{
				// A new task is created on every tap, because an AsyncTask instance can only be
				// executed once.
				new SignUpTask().execute();
			}
			else
			{
				Utils.showNoInternetConnectionToastMessage(getContext());
			}
		}
	}

	private class SignUpTask extends AsyncTask<Void, Void, String>
	{

		/**
		 * Stays null if the activity was already finishing, which is why onPostExecute checks it
		 * before dismissing.
		 */
		ProgressDialog	loading;
		/**
		 * Kept on the task rather than as locals so onPostExecute can forward them to
		 * VerificationActivity.
		 */
		String	userIdForSocialMedia = "";
		String	signupType = "";

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					if (!AskForMobileNumberActivity.this.isFinishing())
					{
						loading = ProgressDialog.show(getContext(), "", "Signup user...");
					}
				}
			});
		}

		@Override
		protected String doInBackground(Void... params)
		{
			String photoUrl = "", gender = "", email = "", accessToken = "";
			String fullName = "";

			// Each missing extra stays an empty string, so the request always gets non-null values
			// for these fields.
			Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				if (extras.containsKey("fullName"))
				{
					fullName = extras.getString("fullName");
				}
				if (extras.containsKey("email"))
				{
					email = extras.getString("email");
				}
				if (extras.containsKey("profileUrl"))
				{
					photoUrl = extras.getString("profileUrl");
				}
				if (extras.containsKey("gender"))
				{
					gender = extras.getString("gender");
				}
				if (extras.containsKey("accessToken"))
				{
					accessToken = extras.getString("accessToken");
				}
				if (extras.containsKey("userIdForSocialMedia"))
				{
					userIdForSocialMedia = extras.getString("userIdForSocialMedia");
				}
				if (extras.containsKey("signupType"))
				{
					signupType = extras.getString("signupType");
				}
			}

			String response = OurSuratServices.signUpUserWithSocialMedia(fullName, mobileEditText.getText().toString().trim(),areaSelectionButton.getText().toString(), gender, photoUrl, email, accessToken,userIdForSocialMedia,signupType);
			Log.d("#######", response + " ");
			return response;
		}

		@Override
		protected void onPostExecute(String data)
		{
			super.onPostExecute(data);
			// Example: {"flag":true,"data":"42"} stores "42", registers the device, opens
			// verification and finishes; {"flag":false,"error":{"message":"X"}} shows X in an
			// alert. A true flag without "data", or a reply without "flag", shows nothing.
			if (data != null && !data.equals(""))
			{
				try
				{
					JSONObject jsonobj = new JSONObject(data);
					if (jsonobj.has("flag"))
					{
						if (jsonobj.getBoolean("flag"))
						{
							if (jsonobj.has("data"))
							{
								userId = jsonobj.getString("data");
								registerUserDevice();

								Intent intent = new Intent(getContext(), VerificationActivity.class);
								intent.putExtra("mobile", mobileEditText.getText().toString().trim());
								intent.putExtra("signupType", signupType);
								intent.putExtra("userIdForSocialMedia", userIdForSocialMedia);
								// The RESULT_OK result goes to whichever activity started this one
								// for a result, before this activity finishes.
								setResult(Activity.RESULT_OK);
								startActivity(intent);
								finish();
							}
						}
						else if (jsonobj.has("error"))
						{
							JSONObject errorObj = jsonobj.getJSONObject("error");
							if (errorObj.has("message"))
							{
								new AlertDialog(AskForMobileNumberActivity.this, false, "OurSurat", errorObj.getString("message"), "", "OK", null, null, false).show();
							}
							else
							{
								Utils.showToast(getContext(), "Oops.. Something went wrong. Please try again later.");

							}
						}
						else
						{
							Utils.showToast(getContext(), "Oops.. Something went wrong. Please try again later.");
						}
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					Utils.showToast(getContext(), "Oops.. Something went wrong. Please try again later.");
				}
			}
			else
			{
				Utils.showToast(getContext(), "Failed to sign up!");
			}

			// Runs after every branch, including parse failures, so the progress dialog is closed
			// whatever the reply.
			if (loading != null && loading.isShowing())
			{
				loading.dismiss();
			}

		}

	}

	private void registerUserDevice()
	{
		try
		{
			// Failures are caught and only logged, so a push-registration problem never blocks
			// moving on to verification.
			SignupActivity.registerUserForPushNotification(userId,getContext());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}



	protected Context getContext()
	{
		return this;
	}
}
