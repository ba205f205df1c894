/*
 * Lists facts parsed from a bundled JSON asset in an expandable list, with a button that switches
 * the display language. onCreate sets up the list and the language button, then starts a
 * background task that fills the shared interestringFactsArray field. When the task finishes on
 * the UI thread, loadListView builds an adapter from that array and selectedLanguage. Switching
 * the language rebuilds the adapter from the same array without reading the asset again.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quaridor.oursurat.adapters.InterestingFactsListAdapter;
import com.quaridor.oursurat.objects.InterestingFactsObject;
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

public class InterestingFactsActivity extends Activity {

	ExpandableListView interestringFactsListView;
	ArrayList<InterestingFactsObject> interestringFactsArray;
	int selectedLanguage;

	/**
	 * Shares the fact for the tapped row's group, with the title and description separated by a
	 * blank line. The child position is not used, and returning false leaves the click unconsumed.
	 */
	ExpandableListView.OnChildClickListener ChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			InterestingFactsObject interestingFact = interestringFactsArray
					.get(groupPosition);
			InterestingFactsObject.InterestingFactsInLanguage details = interestingFact.getEn();
			String shareBody = details.getTitle() + "\n\n"
					+ details.getDescription();
			Utils.showShareDialog(getContext(), "Interesting Fact", shareBody);
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_interesting_facts);

		((TextView) findViewById(R.id.titleTextView)).setText(getResources()
				.getString(R.string.interesting_facts));

		// Both setup steps must run before the task starts, because loadListView, reached from
		// onPostExecute, reads the list view and selectedLanguage.
		initializeUserInterface();
		initializeLanguagePreferences();

		new AsyncTaskShowInterestingFacts().execute();
	}

	private void initializeUserInterface() {
		Utils.setTitleBackgroundColor(this);
		interestringFactsListView = (ExpandableListView) findViewById(R.id.interestingFactsExpandableListView);
		// Keep only one group expanded at a time
		interestringFactsListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					// -1 means no group has been expanded yet. Expanding group 0 and then group 3
					// collapses 0 and records 3; expanding 3 again collapses nothing.
					private int lastExpandedPosition = -1;

					@Override
					public void onGroupExpand(int groupPosition) {
						if (lastExpandedPosition != -1
								&& groupPosition != lastExpandedPosition) {
							interestringFactsListView
									.collapseGroup(lastExpandedPosition);
						}
						lastExpandedPosition = groupPosition;
					}
				});
		interestringFactsListView.setOnChildClickListener(ChildClickListener);
	}

	private Context getContext() {
		return this;
	}

	private void initializeLanguagePreferences() {
		Button languageToggleButton = (Button) findViewById(R.id.languageToggleButton);
		languageToggleButton.setVisibility(View.VISIBLE);

		selectedLanguage = Utils.getCurrentlySelectedLanguage(getContext());
		String enGj = null;
		// Uses the same rule as the click handler, en for 2 and gj for any other value, so the
		// label stays in step with selectedLanguage.
		if (selectedLanguage == 2) {
			enGj = getResources().getString(R.string.en);
		} else {
			enGj = getResources().getString(R.string.gj);
		}
		languageToggleButton.setText(enGj);
		languageToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button button = (Button) v;
				String enGj = null;
				// Switches between 2 and 1, and any other stored value, such as 0, becomes 2. The
				// list is then rebuilt so the adapter gets the new value.
				if (selectedLanguage == 2) {
					selectedLanguage = 1;
					enGj = getResources().getString(R.string.gj);
				} else {
					selectedLanguage = 2;
					enGj = getResources().getString(R.string.en);
				}
				button.setText(enGj);
				loadListView();
			}
		});
	}

	private void loadListView() {
		// Does nothing while the array is null or empty, so a switch made before loading ends only
		// changes selectedLanguage, which onPostExecute then uses.
		if (interestringFactsArray != null && interestringFactsArray.size() > 0) {
			final InterestingFactsListAdapter listAdapter = new InterestingFactsListAdapter(
					getContext(), interestringFactsArray, selectedLanguage);
			if (interestringFactsListView == null) {
				interestringFactsListView = (ExpandableListView) findViewById(R.id.interestingFactsExpandableListView);
			}
			interestringFactsListView.setAdapter(listAdapter);
			Animation animation = AnimationUtils.loadAnimation(getContext(),
					R.anim.grow_from_bottom);
			// The layout animation runs on the list's children as they are laid out, while
			// startAnimation animates the list view itself.
			LayoutAnimationController controller = new LayoutAnimationController(
					animation);
			interestringFactsListView.setLayoutAnimation(controller);
			interestringFactsListView.startAnimation(animation);
		}
	}

	private void getInterestingFactsData() {
		Debugger.logE("getInterestingFactsData");
		try {
			InputStream is = getAssets().open("facts.json");

			// The buffer is sized from available() and filled by a single read call, and new
			// String decodes it with the platform default charset.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			String bufferString = new String(buffer);

			JsonParser parser = new JsonParser();
			JsonElement json = parser.parse(bufferString);
			// The TypeToken keeps the generic element type, so Gson maps the top-level JSON array
			// to InterestingFactsObject items.
			Type type = new TypeToken<List<InterestingFactsObject>>() {
			}.getType();
			interestringFactsArray = new Gson().fromJson(json, type);

			Debugger.logE("TOTAL Interesting facts OBJECTS "
					+ interestringFactsArray.size());

		} catch (IOException e) {
			// Errors are printed and swallowed, so the caller sees no exception and the array
			// keeps whatever value it held before.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class AsyncTaskShowInterestingFacts extends
			AsyncTask<String, Void, String> {

		String response = "";
		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getContext(), "",
					"Showing interesting facts...");
			dialog.setCancelable(true);
		}

		@Override
		protected String doInBackground(String... urls) {
			Debugger.logD("doInBackground");
			try {
				// Clearing the array first means a swallowed read or parse error leaves it null,
				// which onPostExecute reports as "No Details found".
				interestringFactsArray = null;
				getInterestingFactsData();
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
				if (interestringFactsArray != null
						&& interestringFactsArray.size() > 0) {
					loadListView();
				} else {
					Utils.showToast(getContext(), "No Details found");
				}
			}
		}
	}
}
