/*
 * Shows one post office's name, address and phone numbers, taken from a serializable
 * "objectDetails" extra and kept in a static field. onCreate fills the views first, because the
 * ReviewDetails constructor then reads the id, name and rating values from that same field.
 * onActivityResult passes request code 707 to ReviewDetails and, on RESULT_OK, replaces the static
 * object with the updated one.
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

import com.quaridor.oursurat.objects.PostOfficesObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class PostOfficeDetailsActivity extends Activity {

	/**
	 * Static, so it outlives the activity instance; when the extra is missing, the object left by
	 * an earlier launch is shown.
	 */
	public static PostOfficesObject postOfficeDetails;
	ReviewDetails reviewDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_post_office_details_new);
		initializeUserInterfaceAndFontSettings();
		reviewDetails = new ReviewDetails(this,
				postOfficeDetails.getOursurat_post_office_id(),
				postOfficeDetails.getName(),
				postOfficeDetails.getAverageRating(),
				postOfficeDetails.getTotalRatingCount(),
				"oursurat.post_offices");
	}

	private Context getContext() {
		return this;
	}

	/**
	 * Splits the text on newlines, matching the join built in
	 * initializeUserInterfaceAndFontSettings, so each number becomes a separate option; no prefix
	 * is added here.
	 */
	private TextView.OnClickListener CallClickListner = new TextView.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView clickedTextView = (TextView) v;
			String value = clickedTextView.getText().toString();

			ArrayList<String> contactNumbers = new ArrayList<String>();
			List<String> items = Arrays.asList(value.split("\n"));
			contactNumbers.addAll(items);
			Debugger.logD("dax " + contactNumbers);
			if (contactNumbers != null && contactNumbers.size() > 0) {
				Utils.showCallSMSOptionsDialog(
						PostOfficeDetailsActivity.this.getContext(),
						contactNumbers);
			}
		}
	};

	private void initializeUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(this);
		TextView titleTextView = ((TextView) findViewById(R.id.titleTextView));

		Utils.setMainLayoutColor(this);
		TextView descriptionTextView = (TextView) findViewById(R.id.itemDescriptionTextView);
		descriptionTextView.setVisibility(View.GONE);

		TextView itemNameTextView = (TextView) findViewById(R.id.itemNameTextView);
		itemNameTextView.setVisibility(View.GONE);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("objectDetails")) {
			postOfficeDetails = (PostOfficesObject) extras
					.getSerializable("objectDetails");
		}
		
		if (postOfficeDetails != null) {
			// Lowercases with the English locale and then capitalises each word, so "MAIN POST
			// OFFICE" becomes "Main Post Office".
			titleTextView.setText(StringUtils.capitaliseAllWords(postOfficeDetails.getName().toLowerCase(Locale.ENGLISH)));

			if (postOfficeDetails.getAddress() != null && !postOfficeDetails.getAddress().trim().equalsIgnoreCase("")) {
				TextView itemAddressTextView = (TextView) findViewById(R.id.itemAddressTextView);
				itemAddressTextView.setText(postOfficeDetails.getAddress());
			} else {
				TextView itemAddressTextView = (TextView) findViewById(R.id.itemAddressTextView);
				itemAddressTextView.setVisibility(View.GONE);
			}

			ArrayList<String> phoneNumbers = postOfficeDetails.getPhones();
			String phoneNumberString = "";
			// Puts "\n" only between items, so ["123", "456"] becomes "123\n456" and an empty list
			// gives "".
			for (int i = 0; i < phoneNumbers.size(); i++) {
				if (i != 0) {
					phoneNumberString = phoneNumberString + "\n";
				}
				phoneNumberString = phoneNumberString + phoneNumbers.get(i) ;
			}
			TextView phoneValueTextView = (TextView) findViewById(R.id.phoneValueTextView);
			Utils.setLightBackgroundStateColor(getContext(), phoneValueTextView);
			// A blank string hides the whole phone row, so the listener attached below never gets
			// a visible view.
			if (phoneNumberString != null && !phoneNumberString.trim().equalsIgnoreCase("")) {
				phoneValueTextView.setText(phoneNumberString);
			} else {
				LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
				phoneLayout.setVisibility(View.GONE);
			}

			phoneValueTextView.setOnClickListener(CallClickListner);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debugger.logE("onResult requestCode " + requestCode + " resultCode "
				+ resultCode + " data " + data);
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request code is routed to ReviewDetails; every other code goes only to the
		// superclass.
		if (requestCode == 707) {
			reviewDetails.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK) {
				postOfficeDetails = (PostOfficesObject) reviewDetails
						.getUpdatedObject(postOfficeDetails);
			}
		}
	}
}
