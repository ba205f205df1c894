/*
 * Shows a list of images in a swipeable, touch-enabled pager. onCreate sets up the shared
 * ImageLoader with memory and disk caching, then builds the pager from the "MediaObjects" string
 * list and opens the page given by "Position". When the activity is destroyed, it releases the
 * drawables held by its views.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.quaridor.oursurat.adapters.ImagePagerAdapter;
import com.quaridor.oursurat.utils.Utils;
import com.quaridor.oursurat.viewpager.ImageViewTouchViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class ImageFullScreenActivity extends Activity {
	ImageViewTouchViewPager viewPager;
	/**
	 * Caches images both in memory and on disk. It becomes the default display option in the
	 * loader configuration built in onCreate.
	 */
	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_full_screen);
		
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions)
				.build();
		// Configures the shared ImageLoader singleton with the application context, so the
		// configuration is not tied to this activity's lifetime.
		ImageLoader.getInstance().init(config);

		// initializing user interface and font settings
		initializeUserInterfaceAndFontSettings();

	}

	// initializing user interface and font settings
	private void initializeUserInterfaceAndFontSettings() {
		viewPager = (ImageViewTouchViewPager) findViewById(R.id.pager);
		// The intent extras must be present, and "MediaObjects" must hold a serializable ArrayList
		// of strings, one per page.
		ArrayList<String> objects = (ArrayList<String>) getIntent().getExtras().getSerializable("MediaObjects");
		int changedPosition = getIntent().getExtras().getInt("Position");
		
		ImagePagerAdapter pagerAdapter= new ImagePagerAdapter(ImageFullScreenActivity.this, objects);
		viewPager.setAdapter(pagerAdapter);
		
		// getInt already returns 0 when Position is missing, so this check only skips a move to
		// the first page.
		if(getIntent().hasExtra("Position")) {
			viewPager.setCurrentItem(changedPosition);
			
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the drawables held by the views under the root layout when the screen closes;
		// System.gc then only asks the VM to collect.
		Utils.unbindDrawables(findViewById(R.id.fullScreenActivityLayout));
		System.gc();
	}
}
