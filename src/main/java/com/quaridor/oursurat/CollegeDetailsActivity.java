/*
 * Shows one college's details from a Serializable CollegesObject passed in the objectDetails
 * extra, and hosts its rating and review section through ReviewDetails. The object lives in a
 * static field, so it must be set before onCreate builds ReviewDetails from its id, name, average
 * rating and rating count; when no extra arrives, the value left by an earlier instance is used.
 * Phones and emails are joined with line breaks into tappable text views, whose click listeners
 * split that text back apart to offer call or SMS options or an email prompt. Results with request
 * code 707 go to ReviewDetails, and a successful result replaces the static object with the
 * updated one.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaridor.oursurat.objects.CollegesObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class CollegeDetailsActivity extends Activity {

	/**
	 * Static, so it outlives this activity and is shared by every instance; it is replaced from
	 * the intent extra only when that extra is present.
	 */
	static CollegesObject objectDetails;

	/**
	 * Created in onCreate once objectDetails is set; onActivityResult relies on it being non-null.
	 */
	ReviewDetails reviewDetails;

	private View.OnClickListener EmailClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView clickedTextView = (TextView) v;
			// Line breaks are turned into commas before splitting, so both separate addresses here.
			String value = clickedTextView.getText().toString()
					.replaceAll("(\\r|\\n)", ",");

			ArrayList<String> emails = new ArrayList<String>();

			if (value.contains(",")) {
				List<String> items = Arrays.asList(value.split(","));
				for (int i = 0; i < items.size(); i++) {
					String item = items.get(i);

					emails.add(item);
				}
			} else {
				// Text with no commas or line breaks becomes a single address.
				emails.add(value);
			}
			Debugger.logD("dax " + emails);

			if (emails != null && emails.size() > 0) {
				// Only the first address is offered, even when several are listed.
				Utils.showEmailConfirmationDialog(getContext(), emails.get(0));
			}

		}
	};
	private View.OnClickListener CallClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			TextView clickedTextView = (TextView) v;
			String value = clickedTextView.getText().toString();
			ArrayList<String> contactNumbers = new ArrayList<String>();

			// Splits on the same \n the phone text was joined with, so each number becomes one
			// option; text with no break gives a one-item list.
			contactNumbers.addAll(Arrays.asList(value.split("\n")));
			Debugger.logD("dax " + contactNumbers);

			if (contactNumbers != null && contactNumbers.size() > 0) {
				Utils.showCallSMSOptionsDialog(getContext(), contactNumbers);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_college_details);
		initializeUserInterfaceAndFontSettings();

		// Must follow initializeUserInterfaceAndFontSettings, which loads objectDetails from the
		// extras; these getters need a non-null object.
		reviewDetails = new ReviewDetails(CollegeDetailsActivity.this,
				objectDetails.getOursurat_college_id(),
				objectDetails.getName(), objectDetails.getAverageRating(),
				objectDetails.getTotalRatingCount(), "oursurat.colleges");

	}

	private Context getContext() {
		return CollegeDetailsActivity.this;
	}

	private void initializeUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(this);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);

		TextView establishedDateTitle = (TextView) findViewById(R.id.establishedDateTitleTextView);
		TextView websiteTitle = (TextView) findViewById(R.id.websiteTitleTextView);
		TextView emailTitle = (TextView) findViewById(R.id.emailTitleTextView);
		TextView addressTitle = (TextView) findViewById(R.id.addressTitleTextView);
		TextView phoneTitle = (TextView) findViewById(R.id.phoneTitleTextView);
		TextView descTitle = (TextView) findViewById(R.id.itemDescriptionTextView);

		// Applies the shared text color to the section heading views.
		Utils.setTextColor(CollegeDetailsActivity.this, establishedDateTitle,
				websiteTitle, emailTitle, addressTitle, phoneTitle, descTitle);

		Utils.setMainLayoutColor(this);

		TextView itemNameTextView = (TextView) findViewById(R.id.itemNameTextView);

		// The name is shown only in the title bar, and the body's name view is hidden.
		itemNameTextView.setVisibility(View.GONE);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("objectDetails")) {
			objectDetails = (CollegesObject) extras.getSerializable("objectDetails");

		}
		if (objectDetails != null) {

			// The name is lowercased with an English locale, which avoids locale-specific case
			// rules, and then each word is capitalized: "CITY SCIENCE COLLEGE" becomes "City
			// Science College".
			titleTextView.setText(StringUtils.capitaliseAllWords(objectDetails
					.getName().toLowerCase(Locale.ENGLISH)));

			// A blank address leaves the layout's default text in place; unlike the website and
			// date, its row is not hidden.
			if (objectDetails.getAddress() != null
					&& !objectDetails.getAddress().trim()
							.equalsIgnoreCase("")) {
				TextView itemDistrictTextView = (TextView) findViewById(R.id.itemAddressTextView);
				itemDistrictTextView.setText(objectDetails.getAddress());
			}

			if (objectDetails.getWebsite() != null
					&& !objectDetails.getWebsite().trim()
							.equalsIgnoreCase("")) {
				TextView itemCateoryTextView = (TextView) findViewById(R.id.websiteValueTextView);
				itemCateoryTextView.setText(objectDetails.getWebsite());
			} else {
				LinearLayout layout = (LinearLayout) findViewById(R.id.websiteLayout);
				layout.setVisibility(View.GONE);
			}

			if (objectDetails.getEstablishedDate() != null
					&& !objectDetails.getEstablishedDate().trim()
							.equalsIgnoreCase("")) {
				TextView itemCityTextView = (TextView) findViewById(R.id.establishedDateValueTextView);
				itemCityTextView.setText(objectDetails.getEstablishedDate());
			} else {
				LinearLayout layout = (LinearLayout) findViewById(R.id.establisheDateLayout);
				layout.setVisibility(View.GONE);
			}

			// Each number is trimmed and joined with \n, so ["  111 ", "222"] becomes "111" and
			// "222" on separate lines, which CallClickListner later splits back on \n.
			ArrayList<String> phoneNumbers = objectDetails.getPhones();

			String phoneNumberString = "";
			// The phones, emails and courses lists are each looped over directly, so the getters
			// must return non-null lists; an empty list yields an empty string, which hides the
			// phone or email row.
			for (int i = 0; i < phoneNumbers.size(); i++) {
				if (i != 0) {
					phoneNumberString = phoneNumberString + "\n";
				}
				phoneNumberString = phoneNumberString
						+ phoneNumbers.get(i).trim();
			}
			TextView itemPhoneTextView = (TextView) findViewById(R.id.phoneValueTextView);
			Utils.setLightBackgroundStateColor(getContext(), itemPhoneTextView);

			if (phoneNumberString != null
					&& !phoneNumberString.trim().equalsIgnoreCase("")) {
				itemPhoneTextView.setText(phoneNumberString);
			} else {

				LinearLayout layout = (LinearLayout) findViewById(R.id.phoneLayout);
				layout.setVisibility(View.GONE);
			}

			// Attached whether or not the row was hidden; a view set to GONE receives no taps.
			itemPhoneTextView.setOnClickListener(CallClickListner);

			ArrayList<String> emails = objectDetails.getEmails();

			// Emails are joined with "\n", and the email listener turns those breaks into commas
			// before it splits on commas.
			String emailString = "";
			for (int i = 0; i < emails.size(); i++) {
				if (i != 0) {
					emailString = emailString + "\n";
				}
				// Unlike phone numbers, emails are not trimmed before joining.
				emailString = emailString + emails.get(i);
			}
			TextView itemEmailTextView = (TextView) findViewById(R.id.emailValueTextView);
			Utils.setLightBackgroundStateColor(getContext(), itemEmailTextView);

			if (emailString != null && !emailString.trim().equalsIgnoreCase("")) {
				itemEmailTextView.setText(emailString);
			} else {
				LinearLayout layout = (LinearLayout) findViewById(R.id.emailLayout);
				layout.setVisibility(View.GONE);
			}

			itemEmailTextView.setOnClickListener(EmailClickListner);

			// Courses are joined with ", " into the description view, so [BCA, MCA] shows "BCA,
			// MCA"; an empty list leaves the view empty without hiding it.
			ArrayList<String> courses = objectDetails.getCourses();

			String courseString = "";
			for (int i = 0; i < courses.size(); i++) {
				if (i != 0) {
					courseString = courseString + ", ";
				}
				String course = courses.get(i);

				courseString = courseString + course;
			}
			TextView courceListTextView = (TextView) findViewById(R.id.itemDescriptionTextView);
			courceListTextView.setText(courseString);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debugger.logE("onResult requestCode " + requestCode + " resultCode "
				+ resultCode + " data " + data);

		super.onActivityResult(requestCode, resultCode, data);

		// 707: request code used by ReviewDetails
		if (requestCode == 707) {
			// ReviewDetails handles the result first, so its state is current before
			// getUpdatedObject is asked for the refreshed college.
			reviewDetails.onActivityResult(requestCode, resultCode, data);
			if (resultCode == Activity.RESULT_OK) {
				// The static object is replaced only on RESULT_OK; any other result keeps the
				// previous object.
				objectDetails = (CollegesObject) reviewDetails
						.getUpdatedObject(objectDetails);
			}
		}
	}

}
