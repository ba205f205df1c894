/*
 * Shows a searchable list of police station areas read from a bundled JSON asset. onCreate sets up
 * the title bar and language, then starts a background task that parses the asset into a sorted
 * areasArray; on success the rows are bound through setAdapterToListview. Typing in the search box
 * filters areasArray into filterArray, and either list is copied into currentItems, which the
 * adapter displays and onItemClick indexes. Tapping a row opens PoliceStationDetailsActivtiy with
 * that area's id, both names and the selected language.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.quaridor.oursurat.adapters.PoliceStationSocietiesListAdapter;
import com.quaridor.oursurat.animation.AnimationFactory;
import com.quaridor.oursurat.objects.PoliceStationAreasObject;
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
import java.util.Collections;
import java.util.List;

public class PoliceStationAreasListActivity extends Activity implements
		AdapterView.OnItemClickListener, TextWatcher {

	/**
	 * this should always be initialized in language selected every time
	 */
	
	int selectedLanguage;

	/**
	 * Full sorted list from the asset; null until the background load succeeds, and reset to null
	 * at the start of each load.
	 */
	ArrayList<PoliceStationAreasObject> areasArray;

	EditText searchEditText;
	String searchString;

	/**
	 * Matches for the current query, cleared and rebuilt on every text change.
	 */
	ArrayList<PoliceStationAreasObject> filterArray = new ArrayList<PoliceStationAreasObject>();

	ListView areasListView;

	/**
	 * Rows the adapter shows; it is cleared and refilled in place rather than replaced, so an
	 * adapter built once keeps seeing the current rows and a clicked position maps to the same
	 * index here.
	 */
	ArrayList<PoliceStationAreasObject> currentItems = new ArrayList<PoliceStationAreasObject>();

	/**
	 * Null means the next setAdapterToListview builds and binds a fresh adapter with the current
	 * selectedLanguage; otherwise it only notifies.
	 */
	PoliceStationSocietiesListAdapter listAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debugger.logE("DashBoard onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_police_station_areas_list);
		// Must run before the task starts, because the adapter built after loading reads
		// selectedLanguage.
		initializeLanguagePreferences();
		initializingTitleBar();
		new AsyncTaskShowPoliceAreas()
				.execute(new String[0]);

	}

	private void initializingTitleBar() {

		Utils.setTitleBackgroundColor(PoliceStationAreasListActivity.this);

		TextView heading = (TextView) findViewById(R.id.titleTextView);
		heading.setText("Police Station Areas");

		searchEditText = (EditText) findViewById(R.id.searchEditText);
		searchEditText.addTextChangedListener(this);

		// Both buttons apply the same left-right flip, so each press toggles between the title
		// view and the search view.
		final ViewAnimator viewAnimator = (ViewAnimator) findViewById(R.id.viewFlipper);
		ImageButton goToSearchButton = (ImageButton) findViewById(R.id.goToSearchButton);
		goToSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimationFactory.flipTransition(viewAnimator,
						AnimationFactory.FlipDirection.LEFT_RIGHT);
				// The field is focused before asking for the keyboard, since showSoftInput targets
				// the focused view.
				searchEditText.requestFocus();

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEditText,
						InputMethodManager.SHOW_IMPLICIT);
			}
		});

		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimationFactory.flipTransition(viewAnimator,
						AnimationFactory.FlipDirection.LEFT_RIGHT);
				searchEditText.clearFocus();

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

			}
		});
	}

	private void initializeLanguagePreferences() {
		Button languageToggleButton = (Button) findViewById(R.id.languageToggleButton);
		// The toggle is hidden, so its click handler below is reachable only if visibility is
		// restored.
		languageToggleButton.setVisibility(View.GONE);
		
		selectedLanguage = Utils.getCurrentlySelectedLanguage(getContext());
		Drawable image = null;
		// 2 = Gujarati, 1 = English
		if (selectedLanguage == 2) {
			image = getResources().getDrawable(R.drawable.guj_button);
		} else {
			image = getResources().getDrawable(R.drawable.eng_button);
		}

		// setBackground exists from API 16; older devices fall back to setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			languageToggleButton.setBackground(image);
		} else {
			languageToggleButton.setBackgroundDrawable(image);
		}

		languageToggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Button button = (Button) v;

				String text = "";

				// Flips between 2 and 1 and labels the button with the other language; e.g. 2
				// becomes 1 and the label becomes R.string.gj.
				if (selectedLanguage == 2) {
					selectedLanguage = 1;
					text = getResources().getString(R.string.gj);
				} else // english selected
				{
					selectedLanguage = 2;
					text = getResources().getString(R.string.en);
				}
				button.setText(text);

				// Clearing the text fires afterTextChanged, which refills currentItems with the
				// full list; nulling the adapter then makes loadListView build a new one in the
				// new language.
				searchEditText.setText("");
				listAdapter = null;
				loadListView();
			}

		});

	}

	private Context getContext() {
		return PoliceStationAreasListActivity.this;
	}

	private void loadListView() {

		if (areasArray != null && areasArray.size() > 0) {
			setAdapterToListview(areasArray);
		}

	}

	private void getPoliceStationAreas() {
		Debugger.logE("getPoliceStationAreas");
		try {

			InputStream is;
			is = getAssets().open("suratpolicestationareas.json");

			// The buffer is sized from available() and filled by one read, then decoded with the
			// platform default charset.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			String bufferString = new String(buffer);

			JsonParser parser = new JsonParser();
			JsonElement json = parser.parse(bufferString);
			// TypeToken keeps the generic element type so Gson builds PoliceStationAreasObject
			// instances rather than maps.
			Type listtype = new TypeToken<List<PoliceStationAreasObject>>() {
			}.getType();
			Gson gson = new Gson();
			ArrayList<PoliceStationAreasObject> loadedAreas = gson.fromJson(json, listtype);

			// Sorts by PoliceStationAreasObject's natural ordering, so it must be Comparable.
			Collections.sort(loadedAreas);
			// Assigned only after a successful parse and sort; any exception is caught below and
			// leaves areasArray null.
			areasArray = loadedAreas;

			Debugger.logE("TOTAL societies " + areasArray.size());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		PoliceStationAreasObject data;
		// position indexes currentItems, which mirrors the adapter's rows whether filtered or
		// full.
		Debugger.logE("data " + currentItems.get(position));
		data = currentItems.get(position);
		

		// The extras use "category" keys but carry the area's id and names.
		Intent intent = new Intent(getContext(), PoliceStationDetailsActivtiy.class);
		intent.putExtra("SelectedLanguage", selectedLanguage);
		intent.putExtra("categoryNameGj", data.getAreaNameGJ());
		intent.putExtra("categoryId", data.getAreaId());
		intent.putExtra("categoryNameEn", data.getAreaNameEN());
		startActivity(intent);
	}

	@Override
	public void afterTextChanged(Editable s) {

		Debugger.logD("dax aftertextchanged "
				+ searchEditText.getText().toString());
		filterArray.clear();
		// All whitespace is stripped from both the query and the area names, so matching
		// ignores spaces.
		searchString = searchEditText.getText().toString().trim()
				.replaceAll("\\s", "");

		
		boolean isFound = false;
		// A query of only spaces strips to "" and falls to the else branch, showing the full list.
		if (areasArray != null && areasArray.size() > 0 && searchString.length() > 0) {

			for (PoliceStationAreasObject per : areasArray) {
				isFound = false;
				
				// Case-insensitive substring match on the English name only; e.g. query "Ring
				// Road" becomes "ringroad" and matches "RING ROAD EAST" as "ringroadeast".
				if(
						(per.getAreaNameEN().toLowerCase().replaceAll("\\s", "").contains(searchString.toLowerCase())))
				{
					isFound=true;
				}

				if (isFound == true) {
					filterArray.add(per);
				}
			}
			// Can be empty, in which case the list shows no rows.
			setAdapterToListview(filterArray);
		} else {
			filterArray.clear();
			setAdapterToListview(areasArray);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public void setAdapterToListview(List<PoliceStationAreasObject> listForAdapter) {

		try {

			Debugger.logD("setAdapterToListview");
			// currentItems is created at declaration, so this only guards against it being nulled
			// elsewhere.
			if (currentItems == null) {
				Debugger.logD("currentItems==null");
				currentItems = new ArrayList<PoliceStationAreasObject>();
			}
			currentItems.clear();
			// A null or empty input leaves currentItems empty.
			if (listForAdapter != null && listForAdapter.size() != 0) {

				for (int index = 0; index < listForAdapter.size(); index++) {

					PoliceStationAreasObject objItem = listForAdapter.get(index);
					currentItems.add(objItem);

				}
				Debugger.logD("currentitmes size "+currentItems.size());
			}
			
			// The first call builds the adapter, binds the list, sets the click listener and plays
			// the grow_from_bottom animation once; later calls only refresh the same adapter.
			if (listAdapter == null) {

				try {
					/** setting listadapter */
					listAdapter = new PoliceStationSocietiesListAdapter(
							getContext(), currentItems, selectedLanguage);
					if (areasListView == null) {
						areasListView = (ListView) findViewById(R.id.areasListView);
					}
					areasListView.setAdapter(listAdapter);
					areasListView.setOnItemClickListener(this);

					// creating animaiton for list showing
					Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.grow_from_bottom);
					LayoutAnimationController controller = new LayoutAnimationController(animation);
					areasListView.setLayoutAnimation(controller);
					areasListView.startAnimation(animation);

				} catch (Exception e) {

					e.printStackTrace();
				}

			} else {
				listAdapter.notifyDataSetChanged();
			}

			Debugger.logD("setAdapterToListview over");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loads the police station areas from the assets in the background.
	 */
	private class AsyncTaskShowPoliceAreas extends AsyncTask<String, Void, String> {
		/**
		 * Kept so onPostExecute can dismiss the dialog opened in onPreExecute.
		 */
		ProgressDialog dialog = null;
		String response = "";

		@Override
		protected void onPreExecute() {
			// creating and showing the progressdialog
			dialog = ProgressDialog
					.show(getContext(), "", "Showing Police Station Areas...");
			// Cancelling only dismisses the dialog; the background task keeps running.
			dialog.setCancelable(true);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Cleared first so a failed parse leaves null instead of data from an earlier
				// load.
				areasArray = null;
				getPoliceStationAreas();
				// getPoliceStationAreas catches its own exceptions, so a failed read or parse
				// still ends here as "Success" with areasArray null.
				response = "Success";
			}

			catch (Exception e) {

				response = "Failed";
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground; the isShowing check covers a dialog the
			// user already cancelled.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// A null or empty areasArray reaches the "No Areas found" branch rather than this one.
			if (result.equalsIgnoreCase("Failed")) {

				Utils.showToast(getContext(), "Oops.. Something went wrong");

			} else if (areasArray != null && areasArray.size() > 0) {
				loadListView();
			} else {
				Utils.showToast(getContext(), "No Areas found");
			}

		}
	}

	@Override
	public void onBackPressed() {
		// Keeps the default back behaviour, finishing the activity.
		super.onBackPressed();
	}

}
