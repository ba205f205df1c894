/*
 * Feeds a ViewPager with review cards built from ReviewsOtherUsersObject items, up to three or
 * four of them. instantiateItem inflates a fresh card for each page, fills it, adds it to the
 * pager and returns the view itself as the page key, and destroyItem removes that view again. A
 * card whose user id is null or empty is shown with the user's own name and picture. A tap on a
 * card opens a ReviewDetailsDialog for that review, and the shared detailsDialog field keeps a
 * second one from opening while one is showing.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaridor.oursurat.custom.CircularImageView;
import com.quaridor.oursurat.dialogs.ReviewDetailsDialog;
import com.quaridor.oursurat.objects.ReviewsOtherUsersObject;
import com.quaridor.oursurat.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class ReviewsAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<ReviewsOtherUsersObject> objects;
	/**
	 * Last dialog opened from any card; it is checked so that a second tap while it is showing
	 * does not open another one.
	 */
	ReviewDetailsDialog detailsDialog;
	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();
	private String title;

	public ReviewsAdapter(Context context,
			ArrayList<ReviewsOtherUsersObject> objects, String title) {
		this.mContext = context;
		this.objects = objects;
		this.title = title;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat every page as changed after notifyDataSetChanged, so
		// all visible cards are destroyed and rebuilt from the list.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Valid because instantiateItem returns the inflated view itself as the page key.
		return view == ((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.reviews_layout_new, null);
		ReviewsOtherUsersObject obj = objects.get(position);

		TextView userNameTextView = (TextView) view
				.findViewById(R.id.userNameTextView);
		TextView userRatingTimeTextView = (TextView) view
				.findViewById(R.id.userRatingTimeTextView);
		TextView userReviewTextView = (TextView) view
				.findViewById(R.id.userReviewTextView);
		TextView titleTextView = (TextView) view
				.findViewById(R.id.titleTextView);
		TextView ratingsTextView = ((TextView) view
				.findViewById(R.id.ratingsTextView));
		TextView youTextView = (TextView) view.findViewById(R.id.youTextView);
		CircularImageView userProfileImage = (CircularImageView) view
				.findViewById(R.id.userImageView);
		ProgressBar spinnerBar = ((ProgressBar) view
				.findViewById(R.id.progressBar));
		Utils.setListViewBackgroundColor(mContext,
				view.findViewById(R.id.imageViewLayout));
		Utils.setListViewBackgroundColor(mContext,
				view.findViewById(R.id.detailsLayout));

		Utils.setTextColor(mContext, ratingsTextView);

		userNameTextView.setText(obj.getFullName());
		// Cleared first so that if the time conversion below throws, the field is left blank.
		userRatingTimeTextView.setText("");
		titleTextView.setText(obj.getTitle());
		// Concatenating with an empty string turns the rating into text, so setText treats it as
		// characters rather than as a string resource id.
		ratingsTextView.setText(obj.getRating() + "");
		userReviewTextView.setText(obj.getComment());
		try {
			userRatingTimeTextView.setText(Utils
					.getTimeDifferenceInWordsAgoSinceNow(obj.getUpdated_on()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		youTextView.setVisibility(View.GONE);
		// A null or empty user id is treated as the user's own review: the "you" label is shown
		// and Utils supplies the name and picture in place of the profile URL.
		if (obj.getUserId() != null && !obj.getUserId().equals("")) {
			String url = obj.getProfileUrl();
			Utils.displayImage(mContext, url, userProfileImage, spinnerBar);
		} else {
			youTextView.setVisibility(View.VISIBLE);
			Utils.showOwnUserNameAndImage(mContext, userNameTextView,
					userProfileImage, spinnerBar);
		}
		// The position is kept in the tag because the click listener reads it back from the
		// clicked view to find the review.
		view.setTag(Integer.valueOf(position));
		((ViewPager) container).addView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only one details dialog opens at a time; a new one is created only when none
				// exists or the last one has been dismissed.
				int position = Integer.parseInt(v.getTag().toString());
				if (detailsDialog == null || !detailsDialog.isShowing()) {
					detailsDialog = new ReviewDetailsDialog(mContext, objects
							.get(position), title);
					detailsDialog.show();
				}
			}
		});

		return view;
	}

	@Override
	public int getCount() {
		// At most three pages, or four when there are at least four reviews and the first has a
		// null user id: 5 reviews with that null id give 4, 5 reviews otherwise give 3, and 2
		// reviews give 2.
		if (objects.size() >= 4 && objects.get(0).getUserId() == null) {
			return 4;
		}
		return objects.size() > 3 ? 3 : objects.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	// calls garbage collector to free up memory
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		System.gc();
	}
}
