/*
 * Shows a fixed list of facts about the city, each a title and description pair.
 * loadGeographyDetails builds the pairs in code when the screen is created and hands them to
 * GeographyListAdapter for the list view.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.quaridor.oursurat.adapters.GeographyListAdapter;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class GeoGraphyAndPeopleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_geo_graphy_and_people);

		Utils.setTitleBackgroundColor(this);

		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.geography_and_people));

		loadGeographyDetails();
	}

	/**
	 * Every entry is a map with the keys "title" and "description"; the order entries are added is
	 * the order they appear in the list.
	 */
	private void loadGeographyDetails() {

		// The item variable is replaced with a new map before each entry, so each list element
		// keeps its own values.
		ArrayList<HashMap<String, String>> itemsArray = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> item = new HashMap<String, String>();
		item.put("title", "Population (2013)");
		// Newlines in a description split it over several lines within one row.
		item.put("description", "Metropolitan City : 7,573,733\nRank : 8th\nMetro : 6,079,231\nMetro rank : 9th");
		itemsArray.add(item);

		item = new HashMap<String, String>();
		item.put("title", "Area");
		item.put("description", "Metropolitan City\t: 326.515 sq Km(126.068 sq mi)");
		itemsArray.add(item);

		item = new HashMap<String, String>();
		item.put("title", "Coordinates");
		item.put("description", "21.17\u00b0N 72.83\u00b0E");
		itemsArray.add(item);

		item = new HashMap<String, String>();
		item.put("title", "Demonism");
		item.put("description", "Surti");
		itemsArray.add(item);

		item = new HashMap<String, String>();
		item.put("title", "Time zone");
		item.put("description", "IST (UTC+5:30)");
		itemsArray.add(item);

		item = new HashMap<String, String>();
		item.put("title", "Pin code(s)");
		item.put("description", "395 0XX & 394 XXX");
		itemsArray.add(item);

		item = new HashMap<String, String>();
		item.put("title", "Area code(s)");
		item.put("description", "91-261-XXX-XXXX");
		itemsArray.add(item);

		item = new HashMap<String, String>();
		item.put("title", "Vehicle registration");
		item.put("description", "GJ-05 & GJ-28");
		itemsArray.add(item);

		item = new HashMap<String, String>();
		item.put("title", "Coastline");
		item.put("description", "35 kilometers (22 mi)");
		itemsArray.add(item);

		item = new HashMap<String, String>();
		item.put("title", "Literacy");
		item.put("description", "86.65%");
		itemsArray.add(item);

		item = new HashMap<String, String>();
		item.put("title", "Spoken language");
		item.put("description", "Gujarati\nHindi\nEnglish\nMarathi\nSindhi\nUrdu");
		itemsArray.add(item);

		item = new HashMap<String, String>();
		item.put("title", "HDI(Human Development Index)");
		item.put("description", "High");
		itemsArray.add(item);

		item = new HashMap<String, String>();
		item.put("title", "Website");
		// The website text comes from a string resource rather than a literal, unlike the other
		// entries.
		item.put("description", getResources().getString(R.string.surat_smc_site));
		itemsArray.add(item);


		// The adapter receives this activity as its context.
		GeographyListAdapter listAdapter = new GeographyListAdapter(getContext(), itemsArray);
		ListView geographyListView = (ListView) findViewById(R.id.geographyListView);
		geographyListView.setAdapter(listAdapter);
	}

	/**
	 * Returns the activity itself, used where the adapter needs a Context.
	 */
	private Context getContext() {
		return this;
	}
}
