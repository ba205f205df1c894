/*
 * Shows one garden's details from a GardensObject passed as the "objectDetails" intent extra,
 * hiding each optional row (plot area, facilities, established date) whose value is null or blank.
 * onCreate initialises the shared ImageLoader, fills the views, then builds a ReviewDetails from
 * the garden's id, name and rating figures. gardenDetails is static, so the last garden shown
 * carries across instances. onActivityResult for request code 707 hands the result to
 * ReviewDetails and, on RESULT_OK, replaces gardenDetails with the object it returns.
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

import com.quaridor.oursurat.objects.GardensObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.quaridor.oursurat.viewpager.PagerContainer;
import com.quaridor.oursurat.viewpager.SmartViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class GardenDetailsActivity extends Activity {
	/**
	 * Static: when an intent lacks "objectDetails" the previously shown garden is reused, and it
	 * must be non-null by the time onCreate builds ReviewDetails.
	 */
	static GardensObject gardenDetails;
	SmartViewPager imageGridView;
	PagerContainer pagerContainer;
	ReviewDetails reviewDetails;
	/**
	 * Memory and disk caching become the default for every load through the ImageLoader configured
	 * in onCreate.
	 */
	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_garden_details_new);

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getContext()).defaultDisplayImageOptions(defaultOptions)
				.build();
		ImageLoader.getInstance().init(config);
		// Must run before ReviewDetails is built, because this is where gardenDetails is read from
		// the intent.
		initializeUserInterfaceAndFontSettings();
		reviewDetails = new ReviewDetails(GardenDetailsActivity.this,
				gardenDetails.getOursurat_garden_id(), gardenDetails.getName(),
				gardenDetails.getAverageRating(),
				gardenDetails.getTotalRatingCount(), "oursurat.gardens");
	}

	private Context getContext() {
		return GardenDetailsActivity.this;
	}

	private void initializeUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(this);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		Utils.setMainLayoutColor(GardenDetailsActivity.this);
		TextView itemDescriptionTextView = (TextView) findViewById(R.id.itemDescriptionTextView);
		TextView plotAreaTitleTextView = (TextView) findViewById(R.id.plotAreaTitleTextView);
		TextView facilitesTextView = (TextView) findViewById(R.id.facilitesTextView);
		TextView establishedDateTitleTextView = (TextView) findViewById(R.id.establishedDateTitleTextView);
		Utils.setTextColor(GardenDetailsActivity.this, itemDescriptionTextView,
				plotAreaTitleTextView, facilitesTextView,
				establishedDateTitleTextView);
		TextView itemNameTextView = (TextView) findViewById(R.id.itemNameTextView);
		itemNameTextView.setVisibility(View.GONE);
		
		Bundle extras = getIntent().getExtras();
		// A missing extra leaves the static value unchanged rather than clearing it.
		if (extras != null && extras.containsKey("objectDetails")) {
			gardenDetails = (GardensObject) extras
					.getSerializable("objectDetails");
		}
		if (gardenDetails != null) {
			// The name is lowercased with the English locale and then each word is capitalised, so
			// "CITY PARK" becomes "City Park".
			titleTextView.setText(StringUtils.capitaliseAllWords(gardenDetails
					.getName().toLowerCase(Locale.ENGLISH)));
			if (gardenDetails.getAddress() != null
					&& !(gardenDetails.getAddress().trim()
							.equalsIgnoreCase(""))) {
				((TextView) findViewById(R.id.itemAddressTextView))
						.setText(gardenDetails.getAddress());
			}

			((TextView) findViewById(R.id.itemDescriptionTextView))
					.setText(gardenDetails.getZone());
			String plotAreaValue = gardenDetails.getPlotArea();
			// A non-blank plot area is shown with a unit suffix, so "1200" becomes "1200 sq.mt.";
			// a blank or null value hides the whole row.
			if (plotAreaValue != null
					&& !(plotAreaValue.trim().equalsIgnoreCase(""))) {
				((TextView) findViewById(R.id.plotAreaValueTextView)).setText(plotAreaValue + " "
						+ "sq.mt.");
			} else {
				((LinearLayout) findViewById(R.id.plotAreaLayout))
						.setVisibility(View.GONE);
			}
			if (gardenDetails.getFacilities() != null
					&& !(gardenDetails.getFacilities().trim()
							.equalsIgnoreCase(""))) {
				((TextView) findViewById(R.id.facilitiesValueTextView))
						.setText(gardenDetails.getFacilities());
			} else {
				((LinearLayout) findViewById(R.id.facilitiesLayout))
						.setVisibility(View.GONE);
			}
			if (gardenDetails.getEstablishedDate() != null
					&& !(gardenDetails.getEstablishedDate().trim()
							.equalsIgnoreCase(""))) {
				((TextView) findViewById(R.id.establishedDateValueTextView))
						.setText(gardenDetails.getEstablishedDate());
			} else {
				((LinearLayout) findViewById(R.id.establisheDateLayout))
						.setVisibility(View.GONE);
			}
			// images
			imageGridView = (SmartViewPager) findViewById(R.id.imageGridView);
			pagerContainer = (PagerContainer) findViewById(R.id.pagerContainer);
			ArrayList<String> photos = gardenDetails.getPhotos();
			showImages(photos);

		}
	}

	private void showImages(ArrayList<String> photosNames) {
		// the media area is always hidden; the photos are not displayed
		((RelativeLayout) findViewById(R.id.mediaLayout))
				.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debugger.logE("onResult requestCode " + requestCode + " resultCode "
				+ resultCode + " data " + data);
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 707 is routed to ReviewDetails, and only a RESULT_OK swaps in its
		// updated garden object, so later reads of gardenDetails see what that call returned.
		if (requestCode == 707) {
			reviewDetails.onActivityResult(requestCode, resultCode, data);
			if (resultCode == Activity.RESULT_OK) {
				gardenDetails = (GardensObject) reviewDetails
						.getUpdatedObject(gardenDetails);
			}
		}
	}

}
