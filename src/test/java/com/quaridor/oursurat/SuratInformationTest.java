/*
 * Checks the Surat information section reached from the dashboard: the topic menu with its eight
 * entries and the screens they start, the history and facts lists in both languages, sharing a
 * fact, the geography table, the titles of four text topics, and where the city map opens. Helpers
 * log in, find a dashboard entry by its displayed text, open a topic by its row, and read titles
 * and group and child texts straight from the list adapters.
 */
package com.quaridor.oursurat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import quaridor.oursurat.R;

public class SuratInformationTest extends AppTest {

	/**
	 * Creates a user and logs in, so every caller starts from its own dashboard.
	 */
	static DashboardActivity dashboard() {
		user("9876543210", "secret1");
		return logIn("9876543210", "secret1");
	}

	/** Taps the dashboard entry with this name and opens the screen it starts. */
	static <T extends Activity> T openEntry(DashboardActivity dashboard, int name, Class<T> expected) {
		// Rows are matched by the string resource's text rather than a fixed position, and the
		// helper fails with the missing name when no row matches.
		ListView menu = dashboard.findViewById(R.id.menuListView);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (dashboard.getString(name).equals(menu.getAdapter().getItem(i))) {
				tapRow(dashboard, R.id.menuListView, i);
				return next(dashboard, expected);
			}
		}
		throw new AssertionError("no dashboard entry " + dashboard.getString(name));
	}

	static SuratInformationTopicsListActivity openSuratInformation() {
		return openEntry(dashboard(), R.string.surat_information, SuratInformationTopicsListActivity.class);
	}

	/** Opens the Surat information topic at this position of its menu. */
	static <T extends Activity> T topic(int position, Class<T> expected) {
		// Each call starts from a fresh login, so the position counts from the top of the topic
		// menu.
		SuratInformationTopicsListActivity topics = openSuratInformation();
		tapRow(topics, R.id.menuListView, position);
		return next(topics, expected);
	}

	static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString();
	}

	static String group(ExpandableListView list, int position) {
		// Builds a group view from the adapter with no recycled view and reads its title, whether
		// or not the group is expanded in the list.
		return ((TextView) list.getExpandableListAdapter().getGroupView(position, false, null, list)
				.findViewById(R.id.parentTitleTextView)).getText().toString();
	}

	static String child(ExpandableListView list, int position) {
		// Reads only the group's first child, which holds that section's description.
		return ((TextView) list.getExpandableListAdapter().getChildView(position, 0, true, null, list)
				.findViewById(R.id.childNameTextView)).getText().toString();
	}

	@Test
	public void menuListsEightTopicsInOrderAndOpensEach() {
		SuratInformationTopicsListActivity topics = openSuratInformation();
		assertEquals("Surat Information", title(topics));
		ListAdapter menu = ((ListView) topics.findViewById(R.id.menuListView)).getAdapter();
		int[] names = { R.string.history_of_surat, R.string.interesting_facts, R.string.geography_and_people,
				R.string.economy, R.string.culture_and_festival, R.string.map, R.string.transportation,
				R.string.surat_government_authority };
		Class<?>[] screens = { SuratHistoryActivity.class, InterestingFactsActivity.class,
				GeoGraphyAndPeopleActivity.class, EconomyActivity.class, CultureAndFestivalsActivity.class,
				SuratMapActivity.class, TransportationActivity.class, GovernmentAuthorityActivity.class };
		// The count, each row's text and each started screen are checked in menu order; row 5 is
		// the map.
		assertEquals(8, menu.getCount());
		for (int i = 0; i < 8; i++) {
			assertEquals(topics.getString(names[i]), menu.getItem(i));
			tapRow(topics, R.id.menuListView, i);
			assertEquals(screens[i].getName(),
					shadowOf(topics).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void historyShowsSectionsInGujaratiThenEnglish() {
		SuratHistoryActivity history = topic(0, SuratHistoryActivity.class);
		ExpandableListView list = history.findViewById(R.id.historyListView);
		// The adapter is set only once the history content has loaded, so the test waits before
		// counting groups.
		waitUntil(() -> list.getExpandableListAdapter() != null);
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		assertEquals("1612 : પહેલી અંગ્રેજ કોઠી", group(list, 0));

		// After the click the groups are in English and the button reads GJ.
		click(history, R.id.languageToggleButton);
		assertEquals("GJ", ((Button) history.findViewById(R.id.languageToggleButton)).getText().toString());
		assertEquals("1664 : Shivaji raids Surat", group(list, 1));
		assertEquals("Shivaji raided the rich port city and carried away its wealth.", child(list, 1));
		// A section without a description has nothing to expand.
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(2));
	}

	@Test
	public void factsShowInEitherLanguage() {
		InterestingFactsActivity facts = topic(1, InterestingFactsActivity.class);
		ExpandableListView list = facts.findViewById(R.id.interestingFactsExpandableListView);
		waitUntil(() -> list.getExpandableListAdapter() != null);
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		assertEquals("હીરા નગરી", group(list, 0));
		assertEquals("સુરત કૃત્રિમ અને રેશમી કાપડનું મોટું કેન્દ્ર છે.", child(list, 1));

		click(facts, R.id.languageToggleButton);
		assertEquals("Diamond city", group(list, 0));
		assertEquals("Most of the world's diamonds are cut and polished in Surat.", child(list, 0));
	}

	@Test
	public void tappingAFactSharesItInEnglish() {
		InterestingFactsActivity facts = topic(1, InterestingFactsActivity.class);
		ExpandableListView list = facts.findViewById(R.id.interestingFactsExpandableListView);
		waitUntil(() -> list.getExpandableListAdapter() != null);
		// Expanding group 0 makes flat position 1 its first child; clicking it opens a share
		// dialog that joins the English title and text with a blank line.
		list.expandGroup(0);
		list.performItemClick(null, 1, 0);
		Dialog share = ShadowDialog.getLatestDialog();
		assertEquals("Interesting Fact", ((TextView) share.findViewById(R.id.titleTextView)).getText().toString());
		assertEquals("Diamond city\n\nMost of the world's diamonds are cut and polished in Surat.",
				((TextView) share.findViewById(R.id.dialogDescription)).getText().toString());
	}

	@Test
	public void geographyListsItsItemsEndingWithTheSmcSite() {
		GeoGraphyAndPeopleActivity geography = topic(2, GeoGraphyAndPeopleActivity.class);
		assertEquals("Geography and People", title(geography));
		ListView list = geography.findViewById(R.id.geographyListView);
		// Thirteen rows: row 2 holds the coordinates and the last, row 12, the website from the
		// surat_smc_site string.
		assertEquals(13, list.getAdapter().getCount());
		android.view.View coordinates = list.getAdapter().getView(2, null, list);
		assertEquals("Coordinates", ((TextView) coordinates.findViewById(R.id.itemNameTextView)).getText().toString());
		assertEquals("21.17\u00b0N 72.83\u00b0E",
				((TextView) coordinates.findViewById(R.id.itemDescriptionTextView)).getText().toString());
		android.view.View site = list.getAdapter().getView(12, null, list);
		assertEquals("Website", ((TextView) site.findViewById(R.id.itemNameTextView)).getText().toString());
		assertEquals(geography.getString(R.string.surat_smc_site),
				((TextView) site.findViewById(R.id.itemDescriptionTextView)).getText().toString());
	}

	@Test
	public void economyCultureTransportAndAuthorityOpenWithTheirTitles() {
		SuratInformationTopicsListActivity topics = openSuratInformation();
		// One topics screen serves all four taps; row 5, the map, is checked in its own test.
		tapRow(topics, R.id.menuListView, 3);
		assertEquals("Economy", title(next(topics, EconomyActivity.class)));
		tapRow(topics, R.id.menuListView, 4);
		assertEquals("Culture and Festivals", title(next(topics, CultureAndFestivalsActivity.class)));
		tapRow(topics, R.id.menuListView, 6);
		assertEquals("Transportation", title(next(topics, TransportationActivity.class)));
		tapRow(topics, R.id.menuListView, 7);
		assertEquals("Government Authority", title(next(topics, GovernmentAuthorityActivity.class)));
	}

	@Test
	public void cityMapOpensAtSurat() {
		SuratMapActivity map = topic(5, SuratMapActivity.class);
		assertEquals("Map", title(map));
		GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))
				.getMap();
		// The camera should target Surat's coordinates, the same pair the geography list shows, at
		// a zoom above zero.
		assertEquals(new LatLng(21.17, 72.83), googleMap.getCameraPosition().target);
		assertTrue(googleMap.getCameraPosition().zoom > 0);
	}
}
