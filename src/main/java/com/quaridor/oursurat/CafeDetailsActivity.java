/*
 * Shows one cafe's details: its name as the title, the address, its phone numbers and first email,
 * plus a reviews section handled by ReviewDetails. The cafe arrives as the "objectDetails" extra
 * and is kept in a static field; onCreate builds the views first, which fills that field before
 * ReviewDetails reads the cafe's id, name and ratings. Tapping the phone text splits it back into
 * numbers for a call or SMS dialog. A result with request code 707 is passed to ReviewDetails, and
 * on RESULT_OK the cafe is replaced by the updated object it returns.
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

import com.quaridor.oursurat.objects.CafesObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.quaridor.oursurat.viewpager.PagerContainer;
import com.quaridor.oursurat.viewpager.SmartViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class CafeDetailsActivity extends Activity {

	SmartViewPager imageGridView;
	PagerContainer pagerContainer;
	/**
	 * Static, so it outlives a single screen; when the intent lacks the extra, the previously
	 * shown cafe is used.
	 */
	static CafesObject cafeDetails;
	ReviewDetails reviewDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cafe_details);

		// Function to Initialize UserInterface And Font Setings Starts
		initializeUserInterfaceAndFontSettings();
		// Function to Initialize UserInterface And Font Setings Ends

		reviewDetails = new ReviewDetails(this, cafeDetails.getOursurat_cafe_id(), cafeDetails.getName(), cafeDetails.getAverageRating(), cafeDetails.getTotalRatingCount(), "oursurat.cafes");
		
	}

	private Context getContext() {
		return (Context) this;
	}

	@SuppressWarnings("deprecation")
	private void initializeUserInterfaceAndFontSettings() {
		// Function to Set Background Color for Title
		Utils.setTitleBackgroundColor(this);

		// Setting Title name
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);

		TextView itemDescriptionTextView = (TextView) findViewById(R.id.itemDescriptionTextView);
		itemDescriptionTextView.setVisibility(View.GONE);

		TextView itemNameTextView = (TextView) findViewById(R.id.itemNameTextView);
		itemNameTextView.setVisibility(View.GONE);

		// Initializing Text View
		TextView areaTextView = (TextView) findViewById(R.id.phoneTitleTextView);
		TextView valueTextView = (TextView) findViewById(R.id.websiteTitleTextView);
		TextView titleWebsiteTextView = (TextView) findViewById(R.id.areaTextView);

		// Setting Color Changes i.e Text Color and Line Color for Text
		Utils.setTextColor(this, areaTextView, valueTextView,
				titleWebsiteTextView);

		Utils.setMainLayoutColor(this);



		// Reading cafe details from the intent
		final Bundle extras = getIntent().getExtras();
		// Without extras or the key, cafeDetails keeps whatever value it already had.
		if (extras != null && extras.containsKey("objectDetails")) {
			cafeDetails = (CafesObject) extras.getSerializable("objectDetails");
		}

		if (cafeDetails != null) {
			// Lowercased with the English locale before capitalising each word, so "BLUE CAFE"
			// becomes "Blue Cafe".
			titleTextView.setText(StringUtils.capitaliseAllWords(cafeDetails
					.getName().toLowerCase(Locale.ENGLISH)));
			if (cafeDetails.getAddress() != null
					&& !cafeDetails.getAddress().trim().equalsIgnoreCase("")) {
				((TextView) findViewById(R.id.itemAddressTextView))
						.setText(cafeDetails.getAddress());
			}

			ArrayList<String> phoneNumbers = cafeDetails.getPhones();
			String phoneNumberString = "";
			// Joins the numbers with newlines, for example A and B become "A\nB"; the click
			// listener splits on the same separator.
			for (int i = 0; i < phoneNumbers.size(); i++) {
				if(i != 0) {
					phoneNumberString += "\n";
				}
				phoneNumberString += phoneNumbers.get(i);
			}

			TextView phoneValueTextView = (TextView) findViewById(R.id.phoneValueTextView);
			Utils.setLightBackgroundStateColor(getContext(), phoneValueTextView);
			// An empty joined string hides the whole phone row.
			if(phoneNumberString != null && !phoneNumberString.trim().equalsIgnoreCase("")) {
				phoneValueTextView.setText(phoneNumberString);
			} else {
				((LinearLayout) findViewById(R.id.phoneLayout)).setVisibility(View.GONE);
			}
			
			phoneValueTextView.setOnClickListener(CallClickListner);


			ArrayList<String> emails = cafeDetails.getEmails();
			// Only the first email is shown, in the website row; with none the row is hidden.
			if(emails != null && emails.size() > 0) {
				TextView emailValueTextView = (TextView) findViewById(R.id.websiteValueTextView);
				emailValueTextView.setText(emails.get(0));
				Utils.setLightBackgroundStateColor(getContext(), emailValueTextView);
			} else {
				((LinearLayout) findViewById(R.id.websiteLayout)).setVisibility(View.GONE);
			}

			imageGridView = (SmartViewPager) findViewById(R.id.imageGridView);
			pagerContainer = (PagerContainer) findViewById(R.id.pagerContainer);
		}
	}
	
	private View.OnClickListener CallClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView clickedTextView = (TextView) v;
			String value = clickedTextView.getText().toString();
			ArrayList<String> contactNumbers = new ArrayList<String>();
			// Splitting on newlines undoes the join, giving one entry per displayed number.
			contactNumbers.addAll(Arrays.asList(value.split("\n")));
			Debugger.logD("dax " + contactNumbers);

			// Shows call / SMS options for the listed numbers
			if (contactNumbers != null && contactNumbers.size() > 0) {
				Utils.showCallSMSOptionsDialog(getContext(), contactNumbers);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debugger.logE("onResult requestCode "+requestCode+" resultCode "+resultCode+" data "+data);
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 707 is forwarded to the reviews section; other results are ignored
		// beyond the superclass call.
		if(requestCode == 707) {
			reviewDetails.onActivityResult(requestCode, resultCode, data);
			if(resultCode == Activity.RESULT_OK) {
				cafeDetails = (CafesObject) reviewDetails.getUpdatedObject(cafeDetails);
			}
		}
	}

}
