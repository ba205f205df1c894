/*
 * Screen tests for zones and civic centres, wards and corporators, and police stations. Each test
 * starts from a fresh backend replacement that AppTest seeds with Adajan (1), Athwa (2) and
 * Adajan's sub-area Pal (3). Helpers here put civic centres and wards into the backend as
 * single-quoted JSON, sign a user in, and walk from the dashboard to a screen. They then read back
 * list rows, dialog rows, toasts and typefaces. The tests under "the jobs" follow a person through
 * each screen, and those under "the rules" check paging, search, area filters, language and phone
 * number handling. No police data is put into the backend here, so those tests rely on the app's
 * own station data.
 */
package com.quaridor.oursurat;

import static com.quaridor.oursurat.PetrolPumpsTest.dialogText;
import static com.quaridor.oursurat.PetrolPumpsTest.filterByArea;
import static com.quaridor.oursurat.PetrolPumpsTest.footers;
import static com.quaridor.oursurat.PetrolPumpsTest.put;
import static com.quaridor.oursurat.PetrolPumpsTest.rows;
import static com.quaridor.oursurat.PetrolPumpsTest.scrollToEnd;
import static com.quaridor.oursurat.PetrolPumpsTest.search;
import static com.quaridor.oursurat.PetrolPumpsTest.shown;
import static com.quaridor.oursurat.PetrolPumpsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaridor.oursurat.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import quaridor.oursurat.R;

/**
 * Zones and their civic centres, the civic centre topics and details, wards and their
 * corporators, and police stations with the societies they cover.
 */
public class CivicTest extends AppTest {

	/**
	 * These are the backend collections the helpers below fill; each test finds them empty because
	 * AppTest resets the backend first.
	 */
	static final String CENTRES = "oursurat.civic_centers";
	static final String WARDS = "oursurat.corporator_wards";

	/**
	 * Creates the user and signs in through the launcher and login screen, so every test that uses
	 * it begins at a freshly opened dashboard.
	 */
	static DashboardActivity dashboard() {
		user("9876543210", "secret1");
		return logIn("9876543210", "secret1");
	}

	/** "Centre 01" to "Centre n" of zone 2, put in reverse order; n divisible by 3 in Athwa (2), the others in Adajan (1) or its sub-area Pal (3). */
	static void centres(int n) {
		// Counting down stores the centres in reverse, so the ascending order the tests expect
		// must come from the list's own sorting. The area is chosen by i % 3: i = 4 gives 1, so
		// Adajan; i = 5 gives 2, so Pal (3); i = 6 gives 0, so Athwa (2). The first phone is
		// padded with spaces, so for i = 1 ' 2741001 ' must show as 2741001. The %02d keeps Centre
		// 09 before Centre 10 in text order.
		for (int i = n; i >= 1; i--) {
			put(CENTRES, String.format("{'zoneId':'2','name':'Centre %02d','address':'Lane %d','area':'%d','managerName':'M',"
					+ "'workingTime':'10 to 6','phones':[' 2741%03d ','2742000']}", i, i, i % 3 == 0 ? 2 : i % 3 == 1 ? 1 : 3, i));
		}
	}

	static List<String> centreNames(int from, int to) {
		List<String> names = new ArrayList<>();
		for (int i = from; i <= to; i++) names.add(String.format("Centre %02d", i));
		return names;
	}

	/** The civic centres of the West Zone (zone 2), opened from the zones list. */
	static CivicCentersMainListActivity westZone() {
		// The zone rows do not come from the backend. Row 1, the second, is the West Zone, whose
		// centres are the zone 2 ones, as zonesListOpensTheZonesCivicCentres confirms.
		ZonesListActivity zones = openEntry(dashboard(), R.string.zones, ZonesListActivity.class);
		waitUntil(() -> rows(zones).size() == 3);
		tapRow(zones, R.id.menuListView, 1);
		return next(zones, CivicCentersMainListActivity.class);
	}

	/** Wards 1, 2 and 10; ward 1 has two corporators. */
	static void wards() {
		// The wards go in as 2, 1, 10 in upper case, but the tests expect the rows as 10, 2, 1 in
		// title case, so neither insertion order nor text order decides the listing. Ward 1's
		// first corporator has portfolio '3', the id of Pal, plus a padded mobile and a landline.
		// The second has neither, which checks the hidden sections.
		put(WARDS, "{'wardNo':'2','name':'ATHWA LINES','area':'Athwa','address':'Ring Road','corporators':[]}");
		put(WARDS, "{'wardNo':'1','name':'ADAJAN GAM','area':'Adajan','address':'Hazira Road','corporators':["
				+ "{'name':'ASHA PATEL','portfolio':'3','address':'12 Lane, Pal','phones':[' 9825011111 ','2741111']},"
				+ "{'name':'RAVI SHAH','portfolio':'','address':'','phones':[]}]}");
		put(WARDS, "{'wardNo':'10','name':'PAL ROAD','area':'Pal','address':'Pal Gam','corporators':[]}");
	}

	static List<String> wardRows(Activity list) {
		ListView view = list.findViewById(R.id.menuListView);
		List<String> rows = new ArrayList<>();
		// Each row reads as the ward number, a space, then the name, for example "1 Adajan Gam";
		// footer rows are left out of the count.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount() - view.getFooterViewsCount(); i++) {
			rows.add(text(view.getAdapter().getView(i, null, view), R.id.wardNumberTextView) + " "
					+ text(view.getAdapter().getView(i, null, view), R.id.wardNameTextView));
		}
		return rows;
	}

	static List<String> areaRows(Activity list) {
		// The police areas screen uses its own list id, and this loop takes every adapter row,
		// subtracting no footers as wardRows does.
		ListView view = list.findViewById(R.id.areasListView);
		List<String> rows = new ArrayList<>();
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			rows.add(text(view.getAdapter().getView(i, null, view), R.id.itemNameTextView));
		}
		return rows;
	}

	/** Filter → area → the named area of the drop-down → Apply, on the wards screen. */
	static void filterWards(Activity list, String area) {
		click(list, R.id.filterButton);
		Dialog filter = ShadowDialog.getLatestDialog();
		assertTrue(filter.findViewById(R.id.areaSelectionButton).performClick());
		// The area drop-down opens as a newer dialog over the filter, so the list is read from the
		// latest dialog, while Apply is still clicked on the filter dialog kept in filter.
		ListView areas = ShadowDialog.getLatestDialog().findViewById(R.id.menuListView);
		for (int i = 0; i < areas.getAdapter().getCount(); i++) {
			if (area.equals(text(areas.getAdapter().getView(i, null, areas), R.id.itemNameTextView))) {
				areas.performItemClick(null, i, i);
			}
		}
		assertTrue(filter.findViewById(R.id.applyButton).performClick());
	}

	static PoliceStationDetailsActivtiy station(String areaId, int language) {
		// Opens the station details directly, with the area id passed as categoryId and the
		// language as SelectedLanguage, skipping the areas list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoliceStationDetailsActivtiy.class)
				.putExtra("categoryId", areaId).putExtra("SelectedLanguage", language);
		return Robolectric.buildActivity(PoliceStationDetailsActivtiy.class, intent).setup().get();
	}

	static List<String> dialogRows() {
		ListView view = ShadowDialog.getLatestDialog().findViewById(R.id.menuListView);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			rows.add(text(view.getAdapter().getView(i, null, view), R.id.itemNameTextView));
		}
		return rows;
	}

	/** The asset file a text view's typeface was made from. */
	static String font(Activity activity, int id) {
		Typeface typeface = ((TextView) activity.findViewById(id)).getTypeface();
		// Robolectric's shadow keeps the font description a typeface was created from, so the
		// family name is the asset file, such as shruti.ttf.
		return shadowOf(typeface).getFontDescription().getFamilyName();
	}

	static void language(int selected) {
		// commit() writes the preference before returning, so the choice is in place when the
		// dashboard and later screens open.
		RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE)
				.edit().putInt("SelectedLanguage", selected).commit();
	}

	// ------------------------------------------------------------------ the jobs

	@Test
	public void zonesListOpensTheZonesCivicCentres() {
		// The zone 1 centre must not appear: only Centre 01 and Centre 02 of zone 2 are listed.
		centres(2);
		put(CENTRES, "{'zoneId':'1','name':'Centre Central','area':'1'}");
		CivicCentersMainListActivity centres = westZone();
		waitUntil(() -> rows(centres).size() == 2);
		assertEquals("West Zone", text(centres, R.id.titleTextView));
		assertEquals(centreNames(1, 2), rows(centres));
		ListView list = centres.findViewById(R.id.menuListView);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Lane 1", text(row, R.id.addressValueTextView));
		// The phones are trimmed and joined by a newline, so ' 2741001 ' and '2742000' show as two
		// lines.
		assertEquals("2741001\n2742000", text(row, R.id.phoneValueTextView));
	}

	@Test
	public void civicCentreTopicsOpenTheirEightScreens() {
		CivicCenterZonesListActivity topics = openEntry(dashboard(), R.string.civic_centers, CivicCenterZonesListActivity.class);
		List<Class<? extends Activity>> screens = List.of(SuratHistoryActivity.class, InterestingFactsActivity.class,
				GeoGraphyAndPeopleActivity.class, EconomyActivity.class, CultureAndFestivalsActivity.class, SuratMapActivity.class,
				TransportationActivity.class, GovernmentAuthorityActivity.class);
		// next() takes the started intent off the queue, so each pass checks only the screen the
		// latest tap opened; topic rows 0 to 7 map to the screens by position.
		for (int i = 0; i < screens.size(); i++) {
			tapRow(topics, R.id.menuListView, i);
			next(topics, screens.get(i));
		}
	}

	@Test
	public void civicCentreDetailsSwitchLanguage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CivicCenterDetailsActivity.class)
				.putExtra("categoryNameEn", "Civic Centre").putExtra("categoryNameGj", "સિવિક સેન્ટર");
		CivicCenterDetailsActivity details = Robolectric.buildActivity(CivicCenterDetailsActivity.class, intent).setup().get();
		// With no language stored, the screen starts in Gujarati with shruti.ttf, and the toggle's
		// label names the language it switches to; two clicks return to the start.
		assertEquals("સિવિક સેન્ટર", text(details, R.id.titleTextView));
		assertEquals("shruti.ttf", font(details, R.id.titleTextView));
		assertEquals("EN", text(details, R.id.languageToggleButton));
		click(details, R.id.languageToggleButton);
		assertEquals("Civic Centre", text(details, R.id.titleTextView));
		assertEquals("MyriadPro-Semibold.ttf", font(details, R.id.titleTextView));
		assertEquals("GJ", text(details, R.id.languageToggleButton));
		click(details, R.id.languageToggleButton);
		assertEquals("સિવિક સેન્ટર", text(details, R.id.titleTextView));
		assertEquals("shruti.ttf", font(details, R.id.titleTextView));
	}

	@Test
	public void wardOpensItsCorporatorsAndACorporatorsDetails() {
		wards();
		CorporatorWardsMainListActivity wards = openEntry(dashboard(), R.string.wards, CorporatorWardsMainListActivity.class);
		waitUntil(() -> wardRows(wards).size() == 3);
		assertEquals(List.of("10 Pal Road", "2 Athwa Lines", "1 Adajan Gam"), wardRows(wards));
		tapRow(wards, R.id.menuListView, 2);
		CorporatorsMainListActivity corporators = next(wards, CorporatorsMainListActivity.class);
		assertEquals(List.of("Asha Patel", "Ravi Shah"), rows(corporators));
		type(corporators, R.id.searchEditText, "ravi");
		click(corporators, R.id.doSearchButton);
		assertEquals(List.of("Ravi Shah"), rows(corporators));
		click(corporators, R.id.resetButton);
		assertEquals(List.of("Asha Patel", "Ravi Shah"), rows(corporators));
		tapRow(corporators, R.id.menuListView, 0);
		CorporatorDetailsActivity details = next(corporators, CorporatorDetailsActivity.class);
		assertEquals("Asha Patel", text(details, R.id.titleTextView));
		// Portfolio '3' is shown as Pal, the name AppTest gives area 3.
		assertEquals("Pal", text(details, R.id.portFolioValueTextView));
		assertEquals("12 Lane, Pal", text(details, R.id.itemAddressTextView));
		assertEquals("9825011111\n2741111", text(details, R.id.phoneValueTextView));
		click(details, R.id.phoneValueTextView);
		// In the call dialog the mobile 9825011111 stays as it is, while the landline 2741111 gets
		// 0261 in front, giving 02612741111.
		assertEquals(List.of("9825011111", "02612741111"), dialogRows());

		tapRow(corporators, R.id.menuListView, 1); // no portfolio or phones: those sections are hidden
		CorporatorDetailsActivity other = next(corporators, CorporatorDetailsActivity.class);
		assertEquals(View.GONE, other.findViewById(R.id.portFolioLayout).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.phoneLayout).getVisibility());
	}

	@Test
	public void policeStationAreaOpensItsStationAndSocieties() {
		PoliceStationAreasListActivity areas = openEntry(dashboard(), R.string.police_stations, PoliceStationAreasListActivity.class);
		waitUntil(() -> areaRows(areas).size() == 3);
		assertEquals(List.of("અડાજણ", "અઠવા", "ઉમરા"), areaRows(areas)); // by English name
		tapRow(areas, R.id.areasListView, 0);
		PoliceStationDetailsActivtiy station = next(areas, PoliceStationDetailsActivtiy.class);
		// Waits until both the societies and the station name are filled before reading any field.
		waitUntil(() -> !text(station, R.id.societiesNameTextView).isEmpty()
				&& !text(station, R.id.policeStationNameValueTextView).isEmpty());
		assertEquals("અડાજણ", text(station, R.id.titleTextView));
		assertEquals("shruti.ttf", font(station, R.id.titleTextView));
		assertEquals("Adajan Police Station", text(station, R.id.policeStationNameValueTextView));
		assertEquals("pi-adajan@example.org", text(station, R.id.policeStationEmailValueTextView));
		assertEquals("9825000001", text(station, R.id.personMobileValueTextView));
		assertEquals("અમૃત નગર\nસંગિની એપાર્ટમેન્ટ", text(station, R.id.societiesNameTextView));
	}

	// ------------------------------------------------------------------ the rules

	@Test
	public void civicCentresPageThirtyThenTheRestAtTheEnd() {
		centres(35);
		CivicCentersMainListActivity centres = westZone();
		// The 35 centres fill one page of 30 plus a footer row; scrolling to the end loads the
		// other 5 and removes the footer, since none remain.
		waitUntil(() -> rows(centres).size() == 30 && footers(centres) == 1);
		assertEquals(centreNames(1, 30), rows(centres));
		scrollToEnd(centres);
		waitUntil(() -> rows(centres).size() == 35 && footers(centres) == 0);
		assertEquals(centreNames(1, 35), rows(centres));
	}

	@Test
	public void civicCentreSearchStaysInTheZoneAndResetBringsBackAll() {
		centres(3);
		put(CENTRES, "{'zoneId':'2','name':'Udhna Office','address':'Main Road','area':'2'}");
		put(CENTRES, "{'zoneId':'1','name':'Udhna Annexe','address':'Main Road','area':'2'}");
		put(CENTRES, "{'zoneId':'2','name':'Bhatar Office','address':'Near UDHNA gate','area':'1'}");
		CivicCentersMainListActivity centres = westZone();
		waitUntil(() -> rows(centres).size() == 5);
		// Empty input and inputs under 3 characters are refused with a toast.
		search(centres, "");
		assertEquals("Enter search value", toast());
		search(centres, "ud");
		assertEquals("Minimum 3 characters required", toast());
		// 'udhna' matches in name or address whatever the case, but only within zone 2: Udhna
		// Office matches by name and Bhatar Office by 'Near UDHNA gate', while zone 1's Udhna
		// Annexe is left out; the results come sorted by name.
		search(centres, "udhna");
		waitUntil(() -> rows(centres).size() == 2);
		assertEquals(List.of("Bhatar Office", "Udhna Office"), rows(centres));
		search(centres, "vesu");
		// With no match the list is hidden and the no-records text is shown; reset brings back all
		// five and shows the list again.
		waitUntil(() -> !shown(centres, R.id.menuListView));
		assertEquals("No Civic centers found", text(centres, R.id.noRecordsTextView));
		click(centres, R.id.resetButton);
		waitUntil(() -> rows(centres).size() == 5 && shown(centres, R.id.menuListView));
	}

	@Test
	public void civicCentreAreaFilterTakesAMainAreaWithItsSubAreas() {
		centres(6); // 1 and 4 in Adajan, 2 and 5 in its sub-area Pal, 3 and 6 in Athwa
		CivicCentersMainListActivity centres = westZone();
		waitUntil(() -> rows(centres).size() == 6);
		// Adajan (1) takes in its sub-area Pal (3) too, giving centres 1, 2, 4 and 5; Pal alone
		// gives 2 and 5; passing null returns all six.
		filterByArea(centres, "Adajan");
		waitUntil(() -> rows(centres).size() == 4);
		assertEquals(List.of("Centre 01", "Centre 02", "Centre 04", "Centre 05"), rows(centres));
		filterByArea(centres, "Pal");
		waitUntil(() -> rows(centres).size() == 2);
		assertEquals(List.of("Centre 02", "Centre 05"), rows(centres));
		filterByArea(centres, null);
		waitUntil(() -> rows(centres).size() == 6);
	}

	@Test
	public void wardSearchResetAndAreaFilter() {
		wards();
		CorporatorWardsMainListActivity wards = openEntry(dashboard(), R.string.wards, CorporatorWardsMainListActivity.class);
		waitUntil(() -> wardRows(wards).size() == 3);
		// 'ring road' matches ward 2's address 'Ring Road' despite the case; the Pal filter then
		// keeps only ward 10, whose area is Pal.
		search(wards, "ring road");
		waitUntil(() -> wardRows(wards).size() == 1);
		assertEquals(List.of("2 Athwa Lines"), wardRows(wards));
		click(wards, R.id.resetButton);
		waitUntil(() -> wardRows(wards).size() == 3);
		filterWards(wards, "Pal");
		waitUntil(() -> wardRows(wards).size() == 1);
		assertEquals(List.of("10 Pal Road"), wardRows(wards));
	}

	@Test
	public void policeAreaSearchIgnoresSpacesAndCaseAndOpensTheFoundArea() {
		PoliceStationAreasListActivity areas = openEntry(dashboard(), R.string.police_stations, PoliceStationAreasListActivity.class);
		waitUntil(() -> areaRows(areas).size() == 3);
		// Typing alone filters this list, with no search button; 'U m' finds Umra once spaces and
		// case are ignored, and the tap hits position 0 of the filtered list.
		type(areas, R.id.searchEditText, "U m");
		assertEquals(List.of("ઉમરા"), areaRows(areas));
		tapRow(areas, R.id.areasListView, 0);
		PoliceStationDetailsActivtiy station = next(areas, PoliceStationDetailsActivtiy.class);
		waitUntil(() -> !text(station, R.id.policeStationNameValueTextView).isEmpty());
		assertEquals("Umra Police Station", text(station, R.id.policeStationNameValueTextView));
		// The areas screen is still alive behind the details, so clearing its text brings back all
		// three areas.
		type(areas, R.id.searchEditText, "");
		assertEquals(3, areaRows(areas).size());
	}

	@Test
	public void englishShowsEnglishNamesAndSocieties() {
		// Language 1 shows English names, and the societies are set in MyriadPro-Regular.ttf
		// rather than the Gujarati font.
		language(1);
		PoliceStationAreasListActivity areas = openEntry(dashboard(), R.string.police_stations, PoliceStationAreasListActivity.class);
		waitUntil(() -> areaRows(areas).size() == 3);
		assertEquals(List.of("Adajan", "Athwa", "Umra"), areaRows(areas));
		tapRow(areas, R.id.areasListView, 0);
		PoliceStationDetailsActivtiy station = next(areas, PoliceStationDetailsActivtiy.class);
		waitUntil(() -> !text(station, R.id.societiesNameTextView).isEmpty());
		assertEquals("Adajan", text(station, R.id.titleTextView));
		assertEquals("Amrut Nagar\nSangini Apartments", text(station, R.id.societiesNameTextView));
		assertEquals("MyriadPro-Regular.ttf", font(station, R.id.societiesNameTextView));
	}

	@Test
	public void stationNumbersGetTheCityCodeAndEmailGoesToTheFirstAddress() {
		PoliceStationDetailsActivtiy station = station("1", 1);
		waitUntil(() -> !text(station, R.id.policeStationPhoneValueTextView).isEmpty());
		// Both station landlines get 0261 in front in the call dialog, while the person's mobile
		// is listed unchanged; the email confirmation names only the first address.
		click(station, R.id.policeStationPhoneValueTextView);
		assertEquals(List.of("02612741234", "02612741299"), dialogRows());
		click(station, R.id.personMobileValueTextView);
		assertEquals(List.of("9825000001"), dialogRows());
		click(station, R.id.personEmailValueTextView);
		assertEquals("Are you sure, you want to send email to 'rk.desai@example.org'?", dialogText(R.id.dialogDescription));
	}

	@Test
	public void areaWithoutAStationSaysNoDetails() {
		PoliceStationDetailsActivtiy station = station("3", 2);
		// Area 3, Pal, has no police station, so the screen shows this toast and leaves the
		// station and societies texts empty.
		waitUntil(() -> "No Details found".equals(toast()));
		assertEquals("", text(station, R.id.policeStationNameValueTextView));
		assertEquals("", text(station, R.id.societiesNameTextView));
	}
}
