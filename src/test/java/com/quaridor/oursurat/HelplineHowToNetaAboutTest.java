/*
 * Exercises four logged-in content screens: helpline numbers, how-to guides, the neta profiles and
 * the about pages. open stores a user, logs in and opens one entry. loaded waits for a list's
 * adapter. group and child build a single row of an expandable list straight from its adapter, so
 * rows of collapsed groups can be read without expanding them. offered reads the numbers listed in
 * the latest call/SMS dialog. The assertions expect fixed test data, and the tests press the
 * language toggle to switch the shown names from Gujarati to English or back.
 */
package com.quaridor.oursurat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import quaridor.oursurat.R;

/**
 * Helpline numbers, how-to guides, know your neta, and about us with the team.
 */
public class HelplineHowToNetaAboutTest extends AppTest {

	/**
	 * The same credentials are stored and then used to log in, and the requested entry is opened
	 * from the logged-in screen.
	 */
	static <T extends Activity> T open(int entry, Class<T> screen) {
		user("9876543210", "secret1");
		return openEntry(logIn("9876543210", "secret1"), entry, screen);
	}

	/**
	 * There are two overloads because View and Activity each declare findViewById but share no
	 * supertype that has it.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the list of the screen to get its adapter, and returns the list. */
	@SuppressWarnings("unchecked")
	static <L extends AdapterView<?>> L loaded(Activity activity, int id) {
		// L is inferred at the call site, so an id naming a different kind of view fails with
		// ClassCastException there.
		L list = activity.findViewById(id);
		// The tests treat a set adapter as the sign that the screen has its data.
		waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	static View group(ExpandableListView list, int position) {
		// A null convertView makes the adapter build a fresh row that is never attached to the
		// list, so its contents can be read whatever is on screen.
		return list.getExpandableListAdapter().getGroupView(position, false, null, list);
	}

	static View child(ExpandableListView list, int group, int child) {
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	/** The numbers that the call/SMS dialog offers. */
	static List<String> offered() {
		// Reads the most recent dialog, so it must be called right after the tap that opened the
		// call/SMS dialog.
		ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.menuListView);
		List<String> offered = new ArrayList<>();
		for (int i = 0; i < numbers.getAdapter().getCount(); i++) {
			// Each row's itemNameTextView holds one number, and rows are built from the adapter,
			// so every offered number is counted even if it is off screen.
			offered.add(text(numbers.getAdapter().getView(i, null, numbers), R.id.itemNameTextView));
		}
		return offered;
	}

	/** Opens the Police helpline numbers in English. */
	static HelplineNumbersIndexedListActivity policeNumbers() {
		HelpLineNumberTopicsListActivity topics = open(R.string.helpline_categories,
				HelpLineNumberTopicsListActivity.class);
		// The grid has to be loaded before the toggle and tap, so that row 0 is the Police
		// category and the returned screen shows English names.
		loaded(topics, R.id.categoriesGridView);
		click(topics, R.id.languageToggleButton);
		tapRow(topics, R.id.categoriesGridView, 0);
		return next(topics, HelplineNumbersIndexedListActivity.class);
	}

	@Test
	public void helplineCategoriesOpenIndexedNumbersOfferingCallAndSms() {
		HelpLineNumberTopicsListActivity topics = open(R.string.helpline_categories,
				HelpLineNumberTopicsListActivity.class);
		AdapterView<?> grid = loaded(topics, R.id.categoriesGridView);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("પોલીસ", text(grid.getAdapter().getView(0, null, grid), R.id.nameTextView));
		click(topics, R.id.languageToggleButton);
		// One press of the toggle switches the names from the Gujarati shown at first to English.
		assertEquals("Hospitals", text(grid.getAdapter().getView(1, null, grid), R.id.nameTextView));

		tapRow(topics, R.id.categoriesGridView, 0);
		HelplineNumbersIndexedListActivity numbers = next(topics, HelplineNumbersIndexedListActivity.class);
		assertEquals("Police", text(numbers, R.id.titleTextView));
		ExpandableListView list = loaded(numbers, R.id.helplineExpListView);
		// The three groups must be laid out before getChildAt(0) can be read as the first row.
		waitUntil(() -> list.getChildCount() == 3);
		assertEquals("Adajan Police Station", text(list.getChildAt(0), R.id.itemNameTextView));
		// The focus change is delivered by hand, and the side index is checked after it: two
		// entries, one per initial letter among the three groups, A and P.
		numbers.onWindowFocusChanged(true);
		assertEquals(2, ((ViewGroup) numbers.findViewById(R.id.sideIndexView)).getChildCount());
		assertEquals("Athwa Police Station", text(group(list, 1), R.id.itemNameTextView));
		assertEquals("Police Control Room", text(group(list, 2), R.id.itemNameTextView));

		list.expandGroup(1);
		// With group 0 collapsed and group 1 expanded, the flat positions are 0 for the Adajan
		// group, 1 for the Athwa group and 2 for Athwa's first child, which is tapped here.
		list.performItemClick(null, 2, 0);
		// The landline range shown on the row as (0261) 2241301 to 2241303 is offered as three
		// separate numbers.
		assertEquals(List.of("0261 2241301", "0261 2241302", "0261 2241303"), offered());
		ListView dialogList = ShadowDialog.getLatestDialog().findViewById(R.id.menuListView);
		View first = dialogList.getAdapter().getView(0, null, dialogList);
		assertTrue(first.findViewById(R.id.callButton).performClick());
		Intent call = shadowOf(numbers).getNextStartedActivity();
		// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0261 2241301", call.getDataString());
		assertTrue(first.findViewById(R.id.smsButton).performClick());
		assertEquals("smsto:0261 2241301", shadowOf(numbers).getNextStartedActivity().getDataString());

		View side = numbers.findViewById(R.id.sideIndexView); // "P", below the open Athwa group
		// A y of height minus 1 puts the touch in the last cell of the index, whatever the view's
		// height.
		side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, side.getHeight() - 1, 0));
		ShadowLooper.idleMainLooper();
		// The selection is a packed position, and its group part is 2, the control room group,
		// even though expanded group 1 lies before it.
		assertEquals(2, ExpandableListView.getPackedPositionGroup(list.getSelectedPosition()));
	}

	@Test
	public void numbersListedByCommaAreSplitAndLocalOnesGetTheCityCode() {
		ExpandableListView list = loaded(policeNumbers(), R.id.helplineExpListView);
		list.expandGroup(0);
		// With group 0 expanded, flat position 1 is Adajan's first child.
		list.performItemClick(null, 1, 0);
		// The two comma-listed landlines get 0261 put in front with no space, and the ten-digit
		// mobile is offered unchanged.
		assertEquals(List.of("02612687201", "02612687202", "9876500001"), offered());
	}

	@Test
	public void indexFollowsEnglishInitialsAndDetailsHideWhatIsMissing() {
		HelplineNumbersIndexedListActivity numbers = policeNumbers();
		ExpandableListView list = loaded(numbers, R.id.helplineExpListView);
		// The screen already shows English after policeNumbers, so this press switches back to
		// Gujarati while the index headers stay English initials.
		click(numbers, R.id.languageToggleButton);
		assertEquals("પોલીસ", text(numbers, R.id.titleTextView));
		View adajan = group(list, 0);
		assertEquals("અડાજણ પોલીસ સ્ટેશન", text(adajan, R.id.itemNameTextView));
		assertEquals("A", text(adajan, R.id.headerTextView));
		// The Athwa group shares its initial A with Adajan before it, so its header is hidden;
		// only the first group of each letter shows one.
		assertEquals(View.GONE, group(list, 1).findViewById(R.id.headerTextView).getVisibility());
		assertEquals("P", text(group(list, 2), R.id.headerTextView));

		View athwa = child(list, 1, 0);
		// Here the range stays as written, with the area code in brackets; only the call dialog
		// splits it.
		assertEquals("(0261) 2241301 to 2241303", text(athwa, R.id.contactLandlineTextView));
		assertEquals(View.VISIBLE, athwa.findViewById(R.id.ownerLayout).getVisibility());
		assertEquals("આર. કે. દેસાઈ", text(athwa, R.id.managerNameTextView));
		View control = child(list, 2, 0);
		// The control room record lacks an owner, a mobile and a second address line, and each of
		// those rows is hidden.
		assertEquals(View.GONE, control.findViewById(R.id.ownerLayout).getVisibility());
		assertEquals(View.GONE, control.findViewById(R.id.contactMobileTextView).getVisibility());
		assertEquals(View.GONE, control.findViewById(R.id.address2TextView).getVisibility());
	}

	@Test
	public void howToGoesFromCategoryToProceduresToSteps() {
		HowToMainCategoriesListActivity main = open(R.string.how_tos, HowToMainCategoriesListActivity.class);
		ListView categories = loaded(main, R.id.howTosListView);
		assertEquals("પાસપોર્ટ", text(categories.getAdapter().getView(0, null, categories), R.id.itemNameTextView));
		click(main, R.id.languageToggleButton);
		assertEquals("Driving Licence",
				text(categories.getAdapter().getView(1, null, categories), R.id.itemNameTextView));

		tapRow(main, R.id.howTosListView, 0);
		HowToSubCategoriesListActivity procedures = next(main, HowToSubCategoriesListActivity.class);
		assertEquals("Passport", text(procedures, R.id.titleTextView));
		ExpandableListView list = loaded(procedures, R.id.historyListView);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Renewal", text(group(list, 1), R.id.parentTitleTextView));
		// The child of group 0 is read through the adapter without expanding the group.
		assertEquals("Apply online", text(child(list, 0, 0), R.id.childNameTextView));

		list.expandGroup(0);
		// After expanding group 0, flat position 1 is its first child, the Apply online procedure.
		list.performItemClick(null, 1, 0);
		HowToStepsListActivity steps = next(procedures, HowToStepsListActivity.class);
		assertEquals("Apply online", text(steps, R.id.titleTextView));
		ExpandableListView stepList = steps.findViewById(R.id.historyListView);
		ExpandableListAdapter adapter = stepList.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		// Steps are numbered from 1, so the second group shows 2.
		assertEquals("2", text(group(stepList, 1), R.id.parentNumberTextView));
		assertEquals("Book an appointment", text(group(stepList, 1), R.id.parentTitleTextView));
		click(steps, R.id.languageToggleButton);
		// On the steps screen the toggle switches both the title and the step text.
		assertEquals("ઓનલાઇન અરજી", text(steps, R.id.titleTextView));
		assertEquals("પાસપોર્ટ પોર્ટલ પર ખાતું બનાવો.", text(child(stepList, 0, 0), R.id.childNameTextView));
	}

	@Test
	public void netaDetailsOpenAssetsLiabilitiesAndCriminalCases() {
		NetaListActivity netas = open(R.string.know_your_neta, NetaListActivity.class);
		ListView list = netas.findViewById(R.id.menuListView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Meena Desai", text(list.getAdapter().getView(1, null, list), R.id.nameTextView));

		tapRow(netas, R.id.menuListView, 0);
		NetaDetailsActivity details = next(netas, NetaDetailsActivity.class);
		assertEquals("Harish Patel", text(details, R.id.nameTextView));
		// Amounts are prefixed with Rs. and use Indian digit grouping: the last three digits, then
		// pairs.
		assertEquals("Rs.2,45,00,000", text(details, R.id.assestsValueTextView));
		assertEquals("Rs.15,00,000", text(details, R.id.liabilitiesValueTextView));

		click(details, R.id.showAssetsButton);
		NetaAssetsActivity assets = next(details, NetaAssetsActivity.class);
		ListView rows = loaded(assets, R.id.menuListView);
		assertEquals(3, rows.getAdapter().getCount());
		// The rows must be laid out before getChildAt can be read.
		waitUntil(() -> rows.getChildCount() == 3);
		View vehicles = rows.getChildAt(1);
		// Several items of one kind are joined with line breaks, and an empty spouse part hides
		// its layout.
		assertEquals("Car (2012)\nScooter (2015)", text(vehicles, R.id.selfValueTextView));
		assertEquals(View.GONE, vehicles.findViewById(R.id.spouseLayout).getVisibility());
		click(assets, R.id.immmovableButton);
		// The immovable button replaces the rows on the same screen, so the test waits for both
		// the new count of 2 and the laid-out children.
		waitUntil(() -> rows.getAdapter().getCount() == 2 && rows.getChildCount() == 2);
		assertEquals("2,20,00,000 (Adajan)", text(rows.getChildAt(0), R.id.selfValueTextView));

		click(details, R.id.showLiabiltiesButton);
		// Each button starts a new NetaAssetsActivity from the details screen; for liabilities it
		// holds one row.
		ListView liabilities = loaded(next(details, NetaAssetsActivity.class), R.id.menuListView);
		waitUntil(() -> liabilities.getChildCount() == 1);
		assertEquals("Loans from banks", text(liabilities.getChildAt(0), R.id.descriptionTextView));

		click(details, R.id.showCriminalCaseDetailsButton);
		ExpandableListView cases = loaded(next(details, NetaCriminalCasesActivity.class), R.id.historyListView);
		assertEquals("Accused (1)", text(group(cases, 0), R.id.parentTitleTextView));
		// Each group title carries its child count in brackets, and an empty group still shows,
		// with (0).
		assertEquals("Convicted (0)", text(group(cases, 2), R.id.parentTitleTextView));
		assertEquals("IPC 188", text(child(cases, 1, 0), R.id.ipcCodesTextView));
		assertEquals("IPC details (2)", text(group(cases, 3), R.id.parentTitleTextView));
		assertEquals("1 charge related to disobeying an order (IPC 188)",
				text(child(cases, 3, 1), R.id.otherDetailsTextView));
	}

	@Test
	public void netaWithoutCasesAssetsOrLiabilitiesOffersNoneOfThem() {
		NetaListActivity netas = open(R.string.know_your_neta, NetaListActivity.class);
		tapRow(netas, R.id.menuListView, 1);
		NetaDetailsActivity details = next(netas, NetaDetailsActivity.class);
		// An absent liabilities amount shows as Nil, and the buttons for the missing sections are
		// hidden.
		assertEquals("Nil", text(details, R.id.liabilitiesValueTextView));
		assertEquals(View.GONE, details.findViewById(R.id.showCriminalCaseDetailsButton).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.showAssetsButton).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.showLiabiltiesButton).getVisibility());

		click(details, R.id.phoneValueTextView);
		// Tapping the phone opens the same call/SMS dialog, with a single number.
		assertEquals(List.of("9825000002"), offered());
	}

	@Test
	public void aboutUsOpensTheTeam() {
		AboutUsActivity about = open(R.string.about_us, AboutUsActivity.class);
		assertEquals("About Us", text(about, R.id.titleTextView));
		click(about, R.id.meetTeamButton);
		MeetTeamActivity team = next(about, MeetTeamActivity.class);
		ListView list = team.findViewById(R.id.menuListView);
		assertEquals(9, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		// Row 2 is built directly from the adapter, so it can be read even if that row is not laid
		// out.
		assertEquals("Captain/Geek", text(row, R.id.designationTextView));
		assertEquals("Amit Verma", text(row, R.id.nameTextView));
		click(team, R.id.okButton);
		// The OK button finishes the team screen.
		assertTrue(team.isFinishing());
	}
}
