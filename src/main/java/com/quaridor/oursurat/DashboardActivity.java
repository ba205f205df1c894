/*
 * Builds the signed-in home menu from a fixed table of title resource and target screen, shows the
 * titles in a list, and opens the matching screen when a row is tapped. Row position is the one
 * key shared by the table, the adapter rows and the request code, so the table order is the menu
 * order. Before each launch a static field on the banks list is set, so that one screen serves
 * both the banks and the ATMs rows. A RESULT_OK coming back from My Profile closes this screen as
 * well.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaridor.oursurat.adapters.ActivityListAdapter;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;

/**
 * The signed-in home: a menu of the top-level screens. Each entry pairs its name with the
 * screen that its position opens.
 */
public class DashboardActivity extends Activity implements
		AdapterView.OnItemClickListener {

	public static int apiLevel = Build.VERSION.SDK_INT;

	/**
	 * Each row is {string resource id, Activity class}. Column 0 is read as an Integer for the
	 * title and compared with R.string.atms, and column 1 is the class that gets started. The
	 * banks and ATMs rows both point at BanksMainListActivity and differ only in their string id.
	 */
	private static final Object[][] MENU = {
		{ R.string.my_profile, MyProfileActivity.class },
		{ R.string.feedback, FeedbackActivity.class },
		{ R.string.surat_information, SuratInformationTopicsListActivity.class },
		{ R.string.temples_map, TemplesMapActivity.class },
		{ R.string.petrol_pumps, PetrolPumpsMainListActivity.class },
		{ R.string.doctors, DoctorsMainListActivity.class },
		{ R.string.hospitals, HospitalsMainListActivity.class },
		{ R.string.banks, BanksMainListActivity.class },
		{ R.string.atms, BanksMainListActivity.class },
		{ R.string.schools, SchoolsMainListActivity.class },
		{ R.string.colleges, CollegesMainListActivity.class },
		{ R.string.hotels, HotelsMainListActivity.class },
		{ R.string.gardens, GardensMainListActivity.class },
		{ R.string.libraries, LibrariesMainListActivity.class },
		{ R.string.restaurants, RestaurantsMainListActivity.class },
		{ R.string.cafes, CafesMainListActivity.class },
		{ R.string.post_offices, PostOfficesMainListActivity.class },
		{ R.string.shopping_malls, ShoppingMallsMainListActivity.class },
		{ R.string.temples, TemplesMainListActivity.class },
		{ R.string.helpline_categories, HelpLineNumberTopicsListActivity.class },
		{ R.string.how_tos, HowToMainCategoriesListActivity.class },
		{ R.string.know_your_neta, NetaListActivity.class },
		{ R.string.zones, ZonesListActivity.class },
		{ R.string.civic_centers, CivicCenterZonesListActivity.class },
		{ R.string.wards, CorporatorWardsMainListActivity.class },
		{ R.string.police_stations, PoliceStationAreasListActivity.class },
		{ R.string.about_us, AboutUsActivity.class },
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because Android fixes the window features once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_common_list);

		Utils.setTitleBackgroundColor(this);
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.app_name);

		// Titles are resolved in table order, so adapter position n shows MENU[n] and onItemClick
		// can index MENU by position directly.
		ArrayList<String> menuNamesArray = new ArrayList<String>();
		for (Object[] entry : MENU) {
			menuNamesArray.add(getResources().getString((Integer) entry[0]));
		}
		ListView menuListView = ((ListView) findViewById(R.id.menuListView));
		menuListView.setAdapter(new ActivityListAdapter(this, menuNamesArray));
		menuListView.setOnItemClickListener(this);

		Utils.service_version_auto(this);
	}

	/**
	 * The position doubles as the request code so that onActivityResult can find the row that
	 * launched the returning screen. For example, tapping the ninth row (position 8, ATMs) sets
	 * NEXT_SCREEN to the ATMs value and starts BanksMainListActivity with request code 8.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The banks list opens a bank's ATMs or its branches by the entry that started it.
		BanksMainListActivity.NEXT_SCREEN = MENU[position][0].equals(R.string.atms)
				? BanksMainListActivity.NEXT_SCREEN_ATMS : BanksMainListActivity.NEXT_SCREEN_BRANCHES;
		// My Profile answers RESULT_OK once it has logged out, so the dashboard closes too.
		startActivityForResult(new Intent(this, (Class<?>) MENU[position][1]), position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check matches on the class rather than a fixed position, so it still holds if My
		// Profile moves in the table. Results from every other screen are ignored.
		if (MENU[requestCode][1] == MyProfileActivity.class && resultCode == RESULT_OK) {
			finish();
		}
	}
}
