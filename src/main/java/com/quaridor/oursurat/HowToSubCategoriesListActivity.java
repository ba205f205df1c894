/*
 * Lists the sub categories of one How To category, each as a group of procedures. onCreate reads
 * the category id and language from the intent, sets the title and toggle, then runs a background
 * task. The task parses the asset howto_<categoryId>.json and keeps the sub categories of its
 * first entry. onPostExecute fills the expandable list, which keeps a single group open. Tapping a
 * procedure serializes its steps to JSON and opens HowToStepsListActivity with the procedure's
 * titles and the active language. The toggle rebuilds the adapter and switches the title for the
 * other language.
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
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quaridor.oursurat.adapters.HowToSubCategoriesListAdapter;
import com.quaridor.oursurat.objects.HowToAllDetailsObject;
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

public class HowToSubCategoriesListActivity extends Activity {
	
	ExpandableListView howTosSubCategoriesListView;
	TextView titleTextView;
	/**
	 * Sub categories of the first entry in the category's asset file. Group positions index this
	 * list, and child positions index each entry's procedures.
	 */
	ArrayList<HowToAllDetailsObject.SubCategories> subCategoriesArray;
	String categoryId;
	int selectedLanguage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_surat_history);
		
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		
		Bundle extras = getIntent().getExtras();
		// Defaults to -1 when no id is passed, so the loader opens howto_-1.json. If that asset
		// does not exist, the open fails, the error is caught, and the screen shows the
		// no-sub-categories toast.
		categoryId = "-1";
		if(extras != null && extras.containsKey("categoryId")) {
			categoryId = extras.getString("categoryId");
		}

		
		// initializing language preferences of user
		initializeLanguagePreferences();
		// initializing user interface and font settings
		initializeUserInterface();

		// Load sub categories from assets folder JSON
		// and Show them in ListView
		new  AsyncTaskShowHowToSubCategories().execute();
	}
	
	// initializing language preferences of user (2: Gujarati, 1: English)
	private void initializeLanguagePreferences() {
		String title = "Sub Categories";
		Button languageToggleButton = (Button) findViewById(R.id.languageToggleButton);
		languageToggleButton.setVisibility(View.VISIBLE);
		
		selectedLanguage = Utils.getCurrentlySelectedLanguage(getContext());
		String enGj;
		
		Bundle extras = getIntent().getExtras();
		// A SelectedLanguage extra from the calling screen overrides the stored preference, so the
		// language chosen there carries over.
		if (extras != null && extras.containsKey("SelectedLanguage")) {
			selectedLanguage = extras.getInt("SelectedLanguage");
		}
		
		// Gujarati also uses the Shruti typeface for the title. If the matching title extra is
		// absent, the title stays "Sub Categories".
		if (selectedLanguage == 2) {
			enGj = getResources().getString(R.string.en);
			titleTextView.setTypeface(Utils.getTypefaceShruti(getContext()));
			if (extras != null && extras.containsKey("categoryNameGj")) {
				title = extras.getString("categoryNameGj");
			}
		} else {
			enGj = getResources().getString(R.string.gj);
			if (extras != null && extras.containsKey("categoryNameEn")) {
				title = extras.getString("categoryNameEn");
			}
		}
		
		titleTextView.setText(title);
		languageToggleButton.setText(enGj);
		languageToggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Button button = (Button)v;
				String enGj;
				if (selectedLanguage == 2) {
					selectedLanguage = 1;
					enGj = getResources().getString(R.string.gj);
					// The title changes only when that language's extra was passed; the list
					// switches language either way.
					if (extras != null && extras.containsKey("categoryNameEn")) {
						titleTextView.setTypeface(Utils.getTypefaceMyraidProSemibold(getContext()));
						titleTextView.setText(extras.getString("categoryNameEn"));
					}
				} else {
					selectedLanguage = 2;
					enGj = getResources().getString(R.string.en);
					if (extras != null && extras.containsKey("categoryNameGj")) {
						titleTextView.setTypeface(Utils.getTypefaceShruti(getContext()));
						titleTextView.setText(extras.getString("categoryNameGj"));
					}
				}
				button.setText(enGj);
				
				loadListView();
			}
		});
	}
	
	private void initializeUserInterface() {
		// set background for title view
		Utils.setTitleBackgroundColor(this);
		
		// get the listview
		howTosSubCategoriesListView = (ExpandableListView) findViewById(R.id.historyListView);
		
		// ChildClickListener is a field initialised when the object is constructed, so it is
		// already set by the time onCreate runs this line.
		howTosSubCategoriesListView.setOnChildClickListener(ChildClickListener);
		howTosSubCategoriesListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			// Remembers the last opened group. Opening group 1 after group 3 collapses 3, and
			// reopening the same group collapses nothing.
			private int lastExpandedPosition = -1;
			@Override
			public void onGroupExpand(int groupPosition) {
				if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
					howTosSubCategoriesListView.collapseGroup(lastExpandedPosition);
				}
				lastExpandedPosition = groupPosition;
			}
		});
	}
	
	// get current activity context
	private Context getContext() {
		return HowToSubCategoriesListActivity.this;
	}
	
	private void loadListView() {
		// Skipped until the load produces a non-empty list. It makes a new adapter on each call so
		// the current selectedLanguage is used.
		if(subCategoriesArray != null && subCategoriesArray.size() > 0) {
			HowToSubCategoriesListAdapter listAdapter = new HowToSubCategoriesListAdapter(getContext(), subCategoriesArray, selectedLanguage);
			if(howTosSubCategoriesListView == null) {
				howTosSubCategoriesListView = (ExpandableListView)findViewById(R.id.historyListView);
			}
			
			howTosSubCategoriesListView.setAdapter(listAdapter);
			//-----------Animation on list view
			Animation grow_from_bottom = AnimationUtils.loadAnimation(getContext(), R.anim.grow_from_bottom);
			LayoutAnimationController controller =  new LayoutAnimationController(grow_from_bottom);
			howTosSubCategoriesListView.setLayoutAnimation(controller);
			howTosSubCategoriesListView.startAnimation(grow_from_bottom);
		}
	}
	
	private void getHowToSubCategoriesData() {
		
		Debugger.logE("getHowToSubCategoriesData");
		// A categoryId of 12, for example, gives howto_12.json in the assets folder.
		String fileName = "howto_" + categoryId + ".json";
		try {
			InputStream is = getAssets().open(fileName);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String bufferString = new String(buffer);
			JsonElement je = new JsonParser().parse(bufferString);
			Type listType =  new TypeToken<List<HowToAllDetailsObject>>() {}.getType();
			ArrayList<HowToAllDetailsObject> howToAllDetailsArray = new Gson().fromJson(je, listType);
			// Only the first top-level element is used. An empty array throws
			// IndexOutOfBoundsException, which the catch below handles, so subCategoriesArray
			// stays null.
			subCategoriesArray = howToAllDetailsArray.get(0).getSubCategories();
			Debugger.logE("TOTAL History OBJECTS " + subCategoriesArray.size());

		} catch (IOException e) {
			 e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	ExpandableListView.OnChildClickListener ChildClickListener = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
				int childPosition, long id) {
			// groupPosition and childPosition index the same subCategoriesArray the adapter was
			// built from, so together they pick the tapped procedure.
			HowToAllDetailsObject.Procedures procedure = subCategoriesArray.get(groupPosition).getProcedures().get(childPosition);
			ArrayList<HowToAllDetailsObject.Steps> steps = procedure.getSteps();
			Intent stepsIntent = new Intent(getContext(), HowToStepsListActivity.class);
			
			Gson gson = new Gson();
			// The steps are sent as a JSON string because HowToStepsListActivity decodes a String
			// extra back into a list with Gson.
			String stepsString = gson.toJson(steps);
			
			stepsIntent.putExtra("Steps", stepsString);
			stepsIntent.putExtra("SelectedLanguage", selectedLanguage);
			// The procedure titles go under the categoryName keys, which the steps screen shows as
			// its title.
			stepsIntent.putExtra("categoryNameEn", procedure.getEn().getProcedureTitle());
			stepsIntent.putExtra("categoryNameGj", procedure.getGj().getProcedureTitle());
			startActivity(stepsIntent);
			
			// Returning true marks the click as handled.
			return true;
		}
	};
	
	private class  AsyncTaskShowHowToSubCategories extends AsyncTask<String, Void, String > {
		String response = "";
		ProgressDialog dialog = null;
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getContext(), "",
		            "Showing How To's Sub Categories...");
			// Cancelling only hides the dialog. The task keeps running, and onPostExecute still
			// fills the list.
			dialog.setCancelable(true);
		};

		@Override
		protected String doInBackground(String... urls) {
            Debugger.logD("doInBackground");
            try {
            	// Clearing first means a failed load leaves null instead of stale data, and
            	// onPostExecute then shows the empty toast.
            	subCategoriesArray = null;
            	getHowToSubCategoriesData();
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
				if (subCategoriesArray != null && subCategoriesArray.size() > 0) {
					loadListView();
				} else {
					Utils.showToast(getContext(), "No Sub categories found");
				}
			}
		}
		
		
	}
}
