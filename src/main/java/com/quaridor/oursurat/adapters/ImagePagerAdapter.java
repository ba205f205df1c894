/*
 * Feeds a ViewPager one ImageView per photo URL. Each page shows a placeholder drawable until the
 * Universal Image Loader singleton replaces it with the loaded image. The page view itself is the
 * key that instantiateItem returns, which is why isViewFromObject compares by identity and
 * destroyItem removes that same view from the pager.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Pager adapter of the full-screen viewer, one whole photo a page. The loader must have been set
 * up before the pages are made.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<String> photosArray;

	public ImagePagerAdapter(Context context, ArrayList<String> photosArray) {
		mContext = context;
		this.photosArray = photosArray;
	}

	@Override
	public int getCount() {
		return photosArray.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The placeholder is set before loading starts, so the page is not blank while the image
		// loads.
		imageView.setImageResource(R.drawable.picture);
		String imageUrl = photosArray.get(position);
		// A null or empty URL skips the loader, and the placeholder stays on that page.
		if (imageUrl != null && !imageUrl.equalsIgnoreCase("")) {
			ImageLoader.getInstance().displayImage(imageUrl, imageView);
		}
		((ViewPager) container).addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
