/*
 * Shows a titled screen for civic centers whose data comes from the bundled history.json asset,
 * parsed with Gson into CivicCentersObject items on a background AsyncTask. onCreate sets up the
 * title and language toggle, then the expandable list, then starts the task. The task clears
 * civicCentersArray, reloads it, and back on the UI thread either calls loadListView or shows a
 * toast. The toggle flips selectedLanguage between 2 (Gujarati) and 1 (English), swaps the title
 * text and typeface from the intent extras, and calls loadListView again.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quaridor.oursurat.objects.CivicCentersObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CivicCenterDetailsActivity extends Activity {

	TextView titleTextView;
	/**
	 * Null until a load succeeds; doInBackground resets it before each load, so a failed parse
	 * leaves it null and onPostExecute reports that no centers were found.
	 */
	ArrayList<CivicCentersObject> civicCentersArray;
	ExpandableListView civicCentersListView;
	/**
	 * 2 selects Gujarati and any other value is treated as English; the toggle only ever writes 2
	 * or 1.
	 */
	int selectedLanguage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_surat_history);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		// Runs after titleTextView is looked up, since it sets the title's text and typeface.
		initializeLanguagePreferences();
		initializeUserInterface();

		new AsyncTaskShowCivicCenters().execute();

	}

	private void initializeLanguagePreferences() {
		String title = getResources().getString(R.string.civic_centers);
		String buttonText = "";
		Button languageToggleButton = (Button) findViewById(R.id.languageToggleButton);
		languageToggleButton.setVisibility(View.VISIBLE);
		// The saved preference is the default; a SelectedLanguage extra from the caller overrides
		// it.
		selectedLanguage = Utils.getCurrentlySelectedLanguage(getContext());

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("SelectedLanguage")) {
			selectedLanguage = extras.getInt("SelectedLanguage");
		}

		// 2 = Gujarati, 1 = English
		if (selectedLanguage == 2) {
			buttonText = getResources().getString(R.string.en);
			titleTextView.setTypeface(Utils.getTypefaceShruti(getContext()));
			if (extras != null && extras.containsKey("categoryNameGj")) {
				title = extras.getString("categoryNameGj");
			}

		} else {
			// The English branch keeps the layout's own typeface at startup; only the toggle
			// switches it to the Myriad Pro one.
			buttonText = getResources().getString(R.string.gj);

			if (extras != null && extras.containsKey("categoryNameEn")) {
				title = extras.getString("categoryNameEn");
			}
		}
		titleTextView.setText(title);
		languageToggleButton.setText(buttonText);
		languageToggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Button button = (Button) v;
				String buttonText = "";
				// The language and button label always flip, but the title and typeface change
				// only when the matching category-name extra exists, so without extras the
				// resource title stays.
				if (selectedLanguage == 2) {
					selectedLanguage = 1;
					buttonText = getResources().getString(R.string.gj);

					if (extras != null && extras.containsKey("categoryNameEn")) {
						titleTextView
								.setTypeface(Utils
										.getTypefaceMyraidProSemibold(getContext()));
						titleTextView.setText(extras.getString("categoryNameEn"));
					}

				} else {
					selectedLanguage = 2;
					buttonText = getResources().getString(R.string.en);

					if (extras != null && extras.containsKey("categoryNameGj")) {
						titleTextView.setTypeface(Utils.getTypefaceShruti(getContext()));
						titleTextView.setText(extras.getString("categoryNameGj"));
					}
				}
				button.setText(buttonText);

				// Rebuilds the list for the newly chosen language.
				loadListView();

			}
		});

	}

	private void initializeUserInterface() {
		Utils.setTitleBackgroundColor(this);
		civicCentersListView = (ExpandableListView) findViewById(R.id.historyListView);

		civicCentersListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					// Check the last expanded group position
					private int lastExpandedPosition = -1;

					@Override
					public void onGroupExpand(int groupPosition) {
						// Collapses the previous group only when a different one opens: expanding
						// 2 then 5 collapses 2 and records 5, while re-expanding 5 collapses
						// nothing, so at most one group stays open.
						if (lastExpandedPosition != -1
								&& groupPosition != lastExpandedPosition) {
							// If it is different than current one then collapse
							// the last opened
							civicCentersListView
									.collapseGroup(lastExpandedPosition);
						}
						lastExpandedPosition = groupPosition;
					}
				});

	}

	private Context getContext() {
		return CivicCenterDetailsActivity.this;
	}

	private void loadListView() {
		int totalCount = civicCentersArray != null ? civicCentersArray.size() : 0;

	}

	private class AsyncTaskShowCivicCenters extends
			AsyncTask<String, Void, String> {

		String response = "";
		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getContext(), "", "Showing Civic Centers...");
			// Cancelable lets the user dismiss the dialog, but nothing cancels the task, so it
			// still finishes and posts its result.
			dialog.setCancelable(true);
		}

		@Override
		protected String doInBackground(String... urls) {

			Debugger.logD("doInBackground");
			try {
				// Cleared first, so a load that fails inside getHistroyData, which catches its own
				// exceptions, leaves the field null rather than holding a stale list.
				civicCentersArray = null;
				getHistroyData();
				// getHistroyData swallows its exceptions, so this normally reports Success even
				// when parsing failed; the null check in onPostExecute covers that case.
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
				// A null or empty array, for example after a failed parse, gives the not-found
				// toast rather than the error toast.
				if (civicCentersArray != null && civicCentersArray.size() > 0) {
					loadListView();
				} else {
					Utils.showToast(getContext(), "No Civic center found");
				}
			}
		}
	}

	private void getHistroyData() {
		Debugger.logE("getHistroyData");
		try {

			// Reads the whole asset into memory, decodes it with the platform default charset and
			// maps the JSON array onto CivicCentersObject items.
			InputStream is = getAssets().open("history.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String bufferString = new String(buffer);

			JsonElement json = new JsonParser().parse(bufferString);
			// The TypeToken keeps the generic element type, so Gson builds CivicCentersObject
			// items instead of plain maps.
			Type type = new TypeToken<List<CivicCentersObject>>() {
			}.getType();

			civicCentersArray = new Gson().fromJson(json, type);
			// If fromJson returns null, for example for empty input, this throws, and the catch
			// below leaves civicCentersArray null.
			Debugger.logE("TOTAL History OBJECTS " + civicCentersArray.size());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
