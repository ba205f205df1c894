/*
 * Shows the history of Surat as an expandable list built from the bundled history.json asset.
 * onCreate sets up the language toggle and the list view, then AsyncTaskShowHistory parses the
 * asset off the UI thread into historyArray with Gson. Once parsing finishes, loadListView builds
 * a SuratHistoryListAdapter for the current language. The language toggle changes selectedLanguage
 * and rebuilds the adapter from the same historyArray, so the asset is read once each time the
 * activity is created.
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

import com.quaridor.oursurat.adapters.SuratHistoryListAdapter;
import com.quaridor.oursurat.objects.SuratHistoryObject;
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

public class SuratHistoryActivity extends Activity {
	
	
	/*Other Variables*/
	ArrayList<SuratHistoryObject> historyArray;
	
	/* ui variables */
	
	ExpandableListView historyListView;
		
	/*
	 * language 
	 */
	int selectedLanguage;
	
	
	/*
	 * ON Create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_surat_history);
		
		((TextView)findViewById(R.id.titleTextView)).setText(getResources().getString(R.string.history_of_surat));
		
		initializeLanguagePreferences();
		initializeUserInterface();
		
		new AsyncTaskShowHistory().execute();
	}
	
	private void initializeLanguagePreferences() {
		Button languageToggleButton = (Button) findViewById(R.id.languageToggleButton);
		languageToggleButton.setVisibility(View.VISIBLE);
		// The starting language comes from Utils. The value 2 pairs with the R.string.en label,
		// and any other value with R.string.gj.
		selectedLanguage = Utils.getCurrentlySelectedLanguage(getContext());
		
		String enGj;
		
		if (selectedLanguage == 2) {
			enGj = getResources().getString(R.string.en);
		} else {
			enGj = getResources().getString(R.string.gj);
		}
		
		languageToggleButton.setText(enGj);
		
		languageToggleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Button button = (Button) v;

				String enGj;
				
				// Flips between 1 and 2 and relabels the button. Only this activity's field
				// changes, and loadListView rebuilds the list in the new language; before the
				// history has loaded, loadListView does nothing.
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
	
	private void initializeUserInterface() {
		Utils.setTitleBackgroundColor(this);
		historyListView = (ExpandableListView) findViewById(R.id.historyListView);
		/* keep only one group expanded at a time */
		historyListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
	        // -1 means no group has been expanded yet. For example, expanding group 2 and then
	        // group 5 collapses group 2, while expanding the recorded group again collapses
	        // nothing.
	        private int lastExpandedPosition = -1;

	        @Override
	        public void onGroupExpand(int groupPosition) {
	            if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
	            	historyListView.collapseGroup(lastExpandedPosition);
	            }
	            lastExpandedPosition = groupPosition;
	        }
	    });
	}
	
	
	private Context getContext() {
		return this;
	}
	
	
	/*
	 * Show History
	 */
	
	private class AsyncTaskShowHistory extends AsyncTask<String, Void, String> {
		String response="";
		ProgressDialog dialog=null;
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getContext(), "", "Showing Surat History...");
			// Cancelable, so back dismisses the dialog while the task keeps running.
			dialog.setCancelable(true);
		}

		@Override
		protected String doInBackground(String... urls) {
			Debugger.logD("doInBackground");
			
		    try {
		    	// Reset first so stale entries are never shown. Read or parse errors are caught
		    	// inside getHistroyData and leave historyArray null, which onPostExecute reports
		    	// as "No History found".
		    	historyArray=null;
				getHistroyData();		    	
		    	response="Success";
		    } catch (Exception e) {
		        response="Failed";
		    }
		    
			return response;
		}
		
		protected void onPostExecute(String result) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			
			if (result.equalsIgnoreCase("Failed")) {
				Utils.showToast(getContext(), "Oops.. Something went wrong");
			}
			else
			{
				
				// The list is loaded only when at least one entry was parsed.
				if(historyArray!=null && historyArray.size()>0)
				{
					loadListView();
				}
				else
					Utils.showToast(getContext(), "No History found");
			}
			
		}
	}

	private void loadListView() {
		// Empty or unloaded history leaves the current adapter in place.
		if (historyArray!=null && historyArray.size() > 0)  {
			
			// A new adapter is built on each call so the selected language takes effect.
			SuratHistoryListAdapter listAdapter = new SuratHistoryListAdapter(getContext(), historyArray,selectedLanguage);
			
			if (historyListView == null)
				historyListView = (ExpandableListView)findViewById(R.id.historyListView);
			historyListView.setAdapter(listAdapter);
			
			// grow_from_bottom serves both as the layout animation for the rows and as an
			// animation started on the whole list.
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.grow_from_bottom);
			LayoutAnimationController controller = new LayoutAnimationController(
					animation);
			historyListView.setLayoutAnimation(controller);
			historyListView.startAnimation(animation);
		} 
		
		
	}
	
	
	
	/**
	 * Load the Surat history entries from the bundled history.json asset
	 * 
	 */
	private void getHistroyData() {
		Debugger.logE("getHistroyData");
		try {
			InputStream is = getAssets().open("history.json");

			// The buffer is sized from available() and filled by one read call; the bytes are
			// decoded with the platform default charset.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			
			String bufferString = new String(buffer);

			/* convert json to object */
			JsonElement json = new JsonParser().parse(bufferString);

			/* set type */
			Type type = new TypeToken<List<SuratHistoryObject>>() {
			}.getType();

			// The anonymous TypeToken subclass keeps the generic List<SuratHistoryObject> type,
			// which Gson needs to build elements of that class. The asset's top level must
			// therefore be a JSON array.
			historyArray = new Gson().fromJson(json, type);
			Debugger.logE("TOTAL History OBJECTS " + historyArray.size());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
