/*
 * Shows a details screen for one restaurant. onCreate builds the layout and fills it from a
 * RestaurantsObject, taken from the launching intent or else left in the static field. It then
 * creates a ReviewDetails helper for that restaurant's ratings. If the timings, payment modes or
 * phones are empty, that whole section is hidden rather than shown blank. Phone numbers are joined
 * with newlines for display, and the click listener splits them on newlines again to offer call or
 * SMS options. Results from the review screen arrive through onActivityResult, which passes them
 * to ReviewDetails and may replace the shared restaurant object.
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

import com.quaridor.oursurat.objects.RestaurantsObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.quaridor.oursurat.viewpager.PagerContainer;
import com.quaridor.oursurat.viewpager.SmartViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class RestaurantDetailsActivity extends Activity {
	/**
	 * Static, so it is shared across instances and kept between launches. Callers may set it
	 * directly instead of passing the "objectDetails" extra, and an extra, when present,
	 * overwrites it.
	 */
	public static RestaurantsObject objectDetails;
	ReviewDetails reviewDetails;
	SmartViewPager imageGridView;
	PagerContainer pagerContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_restaurant_details);
		// This must run before ReviewDetails is built, because it is the step that loads
		// objectDetails from the intent extras.
		initializeUserInterfaceAndFontSettings();
		reviewDetails = new ReviewDetails(this,
				objectDetails.getOursurat_restaurant_id(),
				objectDetails.getName(), objectDetails.getAverageRating(),
				objectDetails.getTotalRatingCount(), "oursurat.restaurants");
	}

	private View.OnClickListener EmailClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView clickedTextView = ((TextView) v);
			String value = clickedTextView.getText().toString()
					.replaceAll("(\\r|\\n)", "");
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

		@Override
		public void onClick(View v) {
			TextView clickedTextView = ((TextView) v);
			String value = clickedTextView.getText().toString();
			ArrayList<String> contactNumbers = new ArrayList<String>();
			// Splitting on newlines reverses the join made when the phones were displayed, so
			// "0261 111\n0261 222" gives two numbers for the dialog.
			contactNumbers.addAll(Arrays.asList(value.split("\n")));
			Debugger.logD("dax " + contactNumbers);
			if (contactNumbers != null && contactNumbers.size() > 0) {
				Utils.showCallSMSOptionsDialog(getContext(), contactNumbers);
			}
		}
	};

	private Context getContext() {
		return this;
	}

	private void initializeUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(this);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		TextView nameTextView = (TextView) findViewById(R.id.nameTextView);
		Utils.setTextColor(this, nameTextView,
				(TextView) findViewById(R.id.phoneTitleTextView),
				(TextView) findViewById(R.id.workingTimeTitleTextView),
				(TextView) findViewById(R.id.paymentModesTitleTextView));
		Utils.setMainLayoutColor(this);
		((TextView) findViewById(R.id.itemDescriptionTextView))
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.itemNameTextView))
				.setVisibility(View.GONE);
		Bundle extras = getIntent().getExtras();
		// Without this extra, the object already held in the static field is shown.
		if (extras != null && extras.containsKey("objectDetails")) {
			objectDetails = (RestaurantsObject) extras
					.getSerializable("objectDetails");
		}

		if (objectDetails != null) {
			// Lowercasing first with a fixed English locale lets capitaliseAllWords normalise any
			// casing, so "GREEN LEAF CAFE" becomes "Green Leaf Cafe".
			titleTextView.setText(StringUtils.capitaliseAllWords(objectDetails
					.getName().toLowerCase(Locale.ENGLISH)));
			// A blank address leaves the address view with whatever text the layout defines,
			// rather than hiding a section as the other fields do.
			if (objectDetails.getAddress() != null
					&& !objectDetails.getAddress().trim().equalsIgnoreCase("")) {
				((TextView) findViewById(R.id.itemAddressTextView))
						.setText(objectDetails.getAddress());
			}
			String workingTimeValue = objectDetails.getTimings();
			if (workingTimeValue != null
					&& !workingTimeValue.trim().equalsIgnoreCase("")) {
				TextView workingTimeValueTextView = (TextView) findViewById(R.id.workingTimeValueTextView);
				workingTimeValueTextView.setText(workingTimeValue);
			} else {
				((LinearLayout) findViewById(R.id.workingTimeLayout))
						.setVisibility(View.GONE);
			}
			ArrayList<Integer> paymentModesList = objectDetails
					.getPayment_modes();
			String paymentModesValue = "";
			int mLength = paymentModesList.size();
			// Codes 1 to 4 are turned into names, and any other code is skipped.
			for (int i = 0; i < mLength; i++) {
				int paymentModeValue = paymentModesList.get(i);
				String paymentModeName = null;
				if (paymentModeValue == 1) {
					paymentModeName = "Cash";
				} else if (paymentModeValue == 2) {
					paymentModeName = "Credit Card";
				} else if (paymentModeValue == 3) {
					paymentModeName = "Debit Card";
				} else if (paymentModeValue == 4) {
					paymentModeName = "Food Coupons";
				}
				if (paymentModeName != null) {
					// The separator is added only when something is already in the string, so
					// skipped codes leave no stray commas: [1, 5, 3] gives "Cash, Debit Card".
					if (paymentModesValue.length() != 0) {
						paymentModesValue += ", ";
					}
					paymentModesValue += paymentModeName;
				}
			}

			// An empty list, or one with only unknown codes, yields "" and hides the payment
			// section.
			if (paymentModesValue != null
					&& !paymentModesValue.trim().equalsIgnoreCase("")) {
				TextView paymentModesValueTextView = (TextView) findViewById(R.id.paymentModesValueTextView);
				paymentModesValueTextView.setText(paymentModesValue);
			} else {
				((LinearLayout) findViewById(R.id.paymentModesLayout))
						.setVisibility(View.GONE);
			}
			String phoneNumbers = "";
			ArrayList<String> phones = objectDetails.getPhones();
			int size = phones.size();
			for (int i = 0; i < size; i++) {
				String phone = phones.get(i);
				// The newline goes only between entries, so a single phone gives just that number
				// with no separator.
				if (i != 0) {
					phoneNumbers += "\n";
				}
				phoneNumbers = phoneNumbers + phone;
			}
			TextView phoneValueTextView = (TextView) findViewById(R.id.phoneValueTextView);
			Utils.setLightBackgroundStateColor(getContext(),
					phoneValueTextView);
			if (phoneNumbers != null
					&& !phoneNumbers.trim().equalsIgnoreCase("")) {
				phoneValueTextView.setText(phoneNumbers);
			} else {
				((LinearLayout) findViewById(R.id.phoneLayout))
						.setVisibility(View.GONE);
			}
			// The listener is attached even when the phone section has been hidden.
			phoneValueTextView.setOnClickListener(CallClickListner);

			imageGridView = (SmartViewPager) findViewById(R.id.imageGridView);
			pagerContainer = (PagerContainer) findViewById(R.id.pagerContainer);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debugger.logE("onResult requestCode " + requestCode + " resultCode "
				+ resultCode + " data " + data);
		super.onActivityResult(requestCode, resultCode, data);
		// 707 is the request code used when opening the review screen
		if (requestCode == 707) {
			reviewDetails.onActivityResult(requestCode, resultCode, data);
			// Only a successful result swaps in the updated object, so a cancelled review keeps
			// the current data, while ReviewDetails still receives every result with code 707.
			if (resultCode == RESULT_OK) {
				objectDetails = (RestaurantsObject) reviewDetails
						.getUpdatedObject(objectDetails);
			}
		}
	}
}
