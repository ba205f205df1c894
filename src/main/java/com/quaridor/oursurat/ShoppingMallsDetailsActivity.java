/*
 * Shows one shopping mall's details screen from a ShoppingMallsObject, taken from the intent extra
 * "objectDetails" when present and otherwise from the static field. It fills the title, address,
 * website and phone rows, hiding any row that has no data, and shows the photos in a pager.
 * Tapping the phone text splits it back into numbers and opens a call/SMS dialog. A ReviewDetails
 * helper handles reviews. Result code 707 is passed to it, and on RESULT_OK the static object is
 * replaced with its updated copy.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaridor.oursurat.adapters.MediaAdapter;
import com.quaridor.oursurat.objects.ShoppingMallsObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.quaridor.oursurat.viewpager.PagerContainer;
import com.quaridor.oursurat.viewpager.SmartViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class ShoppingMallsDetailsActivity extends Activity {

	/**
	 * Static, so a value set before this screen starts stays set across instances; an intent extra
	 * with the same key overwrites it in initializeUserInterfaceAndFontSettings.
	 */
	public static ShoppingMallsObject objectDetails;

	SmartViewPager imageGridView;
	PagerContainer pagerContainer;

	ReviewDetails reviewDetails;

	/**
	 * Passed as the image loader's default options, so loaded images are cached in memory and on
	 * disc.
	 */
	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_shopping_mall_details);

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getContext()).defaultDisplayImageOptions(defaultOptions)
				.build();
		// Sets up the shared ImageLoader instance before the screen and photo pager are filled
		// below.
		ImageLoader.getInstance().init(config);

		// Must run before ReviewDetails is built, because it may replace objectDetails from the
		// intent, and the constructor reads its id, name and rating values.
		initializeUserInterfaceAndFontSettings();
		reviewDetails = new ReviewDetails(this,
				objectDetails.getOursurat_shopping_mall_id(),
				objectDetails.getName(), objectDetails.getAverageRating(),
				objectDetails.getTotalRatingCount(),
				"oursurat.shopping_malls");
	}

	private Context getContext() {
		return ShoppingMallsDetailsActivity.this;
	}

	private void initializeUserInterfaceAndFontSettings() {

		Utils.setTitleBackgroundColor(ShoppingMallsDetailsActivity.this);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);

		Utils.setTextColor(
				ShoppingMallsDetailsActivity.this,
				(TextView) findViewById(R.id.areaTextView),
				(TextView) findViewById(R.id.phoneTitleTextView),
				(TextView) findViewById(R.id.websiteTitleTextView));

		Utils.setMainLayoutColor(ShoppingMallsDetailsActivity.this);

		TextView txtViewSubHeading1 = (TextView) findViewById(R.id.itemDescriptionTextView);
		TextView txtViewSubHeading2 = (TextView) findViewById(R.id.itemNameTextView);

		txtViewSubHeading1.setVisibility(View.GONE);
		txtViewSubHeading2.setVisibility(View.GONE);

		// An extra under "objectDetails" takes priority over whatever the static field already
		// held.
		Bundle data = getIntent().getExtras();

		if (data != null && data.containsKey("objectDetails")) {
			objectDetails = (ShoppingMallsObject) data
					.getSerializable("objectDetails");
		}

		if (objectDetails != null) {

			// The name is lowercased and then each word is capitalised, so "CITY MALL" becomes
			// "City Mall".
			titleTextView.setText(StringUtils.capitaliseAllWords(objectDetails
					.getName().toLowerCase(Locale.ENGLISH)));

			// A null, empty or whitespace-only address hides the address view instead of showing a
			// blank line.
			if (objectDetails.getAddress() != null
					&& !objectDetails.getAddress().trim()
							.equalsIgnoreCase("")) {
				((TextView) findViewById(R.id.itemAddressTextView))
						.setText(objectDetails.getAddress());
			} else {
				((TextView) findViewById(R.id.itemAddressTextView))
						.setVisibility(View.GONE);
			}

			String website = objectDetails.getWebsite();

			if (website != null && !website.trim().equalsIgnoreCase("")) {
				((TextView) findViewById(R.id.websiteValueTextView))
						.setText(website);
			} else {
				((LinearLayout) findViewById(R.id.websiteLayout))
						.setVisibility(View.GONE);
			}

			ArrayList<String> phones = objectDetails.getPhones();

			// Joins the phone numbers with newlines, so ["111", "222"] becomes "111\n222". An
			// empty list leaves "", which hides the phone row below.
			String phoneNumberString = "";
			for(int i = 0 ; i < phones.size() ; i ++){
				if (i != 0) {
					phoneNumberString += "\n";
				}
				phoneNumberString += phones.get(i);
			}
			TextView phoneValueTextView = (TextView) findViewById(R.id.phoneValueTextView);

			Utils.setLightBackgroundStateColor(getContext(),
					phoneValueTextView);

			if (phoneNumberString != null
					&& !phoneNumberString.trim().equalsIgnoreCase("")) {
				phoneValueTextView.setText(phoneNumberString);
			} else {
				((LinearLayout) findViewById(R.id.phoneLayout))
						.setVisibility(View.GONE);
			}

			// The click listener reads the numbers back from this view's text, so the text set
			// above is its only input.
			phoneValueTextView.setOnClickListener(CallClickListner);

			imageGridView = (SmartViewPager) findViewById(R.id.imageGridView);
			pagerContainer = (PagerContainer) findViewById(R.id.pagerContainer);

			ArrayList<String> photosArray = objectDetails.getPhotos();
			showImages(photosArray);

		}

	}

	private void showImages(ArrayList<String> photosArray) {
		RelativeLayout mediaLayout = (RelativeLayout) findViewById(R.id.mediaLayout);
		if (photosArray != null && photosArray.size() > 0) {
			mediaLayout.setVisibility(View.VISIBLE);
			MediaAdapter mediaAdapter = new MediaAdapter(getContext(),
					photosArray);
			imageGridView.setAdapter(mediaAdapter);
			// Keeps three pages on each side of the current one alive, and turning off child
			// clipping lets neighbouring photos show inside the page margin.
			imageGridView.setOffscreenPageLimit(3);
			int pageMargin = (int) getResources().getDimension(
					R.dimen.case_padding);
			imageGridView.setPageMargin(pageMargin);
			imageGridView.setClipChildren(false);
		} else {
			mediaLayout.setVisibility(View.GONE);
		}
	}


	

	private View.OnClickListener CallClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			TextView reporterDetailsTextView = (TextView) v;

			String phonesString = reporterDetailsTextView.getText().toString();

			ArrayList<String> phones = new ArrayList<String>();
			// Splitting on "\n" reverses the join done while filling the phone row, giving one
			// entry per number.
			phones.addAll(Arrays.asList(phonesString.split("\n")));

			Debugger.logD("dax " + phones);

			if (phones != null && phones.size() > 0) {
				Utils.showCallSMSOptionsDialog(getContext(), phones);
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Debugger.logE("onResult requestCode " + requestCode + " resultCode "
				+ resultCode + " data " + data);

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		// review screen result
		case 707:
			reviewDetails.onActivityResult(requestCode, resultCode, data);
			// Only a successful review result refreshes objectDetails; other result codes leave it
			// unchanged, although ReviewDetails still receives the result.
			if (resultCode == Activity.RESULT_OK) {
				objectDetails = (ShoppingMallsObject) reviewDetails
						.getUpdatedObject(objectDetails);
			}
			break;
		}
	}

}
