/*
 * Shows one hotel's details screen. The hotel comes from the "objectDetails" intent extra and is
 * kept in a static field. Its fields fill the title, address, website, star category, price range,
 * phone and email rows, and rows with blank values are hidden. Tapping the phone or email text
 * opens a dialog through Utils. After the views are set up, a ReviewDetails helper is built from
 * the same hotel, and results for request code 707 are handed back to it, which may replace the
 * stored hotel.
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

import com.quaridor.oursurat.objects.HotelsObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class HotelDetailsActivity extends Activity {

	/**
	 * Static, so it outlives this activity instance: if the intent carries no "objectDetails"
	 * extra, the hotel left here by an earlier screen is shown again.
	 */
	static HotelsObject objectDetails = null;
	ReviewDetails reviewDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hotel_details);

		// Must run before ReviewDetails is built, because it is where objectDetails gets loaded
		// from the intent extras that the constructor below reads.
		initializeUserInterfaceAndFontSettings();
		// Passes the hotel's id, name, average rating and total rating count, plus the
		// "oursurat.hotels" string, to the review helper that onActivityResult later talks to.
		reviewDetails = new ReviewDetails(this, objectDetails.getOursurat_hotel_id(),
				objectDetails.getName(), objectDetails.getAverageRating(),
				objectDetails.getTotalRatingCount(), "oursurat.hotels");
	}

	/**
	 * Lets the anonymous click listeners reach the activity as a Context, since inside them `this`
	 * is the listener.
	 */
	private Context getContext() {
		return this;
	}

	private void initializeUserInterfaceAndFontSettings() {

		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);

		Utils.setTitleBackgroundColor(HotelDetailsActivity.this);

		TextView phoneTitleTextView = (TextView) findViewById(R.id.phoneTitleTextView);
		TextView emailTitleTextView = (TextView) findViewById(R.id.emailTitleTextView);
		TextView websiteTitleTextView = (TextView) findViewById(R.id.websiteTitleTextView);
		TextView starCategoryTitleTextView = (TextView) findViewById(R.id.starCategoryTitleTextView);
		TextView priceRangeTitleTextView = (TextView) findViewById(R.id.priceRangeTitleTextView);
		Utils.setTextColor(HotelDetailsActivity.this, phoneTitleTextView, emailTitleTextView,
				websiteTitleTextView, starCategoryTitleTextView, priceRangeTitleTextView);
		TextView itemDescriptionTextView = (TextView) findViewById(R.id.itemDescriptionTextView);
		TextView itemNameTextView = (TextView) findViewById(R.id.itemNameTextView);

		Utils.setMainLayoutColor(HotelDetailsActivity.this);

		// The generic name and description views are hidden; the name goes into the title bar
		// instead.
		itemDescriptionTextView.setVisibility(View.GONE);

		itemNameTextView.setVisibility(View.GONE);

		Bundle intentExtras = getIntent().getExtras();
		if (intentExtras != null) {
			if (intentExtras.containsKey("objectDetails")) {
				objectDetails = (HotelsObject) intentExtras.getSerializable("objectDetails");
			}
		}

		if (objectDetails != null) {

			// Lowercases in the English locale and then capitalises each word, so "GRAND PALACE
			// HOTEL" is shown as "Grand Palace Hotel".
			titleTextView.setText(StringUtils.capitaliseAllWords(objectDetails.getName()
					.toLowerCase(Locale.ENGLISH)));
			// Unlike the rows below, the address row has no else branch, so a blank address leaves
			// that view with its layout default.
			if (objectDetails.getAddress() != null
					&& !objectDetails.getAddress().trim().equalsIgnoreCase("")) {
				TextView itemDescriptionTextView1 = (TextView) findViewById(R.id.itemAddressTextView);
				itemDescriptionTextView1.setText(objectDetails.getAddress());
			}

			if (objectDetails.getWebsite() != null
					&& !objectDetails.getWebsite().trim().equalsIgnoreCase("")) {
				TextView websiteValueTextView = (TextView) findViewById(R.id.websiteValueTextView);
				websiteValueTextView.setText(objectDetails.getWebsite());
			} else {
				LinearLayout websiteLayout = (LinearLayout) findViewById(R.id.websiteLayout);
				websiteLayout.setVisibility(View.GONE);
			}

			if (objectDetails.getStarCategory() != null
					&& !objectDetails.getStarCategory().trim().equalsIgnoreCase("")) {
				TextView starCategoryValueTextView = (TextView) findViewById(R.id.starCategoryValueTextView);
				starCategoryValueTextView.setText(objectDetails.getStarCategory());
			} else {
				LinearLayout starCategoryLayout = (LinearLayout) findViewById(R.id.starCategoryLayout);
				starCategoryLayout.setVisibility(View.GONE);
			}

			if (objectDetails.getPriceRange() != null
					&& !objectDetails.getPriceRange().trim().equalsIgnoreCase("")) {
				TextView priceRangeValueTextView = (TextView) findViewById(R.id.priceRangeValueTextView);
				priceRangeValueTextView.setText(objectDetails.getPriceRange());
			} else {
				LinearLayout priceRangeLayout = (LinearLayout) findViewById(R.id.priceRangeLayout);
				priceRangeLayout.setVisibility(View.GONE);
			}

			// Joins the numbers with newlines, so ["0261", "0262"] becomes "0261\n0262".
			// CallClickListner splits the text on "\n" again, so both places must use the same
			// separator.
			ArrayList<String> phoneNumbers = objectDetails.getPhones();
			String phoneNumbersString = "";
			for (int i = 0; i < phoneNumbers.size(); i++) {
				if (i != 0)
					phoneNumbersString = phoneNumbersString + "\n";
				phoneNumbersString = phoneNumbersString + phoneNumbers.get(i);
			}

			TextView phoneValueTextView = (TextView) findViewById(R.id.phoneValueTextView);
			Utils.setLightBackgroundStateColor(getContext(), phoneValueTextView);

			// An empty phone list leaves the string as "", which hides the whole phone row.
			if (phoneNumbersString != null && !phoneNumbersString.trim().equalsIgnoreCase("")) {
				phoneValueTextView.setText(phoneNumbersString);
			} else {
				LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
				phoneLayout.setVisibility(View.GONE);
			}
			phoneValueTextView.setOnClickListener(CallClickListner);

			// Built the same way as the phone string; an empty list hides the email row.
			ArrayList<String> emails = objectDetails.getEmails();
			String emailsString = "";
			for (int i = 0; i < emails.size(); i++) {
				if (i != 0)
					emailsString = emailsString + "\n";
				emailsString = emailsString + emails.get(i);
			}
			TextView emailValueTextView = (TextView) findViewById(R.id.emailValueTextView);
			Utils.setLightBackgroundStateColor(getContext(), emailValueTextView);

			if (emailsString != null && !emailsString.trim().equalsIgnoreCase("")) {
				emailValueTextView.setText(emailsString);
			} else {
				LinearLayout emailLayout = (LinearLayout) findViewById(R.id.emailLayout);
				emailLayout.setVisibility(View.GONE);
			}
			emailValueTextView.setOnClickListener(EmailClickListner);
		}

	}

	private View.OnClickListener EmailClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView clickedTextView = (TextView) v;
			String emailAddress = clickedTextView.getText().toString();
			emailAddress = emailAddress.replaceAll("(\\r|\\n)", ",");
			ArrayList<String> emails = new ArrayList<String>();
			if (emailAddress.contains(",")) {
				List<String> emailList = Arrays.asList(emailAddress.split(","));
				for (int i = 0; i < emailList.size(); i++) {
					String email = emailList.get(i);
					emails.add(email);
				}
			} else
				emails.add(emailAddress);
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
			String phoneNumbers = clickedTextView.getText().toString();
			ArrayList<String> contactNumbers = new ArrayList<String>();
			// Splits the text back into the numbers joined with "\n" above; the whole list goes to
			// the call/SMS dialog so the user can choose one.
			contactNumbers.addAll(Arrays.asList(phoneNumbers.split("\n")));
			Debugger.logD("dax " + contactNumbers);
			if (contactNumbers != null && contactNumbers.size() > 0) {
				Utils.showCallSMSOptionsDialog(getContext(), contactNumbers);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debugger.logE("onResult requestCode " + requestCode + " resultCode " + resultCode + " data "
				+ data);
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request code 707 are forwarded to reviewDetails, which handles its own
		// result first.
		if (requestCode == 707) {
			reviewDetails.onActivityResult(requestCode, resultCode, data);
			if (resultCode == Activity.RESULT_OK) {
				// On success, the stored hotel is replaced with the object reviewDetails returns,
				// so later uses of the static field see the updated data.
				objectDetails = (HotelsObject) reviewDetails.getUpdatedObject(objectDetails);
			}
		}
	};

}
