/*
 * Shows the steps of one procedure in an expandable list. The caller passes the steps as a Gson
 * JSON string under "Steps", together with English and Gujarati titles and a language code.
 * onCreate decodes them, sets the title and the language toggle, then fills the list. Only one
 * group stays expanded at a time. The toggle rebuilds the adapter and swaps the title text and
 * typeface for the other language.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quaridor.oursurat.adapters.HowToStepsListAdapter;
import com.quaridor.oursurat.objects.HowToAllDetailsObject;
import com.quaridor.oursurat.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class HowToStepsListActivity extends Activity {
	
	ExpandableListView howToStepsListView;
	TextView titleTextView;
	/**
	 * Decoded from the "Steps" extra. It stays null when that extra is missing, and loadListView
	 * then shows nothing.
	 */
	ArrayList<HowToAllDetailsObject.Steps> stepsArray;
	String categoryId;
	int selectedLanguage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_surat_history);
		
		// Looked up before initializeLanguagePreferences, which sets its text and typeface.
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		
		Bundle extras = getIntent().getExtras();
		categoryId = "-1";
		if(extras != null && extras.containsKey("categoryId")) {
			categoryId = extras.getString("categoryId");
		}
		if (extras != null && extras.containsKey("Steps")) {
			Gson gson = new Gson();
			String stepsString = extras.getString("Steps");
			// TypeToken keeps the generic element type, so Gson builds Steps objects and not
			// untyped maps.
			Type listType = new TypeToken<ArrayList<HowToAllDetailsObject.Steps>>() {}.getType();
			stepsArray = gson.fromJson(stepsString, listType);
		}

		
		// initializing language preferences of user
		initializeLanguagePreferences();
		// initializing user interface and font settings
		initializeUserInterface();

		// Show the steps passed in the intent in ListView
		loadListView();
	}
	
	// initializing language preferences of user (2: Gujarati, 1: English)
	private void initializeLanguagePreferences() {
		String title = "Steps";
		Button languageToggleButton = (Button) findViewById(R.id.languageToggleButton);
		languageToggleButton.setVisibility(View.VISIBLE);
		
		// The stored preference is only a default. A SelectedLanguage extra from the previous
		// screen overrides it, so a language picked there with its toggle carries over.
		selectedLanguage = Utils.getCurrentlySelectedLanguage(getContext());
		String enGj;
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null && extras.containsKey("SelectedLanguage")) {
			selectedLanguage = extras.getInt("SelectedLanguage");
		}
		
		// Gujarati also switches the title to the Shruti typeface, while English keeps the
		// layout's font until the toggle sets one. If the matching title extra is absent, the
		// title stays "Steps".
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
					// The title changes only when that language's extra was passed; otherwise the
					// old text stays while the list switches language.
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
		howToStepsListView = (ExpandableListView) findViewById(R.id.historyListView);
		
		
		// lastExpandedPosition lives in the listener. Expanding group 0 and then group 2 collapses
		// 0 and records 2, and expanding group 2 again collapses nothing.
		howToStepsListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			private int lastExpandedPosition = -1;
			@Override
			public void onGroupExpand(int groupPosition) {
				if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
					howToStepsListView.collapseGroup(lastExpandedPosition);
				}
				lastExpandedPosition = groupPosition;
			}
		});
	}
	
	// get current activity context
	private Context getContext() {
		return HowToStepsListActivity.this;
	}
	
	private void loadListView() {
		// The adapter is created again on every call so that it picks up the current
		// selectedLanguage.
		if(stepsArray != null && stepsArray.size() > 0) {
			HowToStepsListAdapter listAdapter = new HowToStepsListAdapter(getContext(), stepsArray, selectedLanguage);
			if(howToStepsListView == null) {
				howToStepsListView = (ExpandableListView)findViewById(R.id.historyListView);
			}
			
			howToStepsListView.setAdapter(listAdapter);
			//-----------Animation on list view
			Animation grow_from_bottom = AnimationUtils.loadAnimation(getContext(), R.anim.grow_from_bottom);
			LayoutAnimationController controller =  new LayoutAnimationController(grow_from_bottom);
			howToStepsListView.setLayoutAnimation(controller);
			howToStepsListView.startAnimation(grow_from_bottom);
		}
	}

}
