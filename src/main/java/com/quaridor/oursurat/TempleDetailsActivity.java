/*
 * Shows a place of worship passed by the launching intent as a serialized TemplesObject: the
 * word-capitalized name becomes the screen title, the address fills its view when not blank, and a
 * numeric type code becomes a label. objectDetails is a public static field, shared by every
 * instance, set from the extras when they hold it and otherwise keeping whatever value it last
 * held. After the views are filled, onCreate builds a ReviewDetails helper from the object's id,
 * name, average rating and rating count. onActivityResult forwards request 707 to that helper and,
 * on success, replaces objectDetails with the object the helper returns.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quaridor.oursurat.objects.TemplesObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.quaridor.oursurat.viewpager.PagerContainer;
import com.quaridor.oursurat.viewpager.SmartViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class TempleDetailsActivity extends Activity {

	/**
	 * Because the field is static it outlives this activity instance, and onCreate dereferences
	 * it, so it must hold a value by the time ReviewDetails is built.
	 */
	public static TemplesObject objectDetails;
	SmartViewPager imageGridView;
	PagerContainer pagerContainer;
	ReviewDetails reviewDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_temple_details);
		
		// This has to run before ReviewDetails is built, since it is where objectDetails gets read
		// from the intent.
		initializeUserInterfaceAndFontSettings();
		
		// The last argument is a fixed string passed to ReviewDetails as it stands.
		reviewDetails = new ReviewDetails(this,
				objectDetails.getOursurat_temple_id(),
				objectDetails.getName(),
				objectDetails.getAverageRating(),
				objectDetails.getTotalRatingCount(),
				"oursurat.temples");

	}

	private Context getContext() {
		return this;
	}

	private void initializeUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(this);
		Utils.setTextColor(this,
				(TextView) findViewById(R.id.itemDescriptionTextView));
		Utils.setMainLayoutColor(this);
		TextView nameTextView=(TextView) findViewById(R.id.itemNameTextView);
		// The item name view is hidden because the name is shown in the title bar instead.
		nameTextView.setVisibility(View.GONE);

		TextView titleView = ((TextView) findViewById(R.id.titleTextView));

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("objectDetails")) {
				objectDetails = (TemplesObject) bundle
						.getSerializable("objectDetails");
			}
		}

		if (objectDetails != null) {
			
			// Lowercasing with a fixed English locale before capitaliseAllWords turns "SHRI RAM
			// MANDIR" into "Shri Ram Mandir" and avoids locale-specific case rules such as Turkish
			// dotless i.
			titleView.setText(StringUtils.capitaliseAllWords(objectDetails
					.getName().toLowerCase(Locale.ENGLISH)));

			TextView addressTextView = ((TextView) findViewById(R.id.itemAddressTextView));
			// A null or whitespace-only address leaves the view with whatever text the layout
			// gives it.
			if (objectDetails.getAddress() != null
					&& !objectDetails.getAddress().trim().equalsIgnoreCase("")) {
				addressTextView.setText(objectDetails.getAddress());
			}

			// Type codes 1, 2 and 3 map to labels; any other code leaves the empty string, so the
			// description view shows nothing.
			String temple_type="";
			if(objectDetails.getType()==1){
				temple_type="Hindu Temple";
			}else if(objectDetails.getType()==2){
				temple_type="Jain Temple";
			}else if(objectDetails.getType()==3){
				temple_type="Masjid";
			}
			
			TextView descriptionTextView = (TextView) findViewById(R.id.itemDescriptionTextView);
			descriptionTextView.setText(temple_type);
			imageGridView = (SmartViewPager) findViewById(R.id.imageGridView);
			pagerContainer = (PagerContainer) findViewById(R.id.pagerContainer);
		}

	}

	/**
	 * Splits the tapped text on newlines but passes only the first line to the email confirmation
	 * dialog; split always returns at least one element, so get(0) has an entry.
	 */
	private View.OnClickListener EmailClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView clickedTextView = (TextView) v;
			String value = clickedTextView.getText().toString();

			ArrayList<String> emails = new ArrayList<String>();
			emails.addAll(Arrays.asList(value.split("\n")));

			Debugger.logD("dax " + emails);

			if (emails != null && emails.size() > 0) {
				Utils.showEmailConfirmationDialog(getContext(), emails.get(0));
			}

		}
	};

	/**
	 * Same split as the email listener, but the whole list of numbers goes to the call or SMS
	 * dialog.
	 */
	private View.OnClickListener CallClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView clickedTextView = (TextView) v;
			String value = clickedTextView.getText().toString();

			ArrayList<String> contactNumbers = new ArrayList<String>();
			contactNumbers.addAll(Arrays.asList(value.split("\n")));

			Debugger.logD("dax " + contactNumbers);

			if (contactNumbers != null && contactNumbers.size() > 0) {
				Utils.showCallSMSOptionsDialog(getContext(), contactNumbers);
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debugger.logE("onResult requestCode " + requestCode + " resultCode "
				+ resultCode + " data " + data);
		// The superclass gets the result first, and only then is request 707 handled here.
		super.onActivityResult(requestCode, resultCode, data);

		// Result of the add-review screen
		if (requestCode == 707) {
			// The helper handles the result whatever the result code; objectDetails is replaced
			// only on RESULT_OK, and the cast requires getUpdatedObject to return a TemplesObject.
			reviewDetails.onActivityResult(requestCode, resultCode, data);

			if (resultCode == Activity.RESULT_OK) {
				objectDetails = (TemplesObject) reviewDetails
						.getUpdatedObject(objectDetails);
			}

		}

	}

}
