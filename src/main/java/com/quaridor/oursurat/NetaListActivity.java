/*
 * Shows the list of candidates loaded from the bundled NetaBasics.json and opens the detail screen
 * for a tapped row. Setup runs from onCreate through the UI initialiser into the list setup, which
 * loads the data before building the adapter. The tapped object is passed whole as the
 * serializable extra "objectDetails", which the detail screen reads back.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quaridor.oursurat.adapters.NetaListAdapter;
import com.quaridor.oursurat.objects.NetaBasicsObject;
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

public class NetaListActivity extends Activity implements OnItemClickListener
{
	/**
	 * getNetasData replaces this reference, so code must read the field after loading rather than
	 * keep an earlier reference.
	 */
	ArrayList<NetaBasicsObject> netaArrayList = new ArrayList<NetaBasicsObject>();

	ListView mainListView;

	TextView noRecordsFoundTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_list);
		initializingUserInterfaceAndFontSettings();		
	}

	/**
	 * It calls for initializing the user interface and setting fonts of
	 * user interface elements.
	 */
	private void initializingUserInterfaceAndFontSettings()
	{
		Utils.setTitleBackgroundColor(this);
		noRecordsFoundTextView = (TextView)findViewById(R.id.noRecordsTextView);
		noRecordsFoundTextView.setText("No Netas found");
		TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.know_your_neta));
		
		ImageButton filterButton = (ImageButton)findViewById(R.id.filterButton);
		// The filter and search buttons in the shared layout have no use on this screen, so they
		// are removed from it.
		filterButton.setVisibility(View.GONE);
		
		ImageButton goToSearchButton = (ImageButton)findViewById(R.id.goToSearchButton);
		goToSearchButton.setVisibility(View.GONE);
		
		intializeListView();		
	}

	/**
	 * It calls for populating data into list view
	 */
	private void intializeListView()
	{
		mainListView = (ListView)findViewById(R.id.menuListView);
		mainListView.setOnItemClickListener(this);
		// These two hand-built entries are kept only if loading fails, because a successful parse
		// assigns a new list to the field.
		NetaBasicsObject netaBasicsObject = new NetaBasicsObject();
		netaBasicsObject.setAge("34");
		netaBasicsObject.setAlliance("UPA");
		netaBasicsObject.setEducation("Graduate");
		netaBasicsObject.setTotalCriminalCases("5");
		netaBasicsObject.setName("Rao Vikram S.");
		netaBasicsObject.setAssets("Rs.6,65,45,000");
		netaBasicsObject.setPartyName("Bharatiya Janta Party");
		netaArrayList.add(netaBasicsObject);
		
		NetaBasicsObject netaBasicsObject1 = new NetaBasicsObject();
		netaBasicsObject1.setAge("35");
		netaBasicsObject1.setAlliance("NDA");
		netaBasicsObject1.setEducation("12th Pass");
		netaBasicsObject1.setTotalCriminalCases("10");
		netaBasicsObject1.setName("Nilesh M. Joshi");
		netaBasicsObject1.setAssets("Rs.10,00,00,000");
		netaBasicsObject1.setPartyName("Indian National Congress");
		netaArrayList.add(netaBasicsObject1);
		
		// Loading must come before the adapter is created; an adapter built earlier would keep the
		// discarded list.
		getNetasData();
		NetaListAdapter netaListAdapter = new NetaListAdapter(this, netaArrayList);
		mainListView.setAdapter(netaListAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Guards against positions past the end of the list, such as extra rows the list view may
		// report.
		if ((position) < netaArrayList.size())
		{
			Debugger.logI("Item " +String.valueOf(netaArrayList.get(position)));
			Intent intent = new Intent(NetaListActivity.this, NetaDetailsActivity.class);
			// The basics object travels as a Serializable extra, and the detail screen uses its id
			// for all of its lookups.
			intent.putExtra("objectDetails", netaArrayList.get(position));
			startActivity(intent);
		}
	}
	
	/**
	 * It calls for loading the list of netas from assets.
	 */
	private void getNetasData()
	{
		Debugger.logE("getNetaData");
		try {
			InputStream is = getAssets().open("NetaBasics.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The whole asset is decoded with the platform default charset, and Gson maps the JSON
            // array onto the list type.
            String bufferString = new String(buffer);
            JsonElement json = new JsonParser().parse(bufferString);
            Type type = new TypeToken<List<NetaBasicsObject>>(){}.getType();
            // This discards anything already in the list. Exceptions are only printed, leaving the
            // previous list in place if reading or parsing fails.
            netaArrayList = new Gson().fromJson(json, type);
            Debugger.logE("TOTAL Neta OBJECTS "+netaArrayList.size() +" "+ json.toString());
        } catch (IOException e) {
        	e.printStackTrace();
        } catch(Exception e){
        	e.printStackTrace();        	
        }
	}
}
