/*
 * Robolectric tests of the petrol pumps list, its details screen, and the rating and review
 * screens reached from it. Records go into BackendServer through put(), which takes JSON written
 * with single quotes. seed() creates numbered pumps spread over three areas, module() adds the
 * module the ratings point to, and rating() adds other users' reviews. openList and openFirst sign
 * in and walk from the dashboard to the list or to the first pump's details. filterByArea and rate
 * drive the filter dialog and the rating screen. The rating screen's result is then handed back to
 * the details screen. Row counts, footers, stored ratings and averages are checked against numbers
 * worked out from the seeded records.
 */
package com.quaridor.oursurat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaridor.oursurat.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import quaridor.oursurat.R;

/**
 * The petrol pumps list with its search, area filter and details, and the ratings and reviews
 * that every details screen carries.
 */
public class PetrolPumpsTest extends AppTest {

	/**
	 * The BackendServer kind holding pump records, also used as the module's config value.
	 */
	static final String PUMPS = "oursurat.petrol_pumps";

	/** Stores a record written as JSON with single quotes. */
	static JsonObject put(String kind, String json) {
		// Every single quote becomes a double quote, so a value containing an apostrophe would
		// break the JSON.
		return BackendServer.put(kind, JsonParser.parseString(json.replace('\'', '"')).getAsJsonObject());
	}

	/**
	 * "Pump 01" to "Pump n", put in reverse order; a number divisible by 3 is in Athwa (2), the
	 * others in Adajan (1) or its sub-area Pal (3).
	 */
	static void seed(int n) {
		// The loop runs from n down to 1, so the list's name order cannot come from storage order.
		for (int i = n; i >= 1; i--) {
			// The area comes from i % 3, so for n = 31 there are 10 Athwa pumps (3 to 30), 11
			// Adajan ones (1, 4 to 31) and 10 in Pal (2 to 29).
			put(PUMPS, String.format("{'name':'Pump %02d','address':'Lane %d','company':'HP','area':'%d'}", i, i,
					i % 3 == 0 ? 2 : i % 3 == 1 ? 1 : 3));
		}
	}

	/** The petrol pumps module, as the app fetches it beside the areas; its id is "1". */
	static void module() {
		// The rating screen needs this module's id; without it rating stops with a toast.
		put("oursurat.modules", "{'name':'Petrol Pumps','config':'oursurat.petrol_pumps'}");
	}

	/** A rating by another user of the pump. */
	static void rating(String pumpId, String userId, int stars, String title) {
		// Ratings point at module "1" and the given pump; the rating is written as a number, not a
		// string.
		put(BackendServer.RATINGS, "{'moduleId':'1','objectId':'" + pumpId + "','userId':'" + userId + "','rating':" + stars
				+ ",'title':'" + title + "','comment':'Fine'}");
	}

	/**
	 * Stores the signing-in user first, because logIn needs a matching record.
	 */
	static PetrolPumpsMainListActivity openList() {
		user("9876543210", "secret1");
		return openEntry(logIn("9876543210", "secret1"), R.string.petrol_pumps, PetrolPumpsMainListActivity.class);
	}

	/** The list's first pump, opened from its row, once the reviews have loaded. */
	static PetrolPumpDetailsActivity openFirst() {
		// Rows load in the background, so the test waits for at least one before tapping row 0.
		PetrolPumpsMainListActivity list = openList();
		waitUntil(() -> rows(list).size() > 0);
		tapRow(list, R.id.menuListView, 0);
		PetrolPumpDetailsActivity details = next(list, PetrolPumpDetailsActivity.class);
		// The reviews load separately; the details are returned only once their progress bar is
		// hidden.
		waitUntil(() -> !shown(details, R.id.progressBarReviews));
		return details;
	}

	/**
	 * Builds the expected names in the same two-digit form seed() writes, for example pumps(1, 3)
	 * gives "Pump 01", "Pump 02", "Pump 03".
	 */
	static List<String> pumps(int from, int to) {
		List<String> names = new ArrayList<>();
		for (int i = from; i <= to; i++) names.add(String.format("Pump %02d", i));
		return names;
	}

	/**
	 * Reads a text view in the latest dialog, such as a review opened from the pager or the list.
	 */
	static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** Filter → area → the named main or sub-area (or Clear, for null) → Apply. */
	static void filterByArea(Activity list, String area) {
		click(list, R.id.filterButton);
		Dialog filter = ShadowDialog.getLatestDialog();
		// A null area presses Clear, which removes the area filter.
		if (area == null) {
			assertTrue(filter.findViewById(R.id.clearButton).performClick());
		} else {
			assertTrue(filter.findViewById(R.id.areaSelectionButton).performClick());
			ListView areas = ShadowDialog.getLatestDialog().findViewById(R.id.menuListView);
			// Every row is built through the adapter, and both the main-area text and each
			// sub-area view under R.id.linear are compared, so a sub-area like Pal is found inside
			// Adajan's row.
			for (int i = 0; i < areas.getAdapter().getCount(); i++) {
				View row = areas.getAdapter().getView(i, null, areas);
				View main = row.findViewById(R.id.areatextView1);
				if (text(main, R.id.areatextView1).equals(area)) assertTrue(main.performClick());
				ViewGroup subAreas = row.findViewById(R.id.linear);
				for (int c = 0; c < subAreas.getChildCount(); c++) {
					View sub = subAreas.getChildAt(c);
					if (text(sub, R.id.areatextView1).equals(area)) assertTrue(sub.performClick());
				}
			}
		}
		// The filter only takes effect when Apply is pressed.
		assertTrue(filter.findViewById(R.id.applyButton).performClick());
	}

	/** Opens the rating screen from the details' button, sets the stars, and submits or deletes. */
	static void rate(PetrolPumpDetailsActivity details, int button, int stars, String title, int action) {
		// button is either review button on the details screen, and action is the submit or cancel
		// button of the rating screen.
		click(details, button);
		RatingbarActivity rating = next(details, RatingbarActivity.class);
		((RatingBar) rating.findViewById(R.id.ratingBarDefault)).setRating(stars);
		type(rating, R.id.titleEditText, title);
		type(rating, R.id.commentEditText, "Clean and quick");
		click(rating, action);
		waitUntil(rating::isFinishing);
		// The rating screen was started with its own intent as the request, so that intent is
		// passed back together with its result.
		shadowOf(details).receiveResult(rating.getIntent(), shadowOf(rating).getResultCode(),
				shadowOf(rating).getResultIntent());
	}

	static JsonObject pumpRecord(String id) {
		// Finds the pump by the oursurat_petrol_pump_id that put() returns; get() throws if no
		// pump has that id.
		return BackendServer.records(PUMPS).stream().filter(p -> p.get("oursurat_petrol_pump_id").getAsString().equals(id))
				.findFirst().get();
	}

	// ------------------------------------------------------------------ the jobs

	@Test
	public void listPagesThirtyByNameThenTheRestAtTheEnd() {
		// 35 pumps make one full page of 30 and a second page of 5.
		seed(35);
		PetrolPumpsMainListActivity list = openList();
		// A footer row stays while more rows are left to load; 30 rows plus one footer marks a
		// first page with more to come.
		waitUntil(() -> rows(list).size() == 30 && footers(list) == 1);
		assertEquals(pumps(1, 30), rows(list));
		// The total count is saved under the petrol pumps label as the key, here 35.
		assertEquals(35, list.getSharedPreferences(Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE)
				.getInt(list.getString(R.string.petrol_pumps), 0));
		// Reaching the end loads the remaining 5 and drops the footer.
		scrollToEnd(list);
		waitUntil(() -> rows(list).size() == 35 && footers(list) == 0);
		assertEquals(pumps(1, 35), rows(list));
	}

	@Test
	public void emptyListSaysNoPetrolPumps() {
		PetrolPumpsMainListActivity list = openList();
		waitUntil(() -> shown(list, R.id.noRecordsTextView));
		assertEquals("No Petrol pumps found", text(list, R.id.noRecordsTextView));
		assertTrue(!shown(list, R.id.menuListView));
	}

	@Test
	public void searchMatchesNameAddressOrAreaAndResetBringsBackAll() {
		seed(31);
		// Three extra pumps contain "road" in their name, their address or their area text, in
		// different letter cases.
		put(PUMPS, "{'name':'Ring Road Fuels','address':'Majura','area':'2'}");
		put(PUMPS, "{'name':'Essar','address':'Station ROAD','area':'1'}");
		put(PUMPS, "{'name':'Bharat','address':'Udhna','area':'Ring road'}");
		PetrolPumpsMainListActivity list = openList();
		waitUntil(() -> rows(list).size() == 30);
		click(list, R.id.goToSearchButton);
		// "rOAd" matches all three case-insensitively; no seeded pump matches, as their addresses
		// are "Lane n".
		search(list, "rOAd");
		waitUntil(() -> rows(list).size() == 3);
		// The results come back sorted by name, not in the order they were stored.
		assertEquals(List.of("Bharat", "Essar", "Ring Road Fuels"), rows(list));
		assertTrue(shown(list, R.id.resetButton));
		waitUntil(() -> list.countRetrieved); // as a person would: the search's count is in first
		click(list, R.id.resetButton);
		// Reset shows the first page of all 34 pumps again: 30 rows and a footer.
		waitUntil(() -> rows(list).size() == 30 && footers(list) == 1);
		assertEquals("", text(list, R.id.searchEditText));
		assertTrue(!shown(list, R.id.resetButton));
	}

	@Test
	public void areaFilterShowsThePumpsOfTheChosenArea() {
		seed(31);
		PetrolPumpsMainListActivity list = openList();
		waitUntil(() -> rows(list).size() == 30);
		filterByArea(list, "Athwa");
		// Athwa holds the 10 pumps whose number is divisible by 3, and Pump 03 sorts first.
		waitUntil(() -> rows(list).size() == 10);
		assertEquals("Pump 03", rows(list).get(0));
	}

	@Test
	public void detailsShowThePumpWithCallOptionsAndRatings() {
		// Values as the pump's record holds them: an upper-case name, payment modes as numbers,
		// and one seven-digit and one ten-digit phone.
		put(PUMPS, "{'name':'INDIAN OIL PUMP','company':'Indian Oil','address':'Ghod Dod Road','startTime':'6 AM',"
				+ "'endTime':'10 PM','paymentModes':[1,2],'phones':['2345678','9825012345'],'area':'1'}");
		PetrolPumpDetailsActivity details = openFirst();
		// The upper-case name is shown in title case.
		assertEquals("Indian Oil Pump", text(details, R.id.titleTextView));
		assertEquals("Indian Oil", text(details, R.id.itemDescriptionTextView));
		assertEquals("Ghod Dod Road", text(details, R.id.itemAddressTextView));
		assertEquals("6 AM to 10 PM", text(details, R.id.workingTimeValueTextView));
		// Payment modes 1 and 2 are shown by name, joined with a comma.
		assertEquals("Cash, Credit Card", text(details, R.id.paymentModesValueTextView));
		assertEquals("Not Rated", text(details, R.id.notRatedYetTextView));
		assertTrue(shown(details, R.id.noReviewsLayout));

		// Tapping the phone value opens a dialog listing the numbers to call.
		click(details, R.id.phoneValueTextView);
		ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.menuListView);
		// The seven-digit number gains a prefix, while the ten-digit one is shown as stored.
		assertEquals("02612345678", numbers.getAdapter().getItem(0));
		assertEquals("9825012345", numbers.getAdapter().getItem(1));
	}

	@Test
	public void ratingAPumpSavesItAndTheAverageFollows() {
		module();
		// put() returns the record with its new id, which pumpRecord uses afterwards.
		String id = put(PUMPS, "{'name':'Pump 01','area':'1'}").get("oursurat_petrol_pump_id").getAsString();
		PetrolPumpDetailsActivity details = openFirst();
		rate(details, R.id.postReviewButton2, 4, "Good service", R.id.submitButton);

		// One 4-star rating gives an average of 4.00 from 1 rating, and the button switches to
		// editing the user's own review.
		assertEquals("4.00", text(details, R.id.averageRatingTextView));
		assertEquals("1", text(details, R.id.totalRatingsCountTextView));
		assertEquals("Edit your Review", text(details, R.id.postReviewButton));
		JsonObject saved = BackendServer.records(BackendServer.RATINGS).get(0);
		assertEquals("Good service", saved.get("title").getAsString());
		assertEquals("Clean and quick", saved.get("comment").getAsString());
		assertEquals(4, saved.get("rating").getAsInt());
		assertEquals(1, pumpRecord(id).get("totalRatingCount").getAsInt());
	}

	@Test
	public void otherUsersReviewsShowInThePagerAndAllOfThemInTheList() {
		module();
		String id = put(PUMPS, "{'name':'Pump 01','area':'1'}").get("oursurat_petrol_pump_id").getAsString();
		// Five reviews by users 2 to 6, stored in that order.
		for (int u = 2; u <= 6; u++) rating(id, "" + u, 3, "Review " + u);
		PetrolPumpDetailsActivity details = openFirst();
		ViewPager pager = details.findViewById(R.id.reviewsPager);
		waitUntil(() -> pager.getAdapter() != null);
		// The pager shows 3 pages for these five reviews.
		assertEquals(3, pager.getAdapter().getCount());
		View page = (View) pager.getAdapter().instantiateItem(pager, 0);
		assertTrue(page.performClick());
		// The first page holds the most recently stored review, from user 6.
		assertEquals("Review 6", dialogText(R.id.titleTextView));

		click(details, R.id.showAllReviewsButton);
		ReviewsMainListActivity all = next(details, ReviewsMainListActivity.class);
		ListView reviews = all.findViewById(R.id.menuListView);
		// The full list shows all 5 reviews with no footer, newest first, so row 4 is Review 2.
		waitUntil(() -> reviews.getAdapter().getCount() == 5 && footers(all) == 0);
		View row = reviews.getAdapter().getView(4, null, reviews);
		assertEquals("Review 2", text(row, R.id.titleTextView));
		assertTrue(row.findViewById(R.id.mainLayout).performClick());
		assertEquals("Review 2", dialogText(R.id.titleTextView));
	}

	// ------------------------------------------------------------------ the rules they rest on

	@Test
	public void aFullLastPageLeavesNoFooter() {
		// Exactly 30 pumps fill the first page with nothing left over.
		seed(30);
		PetrolPumpsMainListActivity list = openList();
		waitUntil(() -> list.getSharedPreferences(Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE)
				.getInt(list.getString(R.string.petrol_pumps), 0) == 30);
		// Once the saved count equals the rows shown, no footer is added, and scrolling to the end
		// adds none either.
		assertEquals(30, rows(list).size());
		assertEquals(0, footers(list));
		scrollToEnd(list);
		assertEquals(0, footers(list));
	}

	@Test
	public void searchNeedsThreeLettersAndSendsNothingOtherwise() {
		seed(31);
		PetrolPumpsMainListActivity list = openList();
		waitUntil(() -> rows(list).size() == 30);
		// An empty search shows its own toast before the length check applies.
		search(list, "");
		assertEquals("Enter search value", toast());
		search(list, "xy");
		assertEquals("Minimum 3 characters required", toast());
		// A search that fails these checks sends no request, so the list keeps its 30 rows.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing()); // no "Searching..." progress
		assertTrue(!shown(list, R.id.resetButton));
		assertEquals(30, rows(list).size());
	}

	@Test
	public void aMainAreaTakesInItsSubAreasASubAreaOnlyItselfAndClearTakesAll() {
		seed(31);
		PetrolPumpsMainListActivity list = openList();
		waitUntil(() -> rows(list).size() == 30);
		// Adajan takes in its sub-area Pal: 11 of its own pumps plus 10 from Pal give 21.
		filterByArea(list, "Adajan");
		waitUntil(() -> rows(list).size() == 21 && list.countRetrieved);
		// Pal alone has the 10 pumps numbered 2 more than a multiple of 3, starting with Pump 02.
		filterByArea(list, "Pal");
		waitUntil(() -> rows(list).size() == 10 && list.countRetrieved);
		assertEquals("Pump 02", rows(list).get(0));
		// Clearing the filter brings back all 31 pumps: a page of 30 with a footer.
		filterByArea(list, null);
		waitUntil(() -> rows(list).size() == 30 && footers(list) == 1);
	}

	@Test
	public void editingAndDeletingTheOwnReviewKeepTheAverageWithOthersRight() {
		module();
		String id = put(PUMPS, "{'name':'Pump 01','area':'1'}").get("oursurat_petrol_pump_id").getAsString();
		// Two other users rate 4 and 2 stars, so the average starts at 3.00.
		rating(id, "2", 4, "Nice");
		rating(id, "3", 2, "Slow");
		PetrolPumpDetailsActivity details = openFirst();
		assertEquals("3.00", text(details, R.id.averageRatingTextView));
		rate(details, R.id.postReviewButton, 5, "Great", R.id.submitButton);
		// Adding the user's own 5 stars gives (4 + 2 + 5) / 3 = 3.67 from 3 ratings.
		assertEquals("3.67", text(details, R.id.averageRatingTextView));
		assertEquals("3", text(details, R.id.totalRatingsCountTextView));

		rate(details, R.id.postReviewButton, 1, "Poor now", R.id.submitButton);
		// Editing it to 1 star replaces the rating instead of adding one: (4 + 2 + 1) / 3 = 2.33,
		// still 3 records.
		assertEquals("2.33", text(details, R.id.averageRatingTextView));
		assertEquals("3", text(details, R.id.totalRatingsCountTextView));
		assertEquals(3, BackendServer.records(BackendServer.RATINGS).size());
		assertEquals(2.33, pumpRecord(id).get("averageRating").getAsDouble(), 0.001);

		// The cancel button deletes the user's own review, which leaves (4 + 2) / 2 = 3.00 from 2
		// ratings.
		rate(details, R.id.postReviewButton, 1, "Poor now", R.id.cancelButton);
		assertEquals("3.00", text(details, R.id.averageRatingTextView));
		assertEquals("2", text(details, R.id.totalRatingsCountTextView));
		assertEquals(2, BackendServer.records(BackendServer.RATINGS).size());
		assertEquals("Post a Review", text(details, R.id.postReviewButton));
	}

	@Test
	public void rateWithoutTheModuleIdSaysSoAndOpensNothing() {
		// No module() record is stored here, so there is no module id to rate against.
		put(PUMPS, "{'name':'Pump 01','area':'1'}");
		PetrolPumpDetailsActivity details = openFirst();
		click(details, R.id.postReviewButton2);
		assertEquals("Empty id. Not able to rate.", toast());
		// Nothing is started, and the review button stays enabled for another try.
		assertNull(shadowOf(details).getNextStartedActivity());
		assertTrue(details.findViewById(R.id.postReviewButton).isEnabled());
	}

	@Test
	public void aSearchAfterAnOfflineStartShowsItsResults() {
		seed(31);
		user("9876543210", "secret1");
		DashboardActivity dashboard = logIn("9876543210", "secret1");
		// The list screen opens while offline, and the connection returns before the search is
		// sent.
		NetworkChangeTest.goOnline(false);
		PetrolPumpsMainListActivity list = openEntry(dashboard, R.string.petrol_pumps, PetrolPumpsMainListActivity.class);
		NetworkChangeTest.goOnline(true);
		// "Pump 0" matches only Pump 01 to Pump 09, so the results are exactly nine rows.
		search(list, "Pump 0");
		waitUntil(() -> rows(list).equals(pumps(1, 9)));
	}

	@Test
	public void stoppingTwiceAtTheEndLoadsTheNextPageOnce() throws InterruptedException {
		// 60 pumps make exactly two pages of 30.
		seed(60);
		PetrolPumpsMainListActivity list = openList();
		waitUntil(() -> rows(list).size() == 30 && list.countRetrieved);
		// Two stops at the end in a row must request the second page only once.
		scrollToEnd(list);
		scrollToEnd(list);
		waitUntil(() -> footers(list) == 0);
		// The pause gives a second, repeated load time to land, so a duplicated page would show up
		// as extra rows.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(pumps(1, 60), rows(list));
	}

	@Test
	public void allReviewsPageOnWithTheirCountLeavingOutTheOwnReview() {
		module();
		String id = put(PUMPS, "{'name':'Pump 01','area':'1'}").get("oursurat_petrol_pump_id").getAsString();
		// Forty reviews by users 2 to 41, then the signed-in user's own review, 41 in all.
		for (int u = 2; u <= 41; u++) rating(id, "" + u, 3, "Review " + u);
		rating(id, "1", 5, "Mine");
		PetrolPumpDetailsActivity details = openFirst();
		ViewPager pager = details.findViewById(R.id.reviewsPager);
		waitUntil(() -> pager.getAdapter() != null);
		// With these 41 reviews the pager shows 4 pages.
		assertEquals(4, pager.getAdapter().getCount());

		click(details, R.id.showAllReviewsButton);
		ReviewsMainListActivity all = next(details, ReviewsMainListActivity.class);
		ListView reviews = all.findViewById(R.id.menuListView);
		// The full list loads 35 reviews first, with a footer for the rest.
		waitUntil(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() - footers(all) == 35 && footers(all) == 1);
		scrollToEnd(all);
		// After scrolling, all 41 are listed: the user's own review first and the earliest other
		// review last.
		waitUntil(() -> reviews.getAdapter().getCount() - footers(all) == 41 && footers(all) == 0);
		assertEquals("Mine", text(reviews.getAdapter().getView(0, null, reviews), R.id.titleTextView));
		assertEquals("Review 2", text(reviews.getAdapter().getView(40, null, reviews), R.id.titleTextView));
	}
}
