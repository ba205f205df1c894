/*
 * Supplies a ViewPager with one page per image URL in photosArray. The constructor initialises the
 * shared Universal Image Loader singleton with memory and disk caching. For each page,
 * instantiateItem inflates a layout, sizes its frame to the screen width minus a padding dimension
 * and shows a placeholder drawable. It then loads the URL asynchronously behind a progress bar and
 * falls back to a no-image drawable if loading fails. Tapping a page opens ImageFullScreenActivity
 * with the full URL list and the tapped position, and destroyItem removes the view that
 * instantiateItem added.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quaridor.oursurat.ImageFullScreenActivity;
import com.quaridor.oursurat.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class MediaAdapter extends PagerAdapter {

	private Context mContext = null;
	private ArrayList<String> photosArray = null;
	/**
	 * The same options are the loader's defaults and are also passed to each displayImage call, so
	 * page loads and the failure fallback cache in memory and on disk.
	 */
	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();

	public MediaAdapter(Context c, ArrayList<String> photosArray) {
		mContext = c;
		this.photosArray = photosArray;
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(c.getApplicationContext()).defaultDisplayImageOptions(defaultOptions).build();
		// ImageLoader is a process-wide singleton, so this configuration is the one every
		// ImageLoader.getInstance() caller shares.
		ImageLoader.getInstance().init(config);
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity
		// comparison is enough.
		return view == (View) object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		View convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_image_adapter, null);

		final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
		FrameLayout imageViewLayout = (FrameLayout) convertView.findViewById(R.id.imageViewLayout);

		final ImageView imageView = (ImageView) convertView.findViewById(R.id.profilePicture);

		// The context must be an Activity, otherwise this cast throws ClassCastException when the
		// first page is built.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;

		// The frame takes the screen width minus case_padding and the full parent height, e.g.
		// 1080 px wide and a 32 px padding give a 1048 px frame.
		imageViewLayout.setLayoutParams(new RelativeLayout.LayoutParams(width	- (int) mContext.getResources().getDimension(R.dimen.case_padding), RelativeLayout.LayoutParams.MATCH_PARENT));

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The placeholder stays visible when the URL is null or empty, because no load is started
		// in that case.
		imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.picture));

		Activity activity = ((Activity) mContext);
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		String imageUrl = photosArray.get(position);

		if (imageUrl != null && !imageUrl.equalsIgnoreCase("")) {

			ImageLoader.getInstance().displayImage(imageUrl, imageView, defaultOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar.setVisibility(View.VISIBLE);
					super.onLoadingStarted(imageUri, view);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progressBar.setVisibility(View.GONE);
					super.onLoadingComplete(imageUri, view, loadedImage);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason){
					progressBar.setVisibility(View.GONE);
					String fileId = "drawable://" + R.drawable.no_image;
					ImageLoader.getInstance().displayImage(fileId, imageView, defaultOptions);
					super.onLoadingFailed(imageUri, view, failReason);
				}
			});
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(mContext,ImageFullScreenActivity.class);
					// The whole list is passed along with the position, so the full-screen screen
					// can start at the tapped image; the keys "MediaObjects" and "Position" are
					// what the receiving activity must read.
					intent.putExtra("MediaObjects", photosArray);
					intent.putExtra("Position", position);
					mContext.startActivity(intent);
				} catch (Exception e) {
					Utils.showToast(mContext,"Unable to view image..Please try again later!");
				}
			}
		});

		((ViewPager) container).addView(convertView);
		return convertView;
	}

	@Override
	public int getCount() {
		// photosArray must be non-null; its size fixes how many pages the pager can show.
		return photosArray.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		System.gc();
	}
}
