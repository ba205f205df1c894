package com.quaridor.oursurat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;

import backend.BackendServer;

/**
 * The start command (see README): starts the backend replacement, optionally loads records from
 * -Dlaunch.data, launches the app's launcher screen under Robolectric and prints what each screen
 * it reaches shows; with -Dlaunch.mobile and -Dlaunch.password it also logs in. Not part of the
 * test run.
 */
public class LaunchApp extends AppTest {

	@Test
	public void startFromLauncher() {
		if (System.getProperty("launch.data") != null) {
			BackendServer.load(System.getProperty("launch.data"));
		}
		Activity splash = AppTest.launch();
		print(splash);
		LoginScreenActivity login = next(splash, LoginScreenActivity.class);
		print(login);
		String mobile = System.getProperty("launch.mobile");
		if (mobile != null) {
			type(login, quaridor.oursurat.R.id.mobileNumberEditText, mobile);
			type(login, quaridor.oursurat.R.id.passwordEditText, System.getProperty("launch.password", ""));
			click(login, quaridor.oursurat.R.id.logInButton);
			print(next(login, DashboardActivity.class));
		}
	}

	static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
	}

	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) {
				System.out.println(indent + "- " + list.getItemAtPosition(i));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
