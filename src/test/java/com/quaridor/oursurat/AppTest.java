package com.quaridor.oursurat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import quaridor.oursurat.R;

/**
 * Base of the screen tests: a fresh backend replacement per test, and the steps a person takes.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	@Before
	public void startBackend() {
		BackendServer.start();
		BackendServer.reset();
		BackendServer.put("oursurat.areas", area("1", "Adajan", "ROOT"));
		BackendServer.put("oursurat.areas", area("2", "Athwa", "ROOT"));
		BackendServer.put("oursurat.areas", area("3", "Pal", "1"));
	}

	static JsonObject area(String id, String name, String parent) {
		JsonObject area = new JsonObject();
		area.addProperty("oursurat_area_id", id);
		area.addProperty("area", name);
		area.addProperty("parent", parent);
		return area;
	}

	/** A verified user with this mobile number and password. */
	static JsonObject user(String mobile, String password) {
		JsonObject user = new JsonObject();
		user.addProperty("fullName", "Asha Patel");
		user.addProperty("gender", "F");
		user.addProperty("mobile", mobile);
		user.addProperty("email", "asha@example.com");
		user.addProperty("area", "Adajan");
		user.addProperty("password", Utils.getMD5Password(password));
		user.addProperty("isActive", 1);
		return BackendServer.put("oursurat.users", user);
	}

	/** Runs the main looper until the condition holds, while background tasks finish. */
	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the screen that the activity starts next, checks it, and opens it. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Starts the app from its launcher. */
	static SplashScreenActivity launch() {
		return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
	}

	/** From the launcher to the dashboard, logging in with the mobile number and password. */
	static DashboardActivity logIn(String mobile, String password) {
		LoginScreenActivity login = next(launch(), LoginScreenActivity.class);
		type(login, R.id.mobileNumberEditText, mobile);
		type(login, R.id.passwordEditText, password);
		click(login, R.id.logInButton);
		return next(login, DashboardActivity.class);
	}

	/** Taps the dashboard entry with this name and opens the screen it starts. */
	static <T extends Activity> T openEntry(DashboardActivity dashboard, int name, Class<T> screen) {
		AdapterView<?> menu = dashboard.findViewById(R.id.menuListView);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (dashboard.getString(name).equals(menu.getAdapter().getItem(i))) {
				tapRow(dashboard, R.id.menuListView, i);
				return next(dashboard, screen);
			}
		}
		throw new AssertionError("no dashboard entry " + dashboard.getString(name));
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		assertTrue(view.performClick());
		ShadowLooper.idleMainLooper();
	}

	/** Taps the row at the position of a list. */
	static void tapRow(Activity activity, int listId, int position) {
		AdapterView<?> list = activity.findViewById(listId);
		list.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The first line of each row a list shows. */
	static List<String> rows(Activity list) {
		ListView view = list.findViewById(R.id.menuListView);
		ListAdapter adapter = view.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount() - view.getFooterViewsCount(); i++) {
			rows.add(text(adapter.getView(i, null, view), R.id.itemNameTextView));
		}
		return rows;
	}

	static int footers(Activity list) {
		return ((ListView) list.findViewById(R.id.menuListView)).getFooterViewsCount();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).isShown();
	}

	/** Scrolls the list to its end and lets it come to rest, as the finger would. */
	static void scrollToEnd(Activity list) {
		ListView view = list.findViewById(R.id.menuListView);
		AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) list;
		int total = view.getAdapter().getCount();
		listener.onScroll(view, total - 5, 5, total);
		listener.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static void search(Activity list, String text) {
		type(list, R.id.searchEditText, text);
		click(list, R.id.doSearchButton);
	}
}
