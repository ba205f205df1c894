/*
 * Covers the place lists reached from the dashboard and their details screens. Most list tests
 * seed records with PlacesTest.seed, then pass PlacesTest.walk the opened list, the row prefix,
 * the empty-list message and the details class. The rest put single records and tap row 0 by hand.
 * The photo tests upload PNGs of known widths with Apache HttpClient and store the returned
 * addresses on a record, then tell the shown images apart by bitmap width, since 40, 50 and 60 all
 * differ. The last tests check that a new rating reaches the list row on resume, and that the
 * cafes list can be destroyed while the image loader is destroyed.
 */
package com.quaridor.oursurat;

import static com.quaridor.oursurat.PlacesTest.dashboard;
import static com.quaridor.oursurat.PlacesTest.put;
import static com.quaridor.oursurat.PlacesTest.rows;
import static com.quaridor.oursurat.PlacesTest.seed;
import static com.quaridor.oursurat.PlacesTest.shown;
import static com.quaridor.oursurat.PlacesTest.text;
import static com.quaridor.oursurat.PlacesTest.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaridor.oursurat.objects.GardensObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import quaridor.oursurat.R;

/**
 * The lists of gardens, libraries, restaurants, cafes, post offices, shopping malls and temples,
 * their details screens and the photos of a place.
 */
public class LeisurePlacesTest extends AppTest {

	/** Stores a PNG of this width on the file host, as an upload left it, and gives its address. */
	static String photo(String name, int width) throws IOException {
		MultipartEntity form = new MultipartEntity();
		// The image is sent as a multipart part named file, typed image/png, with the given file
		// name; MyProfileTest.png makes it the requested width and 30 high.
		form.addPart("file", new ByteArrayBody(MyProfileTest.png(width, 30), "image/png", name));
		HttpPost post = new HttpPost("http://files.platform.example/api/v0/");
		post.setEntity(form);
		String reply = EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
		// The address is read from data.url in the JSON reply; a reply without those fields throws
		// here.
		return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("url").getAsString();
	}

	/** The width of the photo a page shows once the loader has put it in, or 0 before. */
	static int photoWidth(View page) {
		Drawable shown = ((ImageView) page.findViewById(R.id.profilePicture)).getDrawable();
		// Any drawable that is not a bitmap, or any bitmap shown while the progress bar is still
		// visible, gives 0, so only a finished load reports a width.
		return shown instanceof BitmapDrawable && page.findViewById(R.id.progressBar).getVisibility() == View.GONE
				? ((BitmapDrawable) shown).getBitmap().getWidth() : 0;
	}

	// ------------------------------------------------------------------ the lists

	@Test
	public void gardensListOpensDetails() {
		// The fragment is a set of extra single-quoted JSON fields for the seeded records; the
		// empty facilities and the empty photos list are meant to hide those sections.
		seed("oursurat.gardens", "Garden", ",'zone':'West Zone','plotArea':'1200','facilities':'',"
				+ "'establishedDate':'1990','photos':[]");
		GardenDetailsActivity details = walk(openEntry(dashboard(), R.string.gardens, GardensMainListActivity.class),
				"Garden", "No Gardens found", GardenDetailsActivity.class);

		assertEquals("Garden 01", text(details, R.id.titleTextView));
		assertEquals("West Zone", text(details, R.id.itemDescriptionTextView));
		assertEquals("Garden 01", text(details, R.id.itemAddressTextView));
		// The plot area is shown with the unit sq.mt. appended.
		assertEquals("1200 sq.mt.", text(details, R.id.plotAreaValueTextView));
		assertEquals("1990", text(details, R.id.establishedDateValueTextView));
		assertTrue(!shown(details, R.id.facilitiesLayout));
		assertTrue(!shown(details, R.id.mediaLayout));
		// A place with no rating shows Not Rated.
		assertEquals("Not Rated", text(details, R.id.notRatedYetTextView));
	}

	@Test
	public void librariesListOpensDetails() {
		// In the Java source this is two backslashes and an n; the expected text has a real line
		// break, so the screen turns the escaped form into one.
		seed("oursurat.libraries", "Library", ",'zone':'Central Zone','timings':'9 AM - 1 PM\\\\n4 PM - 8 PM'");
		LibraryDetailsActivity details = walk(openEntry(dashboard(), R.string.libraries, LibrariesMainListActivity.class),
				"Library", "No Libraries found", LibraryDetailsActivity.class);

		assertEquals("Library 01", text(details, R.id.titleTextView));
		assertEquals("Central Zone", text(details, R.id.itemDescriptionTextView));
		assertEquals("Library 01", text(details, R.id.itemAddressTextView));
		assertEquals("9 AM - 1 PM\n4 PM - 8 PM", text(details, R.id.workingTimeValueTextView));
	}

	@Test
	public void aLibraryWithOneTimeRangeShowsIt() {
		put("oursurat.libraries", "{'name':'Library 01','area':'1','timings':'9 AM - 6 PM'}");
		LibrariesMainListActivity list = openEntry(dashboard(), R.string.libraries, LibrariesMainListActivity.class);
		waitUntil(() -> rows(list).size() == 1);
		tapRow(list, R.id.menuListView, 0);
		// A timing without a separator is shown exactly as stored.
		assertEquals("9 AM - 6 PM", text(next(list, LibraryDetailsActivity.class), R.id.workingTimeValueTextView));
	}

	@Test
	public void restaurantsListOpensDetails() {
		seed("oursurat.restaurants", "Restaurant", ",'timings':'','payment_modes':[1,3,4],"
				+ "'phones':['2601234','9825011111']");
		RestaurantDetailsActivity details = walk(openEntry(dashboard(), R.string.restaurants,
				RestaurantsMainListActivity.class), "Restaurant", "No Restaurants found", RestaurantDetailsActivity.class);

		assertEquals("Restaurant 01", text(details, R.id.titleTextView));
		assertEquals("Restaurant 01", text(details, R.id.itemAddressTextView));
		// The payment mode codes are shown as names joined by a comma and a space.
		assertEquals("Cash, Debit Card, Food Coupons", text(details, R.id.paymentModesValueTextView));
		// Several phone numbers are joined with line breaks, and an empty timings string hides the
		// working-time row.
		assertEquals("2601234\n9825011111", text(details, R.id.phoneValueTextView));
		assertTrue(!shown(details, R.id.workingTimeLayout));
	}

	@Test
	public void cafesListOpensDetails() {
		seed("oursurat.cafes", "Cafe", ",'phones':['2601111','2602222'],'emails':[]");
		CafeDetailsActivity details = walk(openEntry(dashboard(), R.string.cafes, CafesMainListActivity.class),
				"Cafe", "No Cafes found", CafeDetailsActivity.class);

		assertEquals("Cafe 01", text(details, R.id.titleTextView));
		assertEquals("Cafe 01", text(details, R.id.itemAddressTextView));
		assertEquals("2601111\n2602222", text(details, R.id.phoneValueTextView));
		// With no website in the record, the website row stays hidden.
		assertTrue(!shown(details, R.id.websiteLayout));
	}

	@Test
	public void postOfficesListOpensDetails() {
		seed("oursurat.post_offices", "Post Office", ",'phones':[]");
		PostOfficeDetailsActivity details = walk(openEntry(dashboard(), R.string.post_offices,
				PostOfficesMainListActivity.class), "Post Office", "No Post offices found", PostOfficeDetailsActivity.class);

		assertEquals("Post Office 01", text(details, R.id.titleTextView));
		assertEquals("Post Office 01", text(details, R.id.itemAddressTextView));
		// An empty phones list hides the phone row.
		assertTrue(!shown(details, R.id.phoneLayout));
	}

	@Test
	public void shoppingMallsListOpensDetails() {
		seed("oursurat.shopping_malls", "Mall", ",'website':'','phones':['2605555'],'photos':[]");
		ShoppingMallsDetailsActivity details = walk(openEntry(dashboard(), R.string.shopping_malls,
				ShoppingMallsMainListActivity.class), "Mall", "No Shopping malls found", ShoppingMallsDetailsActivity.class);

		assertEquals("Mall 01", text(details, R.id.titleTextView));
		assertEquals("Mall 01", text(details, R.id.itemAddressTextView));
		assertEquals("2605555", text(details, R.id.phoneValueTextView));
		// An empty website string hides the row just as a missing one does.
		assertTrue(!shown(details, R.id.websiteLayout));
		assertTrue(!shown(details, R.id.mediaLayout));
	}

	@Test
	public void templesListOpensDetails() {
		seed("oursurat.temples", "Temple", ",'type':2");
		TempleDetailsActivity details = walk(openEntry(dashboard(), R.string.temples, TemplesMainListActivity.class),
				"Temple", "No holy places found", TempleDetailsActivity.class);

		assertEquals("Temple 01", text(details, R.id.titleTextView));
		assertEquals("Temple 01", text(details, R.id.itemAddressTextView));
		// The numeric type is shown as a text description.
		assertEquals("Jain Temple", text(details, R.id.itemDescriptionTextView));
	}

	// ------------------------------------------------------------------ details and photos

	@Test
	public void detailsShowTheRatingAndOfferCallAndSmsForEachNumber() {
		put("oursurat.post_offices", "{'name':'HEAD POST OFFICE','area':'1','address':'Nanpura',"
				+ "'phones':['2460000','9825022222'],'averageRating':3.5,'totalRatingCount':4}");
		PostOfficesMainListActivity list = openEntry(dashboard(), R.string.post_offices, PostOfficesMainListActivity.class);
		waitUntil(() -> rows(list).size() == 1);
		// A name stored in upper case is shown in title case in the list.
		assertEquals("Head Post Office", rows(list).get(0));
		tapRow(list, R.id.menuListView, 0);
		PostOfficeDetailsActivity details = next(list, PostOfficeDetailsActivity.class);

		assertEquals("Rated", text(details, R.id.notRatedYetTextView));
		// The average is shown with two decimals, so 3.5 becomes 3.50.
		assertEquals("3.50", text(details, R.id.averageRatingTextView));
		assertEquals("4", text(details, R.id.totalRatingsCountTextView));
		click(details, R.id.phoneValueTextView);
		ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.menuListView);
		View first = numbers.getAdapter().getView(0, null, numbers);
		// The numbers keep the record's order, so row 1 is the mobile.
		assertEquals("9825022222", text(numbers.getAdapter().getView(1, null, numbers), R.id.itemNameTextView));
		assertTrue(first.findViewById(R.id.callButton).performClick());
		// The seven-digit landline has 0261 put in front for both the call and the SMS.
		assertEquals("tel:02612460000", shadowOf(details).getNextStartedActivity().getDataString());
		assertTrue(first.findViewById(R.id.smsButton).performClick());
		assertEquals("smsto:02612460000", shadowOf(details).getNextStartedActivity().getDataString());
	}

	@Test
	public void photosShowInTheStripAndATappedOneOpensFullScreenThere() throws IOException {
		// Three different widths let each page be identified by the width of its bitmap.
		String photos = "['" + photo("front.png", 40) + "','" + photo("hall.png", 50) + "','" + photo("roof.png", 60) + "']";
		put("oursurat.shopping_malls", "{'name':'Iscon Mall','area':'1','photos':" + photos + "}");
		ShoppingMallsMainListActivity list = openEntry(dashboard(), R.string.shopping_malls,
				ShoppingMallsMainListActivity.class);
		waitUntil(() -> rows(list).size() == 1);
		tapRow(list, R.id.menuListView, 0);
		ShoppingMallsDetailsActivity details = next(list, ShoppingMallsDetailsActivity.class);

		assertTrue(shown(details, R.id.mediaLayout));
		ViewPager strip = details.findViewById(R.id.imageGridView);
		assertEquals(3, strip.getAdapter().getCount());
		List<Integer> widths = new ArrayList<>();
		// Each poll recomputes every width and stops once three pages are laid out and all of them
		// show a finished bitmap.
		waitUntil(() -> {
			widths.clear();
			for (int i = 0; i < strip.getChildCount(); i++) widths.add(photoWidth(strip.getChildAt(i)));
			return widths.size() == 3 && !widths.contains(0);
		});
		// The order of children in the strip is not assumed; the test only requires that all three
		// photos appear.
		assertTrue(widths.containsAll(List.of(40, 50, 60)));

		// Clicks whichever page shows the 50-pixel photo, which is the second entry in the
		// record's list.
		assertTrue(strip.getChildAt(widths.indexOf(50)).performClick());
		ImageFullScreenActivity full = next(details, ImageFullScreenActivity.class);
		ViewPager pager = full.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// The full-screen pager opens at index 1, the tapped photo's place in the list, not at the
		// child index that was clicked.
		assertEquals(1, pager.getCurrentItem());
		waitUntil(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				Drawable page = ((ImageView) pager.getChildAt(i)).getDrawable();
				if (page instanceof BitmapDrawable && ((BitmapDrawable) page).getBitmap().getWidth() == 50) return true;
			}
			return false;
		});
	}

	@Test
	public void tempDetailsShowAGardenWithItsAreaAndPhotos() throws Exception {
		DashboardActivity dashboard = dashboard();
		// getActivityInfo throws if the activity is not declared in the manifest, so this line
		// fails first if TempDetailsActivity cannot be launched.
		assertEquals(TempDetailsActivity.class.getName(), dashboard.getPackageManager()
				.getActivityInfo(new ComponentName(dashboard, TempDetailsActivity.class), PackageManager.GET_META_DATA).name);
		// The single quotes are swapped for double quotes so that standard JSON parsing accepts
		// the text.
		JsonObject garden = JsonParser.parseString(("{'name':'Gopi Talav','area':'2','address':'Ring Road',"
				+ "'photos':['" + photo("lake.png", 45) + "','" + photo("gate.png", 55) + "']}").replace('\'', '"'))
				.getAsJsonObject();
		Intent intent = new Intent(dashboard, TempDetailsActivity.class)
				.putExtra("objectDetails", new Gson().fromJson(garden, GardensObject.class));
		// setup takes the activity through create, start, resume and visible before the assertions
		// run.
		TempDetailsActivity details = Robolectric.buildActivity(TempDetailsActivity.class, intent).setup().get();

		assertEquals("Temple Details", text(details, R.id.titleTextView));
		assertEquals("Gopi Talav", text(details, R.id.nameTextView));
		// The stored area value is shown as an area name.
		assertEquals("Athwa", text(details, R.id.areaTextView));
		assertEquals("Ring Road", text(details, R.id.addressValueTextView));
		ViewPager strip = details.findViewById(R.id.imageGridView);
		assertEquals(2, strip.getAdapter().getCount());
		waitUntil(() -> strip.getChildCount() == 2 && photoWidth(strip.getChildAt(0)) > 0 && photoWidth(strip.getChildAt(1)) > 0);
	}

	// ------------------------------------------------------------------ the rules they rest on

	@Test
	public void aNewRatingOnTheDetailsShowsInTheListRowOnReturn() {
		put("oursurat.modules", "{'name':'Temples','config':'oursurat.temples'}");
		put("oursurat.temples", "{'name':'Ambaji Mandir','area':'1','type':1}");
		TemplesMainListActivity list = openEntry(dashboard(), R.string.temples, TemplesMainListActivity.class);
		waitUntil(() -> rows(list).size() == 1);
		tapRow(list, R.id.menuListView, 0);
		TempleDetailsActivity details = next(list, TempleDetailsActivity.class);
		assertEquals("Hindu Temple", text(details, R.id.itemDescriptionTextView));
		// The review button is pressed only after the reviews progress bar is hidden.
		waitUntil(() -> !shown(details, R.id.progressBarReviews));
		click(details, R.id.postReviewButton2);
		RatingbarActivity rating = next(details, RatingbarActivity.class);
		((android.widget.RatingBar) rating.findViewById(R.id.ratingBarDefault)).setRating(5);
		type(rating, R.id.titleEditText, "Peaceful");
		type(rating, R.id.commentEditText, "Calm in the evening");
		click(rating, R.id.submitButton);
		waitUntil(rating::isFinishing);
		// The rating screen's result is handed to the details screen by hand, which then shows the
		// new average.
		shadowOf(details).receiveResult(rating.getIntent(), shadowOf(rating).getResultCode(),
				shadowOf(rating).getResultIntent());
		// A single rating of 5 gives an average of 5.00.
		assertEquals("5.00", text(details, R.id.averageRatingTextView));

		// The list is resumed by hand, and its first row then shows an average of 5.00 from a
		// count of 1.
		new Instrumentation().callActivityOnResume(list);
		ListView rows = list.findViewById(R.id.menuListView);
		assertEquals("5.00", text(rows.getAdapter().getView(0, null, rows), R.id.averageRatingTextView));
		assertEquals("1", text(rows.getAdapter().getView(0, null, rows), R.id.totalRatingsCountTextView));
	}

	@Test
	public void leavingTheCafesListBeforeAnyPhotoScreenDoesNotFail() {
		// The image loader singleton is destroyed first, so the list runs and is destroyed without
		// it being set up.
		ImageLoader.getInstance().destroy();
		put("oursurat.cafes", "{'name':'Coffee Culture','area':'1'}");
		CafesMainListActivity list = openEntry(dashboard(), R.string.cafes, CafesMainListActivity.class);
		waitUntil(() -> rows(list).size() == 1);
		// The test passes if destroying the list throws nothing.
		new Instrumentation().callActivityOnDestroy(list);
	}
}
