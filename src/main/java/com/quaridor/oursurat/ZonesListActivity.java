/*
 * Shows a list of zones loaded from the bundled asset zones.json. A background task parses the
 * file with Gson into zonesArray, then on the UI thread either fills the list with an animated
 * adapter or shows a toast. Tapping a row opens CivicCentersMainListActivity with the chosen
 * ZoneObject as an extra. The loader, the list and the click handler all share zonesArray, and the
 * click handler indexes it by row position, so it must be the same list that was given to the
 * adapter.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.quaridor.oursurat.adapters.ZonesListAdapter;
import com.quaridor.oursurat.objects.ZoneObject;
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

public class ZonesListActivity extends Activity implements OnItemClickListener{

	ListView zonesListView ;
	ArrayList<ZoneObject> zonesArray ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_common_list);
		initializingTitleBar();
		initializeUserInterfaceAndFontSettings();
		new AsyncTaskShowZones().execute();
	}

	private Context getContext(){
		return this;
	}

	private void initializingTitleBar() {
		Utils.setTitleBackgroundColor(this);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText("Zones");
	}

	private void initializeUserInterfaceAndFontSettings(){
		zonesListView = (ListView) findViewById(R.id.menuListView);
		zonesListView.setOnItemClickListener(this);
	}

	private void loadListView(){
		// A null or empty list leaves the view as it was.
		if(zonesArray != null && zonesArray.size()  > 0){
			ZonesListAdapter zoneListAdapter = new ZonesListAdapter(getContext(), zonesArray);

			if(zonesListView == null){
				zonesListView = (ListView) findViewById(R.id.menuListView);
				zonesListView.setOnItemClickListener(this);
			}
			zonesListView.setAdapter(zoneListAdapter);
			//---load the animation---
			Animation anim = AnimationUtils.loadAnimation(getContext(),
					R.anim.grow_from_bottom);
			//---apply the animation---
			LayoutAnimationController controller = new LayoutAnimationController(anim);
			// The layout animation plays on each row as it is laid out, while startAnimation
			// animates the whole list once.
			zonesListView.setLayoutAnimation(controller);
			//---refresh the animation---
			zonesListView.startAnimation(anim);

		}
	}

	/**
	 * Every failure is caught and logged here, leaving zonesArray null or partly assigned, so
	 * callers learn of errors only through its contents.
	 */
	private void getZonesData(){
		Debugger.logE("getZonesData");
		
		try {
			InputStream is = getAssets().open("zones.json");
			// The whole asset is read into one buffer sized by available() and then decoded with
			// the platform default charset.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String bufferString = new String(buffer);
			JsonParser jsonParser = new JsonParser();
			JsonElement json = jsonParser.parse(bufferString);
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// ZoneObject items rather than generic maps.
			Type listType = new TypeToken<List<ZoneObject>>() {}.getType();
			Gson gson = new Gson();
			zonesArray = gson.fromJson(json, listType);
			Debugger.logE("TOTAL History OBJECTS "+zonesArray.size());			
		} catch (IOException ex) {
			ex.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Loading zones in background and showing them afterwards.
	 *
	 */
	private class AsyncTaskShowZones extends AsyncTask<String, Void , String>{

		String response = "";

		ProgressDialog dialog = null ;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getContext() , "", "Showing Zones...");
			// Back dismisses the dialog, but the task keeps running.
			dialog.setCancelable(true);
		}

		@Override
		protected String doInBackground(String... params) {
			Debugger.logD("doInBackground");
			try {
				// Cleared first so that a failed load ends in "No Zones found" and never shows
				// stale data.
				zonesArray = null;
				getZonesData();
				// Because getZonesData catches its own exceptions, the result is "Success" even
				// after a parse failure; the null and empty check in onPostExecute then reports
				// that no zones were found.
				response = "Success";
			} catch (Exception e) {
				response = "Failed";
			}
			return response ;
		}


		@Override
		protected void onPostExecute(String result) {
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			if(result.equalsIgnoreCase("Failed")){
				Utils.showToast(getContext(), "Oops.. Something went wrong");
			}else{
				if (zonesArray != null && zonesArray.size() > 0) {
					loadListView();
				} else {
					Utils.showToast(getContext(), "No Zones found");
				}
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
							long id) {
		// position indexes zonesArray directly; putExtra with a ZoneObject compiles only because
		// ZoneObject is Serializable or Parcelable.
		ZoneObject objectDetails = zonesArray.get(position);
		Intent intent = new Intent(getContext(), CivicCentersMainListActivity.class);
		intent.putExtra("objectDetails", objectDetails);
		startActivity(intent);
	}

}
