/*
 * Shows the details of one petrol pump passed in the launching intent, and hosts its reviews
 * section. onCreate applies the layout, fills the views from the pump object read from the intent
 * extras, and only then builds a ReviewDetails from that object's id, name, average rating and
 * rating count. Activity results with request code 707 go to ReviewDetails, and on success the
 * stored pump object is replaced by the updated one. Phone numbers are joined with newlines for
 * display, and the click listener splits the shown text back into a list for the call/SMS dialog.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaridor.oursurat.objects.PetrolPumpsObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class PetrolPumpDetailsActivity extends Activity {

	/**
	 * Static, so it is shared by every instance and keeps its last value when a later intent
	 * carries no "objectDetails" extra.
	 */
	static PetrolPumpsObject objectDetails;
	ProgressBar progressBarReviews;
	ReviewDetails reviewDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_petrol_pump_details_new);

		// Must run before ReviewDetails is built below, since this is where objectDetails is read
		// from the intent extras.
		initializeUserInterfaceAndFontSettings();

		reviewDetails = new ReviewDetails(PetrolPumpDetailsActivity.this,
				objectDetails.getOursurat_petrol_pump_id(),
				objectDetails.getName(), objectDetails.getAverageRating(),
				objectDetails.getTotalRatingCount(),
				"oursurat.petrol_pumps");
	}

	/**
	 * Lets the anonymous listeners reach the activity as a Context, where a plain this would mean
	 * the listener itself.
	 */
	private Context getContext() {
		return this;
	}

	private void initializeUserInterfaceAndFontSettings() {

		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);

		// This view shows the pump's company, despite its id.
		TextView companyTextView = (TextView) findViewById(R.id.itemDescriptionTextView);

		Utils.setTitleBackgroundColor(this);

		Utils.setMainLayoutColor(this);

		Utils.setTextColor(PetrolPumpDetailsActivity.this, companyTextView,
				(TextView) findViewById(R.id.phoneTitleTextView),
				(TextView) findViewById(R.id.workingTimeTitleTextView),
				(TextView) findViewById(R.id.paymentModesTitleTextView));

		progressBarReviews = (ProgressBar) findViewById(R.id.progressBarReviews);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("objectDetails")) {
				objectDetails = (PetrolPumpsObject) extras
						.getSerializable("objectDetails");
			}
		}

		if (objectDetails != null) {

			// Lowercases with a fixed locale and then capitalises each word, so "CITY FUEL
			// STATION" becomes "City Fuel Station".
			titleTextView.setText(StringUtils.capitaliseAllWords(objectDetails
					.getName().toLowerCase(Locale.ENGLISH)));

			TextView itemNameTextView = (TextView) findViewById(R.id.itemNameTextView);
			itemNameTextView.setVisibility(View.GONE);

			// Blank or whitespace-only addresses hide the view instead of leaving an empty line.
			if (objectDetails.getAddress() != null
					&& !objectDetails.getAddress().trim().equalsIgnoreCase("")) {
				((TextView) findViewById(R.id.itemAddressTextView))
						.setText(objectDetails.getAddress());
				((TextView) findViewById(R.id.itemAddressTextView))
						.setVisibility(View.VISIBLE);
			} else {
				((TextView) findViewById(R.id.itemAddressTextView))
						.setVisibility(View.GONE);
			}

			String company = objectDetails.getCompany();
			companyTextView.setText(company);

			Utils.setImageViewColor(
					PetrolPumpDetailsActivity.this,
					(ImageView) findViewById(R.id.locationImageView));

			((ImageView) findViewById(R.id.locationImageView))
					.setVisibility(View.VISIBLE);

			String workingTime = "";

			String startTime = objectDetails.getStartTime();
			String endTime = objectDetails.getEndTime();

			// Start "09:00" and end "21:00" give "09:00 to 21:00"; with only one of them set, that
			// value is shown alone; with neither, the working-time row is hidden.
			if (startTime != null && !startTime.equalsIgnoreCase("")
					&& endTime != null && !endTime.equalsIgnoreCase("")) {
				workingTime = startTime + " to " + endTime;
			} else if (startTime != null && !startTime.equalsIgnoreCase("")) {
				workingTime = startTime;
			} else if (endTime != null && !endTime.equalsIgnoreCase("")) {
				workingTime = endTime;
			}

			if (workingTime != null
					&& !workingTime.trim().equalsIgnoreCase("")) {
				((TextView) findViewById(R.id.workingTimeValueTextView))
						.setText(workingTime);
			} else {
				((LinearLayout) (LinearLayout) findViewById(R.id.workingTimeLayout))
						.setVisibility(View.GONE);
			}

			ArrayList<Integer> paymentModes = objectDetails.getPaymentModes();
			String strPaymentModes = "";
			// Codes are joined with ", " in list order, so [1, 3] gives "Cash, Debit Card"; other
			// codes add nothing but the separator, so [4] alone gives "" and hides the row.
			for (int i = 0; i < paymentModes.size(); i++) {

				if (i != 0) {
					strPaymentModes += ", ";
				}

				int paymentMode = paymentModes.get(i);

				// 1 = cash, 2 = credit card, 3 = debit card
				if (paymentMode == 1) {
					strPaymentModes += "Cash";
				} else if (paymentMode == 2) {
					strPaymentModes += "Credit Card";
				} else if (paymentMode == 3) {
					strPaymentModes += "Debit Card";
				}
			}

			if (strPaymentModes != null
					&& !strPaymentModes.trim().equalsIgnoreCase("")) {
				((TextView) findViewById(R.id.paymentModesValueTextView))
						.setText(strPaymentModes);
			} else {
				((LinearLayout) (LinearLayout) findViewById(R.id.paymentModesLayout))
						.setVisibility(View.GONE);
			}

			ArrayList<String> phoneNumbers = objectDetails.getPhones();
			String strPhoneNumbers = "";
			// Numbers are joined with "\n" so CallClickListner can split the shown text back into
			// separate numbers.
			for (int i = 0; i < phoneNumbers.size(); i++) {
				if (i != 0) {
					strPhoneNumbers = strPhoneNumbers + "\n";
				}
				strPhoneNumbers = strPhoneNumbers + phoneNumbers.get(i);
			}

			TextView phoneValueTextView = (TextView) findViewById(R.id.phoneValueTextView);

			Utils.setLightBackgroundStateColor(getContext(), phoneValueTextView);

			if (strPhoneNumbers != null
					&& !strPhoneNumbers.trim().equalsIgnoreCase("")) {
				phoneValueTextView.setText(strPhoneNumbers);
			} else {
				((LinearLayout) (LinearLayout) findViewById(R.id.phoneLayout))
						.setVisibility(View.GONE);
			}

			// Set even when the phone row was hidden above.
			phoneValueTextView.setOnClickListener(CallClickListner);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debugger.logE("onResult requestCode " + requestCode + " resultCode "
				+ resultCode + " data " + data);
		super.onActivityResult(requestCode, resultCode, data);

		// Only results for request code 707 are forwarded to ReviewDetails; all others stop after
		// the superclass call.
		if (requestCode == 707) {
			reviewDetails.onActivityResult(requestCode, resultCode, data);

			// For refreshing average rating and total rating count
			if (resultCode == RESULT_OK) {
				// Swaps in the object with the refreshed average rating and rating count; other
				// results keep the current object.
				objectDetails = (PetrolPumpsObject) reviewDetails
						.getUpdatedObject(objectDetails);
			}
		}
	}

	private View.OnClickListener EmailClickListner = new View.OnClickListener() {
		public void onClick(View v) {

			// Line breaks are removed before splitting on commas, and only the first resulting
			// address is passed to the confirmation dialog.
			String value = ((TextView) v).getText().toString().replaceAll(
					"(\\r|\\n)", "");

			ArrayList<String> emails = new ArrayList<String>();

			if (value.contains(",")) {
				List<String> items = Arrays.asList(value.split(","));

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
		public void onClick(View v) {

			String value = ((TextView) v).getText().toString();

			ArrayList<String> contactNumbers = new ArrayList<String>();

			// Reverses the newline join above, so each displayed line becomes one entry in the
			// list the dialog shows.
			contactNumbers.addAll(Arrays.asList(value.split("\n")));

			Debugger.logD("dax " + contactNumbers);

			if (contactNumbers != null && contactNumbers.size() > 0) {

				Utils.showCallSMSOptionsDialog(getContext(), contactNumbers);

			}

		}
	};
}
