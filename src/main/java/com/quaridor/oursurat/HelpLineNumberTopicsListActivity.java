/*
 * Shows a grid of helpline categories read from a bundled JSON asset and opens a detail list for
 * the tapped category. onCreate sizes the grid columns from the screen width, then starts an
 * AsyncTask that parses the asset into categoriesArray off the UI thread and fills the grid once
 * parsing ends. categoriesArray is the shared state: the background parse writes it, and
 * loadGridView and onItemClick read it. The language button flips selectedLanguage and rebuilds
 * the adapter so labels switch without reloading the data.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.quaridor.oursurat.adapters.HelplineNumbersGridListAdapter;
import com.quaridor.oursurat.objects.HelpLineCategoriesObject;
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

public class HelpLineNumberTopicsListActivity extends Activity implements OnItemClickListener
{
	GridView categoriesGridView;
	ArrayList<HelpLineCategoriesObject> categoriesArray = null;
	/**
	 * Static so code outside this instance can read the computed cell width; it is set during
	 * onCreate.
	 */
	public static int itemWidthInPx;
	/**
	 * Only the values 1 and 2 are assigned by the toggle; the button text treats 2 one way and
	 * every other value the other way.
	 */
	int selectedLanguage;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Debugger.logE("Helpline number categories onCreate");
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_helpline_number_topics_list);
		
		TextView sreenTitleTextView = (TextView) findViewById(R.id.titleTextView);
		sreenTitleTextView.setText(getResources().getString(R.string.helpline_categories));
		
		initializeUserInterfaceAndFontSettings();
		
		// onPostExecute is posted to the main thread, so it can only run after onCreate returns,
		// which means selectedLanguage below is already set when the grid is first built.
		new AsyncTaskShowHelpCategory().execute();
		
		initializeLanguagePreferences();
	}
	
	private void initializeUserInterfaceAndFontSettings() {
		
		Utils.setTitleBackgroundColor(this);
		categoriesGridView = (GridView) findViewById(R.id.categoriesGridView);
		
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int widthInPx = metrics.widthPixels;
		// Example: 1080 px at density 3.0 gives 360 dp, so 3 columns of at least 100 dp.
		int widthInDP = (int)(widthInPx / getResources().getDisplayMetrics().density);
		
		int itemWidth = 100;
		int numColumns = widthInDP / itemWidth;
		categoriesGridView.setNumColumns(numColumns);
		
		int margin = 10;
		// Leaves a 10 dp gap per column plus one more for the outer edge: 360 - 4*10 = 320 dp.
		widthInDP = widthInDP - ((numColumns + 1) * margin);
		
		itemWidth = widthInDP / numColumns;
		
		// 320 / 3 = 106 dp, times 3.0 = 318, plus 1 gives 319 px, making up for truncation.
		itemWidthInPx = (int) (itemWidth * getResources().getDisplayMetrics().density) + 1;
	}

	private Context getContext() {
		return this;
	}
	
	private void initializeLanguagePreferences() {
		Button languageToggleButton = (Button) findViewById(R.id.languageToggleButton);
		languageToggleButton.setVisibility(View.VISIBLE);
		
		selectedLanguage = Utils.getCurrentlySelectedLanguage(getContext());
		
		String buttonText;
		if(selectedLanguage == 2) {
			buttonText = getResources().getString(R.string.en);
		} else {
			buttonText = getResources().getString(R.string.gj);
		}
		
		languageToggleButton.setText(buttonText);
		
		languageToggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				getIntent().getExtras();
				
				Button btnPressed = (Button) v;
				
				String buttonText;
				// Flips between 1 and 2; any other stored value becomes 2.
				if(selectedLanguage == 2) {
					selectedLanguage = 1;
					
					buttonText = getResources().getString(R.string.gj);
				} else {
					selectedLanguage = 2;
					
					buttonText = getResources().getString(R.string.en);
				}
				
				btnPressed.setText(buttonText);
				// Builds a new adapter with the new language; if categories are not loaded yet,
				// loadGridView does nothing.
				loadGridView();
			}
		});
	}
	
	private void loadGridView() {
		// Guards against the toggle being pressed before the background parse has finished or
		// after it found nothing.
		if(categoriesArray != null && categoriesArray.size() > 0) {
			
			HelplineNumbersGridListAdapter gridAdapter = new HelplineNumbersGridListAdapter(getContext(), categoriesArray, selectedLanguage);
			
			if(categoriesGridView == null) {
				categoriesGridView = (GridView) findViewById(R.id.categoriesGridView);
			}
			categoriesGridView.setAdapter(gridAdapter);
			categoriesGridView.setOnItemClickListener(this);
			
			// The same animation drives each child via the layout controller and is also started
			// on the grid itself.
			Animation animationSlideInLeft = AnimationUtils.loadAnimation(getContext(), R.anim.grow_from_bottom);
			LayoutAnimationController controller = new LayoutAnimationController(animationSlideInLeft);
			categoriesGridView.setLayoutAnimation(controller);
			categoriesGridView.startAnimation(animationSlideInLeft);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long resId) {
		
		// The adapter was built from this same list, so the grid position is a direct index into
		// it.
		HelpLineCategoriesObject categoryObject = categoriesArray.get(position);
		String categoryId = categoryObject.getCategoryId();
		
		Intent myIntent = new Intent(getContext(), HelplineNumbersIndexedListActivity.class);
		// Both language names are passed so the next screen can label itself in either language.
		myIntent.putExtra("categoryId", categoryId);
		myIntent.putExtra("categoryNameGj", categoryObject.getGj().getCategoryName());
		myIntent.putExtra("categoryNameEn", categoryObject.getEn().getCategoryName());
		myIntent.putExtra("SelectedLanguage", selectedLanguage);
		startActivity(myIntent);
	}

	/**
	 * Any exception is caught and printed here, so a bad asset leaves categoriesArray null and the
	 * task still reports Success, ending in the "No categories found" toast.
	 */
	private void getHelpCategoriesData() {
		
		Debugger.logE("getHelpCategoriesData");
		
		try {

			String bufferString;
			int size;
			byte[] buffer;
			
			InputStream is = getAssets().open("helpline_categories.json");

			// The buffer is sized from available() and filled with a single read call.
			size = is.available();

			buffer = new byte[size];

			is.read(buffer);

			is.close();

			// Decodes with the platform default charset.
			bufferString = new String(buffer);
			
			JsonElement je = new JsonParser().parse(bufferString);
			// TypeToken keeps the generic list type that erasure would otherwise drop, so Gson
			// builds HelpLineCategoriesObject elements.
			Type type = new TypeToken<List<HelpLineCategoriesObject>>() {}.getType();
			
			categoriesArray = new Gson().fromJson(je, type);
			
			Debugger.logE("Total Help categories OBJECTS " + categoriesArray.size());

			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a progress dialog, parses the asset in the background, then dismisses the dialog and
	 * builds the grid or shows a toast on the UI thread.
	 */
	private class AsyncTaskShowHelpCategory extends AsyncTask<String, Void, String>
	{		
		// /////Declaring variables/////
		String response = "";
		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getContext(), "", "Showing Help Categories...");
			// A cancelled dialog only closes the dialog; the task keeps running and still calls
			// onPostExecute.
			dialog.setCancelable(true);
		}

		@Override
		protected String doInBackground(String... urls) {
			Debugger.logD("doInBackground");

			try {

				// Cleared first so the empty check in onPostExecute reflects only this run.
				categoriesArray = null;
				getHelpCategoriesData();
				response = "Success";
				
			} catch (Exception e) {
				response = "Failed";
			}

			return response;
		}

		protected void onPostExecute(String result) {

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			// Compares against the literal strings set in doInBackground.
			if (result.equalsIgnoreCase("Failed")) {
				Utils.showToast(getContext(), "Oops.. Something went wrong");
			} else {

				if (categoriesArray != null && categoriesArray.size() > 0 ) {
					loadGridView();
				} else {
					Utils.showToast(getContext(), "No categories found");
				}
			} 
		}
	}
	
	/**
	 * Each of these helpers opens one screen with a plain Intent carrying no extras.
	 */
	private void showGovernmentAuthorityScreen() {
		Intent myIntent = new Intent(getContext(), GovernmentAuthorityActivity.class);
		startActivity(myIntent);
	}
	private void showTransportationScreen() {
		Intent myIntent = new Intent(getContext(), TransportationActivity.class);
		startActivity(myIntent);
	}
	private void showMapScreen() {
		Intent myIntent = new Intent(getContext(), SuratMapActivity.class);
		startActivity(myIntent);
	}
	private void showCultureScreen() {
		Intent myIntent = new Intent(getContext(), CultureAndFestivalsActivity.class);
		startActivity(myIntent);
	}
	private void showEconomyScreen() {
		Intent myIntent = new Intent(getContext(), EconomyActivity.class);
		startActivity(myIntent);
	}
	private void showGeographyAndPeopleScreen() {
		Intent myIntent = new Intent(getContext(), GeoGraphyAndPeopleActivity.class);
		startActivity(myIntent);
	}
	private void showInterestingFactsScreen() {
		Intent myIntent = new Intent(getContext(), InterestingFactsActivity.class);
		startActivity(myIntent);
	}
	private void showHistoryOfSuratScreen() {
		Intent myIntent = new Intent(getContext(), SuratHistoryActivity.class);
		startActivity(myIntent);
	}
}
