/*
 * Drives each place list of the app end to end in Robolectric, from a freshly logged-in dashboard
 * through list paging, search, area filtering and the details screen of the first row. Each test
 * first writes records into BackendServer with put or seed, then opens a dashboard entry, and then
 * hands the list to walk, which runs the checks every list shares and returns the opened details
 * activity for the type-specific assertions. The expected rows come from names, which rebuilds the
 * same "prefix NN" strings and area split that seed wrote. Helpers such as click, rows, footers,
 * waitUntil, openEntry and next come from AppTest, and waitUntil is used wherever the list loads
 * its data asynchronously.
 */
package com.quaridor.oursurat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import quaridor.oursurat.R;

/**
 * The place lists of doctors, hospitals, banks with their branches and ATMs, schools, colleges
 * and hotels, and their details screens.
 */
public class PlacesTest extends AppTest {

	/** Stores a record written as JSON with single quotes. */
	static JsonObject put(String kind, String json) {
		// Every single quote becomes a double quote before parsing, so a value written here cannot
		// itself contain an apostrophe. The stored record is returned, which the bank and hospital
		// tests use to read the id the server assigned.
		return BackendServer.put(kind, JsonParser.parseString(json.replace('\'', '"')).getAsJsonObject());
	}

	/**
	 * Puts "prefix 01" to "prefix 31" (name and address), in reverse order; a number divisible by
	 * 3 is in Athwa (2), the others in Adajan (1) or its sub-area Pal (3).
	 */
	static void seed(String kind, String prefix, String fields) {
		// Counting down means the server receives "31" first, so a first page starting at "01"
		// shows that the list sorts by name rather than keeping insertion order.
		for (int i = 31; i >= 1; i--) {
			// The two-digit padding keeps string order equal to numeric order, for example "09"
			// before "10".
			String name = String.format("%s %02d", prefix, i);
			// Worked split: i=7 gives 7%3=1, so area 1; i=8 gives 2, so area 3; i=9 gives 0, so
			// area 2. The fields argument must begin with a comma, because it is appended directly
			// after the area value.
			put(kind, "{'name':'" + name + "','address':'" + name + "','area':'" + (i % 3 == 0 ? 2 : i % 3 == 1 ? 1 : 3)
					+ "'" + fields + "}");
		}
	}

	/**
	 * Rebuilds the names seed wrote for from..to inclusive; with adajanOnly it drops multiples of
	 * 3, which are exactly the area-2 records, leaving areas 1 and 3.
	 */
	static List<String> names(String prefix, int from, int to, boolean adajanOnly) {
		List<String> names = new ArrayList<>();
		for (int i = from; i <= to; i++) {
			// For 1..31 with adajanOnly this keeps 31 minus the ten multiples 3..30, that is 21
			// names.
			if (!adajanOnly || i % 3 != 0) names.add(String.format("%s %02d", prefix, i));
		}
		return names;
	}

	/**
	 * Registers a user and logs in with the same number and password, so each test starts from a
	 * logged-in dashboard.
	 */
	static DashboardActivity dashboard() {
		user("9876543210", "secret1");
		return logIn("9876543210", "secret1");
	}

	/** Filter → area → the named main area (with its sub-areas) → Apply. */
	static void filterByArea(Activity list, String area) {
		click(list, R.id.filterButton);
		// The filter dialog is kept in a local because the area button opens a second dialog,
		// after which getLatestDialog no longer returns this one, and Apply must be pressed on the
		// filter dialog.
		Dialog filter = ShadowDialog.getLatestDialog();
		assertTrue(filter.findViewById(R.id.areaSelectionButton).performClick());
		ListView areas = ShadowDialog.getLatestDialog().findViewById(R.id.menuListView);
		for (int i = 0; i < areas.getAdapter().getCount(); i++) {
			// Each row is built through the adapter rather than looked up on screen, so rows
			// outside the visible part of the list can still be matched and clicked.
			View row = areas.getAdapter().getView(i, null, areas);
			if (text(row, R.id.areatextView1).equals(area)) {
				assertTrue(row.findViewById(R.id.areatextView1).performClick());
			}
		}
		// Apply is pressed after the loop even if no row matched, so a misspelled area shows up as
		// a wrong row list in the caller rather than as an error here.
		assertTrue(filter.findViewById(R.id.applyButton).performClick());
	}

	/**
	 * Walks a list seeded by {@link #seed}: the first page of 30 by name, the next page at the
	 * end, the search checks, a search and Reset, the area filter when the list shows one, the
	 * first row, whose details screen it returns (null when a row opens nothing), and a search
	 * that finds nothing. Each step waits for the count that follows its first page: the footer
	 * stays only while the count says more rows remain.
	 */
	static <T extends Activity> T walk(Activity list, String prefix, String noneText, Class<T> details) {
		// A first page of 30 rows plus one footer shows that paging stopped at 30 while the count
		// still reported more rows.
		waitUntil(() -> rows(list).size() == 30 && footers(list) == 1);
		assertEquals(names(prefix, 1, 30, false), rows(list));
		scrollToEnd(list);
		// Scrolling loads the 31st row, and because the count is then reached the footer has to
		// disappear.
		waitUntil(() -> rows(list).size() == 31 && footers(list) == 0);

		click(list, R.id.goToSearchButton);
		search(list, "");
		assertEquals("Enter search value", toast());
		search(list, "ab");
		assertEquals("Minimum 3 characters required", toast());
		// The lowercased prefix checks that search ignores case; " 07" matches exactly one seeded
		// name, and in the bank tests a record of another bank named "07 B" would add a second row
		// if it leaked into this list.
		search(list, prefix.toLowerCase() + " 07");
		waitUntil(() -> rows(list).equals(names(prefix, 7, 7, false)) && footers(list) == 0);
		assertTrue(shown(list, R.id.resetButton));
		click(list, R.id.resetButton);
		// Reset has to restore the unfiltered first page, including its footer, and hide itself
		// again.
		waitUntil(() -> rows(list).size() == 30 && footers(list) == 1);
		assertTrue(!shown(list, R.id.resetButton));

		// The filter step runs only for lists that show the button; the doctors test asserts it is
		// absent, so that list skips this block.
		if (shown(list, R.id.filterButton)) {
			filterByArea(list, "Adajan");
			// Adajan with its sub-area Pal gives the 21 names from names(prefix, 1, 31, true), all
			// within one page, so there is no footer.
			waitUntil(() -> rows(list).equals(names(prefix, 1, 31, true)) && footers(list) == 0);
		}

		// The row is tapped after the filter, so row 0 is "prefix 01" in either case, since 1 is
		// not a multiple of 3.
		tapRow(list, R.id.menuListView, 0);
		T opened = null;
		if (details == null) {
			// A null details class means a row tap must start no activity at all, which is how the
			// ATM list is checked.
			assertNull(shadowOf(list).getNextStartedActivity());
		} else {
			opened = next(list, details);
		}

		// "zzz" matches no seeded name, so the empty-state text must replace the list; the screen
		// is the list's own activity, since tapping a row opened another one.
		search(list, "zzz");
		waitUntil(() -> shown(list, R.id.noRecordsTextView));
		assertEquals(noneText, text(list, R.id.noRecordsTextView));
		assertTrue(!shown(list, R.id.menuListView));
		return opened;
	}

	@Test
	public void doctorsListHasNoAreaFilterAndOpensDetails() {
		// The website is an empty string and the hospitals array is empty, and the details
		// assertions below expect both of those layouts hidden; the phone carries spaces that must
		// be trimmed away.
		seed("oursurat.doctors", "Dr", ",'speciality':['ENT','Dentist'],'education':['MBBS','MS'],"
				+ "'experience':'12 years','website':'','phones':[' 9825012345 '],'hospitals':[]");
		DoctorsMainListActivity list = openEntry(dashboard(), R.string.doctors, DoctorsMainListActivity.class);
		assertTrue(!shown(list, R.id.filterButton));
		DoctorDetailsActivity details = walk(list, "Dr", "No Doctors found", DoctorDetailsActivity.class);

		assertEquals("Dr 01", text(details, R.id.titleTextView));
		// "Dr 01" was stored with area 1, which is shown by its name.
		assertEquals("Adajan", text(details, R.id.areaTextView));
		assertEquals("MBBS, MS", text(details, R.id.educationValueTextView));
		assertEquals("ENT, Dentist", text(details, R.id.specialityValueTextView));
		assertEquals("12 years", text(details, R.id.experienceValueTextView));
		assertEquals("9825012345", text(details, R.id.phoneValueTextView));
		assertTrue(!shown(details, R.id.websiteLayout));
		assertTrue(!shown(details, R.id.hospitalLayout));
	}

	@Test
	public void hospitalsListOpensDetails() {
		seed("oursurat.hospitals", "Hospital", ",'specialities':['Cardiology','Neurology'],'services':['ICU'],"
				+ "'timings':'24 hours','billing':'','fax':[],'doctors':[{'id':'12','specialisation':'Surgery'}],"
				+ "'enquiryPhones':['2233445'],'appointmentPhones':[],'emergencyPhones':['108']");
		HospitalDetailsActivity details = walk(openEntry(dashboard(), R.string.hospitals, HospitalsMainListActivity.class),
				"Hospital", "No hospitals found", HospitalDetailsActivity.class);

		assertEquals("Hospital 01", text(details, R.id.titleTextView));
		assertEquals("Hospital 01", text(details, R.id.itemAddressTextView));
		assertEquals("Cardiology\nNeurology", text(details, R.id.specialitiesValueTextView));
		// A doctor entry is shown as its id followed by the specialisation in parentheses.
		assertEquals("12(Surgery)", text(details, R.id.doctorValueTextView));
		assertEquals("24 hours", text(details, R.id.workingTimeValueTextView));
		assertEquals("2233445", text(details, R.id.enquiryPhoneValueTextView));
		assertEquals("108", text(details, R.id.emergencyPhoneValueTextView));
		// Billing is empty, fax and appointment phones are empty arrays and about is absent, and
		// each of these must hide its layout.
		for (int hidden : new int[] { R.id.billingLayout, R.id.faxLayout, R.id.appointmentPhoneLayout, R.id.aboutLayout }) {
			assertTrue(!shown(details, hidden));
		}
		assertEquals("Not Rated", text(details, R.id.notRatedYetTextView));
		// Climbs the view parents from the reviews block until a ScrollView turns up, so the test
		// fails if the reviews sit outside a scrolling container.
		ViewParent reviews = details.findViewById(R.id.reviewsLayout).getParent();
		while (reviews != null && !(reviews instanceof ScrollView)) {
			reviews = reviews.getParent();
		}
		assertTrue(reviews != null);
	}

	@Test
	public void schoolsListOpensDetails() {
		seed("oursurat.schools", "School", ",'medium':[1,3],'boards':[1,2],'grantType':[1,4],'schoolType':2,"
				+ "'phones':['0261 2345678'],'emails':['office@school.example'],'SSCIndex':'56.789',"
				+ "'trustName':'','establishedDate':'1965'");
		SchoolsMainListActivity list = openEntry(dashboard(), R.string.schools, SchoolsMainListActivity.class);
		// The row check runs before walk, because walk ends on a search with no results that hides
		// the list.
		waitUntil(() -> rows(list).size() == 30);
		View row = ((ListView) list.findViewById(R.id.menuListView)).getAdapter().getView(0, null, null);
		// Medium and board codes are stored as numbers and must come out as the comma-joined names
		// asserted here, both in the row and on the details screen.
		assertEquals("Gujarati, English", text(row, R.id.itemDescriptionTextView));
		assertEquals("GSEB, CBSE", text(row, R.id.itemCompanyTextView));
		SchoolDetailsActivity details = walk(list, "School", "No schools found", SchoolDetailsActivity.class);

		assertEquals("School 01", text(details, R.id.titleTextView));
		assertEquals("Gujarati, English", text(details, R.id.itemDescriptionTextView));
		assertEquals("GSEB, CBSE", text(details, R.id.itemCompanyTextView));
		assertEquals("Granted, Non Granted", text(details, R.id.grantTypeValueTextView));
		assertEquals("Girls", text(details, R.id.schoolTypeValueTextView));
		// The SSC index is stored as a string and shown unchanged, without rounding.
		assertEquals("56.789", text(details, R.id.sscIndexValueTextView));
		assertEquals("1965", text(details, R.id.establishedDateValueTextView));
		assertEquals("office@school.example", text(details, R.id.emailValueTextView));
		assertTrue(!shown(details, R.id.trustNameLayout));
	}

	@Test
	public void collegesListOpensDetails() {
		seed("oursurat.colleges", "College", ",'courses':['BCom','BBA'],'website':'www.college.example',"
				+ "'establishedDate':'','phones':[],'emails':['desk@college.example']");
		CollegeDetailsActivity details = walk(openEntry(dashboard(), R.string.colleges, CollegesMainListActivity.class),
				"College", "No colleges found", CollegeDetailsActivity.class);

		assertEquals("College 01", text(details, R.id.titleTextView));
		assertEquals("BCom, BBA", text(details, R.id.itemDescriptionTextView));
		assertEquals("www.college.example", text(details, R.id.websiteValueTextView));
		assertEquals("desk@college.example", text(details, R.id.emailValueTextView));
		assertTrue(!shown(details, R.id.establisheDateLayout));
		assertTrue(!shown(details, R.id.phoneLayout));
	}

	@Test
	public void hotelsListOpensDetails() {
		seed("oursurat.hotels", "Hotel", ",'starCategory':'3 Star','priceRange':'2000 - 5000','website':'',"
				+ "'phones':['0261 2223344'],'emails':[]");
		HotelDetailsActivity details = walk(openEntry(dashboard(), R.string.hotels, HotelsMainListActivity.class),
				"Hotel", "No hotels found", HotelDetailsActivity.class);

		assertEquals("Hotel 01", text(details, R.id.titleTextView));
		assertEquals("3 Star", text(details, R.id.starCategoryValueTextView));
		assertEquals("2000 - 5000", text(details, R.id.priceRangeValueTextView));
		assertEquals("0261 2223344", text(details, R.id.phoneValueTextView));
		assertTrue(!shown(details, R.id.websiteLayout));
		assertTrue(!shown(details, R.id.emailLayout));
	}

	@Test
	public void banksListCountsBranchesAndOpensThemAfterTheAtmsEntry() {
		// The counts 0, 5 and 1 cover the three wordings the row uses for zero, one and several
		// branches.
		put("oursurat.banks", "{'name':'Union Bank','total_branches':0}");
		put("oursurat.banks", "{'name':'City Bank','total_branches':5}");
		put("oursurat.banks", "{'name':'Mill Bank','total_branches':1}");
		DashboardActivity dashboard = dashboard();
		// The ATMs entry opens the same activity class first, so the later Banks entry is checked
		// to still lead to branches rather than ATMs.
		openEntry(dashboard, R.string.atms, BanksMainListActivity.class);
		BanksMainListActivity banks = openEntry(dashboard, R.string.banks, BanksMainListActivity.class);
		waitUntil(() -> rows(banks).size() == 3);
		// The banks were stored as Union, City, Mill and come back sorted by name.
		assertEquals(List.of("City Bank", "Mill Bank", "Union Bank"), rows(banks));
		ListView view = banks.findViewById(R.id.menuListView);
		assertEquals("5 Branches", text(view.getAdapter().getView(0, null, view), R.id.itemDescriptionTextView));
		assertEquals("1 Branch", text(view.getAdapter().getView(1, null, view), R.id.itemDescriptionTextView));
		assertEquals("No Branch", text(view.getAdapter().getView(2, null, view), R.id.itemDescriptionTextView));
		assertTrue(!shown(banks, R.id.filterButton) && !shown(banks, R.id.goToSearchButton));

		// Row 1 is Mill Bank in that sorted order, and its name becomes the title of the branches
		// list.
		tapRow(banks, R.id.menuListView, 1);
		assertEquals("Mill Bank", text(next(banks, BankBranchesMainListActivity.class), R.id.titleTextView));
	}

	@Test
	public void bankBranchesListShowsOnlyThatBanksBranches() {
		String city = BackendServer.idField("oursurat.banks");
		// The id field name comes from BackendServer, so the stored record can be read back for
		// the id the server gave City Bank.
		String cityId = put("oursurat.banks", "{'name':'City Bank','total_branches':31}").get(city).getAsString();
		String otherId = put("oursurat.banks", "{'name':'Other Bank','total_branches':2}").get(city).getAsString();
		seed("oursurat.bank_branches", "Branch", ",'bankId':'" + cityId + "','IFSCCode':'CITY0000123','MICRCode':'',"
				+ "'phones':['2456789','0261 2456790'],'emails':['branch@city.example']");
		// Both records of Other Bank would break walk if they leaked in: "Branch 00" would come
		// before "Branch 01" on the first page, and "Branch 07 B" would match the " 07" search.
		put("oursurat.bank_branches", "{'name':'Branch 00','area':'1','bankId':'" + otherId + "'}");
		put("oursurat.bank_branches", "{'name':'Branch 07 B','area':'1','bankId':'" + otherId + "'}");
		BanksMainListActivity banks = openEntry(dashboard(), R.string.banks, BanksMainListActivity.class);
		waitUntil(() -> rows(banks).size() == 2);
		// Banks sort by name, so row 0 is City Bank, which owns all 31 seeded branches.
		tapRow(banks, R.id.menuListView, 0);
		BankBranchDetailsActivity details = walk(next(banks, BankBranchesMainListActivity.class), "Branch",
				"No Branches found", BankBranchDetailsActivity.class);

		assertEquals("Branch 01", text(details, R.id.titleTextView));
		assertEquals("CITY0000123", text(details, R.id.ifscCodeValueTextView));
		// Several phone numbers are joined with line breaks on the details screen.
		assertEquals("2456789\n0261 2456790", text(details, R.id.phoneValueTextView));
		assertEquals("branch@city.example", text(details, R.id.emailValueTextView));
		assertTrue(!shown(details, R.id.micrCodeLayout));
	}

	@Test
	public void atmsEntryLeadsThroughBanksToThatBanksAtms() {
		String id = BackendServer.idField("oursurat.banks");
		String cityId = put("oursurat.banks", "{'name':'City Bank'}").get(id).getAsString();
		String otherId = put("oursurat.banks", "{'name':'Other Bank'}").get(id).getAsString();
		seed("oursurat.atms", "Atm", ",'bankId':'" + cityId + "','cardType':[1,2]");
		put("oursurat.atms", "{'name':'Atm 00','address':'Atm 00','area':'1','bankId':'" + otherId + "'}");
		put("oursurat.atms", "{'name':'Atm 07 B','address':'Atm 07 B','area':'1','bankId':'" + otherId + "'}");
		BanksMainListActivity banks = openEntry(dashboard(), R.string.atms, BanksMainListActivity.class);
		waitUntil(() -> rows(banks).size() == 2);
		ListView view = banks.findViewById(R.id.menuListView);
		// Under the ATMs entry the bank rows hide their description line, whereas the Banks entry
		// fills it with the branch count.
		assertEquals(View.GONE, view.getAdapter().getView(0, null, view).findViewById(R.id.itemDescriptionTextView).getVisibility());
		tapRow(banks, R.id.menuListView, 0);
		ATMsMainListActivity atms = next(banks, ATMsMainListActivity.class);
		assertEquals("City Bank", text(atms, R.id.titleTextView));
		waitUntil(() -> rows(atms).size() == 30);
		ListView atmRows = atms.findViewById(R.id.menuListView);
		// Card type codes 1 and 2 must render as the joined card names asserted here.
		assertEquals("Master card, Visa card",
				text(atmRows.getAdapter().getView(0, null, atmRows), R.id.itemDescriptionTextView));
		// Null is passed as the details class because the ATM rows are checked to open nothing.
		walk(atms, "Atm", "No ATMs found", null);
	}

	@Test
	public void doctorDetailsListTheDoctorsHospitalsAndOpenOne() {
		String idField = BackendServer.idField("oursurat.hospitals");
		String civil = put("oursurat.hospitals", "{'name':'CIVIL HOSPITAL','area':'1'}").get(idField).getAsString();
		put("oursurat.hospitals", "{'name':'Lake Hospital','area':'1'}");
		String mission = put("oursurat.hospitals", "{'name':'Mission Hospital','area':'2','timings':'9 to 5'}")
				.get(idField).getAsString();
		// The doctor links two of the three hospitals, so Lake Hospital must not appear in its
		// list.
		put("oursurat.doctors", "{'name':'DR R MEHTA','area':'2','hospitals':['" + mission + "','" + civil + "']}");
		DoctorsMainListActivity list = openEntry(dashboard(), R.string.doctors, DoctorsMainListActivity.class);
		waitUntil(() -> rows(list).size() == 1);
		// The upper-case stored name is shown in title case in the list.
		assertEquals("Dr R Mehta", rows(list).get(0));
		tapRow(list, R.id.menuListView, 0);
		DoctorDetailsActivity details = next(list, DoctorDetailsActivity.class);

		LinearLayout hospitals = details.findViewById(R.id.hospitalsListLayout);
		// Hospital rows are added after a separate load, so the count is awaited; their order is
		// not checked, hence containsAll and indexOf below.
		waitUntil(() -> hospitals.getChildCount() == 2);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < hospitals.getChildCount(); i++) {
			shown.add(text(hospitals.getChildAt(i), R.id.hospitalValueTextView));
		}
		assertTrue(shown.containsAll(List.of("CIVIL HOSPITAL", "Mission Hospital")));
		assertTrue(!details.findViewById(R.id.progressBar).isShown());

		// The child is picked by its text, since the order of the two hospitals is not fixed.
		assertTrue(hospitals.getChildAt(shown.indexOf("Mission Hospital")).performClick());
		HospitalDetailsActivity hospital = next(details, HospitalDetailsActivity.class);
		assertEquals("Mission Hospital", text(hospital, R.id.titleTextView));
		assertEquals("9 to 5", text(hospital, R.id.workingTimeValueTextView));
	}

	@Test
	public void detailsOfferCallSmsAndEmailAndShowTheRatingBlock() {
		// Ratings below refer to a module by moduleId, and this record links the Hotels module to
		// the hotels collection.
		put("oursurat.modules", "{'name':'Hotels','config':'oursurat.hotels'}");
		String id = put("oursurat.hotels", "{'name':'GRAND HOTEL','area':'1','address':'Ring Road',"
				+ "'phones':['2223344','0261 5556677'],'emails':['stay@grand.example']}").get("oursurat_hotel_id").getAsString();
		// Users 2 and 3 rate 4 and 5, so the average is (4+5)/2 = 4.50 and both counts are 2.
		for (int user = 2; user <= 3; user++) {
			put(BackendServer.RATINGS, "{'moduleId':'1','objectId':'" + id + "','userId':'" + user + "','rating':" + (user + 2)
					+ ",'title':'Quiet rooms','comment':'Fine'}");
		}
		HotelsMainListActivity list = openEntry(dashboard(), R.string.hotels, HotelsMainListActivity.class);
		waitUntil(() -> rows(list).size() == 1);
		View row = ((ListView) list.findViewById(R.id.menuListView)).getAdapter().getView(0, null, null);
		assertEquals("4.50", text(row, R.id.averageRatingTextView));
		tapRow(list, R.id.menuListView, 0);
		HotelDetailsActivity details = next(list, HotelDetailsActivity.class);

		// As in the doctors list, the upper-case name is shown in title case.
		assertEquals("Grand Hotel", text(details, R.id.titleTextView));
		assertEquals("Ring Road", text(details, R.id.itemAddressTextView));
		assertEquals("Rated", text(details, R.id.notRatedYetTextView));
		assertEquals("4.50", text(details, R.id.averageRatingTextView));
		assertEquals("2", text(details, R.id.totalRatingsCountTextView));
		assertEquals("(2)", text(details, R.id.totalReviewsTextView));
		waitUntil(() -> shown(details, R.id.reviewsLayout));
		// One page per review, so two ratings give a pager of two.
		assertEquals(2, ((ViewPager) details.findViewById(R.id.reviewsPager)).getAdapter().getCount());
		assertTrue(!shown(details, R.id.noReviewsLayout));

		click(details, R.id.phoneValueTextView);
		ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.menuListView);
		View first = numbers.getAdapter().getView(0, null, numbers);
		// The seven-digit number 2223344 is shown with 0261 in front, while the number that
		// already has its area code only keeps its space.
		assertEquals("02612223344", text(first, R.id.itemNameTextView));
		assertEquals("0261 5556677", text(numbers.getAdapter().getView(1, null, numbers), R.id.itemNameTextView));
		assertTrue(first.findViewById(R.id.callButton).performClick());
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// Dial and SMS use the prefixed number without spaces, as tel: and smsto: URIs.
		assertEquals("tel:02612223344", call.getDataString());
		assertTrue(first.findViewById(R.id.smsButton).performClick());
		assertEquals("smsto:02612223344", shadowOf(details).getNextStartedActivity().getDataString());

		click(details, R.id.emailValueTextView);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Are you sure, you want to send email to 'stay@grand.example'?",
				((TextView) confirm.findViewById(R.id.dialogDescription)).getText().toString());
		assertTrue(confirm.findViewById(R.id.dialogPositiveButton).performClick());
		// The confirmed email leaves as a chooser wrapping an intent whose EXTRA_EMAIL holds the
		// address.
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("stay@grand.example",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
