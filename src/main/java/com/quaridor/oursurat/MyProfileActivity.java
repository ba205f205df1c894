/*
 * Shows the signed-in user's profile, read from the SharedPreferences file named by
 * Constants.SHARED_PREF_SETTINGS, and offers edit, password-change and deactivation actions.
 * onCreate calls initializeUserInterfaceAndFontSettings, which binds the views and calls
 * setUserData to fill them from stored keys such as fullName, area, mobile, gender, email and
 * profileUrl. Editing opens EditProfileActivity for a result, and on RESULT_OK setUserData
 * refreshes the views. Password change and deactivation run as AsyncTasks that call
 * OurSuratServices off the main thread and read the boolean flag field of a JSON reply. A
 * successful change stores the new MD5 hash, and a successful deactivation logs the user out.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaridor.oursurat.dialogs.AlertDialog;
import com.quaridor.oursurat.services.OurSuratServices;
import com.quaridor.oursurat.utils.Constants;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import org.json.JSONObject;

public class MyProfileActivity extends Activity {
	TextView nameTextView;
	TextView addressTextView;
	ImageView photoImageView;
	Dialog changePassDialog;
	TextView mobileValueTextView;
	TextView genderValueTextView;
    TextView emailLabelTextView;
    TextView emailValueTextView;
	Button editTextView;
	/**
	 * Every image load in setUserData shares these options. Caching in memory and on disc lets a
	 * later load of the same profile URL reuse the fetched photo.
	 */
	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();

	/**
	 * This request code is matched in onActivityResult to recognise the return from
	 * EditProfileActivity.
	 */
	public int ACTION_EDIT = 100;
	View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent iSeeiAct = new Intent(getContext(), EditProfileActivity.class);
			startActivityForResult(iSeeiAct, ACTION_EDIT);
			Log.d("iSeeiAct", "edit button Click");
		}
	};
	View.OnClickListener changePasswordListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showChangePassDialog();
			Log.d("iSeeiAct", "change password Click");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_profile);

		initializeUserInterfaceAndFontSettings();

	}
	


	@Override
	public void onPause() {
	    super.onPause();
	    System.gc();
	}

	 

	 @Override
	 protected void finalize() throws Throwable {
		 super.finalize();
		 System.gc();
	 }

	public void initializeUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(this);
		final TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText("My Profile");
		LinearLayout rightButtonLayout = (LinearLayout) findViewById(R.id.rightNavigationBarButtonLayout);
		rightButtonLayout.setVisibility(View.VISIBLE);
		Button editProfileButton = (Button) findViewById(R.id.rightNavigationBarButton);
		editProfileButton.setOnClickListener(editClickListener);

		photoImageView = (ImageView) findViewById(R.id.photoImageView);
		nameTextView = (TextView) findViewById(R.id.nameTextView);
		addressTextView = (TextView) findViewById(R.id.addressTextView);
		mobileValueTextView = (TextView) findViewById(R.id.mobileValueTextView);
		genderValueTextView = (TextView) findViewById(R.id.genderValueTextView);
		emailLabelTextView = (TextView) findViewById(R.id.emailLabelTextView);
        emailValueTextView = (TextView) findViewById(R.id.emailValueTextView);
		Button changePasswordButton = (Button) findViewById(R.id.changePasswordButton);
		Button deactivateAccountButton = (Button) findViewById(R.id.deactivateAccountButton);
		deactivateAccountButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeactivateDialog();
			}
		});
		
		// Mode 0 is Context.MODE_PRIVATE. login_type defaults to "OurSurat", so a missing value
		// keeps the change-password button visible.
		SharedPreferences sharedPrefSettings = getSharedPreferences(Constants.SHARED_PREF_SETTINGS, 0);
		String loginType = sharedPrefSettings.getString("login_type", "OurSurat");
		// Social logins have no local password to change
		if(loginType.equalsIgnoreCase("Facebook") || loginType.equalsIgnoreCase("Gmail"))
			changePasswordButton.setVisibility(View.GONE);
		else
			changePasswordButton.setVisibility(View.VISIBLE);
		
		
		Utils.setBackgroundColor(this, changePasswordButton, deactivateAccountButton);
		
		ImageView symbolOfAddress = (ImageView) findViewById(R.id.symbolOfAddress);
		Utils.setImageViewColor(this, symbolOfAddress);
		changePasswordButton.setOnClickListener(changePasswordListener);
		// Any exception while filling the views is printed and swallowed. The screen still opens,
		// showing whatever fields were set before the failure.
		try {
			setUserData(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		 
	}

	private void showDeactivateDialog()
	{
		// Only the YES action starts deactivation; null is passed as the NO listener.
		View.OnClickListener yesClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				DeactivateAccountTask deactivateAccountTask = new DeactivateAccountTask();
				// The task takes no parameters, and an empty array satisfies the varargs
				// signature.
				deactivateAccountTask.execute(new String[0]);
			}
		};
		
		AlertDialog showDeactivateDialog = new AlertDialog(this, true, "Deactivate Acccount", getResources().getString(R.string.message_deactivate_account), "YES", "NO", yesClickListener, null, true);
		showDeactivateDialog.show();
	}

	/**
	 * Fills the profile views from stored preferences. It loads the photo only when profileUrl is
	 * non-empty and shows "Area not set" for an empty area. A missing mobile shows "-". When email
	 * is empty, it hides the email label, value and separator together so no blank row remains.
	 */
	private void setUserData(Boolean displayImageLocally) {

		 SharedPreferences sharedPrefSettings = getSharedPreferences(Constants.SHARED_PREF_SETTINGS, 0);
		 final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		 String profileUrl = sharedPrefSettings.getString("profileUrl", "");

		 if(profileUrl != null && !profileUrl.equalsIgnoreCase(""))
		 {
		       	    	
			try
			{
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
				// The progress bar is shown when loading starts. Each terminal callback (complete,
				// failed or cancelled) hides it again, so the spinner does not outlive the load.
				imageLoader.displayImage(profileUrl, photoImageView, defaultOptions, new SimpleImageLoadingListener()
				{
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
						super.onLoadingStarted(imageUri, view);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
						super.onLoadingComplete(imageUri, view, loadedImage);
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						progressBar.setVisibility(View.GONE);
						super.onLoadingFailed(imageUri, view, failReason);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						progressBar.setVisibility(View.GONE);
						super.onLoadingCancelled(imageUri, view);
					}
				});
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				// If setup throws before any callback runs, the bar is hidden here instead.
				progressBar.setVisibility(View.GONE);
			}
		 }

		 nameTextView.setText(sharedPrefSettings.getString("fullName", ""));
		String area = sharedPrefSettings.getString("area", "");
		if (area==null || area.length()==0)
			area = "Area not set";
		 addressTextView.setText(area);
		 mobileValueTextView.setText(sharedPrefSettings.getString("mobile", "-"));
		 
		 
		 // After trimming and lower-casing, any stored gender other than "m" shows Female. A
		 // missing key defaults to "m", so both " M " and an absent value display Male.
		 if (sharedPrefSettings.getString("gender", "m").trim().toLowerCase().equals("m"))
		 {
			 genderValueTextView.setText("Male");
		 }
		 else
		 {
			 genderValueTextView.setText("Female");
		 }
		 
		 if(sharedPrefSettings.getString("email", "").equals(""))
		 {
		     emailLabelTextView.setVisibility(View.GONE);
		     emailValueTextView.setVisibility(View.GONE);
		     View v = findViewById(R.id.lineSeparatorOfEmail);
		     v.setVisibility(View.GONE);
		 }
		 else
		 {
             emailValueTextView.setText(sharedPrefSettings.getString("email", ""));
             emailLabelTextView.setVisibility(View.VISIBLE);
             emailValueTextView.setVisibility(View.VISIBLE);
             View v = findViewById(R.id.lineSeparatorOfEmail);
             v.setVisibility(View.VISIBLE);
		 }
	}

	private void showChangePassDialog()
	{
		// A new Dialog is built on each call and kept in changePassDialog, so that ChangePassTask
		// can dismiss it after a successful change.
		this.changePassDialog = new Dialog(getContext());
		this.changePassDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.changePassDialog.setContentView(R.layout.dialog_change_pass);
		Window window = this.changePassDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        
		final EditText oldPassEditText = (EditText) window.findViewById(R.id.oldPasswordEditText);
		final EditText newPasswordEditText = (EditText) window.findViewById(R.id.newPasswordEditText);
		final EditText confirmPasswordEditText = (EditText) window.findViewById(R.id.confirmPasswordEditText);
		
		Button changeButton = (Button) window.findViewById(R.id.changeButton);
		Utils.setBackgroundColor(getContext(), changeButton);
		Utils.setTextColor(getContext(), window.findViewById(R.id.titleTextView));
		changeButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Inputs are trimmed, so a password of only spaces counts as empty, and leading or
				// trailing spaces are never sent.
				String oldPassword = oldPassEditText.getText().toString().trim();
				String newPassword = newPasswordEditText.getText().toString().trim();
				String confirmPassword = confirmPasswordEditText.getText().toString().trim();
				// The checks run in order and show only the first failing message. Empty fields
				// are checked first, then a new password shorter than 6 characters, then a
				// mismatch with the confirmation, and finally the local old-password check.
				if(oldPassword.equals(""))
					Utils.showToast(getContext(), "Old password is required");
				else if(newPassword.equals(""))
					Utils.showToast(getContext(), "New password is required");
				else if(confirmPassword.equals(""))
					Utils.showToast(getContext(), "Confirm password is required");
				else if (newPassword.length() < 6) {
					Utils.showToast(getContext(), getResources().getString(R.string.message_password_length));	
				}
				else if(!newPasswordEditText.getText().toString().trim().equals(confirmPasswordEditText.getText().toString().trim())) {
					Utils.showToast(getContext(), getResources().getString(R.string.message_password_does_not_match));	
				}
				else
				{
					// The stored value is written as an MD5 hash in ChangePassTask. The typed old
					// password is therefore hashed and compared ignoring case, so upper- and
					// lower-case hex digits both match.
					String password = getSharedPreferences(Constants.SHARED_PREF_SETTINGS, 0).getString("password", "");

					if(!Utils.getMD5Password(oldPassword).equalsIgnoreCase(password))
						Utils.showToast(getContext(), "Old password doesn't match");
					else
					{
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(oldPassEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						imm.hideSoftInputFromWindow(newPasswordEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						imm.hideSoftInputFromWindow(confirmPasswordEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						
						ChangePassTask changePassTask = new ChangePassTask();
						// The plain-text passwords are passed here, and the task hashes both
						// before calling the service.
						changePassTask.execute(new String[]{oldPassword, newPassword});
					}
				}
			}
		});

		Button cancelButton = (Button) window.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(oldPassEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				imm.hideSoftInputFromWindow(newPasswordEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				imm.hideSoftInputFromWindow(confirmPasswordEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				changePassDialog.dismiss();
			}
		});
		
		// Focusing the first field and requesting SOFT_INPUT_STATE_VISIBLE opens the keyboard as
		// soon as the dialog appears.
		oldPassEditText.requestFocus();
		oldPassEditText.requestFocusFromTouch();
		this.changePassDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		this.changePassDialog.show();
	}
	
	private void logOut()
	{
		// RESULT_OK is recorded for the caller before the shared logout runs.
		setResult(RESULT_OK);
		Utils.logOut(getContext());
	}
     
	/**
	 * Returns the activity itself, so anonymous listeners and the inner tasks can reach it without
	 * writing MyProfileActivity.this.
	 */
	private Context getContext()
	{
		return this;
	}
	
	/**
	 * Takes {oldPassword, newPassword} in plain text. doInBackground runs off the UI thread, while
	 * onPreExecute and onPostExecute run on it and open and close the progress dialog.
	 */
	private class ChangePassTask extends AsyncTask<String, Void, String>
	{
		ProgressDialog loading;
		String newPass;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = ProgressDialog.show(getContext(), "", "Changing Password..." );
		}
		@Override
		protected String doInBackground(String... params) {
			String oldPassword = params[0];
			String newPassword = params[1];
			// The new password is kept so that onPostExecute can store its hash after the server
			// confirms.
			newPass = newPassword;
			// If no user id is stored, an empty string is sent.
			String userId = getSharedPreferences(Constants.SHARED_PREF_SETTINGS, 0).getString("oursurat_user_id", "");

			String response = OurSuratServices.changePassword(getContext(), userId, Utils.getMD5Password(oldPassword), Utils.getMD5Password(newPassword));
			Debugger.logD("response:---> "+response);
			return response;
		}
		 
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(loading.isShowing()){
				loading.dismiss();
			}
			// A null or empty response shows no message, and the change-password dialog stays
			// open.
			if (result != null && !result.equals(""))
			{
				
				try{
					JSONObject jsonobj = new JSONObject(result);
	            	// A reply without a flag field is ignored silently. For example, {"flag":true}
	            	// stores the new hash and closes the dialog, while {"flag":false} only shows
	            	// an error toast. A parse failure or a non-boolean flag falls to the catch
	            	// block.
	            	if(jsonobj.has("flag"))
	            	{
	            		boolean flag = jsonobj.getBoolean("flag");
	            		if(flag)
	            		{
	            			SharedPreferences sharedPrefSettings = getSharedPreferences(Constants.SHARED_PREF_SETTINGS, 0);
	            			// Saving the new hash keeps the local old-password check in step with
	            			// the server for the next change. commit writes synchronously.
	            			sharedPrefSettings.edit().putString("password", Utils.getMD5Password(newPass)).commit();
	            			Utils.showToast(getContext(), "Password changed Successfully");
	            			changePassDialog.dismiss();
	            		}
	            		else
	            		{
	            			Utils.showToast(getContext(), "Error occured while changing password");
	            		}
	            	}
					}catch (Exception e) {
						e.printStackTrace();
						Utils.showToast(getContext(), "Error occured while changing password");
					}
			}
		}
	}
	
	/**
	 * Calls the deactivation service for the stored user id and, on success, sets RESULT_OK and
	 * logs out. A null, empty or flag-less response is handled the same way as in ChangePassTask.
	 */
	private class DeactivateAccountTask extends AsyncTask<String, Void, String>
	{
		ProgressDialog loading;
		String newPass;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = ProgressDialog.show(getContext(), "", "Deactivating Account..." );
		}
		@Override
		protected String doInBackground(String... params) {
			
			String userId = getSharedPreferences(Constants.SHARED_PREF_SETTINGS, 0).getString("oursurat_user_id", "");

			String response = OurSuratServices.deactivateAccount(getContext(), userId);
			Debugger.logD("response:---> "+response);
			return response;
		}
		 
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(loading.isShowing()){
				loading.dismiss();
			}
			if (result != null && !result.equals(""))
			{
				
				try
				{
					JSONObject jsonobj = new JSONObject(result);
	            	if(jsonobj.has("flag"))
	            	{
	            		boolean flag = jsonobj.getBoolean("flag");
	            		if(flag)
	            		{
	            			Utils.showToast(getContext(), "Account deactivated Successfully");
	            			setResult(RESULT_OK);
	            			logOut();
	            		}
	            		else
	            		{
	            			Utils.showToast(getContext(), "Error occured while deactivating Account");
	            		}
	            	}
					}catch (Exception e) {
						e.printStackTrace();
						Utils.showToast(getContext(), "Error occured while deactivating Account");
					}
			}
		} 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the edit screen reloads the views from preferences; a
		// cancelled edit leaves them as they are.
		if (requestCode == ACTION_EDIT && resultCode == RESULT_OK) {
			 
			setUserData(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.unbindDrawables(findViewById(R.id.myProfileActivityLayout));
		System.gc();
	}
}
