/*
 * Decides at launch where to send the user, based on the login state saved in the settings shared
 * preferences. Without a saved login, it waits about three seconds on the splash layout using a
 * Timer and then opens LoginScreenActivity. With a saved OurSurat login, AsynkTaskDoLogin
 * re-authenticates with the stored mobile and password and opens the dashboard on success. With
 * any other login type, the stored social media id is handed to LoginScreenActivity's Facebook
 * login. The OurSurat and no-login paths end on the dashboard or the login screen; a social login
 * without a stored id ends in Utils.logOut.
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
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.quaridor.oursurat.services.OurSuratServices;
import com.quaridor.oursurat.utils.AreaUtils;
import com.quaridor.oursurat.utils.Constants;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.OurSuratDatabase;
import com.quaridor.oursurat.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {
	
	
	/**
	 * Created on the main thread, so runnables posted to it run on the UI thread.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Counts timer ticks; it is read and written only inside runOnUiThread, so every update
	 * happens on the UI thread.
	 */
	public int time=0;
	
	/**
	 * Filled from preferences before doLogin runs; AsynkTaskDoLogin reads them in the background.
	 */
	String mobile="", password="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debugger.logE("ONCreate SplashScreen");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash_screen);
		
		 
		try
		{
			// Opens and closes the database helper once at startup; any exception is printed and
			// the splash continues.
			OurSuratDatabase mDbHelper = new OurSuratDatabase(getContext());
			mDbHelper.open();
			mDbHelper.close();	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		SharedPreferences pref = getSharedPreferences(Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE);
		String loginType = pref.getString("login_type", "-1");
		Boolean isLoggedIn = pref.getBoolean("isLogin", false);
		// Counting as logged in needs both a login type other than the default "-1" and isLogin
		// set to true. For example, login_type "OurSurat" with isLogin false still goes to the
		// login screen.
		if (loginType.equals("-1") || !isLoggedIn) {
			/* not logged in: wait on the splash, then show the login screen */
			
			
			Thread t=new Thread()
			{
				public void run()
				{
					// The timer is created from this background thread; its ticks hand their work
					// to the UI thread.
					initializeTimer();
				}
			};
			t.start();
			
			AreaUtils.manageAreas(getContext(),false);	
			

		}
		else
		{
			if(loginType.equalsIgnoreCase("OurSurat"))
			{
				mobile =pref.getString("mobile", "");
				password =pref.getString("password", "");
				
				doLogin();
			}
			else
			{
				// Any login type other than OurSurat is treated as social. When no id is stored,
				// or the stored id is the default "-1", the user is logged out instead.
				if(pref.contains("userIdForSocialMedia"))
					{
					final String socialMediaId = pref.getString("userIdForSocialMedia", "-1");
					if(!socialMediaId.equals("-1"))
						logInWithFacebook(socialMediaId,loginType);
					else
						Utils.logOut(this);
					}
				else
					Utils.logOut(this);
		
			}
				
		
		}
	}
	private void showOuthScreen() {
		if(Utils.isInternetConnected(getContext()))
		{
			Intent in = new Intent(this, LoginScreenActivity.class);
			in.putExtra(LoginScreenActivity.showGmailScreen, 1);
			startActivity(in);
			finish();
		}
		else
		{
			Utils.showNoInternetConnectionToastMessage(getContext());
			showLoginScreen();
		}
	}
	
	
	
	
	/**
	 * Posted once by the timer when the wait ends.
	 */
	Runnable goToNextScreen = new Runnable() {
	     public void run() {
			  showLoginScreen();
	     	}
	  };


	/**
	 * Ticks every 1000 ms, starting immediately. Ticks at 0, 1 and 2 seconds raise time to 1, 2
	 * and 3. The tick at about 3 seconds sees time>=3, resets it, cancels the timer so no further
	 * ticks fire, and posts goToNextScreen once.
	 */
	void initializeTimer()
	{
		
		
		//set a new Timer
		   Timer t  = new Timer();
		   
		//schedule the timer to run immediately and then every second
		   t.scheduleAtFixedRate(new TimerTask() {
		       public void run() {
		       runOnUiThread (new Runnable()
		       {
		    	public void run() 
		       	 {
		    	   Log.d("Progress","time "+time);
		    	   if(time>=3)
		    	   		{
		    		   		time=0;
		    		   		if(t!=null)
		    		   			t.cancel();
		    		   		
		    		   		handler.post(goToNextScreen);
		    		   		
		    	   		}
		    	   else
		    		   	time++;
		       	}
		       });
		       }
		   }, 0, 1000);
		 
		
		
	}
	
	/**
	 * Show the Login screen
	 */
	private void showLoginScreen() {
		Intent in = new Intent(this, LoginScreenActivity.class);
		startActivity(in);
		// Finishing keeps the splash screen out of the back stack.
		finish();
	}
	
	
	/**
	 * Gives a LoginScreenActivity instance this context and runs its Facebook login with the saved
	 * id and login type.
	 */
	public void logInWithFacebook(String socialMediaId, String logInType) {
		// first call facebook login
		LoginScreenActivity obj =new LoginScreenActivity();
		obj.context = this;
		obj.doActualLoginWithFacebook(socialMediaId, logInType);
		
		
		
	}
	
	private void doLogin()
	{
		// Without a connection, no request is sent; a toast is shown and the login screen opens.
		if(Utils.isInternetConnected(getContext()))
			new AsynkTaskDoLogin().execute();
		else
		{
			Utils.showNoInternetConnectionToastMessage(getContext());
			showLoginScreen();
		}
	}
	
	private class AsynkTaskDoLogin extends AsyncTask<Void, Void, String>
	{
		ProgressDialog loading;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is skipped while the activity is finishing; loading then stays null,
			// which onPostExecute checks before dismissing.
			if (!isFinishing()) {
				loading = ProgressDialog.show(getContext(), "", "Login...");
			}
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String result="";
			try {
				// Exceptions are printed and leave result empty, which onPostExecute reports as
				// "something went wrong".
				result = OurSuratServices.doLoginWithMD5Password(getContext(), mobile, password);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Dismiss failures are caught so the login result is still handled afterwards.
				if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
			}
			catch(IllegalArgumentException ex)
			{
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (result == null || result.equalsIgnoreCase(""))
			{
				Utils.showSomethingWentWrongToastMessage(getContext());
				showLoginScreen();
			}
			else		
			{				
				try 
				{
					Log.d("RESPONSE", "" + result + " ");
					JSONObject jsonobj = new JSONObject(result);
					// The expected reply has flag true, data.count greater than zero and the user
					// in data.result[0]. A missing flag counts as a malformed reply, while flag
					// false or a count of 0 counts as bad credentials. A missing key inside data
					// throws JSONException, which is handled below like a malformed reply.
					if (jsonobj.has("flag")) {
						/* if service call successful */
						if (jsonobj.getBoolean("flag")) {
							JSONObject data = jsonobj.getJSONObject("data");
							int count = data.getInt("count");

							/* if at least one user matched */
							if (count > 0) {
								/* show screen */
								JSONObject userDetails = (JSONObject) data.getJSONArray("result").get(0);
								/* add entry in shared preferences */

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
								// "OurSurat" is the login_type value onCreate checks to choose
								// doLogin.
								sharedPrefEdit.putString("login_type", "OurSurat");
								sharedPrefEdit.putString("anant_file_id", userDetails.getString("anant_file_id"));
								
								// commit writes synchronously, so the values are saved before push
								// registration and the dashboard start.
								sharedPrefEdit.commit();

								/* register for push notification */
								SignupActivity.registerUserForPushNotification(userDetails.getString("oursurat_user_id"), getContext());

								showDashBoardScreen();

							} 
							else 
							{
								Utils.showToast(getContext(), "Invalid username or password");
								showLoginScreen();
							}
						} 
						else 
						{
							Utils.showToast(getContext(), "Invalid username or password");
							showLoginScreen();
						}
					}
					else
					{
						Utils.showSomethingWentWrongToastMessage(getContext());
						showLoginScreen();
					}
					
					
				}
				catch(JSONException e)
				{
					e.printStackTrace();
					Utils.showSomethingWentWrongToastMessage(getContext());
					showLoginScreen();
				}
				
			}
		}
	}

	
	/**
	 * Show the dashboard Screen
	 */
	private void showDashBoardScreen() {
		Intent in = new Intent(getContext(), DashboardActivity.class);
		// CLEAR_TOP removes any activities above an existing dashboard instance in the task;
		// finish then closes the splash screen.
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
		finish();
	}
	
	public Context getContext() {
		return this;
	}

}
