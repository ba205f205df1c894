/*
 * Drives the feedback screen of a logged-in user through its form, then checks what BackendServer
 * holds under the feedback key. Each test stores a user and opens the screen through openFeedback.
 * It then fills fields, taps stars and presses the positive button. Finally it reads the first
 * stored feedback record, or asserts that none was stored. The cases cover the fields sent with a
 * rating, the order in which the subject and email checks report, and a second tap on the first
 * star.
 */
package com.quaridor.oursurat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import backend.BackendServer;
import quaridor.oursurat.R;

public class FeedbackTest extends AppTest {

	/**
	 * Collection name under which the tests read feedback records back from BackendServer.records.
	 */
	static final String FEEDBACKS = "oursurat.feedbacks";

	/**
	 * The user is put into the users collection before logging in with MyProfileTest.MOBILE and
	 * secret1, so that login can succeed and reach the screen the feedback entry is opened from.
	 */
	static FeedbackActivity openFeedback(JsonObject user) {
		BackendServer.put(BackendServer.USERS, user);
		return MyProfileTest.openEntry(logIn(MyProfileTest.MOBILE, "secret1"), R.string.feedback, FeedbackActivity.class);
	}

	@Test
	public void feedbackIsSentWithRatingAndDeviceDetails() {
		JsonObject user = user(MyProfileTest.MOBILE, "secret1");
		FeedbackActivity feedback = openFeedback(user);
		type(feedback, R.id.feedbackTitleEditText, "Bus times");
		type(feedback, R.id.feedbackDescriptionEditText, "Please add the city bus timetable.");
		click(feedback, R.id.rate4ImageView);
		// The fourth star is labelled Good, and the value sent below is its star number, 4.
		assertEquals("Good", ((TextView) feedback.findViewById(R.id.ratingDescriptionTextView)).getText().toString());
		click(feedback, R.id.dialogPositiveButton);
		waitUntil(feedback::isFinishing);
		assertEquals("Thanks for your feedback", toast());

		JsonObject sent = BackendServer.records(FEEDBACKS).get(0);
		assertEquals(user.get("oursurat_user_id").getAsString(), sent.get("userId").getAsString());
		// The email field is never typed in this test, so this address has to come prefilled from
		// the stored user rather than from the form.
		assertEquals("asha@example.com", sent.get("emailId").getAsString());
		assertEquals("Bus times", sent.get("title").getAsString());
		assertEquals("Please add the city bus timetable.", sent.get("description").getAsString());
		assertEquals(4, sent.get("ratings").getAsInt());
		assertEquals("1.0", sent.get("applicationVersion").getAsString());
		// Device fields are compared with the Build constants of the running test instead of fixed
		// strings.
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL, sent.get("phoneModel").getAsString());
		assertEquals("Android " + Build.VERSION.RELEASE, sent.get("operatingSystem").getAsString());
	}

	@Test
	public void feedbackChecksSubjectAndEmail() {
		JsonObject user = user(MyProfileTest.MOBILE, "secret1");
		// Blanking the stored email leaves the email field empty, so the email check can fire
		// after the subject check.
		user.addProperty("email", "");
		FeedbackActivity feedback = openFeedback(user);
		// With both fields empty only the subject message appears, which shows the subject is
		// checked before the email.
		click(feedback, R.id.dialogPositiveButton);
		assertEquals("Subject required!", toast());

		type(feedback, R.id.feedbackTitleEditText, "Bus times");
		click(feedback, R.id.dialogPositiveButton);
		assertEquals("Email-Id required!", toast());

		type(feedback, R.id.feedbackEmailAutoCompleteTextView, "asha.example.com");
		click(feedback, R.id.dialogPositiveButton);
		assertEquals("Invalid Email-Id", toast());
		// None of the three failed checks closes the screen or stores a record.
		assertFalse(feedback.isFinishing());
		assertTrue(BackendServer.records(FEEDBACKS).isEmpty());
	}

	@Test
	public void tappingTheFirstStarAgainClearsTheRating() {
		FeedbackActivity feedback = openFeedback(user(MyProfileTest.MOBILE, "secret1"));
		type(feedback, R.id.feedbackTitleEditText, "Bus times");
		click(feedback, R.id.rate1ImageView);
		// A second tap on the first star clears the rating, so 0 is sent rather than 1.
		click(feedback, R.id.rate1ImageView);
		click(feedback, R.id.dialogPositiveButton);
		waitUntil(feedback::isFinishing);
		assertEquals(0, BackendServer.records(FEEDBACKS).get(0).get("ratings").getAsInt());
	}
}
