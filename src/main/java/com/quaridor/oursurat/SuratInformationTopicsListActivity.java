/*
 * Shows a title bar and a list of eight Surat topic labels read from string resources, and opens a
 * separate activity for whichever row the user taps. onCreate removes the window title, inflates
 * the layout, sets up the title bar and then builds the list. displayMenu fills an
 * ActivityListAdapter and registers the activity itself as the click listener, so taps arrive in
 * onItemClick. The order of labels in displayMenu and the position checks in onItemClick must
 * match, because the row index alone picks the activity to start.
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

/**
 * Acts as its own item-click listener for the menu list and keeps no fields, so all screen state
 * lives in the list view and its adapter.
 */
public class SuratInformationTopicsListActivity extends Activity implements
		AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debugger.logE("DashBoard onCreate");
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws; removing the
		// platform title leaves the layout's titleTextView as the only title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_common_list);

		// Title setup must follow setContentView because it finds titleTextView by id in the
		// inflated layout.
		initializingTitleBar();

		initializeUserInterfaceAndFontSettings();

		displayMenu();

	}

	private void initializeUserInterfaceAndFontSettings() {

	}

	private Context getContext() {
		return this;
	}

	private void initializingTitleBar() {
		// The title background color comes from Utils, while the title text below is a fixed
		// string rather than a resource like the menu labels.
		Utils.setTitleBackgroundColor(this);

		TextView titleView = ((TextView) findViewById(R.id.titleTextView));
		titleView.setText("Surat Information");

	}

	private void displayMenu() {

		// Insertion order defines row positions 0 to 7, and onItemClick maps those same positions
		// to screens, so adding, removing or reordering an entry here needs the matching change
		// there.
		ArrayList<String> menuNamesArray = new ArrayList<String>();
		menuNamesArray.add(getResources().getString(R.string.history_of_surat));
		menuNamesArray.add(getResources()
				.getString(R.string.interesting_facts));
		menuNamesArray.add(getResources().getString(
				R.string.geography_and_people));
		menuNamesArray.add(getResources().getString(R.string.economy));
		menuNamesArray
				.add(getResources().getString(R.string.culture_and_festival));
		menuNamesArray.add(getResources().getString(R.string.map));
		menuNamesArray.add(getResources().getString(R.string.transportation));
		menuNamesArray.add(getResources().getString(
				R.string.surat_government_authority));

		// An exception while wiring the list, adapter or animation is printed and swallowed, so
		// the screen still opens but without a working list.
		try {
			ListView menuListView = ((ListView) findViewById(R.id.menuListView));
			menuListView.setOnItemClickListener(this);

			ActivityListAdapter listAdapter = new ActivityListAdapter(
					getContext(), menuNamesArray);

			menuListView.setAdapter(listAdapter);
			menuListView.setOnItemClickListener(this);

			// The pump_bottom animation is used twice: once as the per-row layout animation and
			// once started directly on the whole list view.
			Animation animation = AnimationUtils.loadAnimation(getContext(),
					R.anim.pump_bottom);

			LayoutAnimationController controller = new LayoutAnimationController(
					animation);

			menuListView.setLayoutAnimation(controller);
			menuListView.startAnimation(animation);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Only taps from menuListView are handled; a position outside 0 to 7 matches no branch and
		// does nothing.
		if (parent.getId() == R.id.menuListView) {
			if (position == 0) {
				// History of Surat
				showHistoryOfSuratScreen();
			} else if (position == 1) {
				// Interesting Facts
				showInterestingFactsScreen();
			} else if (position == 2) {
				// Geography and People
				showGeographyAndPeopleScreen();
			} else if (position == 3) {
				// Economy
				showEconomyScreen();
			} else if (position == 4) {
				// Culture And Festivals
				showCultureScreen();
			} else if (position == 5) {
				// Map
				showMapScreen();
			} else if (position == 6) {
				// Transportation
				showTransportationScreen();
			} else if (position == 7) {
				// Government Authority
				showGovernmentAuthorityScreen();
			}
		}

	}

	/**
	 * Each show method starts its target activity with an explicit intent that carries no extras.
	 */
	private void showGovernmentAuthorityScreen() {
		Intent intent = new Intent(getContext(), GovernmentAuthorityActivity.class);
		startActivity(intent);
	}

	private void showTransportationScreen() {
		Intent intent = new Intent(getContext(), TransportationActivity.class);
		startActivity(intent);
	}

	private void showMapScreen() {
		Intent intent = new Intent(getContext(), SuratMapActivity.class);
		startActivity(intent);
	}

	private void showCultureScreen() {
		Intent intent = new Intent(getContext(), CultureAndFestivalsActivity.class);
		startActivity(intent);
	}

	private void showEconomyScreen() {
		Intent intent = new Intent(getContext(), EconomyActivity.class);
		startActivity(intent);
	}

	private void showGeographyAndPeopleScreen() {
		Intent intent = new Intent(getContext(),
				GeoGraphyAndPeopleActivity.class);
		startActivity(intent);
	}

	private void showInterestingFactsScreen() {
		Intent intent = new Intent(getContext(), InterestingFactsActivity.class);
		startActivity(intent);
	}

	private void showHistoryOfSuratScreen() {
		Intent intent = new Intent(getContext(), SuratHistoryActivity.class);
		startActivity(intent);
	}

}
