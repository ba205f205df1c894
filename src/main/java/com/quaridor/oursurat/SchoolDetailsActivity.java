/*
 * Shows one school's details, read from the intent extras or, failing that, from the static
 * objectDetails left by an earlier screen, and turns its coded lists into display text. Numeric
 * codes for medium, board, grant type and school type map to fixed labels. Most optional rows are
 * hidden when their text comes out blank. Phones and emails are joined with line breaks, and a tap
 * splits them apart again to offer call/SMS options or an email dialog. A ReviewDetails helper is
 * built from the school's id, name and ratings after the layout is filled; results for request 707
 * are passed to it and may replace objectDetails.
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

import com.quaridor.oursurat.objects.SchoolsObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class SchoolDetailsActivity extends Activity {

	/**
	 * Static, so it outlives this activity instance; onCreate uses it when the intent carries no
	 * objectDetails extra.
	 */
	public static SchoolsObject objectDetails;
	ReviewDetails reviewDetails;
	private View.OnClickListener EmailClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView clickedTextView = (TextView) v;
			// Line breaks are turned into commas before splitting on commas, and only the first
			// resulting entry is offered for email.
			String value = clickedTextView.getText().toString()
					.replaceAll("(\\r|\\n)", ",");
			List<String> items = null;
			ArrayList<String> emails = new ArrayList<String>();

			// Example: the text "first\r\nsecond" becomes "first,,second" and splits into "first",
			// "" and "second", and only "first" is used.
			if (value.contains(",")) {
				items = Arrays.asList(value.split(","));
				for (int i = 0; i < items.size(); i++) {
					String item = items.get(i);
					emails.add(item);
				}
			} else {
				emails.add(value);
			}
			Debugger.logD("dax " + emails);
			if (emails != null && emails.size() > 0) {
				Utils.showEmailConfirmationDialog(getContext(), emails.get(0));
			}

		}
	};

	private View.OnClickListener CallClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView clickedTextView = (TextView) v;
			String value = clickedTextView.getText().toString();
			List<String> items = null;
			ArrayList<String> contactNumbers = new ArrayList<String>();
			// The text was built by joining the school's phones with "\n", so splitting on it
			// gives one entry per number; e.g. "111\n222" gives two entries.
			items = Arrays.asList(value.split("\n"));
			contactNumbers.addAll(items);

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

		setContentView(R.layout.activity_school_details);
		// Must run before ReviewDetails is built because it loads objectDetails from the extras;
		// objectDetails must be non-null by the next statement.
		initializeUserInterfaceAndFontSettings();
		reviewDetails = new ReviewDetails(this,
				objectDetails.getOursurat_school_id(),
				objectDetails.getName(),
				objectDetails.getAverageRating(),
				objectDetails.getTotalRatingCount(),
				"oursurat.schools");

	}

	private Context getContext() {
		return this;
	}

	private void initializeUserInterfaceAndFontSettings() {
		// Setting Color of Title bar
		Utils.setTitleBackgroundColor(this);
		// Header
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		// Setting text colors
		Utils.setTextColor(
				this,
				(TextView) findViewById(R.id.itemDescriptionTextView),
				(TextView) findViewById(R.id.phoneTitleTextView),
				(TextView) findViewById(R.id.emailTitleTextView),
				(TextView) findViewById(R.id.grantTypeTitleTextView),
				(TextView) findViewById(R.id.schoolTypeTitleTextView),
				(TextView) findViewById(R.id.establishedDateTitleTextView),
				(TextView) findViewById(R.id.trustNameTitleTextView),
				(TextView) findViewById(R.id.sscIndexTitleTextView));

		// Setting Color of Main Layout
		Utils.setMainLayoutColor(this);
		((TextView) findViewById(R.id.itemNameTextView)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.itemCompanyTextView)).setVisibility(View.VISIBLE);

		// Assign dynamic data
		Bundle bundle = getIntent().getExtras();
		// Extras take priority over the static value; without them the previous objectDetails
		// stays in place.
		if (bundle != null && bundle.containsKey("objectDetails")) {
			objectDetails = (SchoolsObject) bundle.getSerializable("objectDetails");

		}
		if (objectDetails != null) {

			// The name is lowercased and then each word capitalised, e.g. "CITY HIGH SCHOOL"
			// becomes "City High School"; getName must not return null.
			titleTextView.setText(StringUtils.capitaliseAllWords(objectDetails
					.getName().toLowerCase(Locale.ENGLISH)));
			// A blank address leaves the layout's own text; unlike the rows below, this row is
			// never hidden.
			if (objectDetails.getAddress() != null
					&& !objectDetails.getAddress().trim().equalsIgnoreCase("")) {
				((TextView) findViewById(R.id.itemAddressTextView))
						.setText(objectDetails.getAddress());
			}
			// A blank or whitespace-only value hides the whole row, not just the value text.
			if (objectDetails.getSSCIndex() != null
					&& !objectDetails.getSSCIndex().trim()
							.equalsIgnoreCase("")) {
				((TextView) findViewById(R.id.sscIndexValueTextView))
						.setText(objectDetails.getSSCIndex());
			} else {
				((LinearLayout) findViewById(R.id.sscIndexLayout))
						.setVisibility(View.GONE);
			}
			if (objectDetails.getTrustName() != null
					&& !objectDetails.getTrustName().trim()
							.equalsIgnoreCase("")) {
				((TextView) findViewById(R.id.trustNameValueTextView))
						.setText(objectDetails.getTrustName());
			} else {
				((LinearLayout) findViewById(R.id.trustNameLayout))
						.setVisibility(View.GONE);
			}

			if (objectDetails.getEstablishedDate() != null
					&& !objectDetails.getEstablishedDate().trim()
							.equalsIgnoreCase("")) {
				((TextView) findViewById(R.id.establishedDateValueTextView))
						.setText(objectDetails.getEstablishedDate());
			} else {
				((LinearLayout) findViewById(R.id.establisheDateLayout))
						.setVisibility(View.GONE);
			}

			// getPhones must return a list, possibly empty. Numbers are joined with "\n", e.g.
			// ["111", "222"] gives "111\n222", which CallClickListner splits again.
			ArrayList<String> phoneNumbers = objectDetails.getPhones();
			String phoneNumberString = "";
			for (int i = 0; i < phoneNumbers.size(); i++) {
				if (i != 0) {
					phoneNumberString = phoneNumberString + "\n";
				}
				phoneNumberString = phoneNumberString + phoneNumbers.get(i);
			}
			TextView phoneValueTextView = (TextView) findViewById(R.id.phoneValueTextView);
			Utils.setLightBackgroundStateColor(getContext(), phoneValueTextView);

			if (phoneNumberString != null
					&& !phoneNumberString.trim().equalsIgnoreCase("")) {
				phoneValueTextView.setText(phoneNumberString);
			} else {
				((LinearLayout) findViewById(R.id.phoneLayout))
						.setVisibility(View.GONE);
			}
			// The listener is set even when the row is hidden; a hidden row cannot be tapped.
			phoneValueTextView.setOnClickListener(CallClickListner);

			// Emails are joined the same way; EmailClickListner later turns the line breaks into
			// commas.
			ArrayList<String> emails = objectDetails.getEmails();
			String emailString = "";
			for (int i = 0; i < emails.size(); i++) {
				if (i != 0) {
					emailString = emailString + "\n";
				}
				emailString = emailString + emails.get(i);
			}
			TextView emailValueTextView = (TextView) findViewById(R.id.emailValueTextView);
			Utils.setLightBackgroundStateColor(getContext(), emailValueTextView);
			if (emailString != null
					&& !emailString.trim().equalsIgnoreCase("")) {
				emailValueTextView.setText(emailString);
			} else {
				((LinearLayout) findViewById(R.id.emailLayout))
						.setVisibility(View.GONE);
			}
			emailValueTextView.setOnClickListener(EmailClickListner);

			ArrayList<Integer> mediums = objectDetails.getMedium();
			String mediumString = "";
			// Codes 1 to 3 map to a language; any other code still adds the ", " separator but no
			// label, e.g. [1, 9] gives "Gujarati, ".
			for (int i = 0; i < mediums.size(); i++) {
				if (i != 0) {
					mediumString = mediumString + ", ";
				}
				int medium = mediums.get(i);
				if (medium == 1) {
					mediumString = mediumString + "Gujarati";
				} else if (medium == 2) {
					mediumString = mediumString + "Hindi";
				} else if (medium == 3) {
					mediumString = mediumString + "English";
				}

			}
			((TextView) findViewById(R.id.itemDescriptionTextView))
					.setText(mediumString);

			// Board names go into itemCompanyTextView, which was made visible above while the name
			// view was hidden; e.g. [1, 2] gives "GSEB, CBSE".
			ArrayList<Integer> boards = objectDetails.getBoards();
			String boardString = "";
			for (int i = 0; i < boards.size(); i++) {
				if (i != 0) {
					boardString = boardString + ", ";
				}
				int medium = boards.get(i);
				if (medium == 1) {
					boardString = boardString + "GSEB";
				} else if (medium == 2) {
					boardString = boardString + "CBSE";
				}

			}
			((TextView) findViewById(R.id.itemCompanyTextView)).setText(
					boardString);

			ArrayList<Integer> grantTypes = objectDetails.getGrantType();
			String grantString = "";
			// Each grant code maps to one label even though the chain does not test them in
			// numeric order; e.g. [5, 1] gives "Government, Granted".
			for (int i = 0; i < grantTypes.size(); i++) {
				if (i != 0) {
					grantString = grantString + ", ";
				}
				int grantType = grantTypes.get(i);
				if (grantType == 5) {
					grantString = grantString + "Government";
				} else if (grantType == 6) {
					grantString = grantString
							+ "Governed By Other Govt. Department";
				} else if (grantType == 1) {
					grantString = grantString + "Granted";
				} else if (grantType == 2) {
					grantString = grantString + "Granted (60-40)";
				} else if (grantType == 4) {
					grantString = grantString + "Non Granted";
				} else if (grantType == 3) {
					grantString = grantString + "Salary Based Granted";
				}

			}

			// The grant row is hidden when no code produced a label, which includes an empty list.
			if (grantString != null
					&& !grantString.trim().equalsIgnoreCase("")) {
				((TextView) findViewById(R.id.grantTypeValueTextView))
						.setText(grantString);
			} else {
				((LinearLayout) findViewById(R.id.grantTypeLayout))
						.setVisibility(View.GONE);
			}

			int schoolType = objectDetails.getSchoolType();
			String schoolTypeString = "";
			// A single code rather than a list; values other than 1, 2 or 3 leave the text empty
			// and hide the row.
			if (schoolType == 1) {
				schoolTypeString = schoolTypeString + "Boys";
			} else if (schoolType == 2) {
				schoolTypeString = schoolTypeString + "Girls";
			} else if (schoolType == 3) {
				schoolTypeString = schoolTypeString + "Boys and Girls";
			}

			if (schoolTypeString != null
					&& !schoolTypeString.trim().equalsIgnoreCase("")) {
				((TextView) findViewById(R.id.schoolTypeValueTextView))
						.setText(schoolTypeString);
			} else {
				((LinearLayout) findViewById(R.id.schoolTypeLayout))
						.setVisibility(View.GONE);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debugger.logE("onResult requestCode " + requestCode + " resultCode "
				+ resultCode + " data " + data);
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 707 is handled, and its result is forwarded to reviewDetails first.
		if (requestCode == 707) {
			reviewDetails.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK) {
				// On success the school is replaced by the object reviewDetails returns for it;
				// since objectDetails is static, a later instance without extras falls back to
				// this new value.
				objectDetails = (SchoolsObject) reviewDetails
						.getUpdatedObject(objectDetails);
			}

		}

	}
}
