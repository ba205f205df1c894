/*
 * Shows the details of one corporator record received as the "objectDetails" extra: name in the
 * title, a portfolio area looked up by id, an address and phone numbers. Any empty portfolio or
 * phone section is hidden. The phones are joined into one newline-separated text, and tapping that
 * text splits it back into numbers for a call or SMS options dialog.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaridor.oursurat.objects.CorporatorWardsObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.OurSuratDatabaseManager;
import com.quaridor.oursurat.utils.Utils;
import com.quaridor.oursurat.viewpager.PagerContainer;
import com.quaridor.oursurat.viewpager.SmartViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class CorporatorDetailsActivity  extends Activity{
	PagerContainer pagerContainer;
	SmartViewPager imageGridView;
	CorporatorWardsObject.CorporatorDetailsObject cafeDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_corporator_details);
		initializeUserInterfaceAndFontSettings();
	}
	/**
	 * Method to get the context
	 */
	private Context getContext() {
		return this;
	}
	/**
	 * Initializing views
	 */
	private void initializeUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(this);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		TextView itemDescriptionTextView = (TextView)findViewById(R.id.itemDescriptionTextView);
		itemDescriptionTextView.setVisibility(View.GONE);
		TextView itemNameTextView = (TextView)findViewById(R.id.itemNameTextView);
		itemNameTextView.setVisibility(View.GONE);
		Utils.setTextColor(this, (TextView)findViewById(R.id.phoneTitleTextView),(TextView)findViewById(R.id.portFolioTitleTextView));
		Utils.setMainLayoutColor(this);
		Bundle extras = getIntent().getExtras();
		// Without the extra, cafeDetails stays null and every detail view keeps its layout
		// default.
		if(extras!=null && extras.containsKey("objectDetails")){
			cafeDetails = (CorporatorWardsObject.CorporatorDetailsObject)extras.getSerializable("objectDetails");
		}
		if(cafeDetails != null){
			// The name is lowercased and then each word capitalised, so "NEW WARD" becomes "New
			// Ward".
			titleTextView.setText(StringUtils.capitaliseAllWords(cafeDetails.getName().toLowerCase(Locale.ENGLISH)));
			if(cafeDetails.getPortfolio() != null && !cafeDetails.getPortfolio().trim().equalsIgnoreCase("")){
				TextView itemAddressTextView = (TextView)findViewById(R.id.portFolioValueTextView);
				// The portfolio value is treated as an area id and shown as the area returned by
				// the database lookup.
				itemAddressTextView.setText(OurSuratDatabaseManager.getAreaByAreaId(getContext(), cafeDetails.getPortfolio()));
			}else{
				LinearLayout portFolioLayout = (LinearLayout)findViewById(R.id.portFolioLayout);
				portFolioLayout.setVisibility(View.GONE);
			}
			if(cafeDetails.getAddress() != null && !cafeDetails.getAddress().trim().equalsIgnoreCase("")){
				TextView itemAddressTextView = (TextView)findViewById(R.id.itemAddressTextView);
				itemAddressTextView.setText(cafeDetails.getAddress());
			}
			ArrayList<String> phoneNumbers = cafeDetails.getPhones();
			String phoneNumberString = "";
			// Joins the trimmed numbers with newlines, for example ["123 ", "456"] gives
			// "123\n456"; an empty list leaves an empty string, which hides the phone layout
			// below.
			for(int i = 0; i < phoneNumbers.size(); i++){
				if(i != 0){
					phoneNumberString += "\n";
				}
				phoneNumberString += phoneNumbers.get(i).trim();
			}
			TextView phoneValueTextView = (TextView)findViewById(R.id.phoneValueTextView);
			Utils.setLightBackgroundStateColor(getContext(), phoneValueTextView);
			if(phoneNumberString != null && !phoneNumberString.trim().equalsIgnoreCase("")){
				phoneValueTextView.setText(phoneNumberString);
			}else{
				LinearLayout phoneLayout = (LinearLayout)findViewById(R.id.phoneLayout);
				phoneLayout.setVisibility(View.GONE);
			}
			// The listener is attached even when the phone layout has been hidden.
			phoneValueTextView.setOnClickListener(CallClickListner);
		}
	}
	
	/*
	 * Method to show the phone number click options dialog.
	 */
	private View.OnClickListener CallClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView clickedTextView= (TextView)v;
			String value = clickedTextView.getText().toString();
			ArrayList<String> contactNumbers = new ArrayList<String>();
			// Splitting on the newline reverses the join done in
			// initializeUserInterfaceAndFontSettings, giving one entry per number for the call/SMS
			// dialog.
			contactNumbers.addAll(Arrays.asList(value.split("\n")));
			Debugger.logD("dax "+contactNumbers);
			if(contactNumbers != null && contactNumbers.size()>0){
				Utils.showCallSMSOptionsDialog(getContext(), contactNumbers);
			}
		}
	};
}
