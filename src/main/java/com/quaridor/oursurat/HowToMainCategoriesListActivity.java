/*
 * Shows the top-level How To categories. onCreate sets up the title, the language toggle and the
 * list view, then starts a background task that parses the bundled howto_main_categories.json
 * asset into howTosMainCategoriesArray. When that task finishes on the UI thread, loadListView
 * builds an adapter for the current language and animates the list in. The toggle flips
 * selectedLanguage between 1 and 2 and rebuilds the adapter from the same array without reloading
 * the asset. Tapping a row opens HowToSubCategoriesListActivity with the row's id, both titles and
 * the active language.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quaridor.oursurat.adapters.HowToMainCategoriesListAdapter;
import com.quaridor.oursurat.objects.HowToMainCategoriesObject;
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

public class HowToMainCategoriesListActivity extends Activity implements AdapterView.OnItemClickListener {

	ListView howTosListView;
	/**
	 * Parsed category list. getHowTosMainCategoriesData writes it on the background thread;
	 * loadListView and onItemClick read it on the UI thread after onPostExecute, and onItemClick
	 * indexes it directly by row position.
	 */
	ArrayList<HowToMainCategoriesObject> howTosMainCategoriesArray;
	/**
	 * Active language code: 2 means Gujarati, and every other value takes the English branch of
	 * the if/else checks below.
	 */
	int selectedLanguage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debugger.logE("DashBoard onCreate");
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, otherwise Android throws;
		// the layout supplies its own title bar instead.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_how_tos_main_list);
		
		// initializing title bar
		initializingTitleBar();
		// initializing language preferences of user
		initializeLanguagePreferences();
		// initializing user interface and font settings
		initializeUserInterfaceAndFontSettings();

		// Load how-to categories from assets folder JSON
		// and Show them in ListView
		new  AsyncTaskShowMainCategories().execute();
	}
	
	// get current activity context
	private Context getContext() {
		return HowToMainCategoriesListActivity.this;
	}
	
	private void initializingTitleBar() {
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText("How To's");
	}
	// initializing language preferences of user (2: Gujarati, 1: English)
	private void initializeLanguagePreferences() {
		Button languageToggleButton = (Button) findViewById(R.id.languageToggleButton);
		languageToggleButton.setVisibility(View.VISIBLE);
		
		// The stored preference seeds the language. The button label names the language the user
		// can switch to, so Gujarati (2) shows the English label, and the reverse.
		selectedLanguage = Utils.getCurrentlySelectedLanguage(getContext());
		String enGj;
		if (selectedLanguage == 2) {
			enGj = getResources().getString(R.string.en);
		} else {
			enGj = getResources().getString(R.string.gj);
		}
		languageToggleButton.setText(enGj);
		languageToggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Button button = (Button)v;
				String enGj;
				// Flips between 2 and 1, then rebuilds the adapter with the new value. The change
				// lives only in this field; nothing here writes it back to the preference.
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

	private void initializeUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(this);
		howTosListView = (ListView) findViewById(R.id.historyListView);
	}
	private void loadListView() {
		// Does nothing until the background load has produced a non-empty list, so a toggle tapped
		// while loading leaves the list empty. onPostExecute calls this again once the data is in.
		if(howTosMainCategoriesArray != null && howTosMainCategoriesArray.size() > 0) {
			HowToMainCategoriesListAdapter listAdapter = new HowToMainCategoriesListAdapter(getContext(), howTosMainCategoriesArray, selectedLanguage);
			if(howTosListView == null) {
				howTosListView = (ListView)findViewById(R.id.howTosListView);
				howTosListView.setOnItemClickListener(this);
			}
			howTosListView.setAdapter(listAdapter);
			//-----------Animation on list view
				Animation grow_from_bottom = AnimationUtils.loadAnimation(getContext(), R.anim.grow_from_bottom);
				// One animation drives both the per-row layout animation and a whole-list
				// animation that starts right away.
				LayoutAnimationController controller =  new LayoutAnimationController(grow_from_bottom);
				howTosListView.setLayoutAnimation(controller);
				howTosListView.startAnimation(grow_from_bottom);
		}
	}
	
	
	private void getHowTosMainCategoriesData() {
		Debugger.logE("getHistroyData");
		try {
			InputStream is = getAssets().open("howto_main_categories.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// new String(bytes) uses the platform default charset, which is UTF-8 on Android, so
			// the asset has to be stored in that encoding.
			String bufferString = new String(buffer);
			JsonElement je = new JsonParser().parse(bufferString);
			Type listType =  new TypeToken<List<HowToMainCategoriesObject>>() {}.getType();
			// TypeToken keeps the generic element type, so Gson builds HowToMainCategoriesObject
			// instances. A read or parse error is caught below and leaves the field null, as
			// doInBackground set it.
			howTosMainCategoriesArray = new Gson().fromJson(je, listType);
			Debugger.logE("TOTAL History OBJECTS " + howTosMainCategoriesArray.size());

		} catch (IOException e) {
			 e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		
		// position maps one-to-one onto howTosMainCategoriesArray because the adapter was built
		// from that same list.
		HowToMainCategoriesObject howToObject = howTosMainCategoriesArray.get(position);
		
		String categoryId = howToObject.getCategoryId();
		
		Intent categoryDetailsIntent = new Intent(getContext(), HowToSubCategoriesListActivity.class);
		// HowToSubCategoriesListActivity reads these extra keys; categoryId picks its asset file,
		// so an id of 4 loads howto_4.json.
		categoryDetailsIntent.putExtra("categoryId", categoryId);
		categoryDetailsIntent.putExtra("categoryNameEn", howToObject.getEn().getCategoryTitle());
		categoryDetailsIntent.putExtra("categoryNameGj", howToObject.getGj().getCategoryTitle());
		categoryDetailsIntent.putExtra("SelectedLanguage", selectedLanguage);
		
		startActivity(categoryDetailsIntent);
	}
	
	private class  AsyncTaskShowMainCategories extends AsyncTask<String, Void, String > {
		String response = "";
		ProgressDialog dialog = null;
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getContext(), "",
		            "Showing How to's categories...");
			// Cancelling only hides the dialog. The load keeps running, and onPostExecute still
			// updates the list.
			dialog.setCancelable(true);
		};

		@Override
		protected String doInBackground(String... urls) {
            Debugger.logD("doInBackground");
            try {
            	// Clearing first means a load that fails leaves null instead of earlier data, and
            	// onPostExecute then shows the no-entries toast.
            	howTosMainCategoriesArray = null;
            	getHowTosMainCategoriesData();
                response = "Success";
            } catch (Exception ex) {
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
				// error while loading data
				Utils.showToast(getContext(), "Oops.. Something went wrong");
			} else {
				// showing response data on UI
				if (howTosMainCategoriesArray != null && howTosMainCategoriesArray.size() > 0) {
					loadListView();
				} else {
					Utils.showToast(getContext(), "No History found");
				}
			}
		}
		
		
	}
}
