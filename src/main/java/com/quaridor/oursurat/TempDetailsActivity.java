/*
 * Shows details of one place passed in by the launching intent as a serialized GardensObject under
 * the key "objectDetails": its name, its area name looked up by area id, its address and a pager
 * of its photos. onCreate configures the ImageLoader singleton with memory and disk caching before
 * it fills any views. When the extras hold no such object, the title is still set but the detail
 * views and the pager are left as the layout defines them.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quaridor.oursurat.adapters.MediaAdapter;
import com.quaridor.oursurat.objects.GardensObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.OurSuratDatabaseManager;
import com.quaridor.oursurat.utils.Utils;
import com.quaridor.oursurat.viewpager.PagerContainer;
import com.quaridor.oursurat.viewpager.SmartViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Arrays;

public class TempDetailsActivity extends Activity {

	/**
	 * Stays null unless the intent extras carry an object under "objectDetails".
	 */
	GardensObject restaurantDetails;
	SmartViewPager imageGridView;
	PagerContainer pagerContainer;
	/**
	 * These caching options become the defaults for image display calls that pass no options of
	 * their own, through the configuration built in onCreate.
	 */
	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_restaurant_details);

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getContext()).defaultDisplayImageOptions(defaultOptions)
				.build();
		// ImageLoader.getInstance() returns one shared instance for the whole process, and this
		// init runs every time the activity is created.
		ImageLoader.getInstance().init(config);

		initializeUserInterfaceAndFontSettings();

	}

	private Context getContext() {
		return this;
	}

	private void initializeUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(this);

		TextView titleView = ((TextView) findViewById(R.id.titleTextView));
		titleView.setText("Temple Details");

		Bundle bundle = getIntent().getExtras();
		// Extras are null when the activity is started without any; containsKey guards the read,
		// but a value of another type under the key would make the cast throw ClassCastException.
		if (bundle != null) {
			if (bundle.containsKey("objectDetails")) {
				restaurantDetails = (GardensObject) bundle
						.getSerializable("objectDetails");
			}
		}

		if (restaurantDetails != null) {
			TextView titleTextView = ((TextView) findViewById(R.id.nameTextView));
			titleTextView.setText(restaurantDetails.getName());

			TextView addressTextView = ((TextView) findViewById(R.id.areaTextView));
			// The object's area field holds an id, so the shown text is the area name that
			// OurSuratDatabaseManager resolves from it.
			addressTextView.setText(OurSuratDatabaseManager
					.getAreaByAreaId(getContext(), restaurantDetails.getArea()));

			TextView descriptionTextView = (TextView) findViewById(R.id.addressValueTextView);
			descriptionTextView.setText(restaurantDetails.getAddress());

			// The pager fields are assigned only in this branch, which is why showImages is called
			// from here and nowhere else.
			imageGridView = (SmartViewPager) findViewById(R.id.imageGridView);
			pagerContainer = (PagerContainer) findViewById(R.id.pagerContainer);
			ArrayList<String> photosArray = restaurantDetails.getPhotos();

			showImages(photosArray);
		}

	}

	/**
	 * A null or empty photo list hides the pager with GONE so it takes no layout space; otherwise
	 * the photos are handed to a MediaAdapter.
	 */
	private void showImages(ArrayList<String> photos) {
		if (photos != null && photos.size() > 0) {
			imageGridView.setVisibility(View.VISIBLE);
			MediaAdapter mediaAdapter = new MediaAdapter(getContext(), photos);
			imageGridView.setAdapter(mediaAdapter);
			// Passes 3 as the pager's off-screen page limit, with the page margin taken from the
			// case_padding dimension.
			imageGridView.setOffscreenPageLimit(3);

			int margin = (int) getResources().getDimension(R.dimen.case_padding);

			imageGridView.setPageMargin(margin);

			// Turning off child clipping lets pages draw past the pager's bounds, so pages on
			// either side of the margin can stay visible.
			imageGridView.setClipChildren(false);

		} else {
			imageGridView.setVisibility(View.GONE);
		}
	}

	/**
	 * Splits the tapped TextView's text on newlines, e.g. two numbers on two lines become a list
	 * of two, and hands the list to the call or SMS dialog; the cast assumes the listener sits on
	 * a TextView.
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

}
