/*
 * Shows the details of one police station and the list of societies it covers, both chosen by an
 * area id passed in the launching intent. onCreate first reads the intent extras into areaId and
 * selectedLanguage. It then starts two background tasks that parse bundled JSON assets. One fills
 * policeStationsArray and then, on the UI thread, fills the detail views from the first station
 * whose area id matches. The other builds a newline-joined list of society names in the societies
 * field and displays it. Phone and email views get click listeners that split comma-separated
 * values and open call/SMS or email dialogs.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quaridor.oursurat.objects.PoliceStationSocietiesObject;
import com.quaridor.oursurat.objects.PoliceStationsObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PoliceStationDetailsActivtiy extends Activity {
	/**
	 * Defaults to 2 in setTitleValue, which shows the GJ title in the Shruti typeface; in the
	 * society list, only the value 1 picks EN names and any other value picks GJ names.
	 */
	int selectedLanguage;
	/**
	 * Defaults to "-1" when the intent has no "categoryId" extra; it is compared
	 * case-insensitively with getAreaId() in both the station and the society lists.
	 */
	String areaId;
	ArrayList<PoliceStationsObject> policeStationsArray;
	ArrayList<PoliceStationSocietiesObject> policeStationSocieties;
	/**
	 * Written by the societies background task and read in its onPostExecute; it stays null if
	 * reading or parsing the asset throws before the reset to "".
	 */
	String societies = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_police_station_details_activtiy);
		setTitleValue();
		// Must come after setTitleValue, because both tasks read areaId and selectedLanguage,
		// which that method sets.
		assingAllOtherDetails();
	}

	private Context getContext() {
		return this;
	}

	/**
	 * Strips CR and LF, then splits on commas, but only the first address goes to the dialog; for
	 * example "p,q" yields [p, q] and only p is offered.
	 */
	private TextView.OnClickListener EmailClickListner = new TextView.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView clickedTextView = (TextView) v;
			String value = clickedTextView.getText().toString();
			value = value.replaceAll("(\\r|\\n)", "");

			ArrayList<String> emails = new ArrayList<String>();
			if (value.contains(",")) {
				List<String> items = Arrays.asList(value.split(","));
				for (int i = 0; i < items.size(); i++) {
					String item = items.get(i);
					emails.add(item);
				}
			} else {
				emails.add(value);
			}
			Debugger.logD("dax " + emails);
			if (emails != null && emails.size() > 0) {
				Utils.showEmailConfirmationDialog(PoliceStationDetailsActivtiy.this.getContext(), emails.get(0));
			}
		}
	};

	/**
	 * Strips CR, LF and hyphens, then splits on commas. For the station phone and person phone
	 * views, any part of 9 characters or fewer is prefixed, so "2241301,2241302" becomes
	 * ["02612241301", "02612241302"]. Mobile numbers are split without any prefix.
	 */
	private TextView.OnClickListener CallClickListner = new TextView.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView clickedTextView = (TextView) v;
			String value = clickedTextView.getText().toString();
			value = value.replaceAll("(\\r|\\n|-)", "");
			ArrayList<String> contactNumbers = new ArrayList<String>();

			if (v.getId() == R.id.policeStationPhoneValueTextView) {
				if (value.contains(",")) {
					List<String> items = Arrays.asList(value.split(","));
					for (int i = 0; i < items.size(); i++) {
						String item = items.get(i);
						// Short landline numbers get the city area code
						if (item.length() <= 9) {
							item = "0261" + item;
						}
						contactNumbers.add(item);
					}
				} else {
					// A value with no comma is added as it is, so a short single number is not
					// prefixed.
					contactNumbers.add(value);
				}
			} else if (v.getId() == R.id.personPhoneValueTextView) {
				if (value.contains(",")) {
					List<String> items = Arrays.asList(value.split(","));
					for (int i = 0; i < items.size(); i++) {
						String item = items.get(i);
						if (item.length() <= 9) {
							item = "0261" + item;
						}
						contactNumbers.add(item);
					}
				} else {
					contactNumbers.add(value);
				}
			} else if (v.getId() == R.id.personMobileValueTextView) {
				if (value.contains(",")) {
					List<String> items = Arrays.asList(value.split(","));
					for (int i = 0; i < items.size(); i++) {
						String item = items.get(i);
						contactNumbers.add(item);
					}
				} else {
					contactNumbers.add(value);
				}
			}
			Debugger.logD("dax " + contactNumbers);
			// The list is empty only when the clicked view's id matches none of the three
			// branches, and then no dialog opens.
			if (contactNumbers != null && contactNumbers.size() > 0) {
				Utils.showCallSMSOptionsDialog(PoliceStationDetailsActivtiy.this.getContext(), contactNumbers);
			}
		}
	};

	/**
	 * Reads four extras with the defaults "-1", 2, "" and "", and stores the area id and the
	 * language for the background tasks. The title shows the GJ name in the Shruti typeface when
	 * the language is 2, and the EN name otherwise.
	 */
	private void setTitleValue() {
		Utils.setTitleBackgroundColor(this);
		TextView titleTextView = ((TextView) findViewById(R.id.titleTextView));

		Bundle extras = getIntent().getExtras();
		areaId = "-1";
		if (extras != null && extras.containsKey("categoryId")) {
			areaId = extras.getString("categoryId");
		}

		selectedLanguage = 2;
		if (extras != null && extras.containsKey("SelectedLanguage")) {
			selectedLanguage = extras.getInt("SelectedLanguage");
		}

		String areaEN = "";
		if (extras != null && extras.containsKey("categoryNameEn")) {
			areaEN = extras.getString("categoryNameEn");
		}

		String areaGJ = "";
		if (extras != null && extras.containsKey("categoryNameGj")) {
			areaGJ = extras.getString("categoryNameGj");
		}

		if (selectedLanguage == 2) {
			titleTextView.setTypeface(Utils.getTypefaceShruti(getContext()));
			titleTextView.setText(areaGJ);
		} else {
			titleTextView.setText(areaEN);
		}
	}

	private void assingAllOtherDetails() {
		// The two tasks work independently and write to different fields and views, so neither
		// depends on the other finishing first.
		new AsyncTaskShowPoliceStationDetails().execute();
		new AsyncTaskShowPoliceStationSocietiesList().execute();
	}

	/**
	 * Shows a cancelable progress dialog, parses the stations off the UI thread, then either shows
	 * a toast or fills the views through loadListView.
	 */
	private class AsyncTaskShowPoliceStationDetails extends
			AsyncTask<String, Void, String> {

		String response = "";
		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getContext(), "",
					"Showing Police Station Detailss...");
			dialog.setCancelable(true);
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				// getPoliceStations catches its own exceptions, so a failed read leaves this field
				// null and ends in the "No Details found" toast rather than in the "Failed"
				// branch.
				policeStationsArray = null;
				getPoliceStations();
				response = "Success";
			} catch (Exception e) {
				response = "Failed";
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result.equalsIgnoreCase("Failed")) {
				Utils.showToast(getContext(), "Oops.. Something went wrong");
			} else {
				if (policeStationsArray != null
						&& policeStationsArray.size() > 0) {
					loadListView();
				} else {
					Utils.showToast(getContext(), "No Details found");
				}
			}
		}
	}

	/**
	 * Uses the first station whose area id matches case-insensitively. Each phone or email view
	 * shows its call or email icon only when its value is non-blank, and the else branches clear
	 * the icon. Call and email listeners are attached only when a station is found.
	 */
	private void loadListView() {
		PoliceStationsObject policeStation = null;
		for (PoliceStationsObject policeStationsObject : policeStationsArray) {
			if (policeStationsObject.getAreaId().equalsIgnoreCase(areaId)) {
				policeStation = policeStationsObject;
				break;
			}
		}
		Debugger.logE("police Station " + policeStation);

		if (policeStation != null) {
			String imagePath = policeStation.getPersonImageUrl();
			Debugger.logE("dax imagePath " + imagePath);
			if (imagePath != null && imagePath.length() > 0
					&& !imagePath.equalsIgnoreCase("")) {
				// The image download starts only for a non-empty path; the decoded bitmap is
				// logged by the task and not placed in any view here.
				new DownloadImageTask().execute(imagePath);
			}

			TextView policeStationPhoneValueTextView = (TextView) findViewById(R.id.policeStationPhoneValueTextView);
			TextView personPhoneValueTextView = (TextView) findViewById(R.id.personPhoneValueTextView);
			TextView personMobileValueTextView = (TextView) findViewById(R.id.personMobileValueTextView);

			TextView policeStationNameValueTextView = (TextView) findViewById(R.id.policeStationNameValueTextView);
			policeStationNameValueTextView.setText(policeStation
					.getPoliceStationName());

			TextView policeStationAddressValueTextView = (TextView) findViewById(R.id.policeStationAddressValueTextView);
			policeStationAddressValueTextView.setText(policeStation
					.getPoliceStationAddress());

			String policeStationPhone = policeStation.getPoliceStationPhone();
			policeStationPhoneValueTextView.setText(policeStationPhone);
			if (policeStationPhone != null
					&& !policeStationPhone.trim().equalsIgnoreCase("")) {
				// The icon goes in the left compound-drawable slot, at its intrinsic size.
				Drawable img = getResources().getDrawable(R.drawable.call_icon);
				policeStationPhoneValueTextView
						.setCompoundDrawablesWithIntrinsicBounds(img, null,
								null, null);
			} else {
				policeStationPhoneValueTextView
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
			}

			TextView policeStationFaxValueTextView = (TextView) findViewById(R.id.policeStationFaxValueTextView);
			policeStationFaxValueTextView.setText(policeStation
					.getPoliceStationFax());

			TextView policeStationEmailValueTextView = (TextView) findViewById(R.id.policeStationEmailValueTextView);
			String policeStationEmail = policeStation.getPoliceStationEmail();
			policeStationEmailValueTextView.setText(policeStationEmail);
			Utils.setLightBackgroundStateColor(getContext(),
					policeStationEmailValueTextView);
			if (policeStationEmail != null
					&& !policeStationEmail.trim().equalsIgnoreCase("")) {
				Drawable img2 = getResources()
						.getDrawable(R.drawable.email_icon);
				policeStationEmailValueTextView
						.setCompoundDrawablesWithIntrinsicBounds(img2, null,
								null, null);
			} else {
				policeStationEmailValueTextView
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
			}

			TextView personNameValueTextView = (TextView) findViewById(R.id.personNameValueTextView);
			personNameValueTextView.setText(policeStation.getPersonName());
			TextView personAddressValueTextView = (TextView) findViewById(R.id.personAddressValueTextView);
			personAddressValueTextView.setText(policeStation
					.getPersonAddress());
			TextView personRoleValueTextView = (TextView) findViewById(R.id.personRoleValueTextView);
			personRoleValueTextView.setText(policeStation.getPersonRole());
			String personPhone = policeStation.getPersonPhone();
			personPhoneValueTextView.setText(personPhone);
			if (personPhone != null
					&& !personPhone.trim().equalsIgnoreCase("")) {
				Drawable img2 = getResources()
						.getDrawable(R.drawable.call_icon);
				personPhoneValueTextView
						.setCompoundDrawablesWithIntrinsicBounds(img2, null,
								null, null);
			} else {
				personPhoneValueTextView
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
			}
			String personMobile = policeStation.getPersonMobile();
			personMobileValueTextView.setText(personMobile);
			if (personMobile != null
					&& !personMobile.trim().equalsIgnoreCase("")) {
				Drawable img2 = getResources()
						.getDrawable(R.drawable.call_icon);
				personMobileValueTextView
						.setCompoundDrawablesWithIntrinsicBounds(img2, null,
								null, null);
			} else {
				personMobileValueTextView
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
			}

			TextView personFaxValueTextView = (TextView) findViewById(R.id.personFaxValueTextView);
			personFaxValueTextView.setText(policeStation.getPersonFax());
			TextView personEmailValueTextView = (TextView) findViewById(R.id.personEmailValueTextView);
			Utils.setLightBackgroundStateColor(getContext(),
					personEmailValueTextView);
			String personEmail = policeStation.getPersonEmail();
			personEmailValueTextView.setText(personEmail);
			if (personEmail != null
					&& !personEmail.trim().equalsIgnoreCase("")) {
				Drawable img3 = getResources()
						.getDrawable(R.drawable.email_icon);
				personEmailValueTextView
						.setCompoundDrawablesWithIntrinsicBounds(img3, null,
								null, null);
			} else {
				personEmailValueTextView
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
			}

			policeStationPhoneValueTextView.setOnClickListener(CallClickListner);
			personPhoneValueTextView.setOnClickListener(CallClickListner);
			personMobileValueTextView.setOnClickListener(CallClickListner);
			personEmailValueTextView.setOnClickListener(EmailClickListner);
			policeStationEmailValueTextView.setOnClickListener(EmailClickListner);
		} else {
			Utils.showToast(getContext(), "No Details found");
		}
	}

	/**
	 * Reads the whole asset into a buffer sized by available(), decodes it with the platform
	 * default charset, and lets Gson map the JSON array to a list of PoliceStationsObject. Any
	 * exception is printed and swallowed, which leaves policeStationsArray null.
	 */
	private void getPoliceStations() {
		Debugger.logE("getPoliceStations");
		try {
			InputStream is = getAssets().open("suratpolicestations.json");
			int size = is.available();
			byte[] buffer1 = new byte[size];
			is.read(buffer1);
			is.close();
			String bufferString = new String(buffer1);
			JsonElement json = new JsonParser().parse(bufferString);
			Type type = new TypeToken<List<PoliceStationsObject>>() {
			}.getType();
			policeStationsArray = new Gson()
					.fromJson(json, type);
			Debugger.logE("TOTAL police Stations" + policeStationsArray.size());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads and parses the societies asset the same way, sorts the entries, and appends "\n" plus
	 * the name in the chosen language for each entry whose area id matches. For example, the
	 * matches A and B give "\nA\nB", which is trimmed to "A\nB".
	 */
	private void getPoliceStationSocieties() {
		Debugger.logE("getPoliceStationSocieties");
		try {
			InputStream is = getAssets().open("societies.json");
			int size = is.available();
			byte[] buffer1 = new byte[size];
			is.read(buffer1);
			is.close();
			String bufferString = new String(buffer1);
			JsonElement json = new JsonParser().parse(bufferString);
			// Reset only after the parse succeeds, so the concatenation below starts empty instead
			// of from "null".
			societies = "";
			Type type = new TypeToken<List<PoliceStationSocietiesObject>>() {
			}.getType();
			ArrayList<PoliceStationSocietiesObject> allSocieties = new Gson()
					.fromJson(json, type);
			// Sorting happens before filtering, so the displayed names follow the compareTo order
			// of PoliceStationSocietiesObject.
			Collections.sort(allSocieties);

			Debugger.logE("TOTAL allSocieties Stations" + allSocieties.size());
			if (allSocieties != null && allSocieties.size() > 0) {
				for (PoliceStationSocietiesObject policeStationSocietiesObject : allSocieties) {
					if (policeStationSocietiesObject.getAreaId()
							.equalsIgnoreCase(areaId)) {
						if (selectedLanguage == 1) {
							societies = societies
									+ "\n"
									+ policeStationSocietiesObject
											.getSocietyNameEN();
						} else {
							societies = societies
									+ "\n"
									+ policeStationSocietiesObject
											.getSocietyNameGJ();
						}
					}
				}
			}
			// Drop the leading newline
			if (societies.length() > 0) {
				societies = societies.substring(1);
			}
			Debugger.logE("Societies " + societies);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs without a progress dialog. On success it shows the joined names, using Shruti with line
	 * spacing 1.0 when the language is 2, and MyriadPro with 1.2 otherwise.
	 */
	private class AsyncTaskShowPoliceStationSocietiesList extends
			AsyncTask<String, Void, String> {

		String response = "";
		ProgressDialog dialog = null;

		@Override
		protected String doInBackground(String... urls) {
			try {
				getPoliceStationSocieties();
				response = "Success";
			} catch (Exception e) {
				response = "Failed";
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// The "Failed" result blanks the societies view instead of showing a toast.
			if (result.equalsIgnoreCase("Failed")) {
				TextView societyTextView = (TextView) findViewById(R.id.societiesNameTextView);
				societyTextView.setText("");
			} else {
				TextView societyTextView = (TextView) findViewById(R.id.societiesNameTextView);
				if (selectedLanguage == 2) {
					societyTextView.setTypeface(Utils
							.getTypefaceShruti(getContext()));
					societyTextView.setLineSpacing(1.0f, 1.0f);
				} else {
					societyTextView.setTypeface(Utils
							.getTypefaceMyraidProRegular(getContext()));
					societyTextView.setLineSpacing(1.0f, 1.2f);
				}
				societyTextView.setText(societies);
			}
		}
	}

	/**
	 * Opens a stream on the URL and decodes it into a Bitmap, closing the stream in finally; any
	 * failure is logged and null is returned.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Debugger.logE("imagePath " + urldisplay);
			Bitmap mIcon11 = null;
			InputStream in = null;
			try {
				in = new URL(urldisplay).openStream();
				Debugger.logD("data " + in);
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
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
			return mIcon11;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			Debugger.logD("dax executed");
		}
	}
}
