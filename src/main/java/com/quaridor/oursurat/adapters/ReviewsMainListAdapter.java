/*
 * Binds a list of ReviewsOtherUsersObject reviews to rows of the reviews_layout_new layout,
 * showing each reviewer's name, title, rating, comment and a relative time. getView inflates a row
 * once, caches its widgets in a ViewHolder stored as the row's tag, and refills it on every call,
 * so every field has to be reset for recycled rows. A tap on a row's main layout reads the row
 * position back from a keyed tag and opens a ReviewDetailsDialog for that item. The detailsDialog
 * field is shared by all rows, so a second dialog is not opened while one is showing.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quaridor.oursurat.custom.CircularImageView;
import com.quaridor.oursurat.dialogs.ReviewDetailsDialog;
import com.quaridor.oursurat.objects.ReviewsOtherUsersObject;
import com.quaridor.oursurat.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class ReviewsMainListAdapter extends BaseAdapter {

	/**
	 * Key for View.setTag(int, Object) under which each row's mainLayout stores its list position
	 * for the click handler.
	 */
	public static final int TAG_DETAILS = -1004;

	private class ViewHolder {
		TextView titleTextView, userNameTextView, userReviewTextView, userRatingTimeTextView,
				ratingsTextView;
		RatingBar userRatingBar;
		CircularImageView userImageView;
		ProgressBar progressBar;
	}

	Context context;
	ArrayList<ReviewsOtherUsersObject> itemsArray;
	LayoutInflater inflater;
	Long currentSeconds, lastUpdatedTimeSeconds, difference;
	Number date;
	Double temp;
	String reviewForString = "";
	/**
	 * Last dialog opened from any row, kept so that taps while it is still showing are ignored.
	 */
	ReviewDetailsDialog detailsDialog;

	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisc(true).build();

	public ReviewsMainListAdapter() {
	}

	public ReviewsMainListAdapter(Context context, ArrayList<ReviewsOtherUsersObject> itemsArray,
			String reviewForString) {
		this.context = context;
		this.itemsArray = itemsArray;
		this.reviewForString = reviewForString;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return itemsArray.size();
	}

	@Override
	public Object getItem(int item) {
		return itemsArray.get(item);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the index of the first equal element, so equal duplicates share the
		// lower id.
		return itemsArray.indexOf(getItem(position));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.reviews_layout_new, null);
			holder = new ViewHolder();
			holder.titleTextView = (TextView) view.findViewById(R.id.titleTextView);
			holder.userNameTextView = (TextView) view.findViewById(R.id.userNameTextView);
			holder.userReviewTextView = (TextView) view.findViewById(R.id.userReviewTextView);
			holder.userRatingTimeTextView = (TextView) view
					.findViewById(R.id.userRatingTimeTextView);
			holder.userImageView = (CircularImageView) view.findViewById(R.id.userImageView);
			holder.ratingsTextView = (TextView) view.findViewById(R.id.ratingsTextView);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

			// The holder travels with the view, so a recycled convertView skips all the
			// findViewById lookups below.
			view.setTag(holder);

			Utils.setListViewBackgroundColor(context, view.findViewById(R.id.imageViewLayout));
			Utils.setListViewBackgroundColor(context, view.findViewById(R.id.detailsLayout));

			Utils.setTextColor(context, holder.ratingsTextView);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		ReviewsOtherUsersObject object = itemsArray.get(position);

		holder.userNameTextView.setText(object.getFullName());
		// Cleared before the try so that a failed time conversion leaves an empty field instead of
		// the previous item's time on a recycled row.
		holder.userRatingTimeTextView.setText("");
		holder.titleTextView.setText(object.getTitle());
		// Concatenating with an empty string turns the rating value into its text form before it
		// is shown.
		holder.ratingsTextView.setText("" + object.getRating());

		holder.userReviewTextView.setText(object.getComment());

		try {
			holder.userRatingTimeTextView.setText(Utils.getTimeDifferenceInWordsAgoSinceNow(object
					.getUpdated_on()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// youTextView visibility is set in both branches, so a recycled row never keeps the label
		// from the item it showed before.
		if (object.getUserId() == null || object.getUserId().equals("")) {
			// no user id means this is the user's own review, so show your name

			((TextView) view.findViewById(R.id.youTextView)).setVisibility(View.VISIBLE);

			Utils.showOwnUserNameAndImage(context, holder.userNameTextView,
					holder.userImageView, holder.progressBar);
		} else {
			((TextView) view.findViewById(R.id.youTextView)).setVisibility(View.GONE);
			
			String url = object.getProfileUrl();

			Utils.displayImage(context, url, holder.userImageView, holder.progressBar);
		}

		final View mainLayout = view.findViewById(R.id.mainLayout);
		// The tag is refreshed on every bind, so the listener always finds the position this row
		// currently shows.
		mainLayout.setTag(TAG_DETAILS, position);

		mainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {

				// The tag holds the boxed position; toString and parseInt turn it back into an int
				// index into itemsArray.
				int pos = Integer.parseInt(clickedView.getTag(TAG_DETAILS).toString());

				// A new dialog is created only when none exists or the last one was closed, so
				// rapid taps open a single dialog.
				if (detailsDialog == null || !detailsDialog.isShowing()) {
					detailsDialog = new ReviewDetailsDialog(context, itemsArray.get(pos),
							reviewForString);
					detailsDialog.show();
				}

			}
		});

		return view;
	}

}
