/*
 * Lists eight fixed menu entries read from string resources and opens a separate activity for the
 * tapped entry. onCreate sets the title text and the title-bar color, then fills the list through
 * ActivityListAdapter and plays the pump_bottom animation on it. onItemClick maps positions 0 to 7
 * onto the show...Screen methods, so the order of entries in displayMenu must stay in step with
 * that chain.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaridor.oursurat.adapters.ActivityListAdapter;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;

public class CivicCenterZonesListActivity extends Activity implements
		AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debugger.logE("DashBoard onCreate");

		super.onCreate(savedInstanceState);

		// Must come before setContentView, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_common_list);

		// Each setup step looks up views, so all of them run after setContentView.
		initializingTitleBar();
		initializeUserInterfaceAndFontSettings();
		displayMenu();

	}

	private void initializeUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(this);

	}

	private Context getContext() {
		return CivicCenterZonesListActivity.this;
	}

	private void initializingTitleBar() {
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText("Civic Center Zones");

	}

	private void displayMenu() {
		// The index in this list is the position onItemClick receives, with 0 for history and 7
		// for government authority; inserting or reordering an entry sends every later one to the
		// wrong screen.
		ArrayList<String> menuNamesArray = new ArrayList<String>();
		menuNamesArray.add(getResources().getString(R.string.history_of_surat));
		menuNamesArray
				.add(getResources().getString(R.string.interesting_facts));
		menuNamesArray.add(getResources().getString(
				R.string.geography_and_people));
		menuNamesArray.add(getResources().getString(R.string.economy));
		menuNamesArray
				.add(getResources().getString(R.string.culture_and_festival));
		menuNamesArray.add(getResources().getString(R.string.map));
		menuNamesArray.add(getResources().getString(R.string.transportation));
		menuNamesArray.add(getResources().getString(
				R.string.surat_government_authority));
		// Any failure while binding or animating is only logged, leaving the menu empty or
		// unanimated rather than ending the activity.
		try {
			ListView menuListView = (ListView) findViewById(R.id.menuListView);
			menuListView.setOnItemClickListener(this);
			ActivityListAdapter listAdapter = new ActivityListAdapter(
					getContext(), menuNamesArray);
			menuListView.setAdapter(listAdapter);
			menuListView.setOnItemClickListener(this);

			Animation animation = AnimationUtils.loadAnimation(getContext(),
					R.anim.pump_bottom);

			// The controller applies the animation to each child as the list lays them out, while
			// startAnimation below animates the list view as a whole.
			LayoutAnimationController controller = new LayoutAnimationController(
					animation);

			menuListView.setLayoutAnimation(controller);
			menuListView.startAnimation(animation);
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The ID check keeps clicks from any other list out of this handler.
		int viewId = adapterView.getId();

		// Positions outside 0 to 7 fall through every branch and do nothing.
		if (viewId == R.id.menuListView) {

			if (position == 0) {
				showHistoryOfSuratScreen();
			} else if (position == 1) {
				showInterestingFactsScreen();
			} else if (position == 2) {
				showGeographyAndPeopleScreen();
			} else if (position == 3) {
				showEconomyScreen();
			} else if (position == 4) {
				showCultureScreen();
			} else if (position == 5) {
				showMapScreen();
			} else if (position == 6) {
				showTransportationScreen();
			} else if (position == 7) {
				showGovernmentAuthorityScreen();
			}
		}

	}

	private void showGovernmentAuthorityScreen() {
		// Each show method starts its target activity with a plain intent that carries no extras.
		Intent myIntent = new Intent(getContext(),
				GovernmentAuthorityActivity.class);
		startActivity(myIntent);

	}

	private void showTransportationScreen() {
		Intent myIntent = new Intent(getContext(),
				TransportationActivity.class);
		startActivity(myIntent);

	}

	private void showMapScreen() {
		Intent myIntent = new Intent(getContext(), SuratMapActivity.class);
		startActivity(myIntent);
	}

	private void showCultureScreen() {
		Intent myIntent = new Intent(getContext(),
				CultureAndFestivalsActivity.class);
		startActivity(myIntent);
	}

	private void showEconomyScreen() {
		Intent myIntent = new Intent(getContext(), EconomyActivity.class);
		startActivity(myIntent);
	}

	private void showGeographyAndPeopleScreen() {
		Intent myIntent = new Intent(getContext(),
				GeoGraphyAndPeopleActivity.class);
		startActivity(myIntent);
	}

	private void showInterestingFactsScreen() {
		Intent myIntent = new Intent(getContext(),
				InterestingFactsActivity.class);
		startActivity(myIntent);
	}

	private void showHistoryOfSuratScreen() {
		Intent myIntent = new Intent(getContext(), SuratHistoryActivity.class);
		startActivity(myIntent);
	}

}
