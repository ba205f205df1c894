/*
 * Checks the start of the app: the splash screen storing the areas it fetches and then opening
 * login, password login saving the mobile in settings, the checks on the login form, a restart
 * going straight to the dashboard, and every dashboard row opening its screen. Each test creates
 * its backend user with user() and moves between screens through the AppTest helpers.
 */
package com.quaridor.oursurat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;

import com.quaridor.oursurat.utils.Constants;
import com.quaridor.oursurat.utils.OurSuratDatabaseManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import quaridor.oursurat.R;

public class StartAndLoginTest extends AppTest {

	@Test
	public void splashFetchesAreasThenOpensLogin() {
		SplashScreenActivity splash = launch();
		next(splash, LoginScreenActivity.class);
		// Three areas are stored in all, two of them main areas, matching the Adajan, Pal under
		// Adajan, and Athwa entries of the sign-up area dialog.
		assertEquals(3, OurSuratDatabaseManager.getAllAreas(splash).size());
		assertEquals(2, OurSuratDatabaseManager.getMainAreas(splash).size());
	}

	@Test
	public void loginSavesTheUserAndOpensDashboard() {
		user("9876543210", "secret1");
		DashboardActivity dashboard = logIn("9876543210", "secret1");
		assertEquals("9876543210", dashboard.getSharedPreferences(Constants.SHARED_PREF_SETTINGS,
				Context.MODE_PRIVATE).getString("mobile", ""));
	}

	@Test
	public void loginChecksItsFields() {
		user("9876543210", "secret1");
		LoginScreenActivity login = next(launch(), LoginScreenActivity.class);
		// With both fields empty, the check that fires first is the one on the mobile number.
		click(login, R.id.logInButton);
		assertEquals("Please enter mobile number", toast());

		type(login, R.id.mobileNumberEditText, "9876543210");
		type(login, R.id.passwordEditText, "wrong12");
		click(login, R.id.logInButton);
		// A wrong password is refused only after the server answers, hence the wait, and no screen
		// starts.
		waitUntil(() -> "Invalid username or password".equals(toast()));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void restartAfterLoginGoesStraightToDashboard() {
		user("9876543210", "secret1");
		logIn("9876543210", "secret1");
		// The login saved in settings makes the next launch skip the login screen.
		next(launch(), DashboardActivity.class);
	}

	@Test
	public void dashboardListsTopScreensAndOpensThem() {
		user("9876543210", "secret1");
		DashboardActivity dashboard = logIn("9876543210", "secret1");
		ListView menu = dashboard.findViewById(R.id.menuListView);
		// One class per menu row in order; BanksMainListActivity is listed twice because two rows
		// open that screen, and the count check needs both.
		Class<?>[] screens = { MyProfileActivity.class, FeedbackActivity.class,
				SuratInformationTopicsListActivity.class, TemplesMapActivity.class,
				PetrolPumpsMainListActivity.class, DoctorsMainListActivity.class,
				HospitalsMainListActivity.class, BanksMainListActivity.class, BanksMainListActivity.class,
				SchoolsMainListActivity.class, CollegesMainListActivity.class, HotelsMainListActivity.class,
				GardensMainListActivity.class, LibrariesMainListActivity.class,
				RestaurantsMainListActivity.class, CafesMainListActivity.class,
				PostOfficesMainListActivity.class, ShoppingMallsMainListActivity.class,
				TemplesMainListActivity.class, HelpLineNumberTopicsListActivity.class,
				HowToMainCategoriesListActivity.class, NetaListActivity.class, ZonesListActivity.class,
				CivicCenterZonesListActivity.class, CorporatorWardsMainListActivity.class,
				PoliceStationAreasListActivity.class, AboutUsActivity.class };
		assertEquals(screens.length, menu.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// getNextStartedActivity takes the start off the queue, so each row's check sees only
			// the screen that its own tap started.
			tapRow(dashboard, R.id.menuListView, i);
			assertEquals(screens[i].getName(),
					shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
