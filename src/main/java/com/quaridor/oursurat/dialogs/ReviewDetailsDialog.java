/*
 * Shows one review in a full-width dialog that does not close when the user touches outside it:
 * title, comment, author, the given "review for" text, a read-only rating and a relative time.
 * Each show() call builds a new Dialog from the stored review. When the review has no user id, it
 * is treated as the current user's own review: a "you" marker is shown and the user's own name and
 * image are loaded instead of the review's profile image.
 */
package com.quaridor.oursurat.dialogs;

import quaridor.oursurat.R;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quaridor.oursurat.objects.ReviewsOtherUsersObject;
import com.quaridor.oursurat.utils.Utils;

public class ReviewDetailsDialog {
	Dialog reviewDialog;
	private ReviewsOtherUsersObject reviewObject;
	private Context mContext;
	/**
	 * Text shown as-is in the "review for" field; it is not taken from the review object.
	 */
	private String reviewForString="";

	public ReviewDetailsDialog(Context context, ReviewsOtherUsersObject reviewObject, String reviewFor) {
		this.reviewObject = reviewObject;
		mContext=context;
		reviewForString=reviewFor;
	}

	/**
	 * Builds a new dialog on every call, and the field then points to the latest one.
	 */
	public void show() {
		reviewDialog = new Dialog(mContext);     
		reviewDialog.setCanceledOnTouchOutside(false);
		reviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Copies the window's current attributes and widens them to match the parent, with height
		// wrapping the content, then applies them before the content view is set.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(reviewDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		reviewDialog.getWindow().setAttributes(lp);
		reviewDialog.setContentView(R.layout.dialog_review_details);

		Window window = reviewDialog.getWindow();

		window.setBackgroundDrawableResource(android.R.color.transparent);

		TextView reviewByLabelTextView = (TextView) window.findViewById(R.id.reviewByLabelTextView);
		
		TextView descriptionLabelTextView = (TextView) window.findViewById(R.id.descriptionLabelTextView);

		Utils.setTextColor(mContext, reviewByLabelTextView, descriptionLabelTextView);

		TextView titleTextView=(TextView)window.findViewById(R.id.titleTextView);

		titleTextView.setText(reviewObject.getTitle());

		TextView descriptionTextView=(TextView)window.findViewById(R.id.descriptionTextView);

		descriptionTextView.setText(reviewObject.getComment());

		TextView userNameTextView = (TextView)window.findViewById(R.id.userNameTextView);
		userNameTextView.setText(reviewObject.getFullName());
		
		TextView reviewForValueTextView = (TextView)window.findViewById(R.id.reviewForValueTextView);
		reviewForValueTextView.setText(reviewForString);

		RatingBar reviewRatingBar = (RatingBar) window.findViewById(R.id.ratingBar);

		// Disabling the rating bar keeps it display-only, so the user cannot change the shown
		// rating.
		reviewRatingBar.setEnabled(false);
		reviewRatingBar.setRating(reviewObject.getRating());

		TextView reviewTimeTextView = (TextView)window.findViewById(R.id.reviewTimeTextView);
		// If converting updated_on to "time ago" text throws, the stack trace is printed and the
		// time field keeps its layout text.
		try {
			reviewTimeTextView.setText(Utils.getTimeDifferenceInWordsAgoSinceNow(reviewObject.getUpdated_on()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		Button closeButton = (Button) reviewDialog.findViewById(R.id.closeButton);
		Utils.setBackgroundColor(mContext, closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				reviewDialog.dismiss();				
			}
		});
		
		// A null or empty user id marks the review as the current user's, which switches the name
		// and image source.
		if (reviewObject.getUserId() == null || reviewObject.getUserId().equals("")){
			TextView youTextView = (TextView) window.findViewById(R.id.youTextView);
			youTextView.setVisibility(View.VISIBLE);
			Utils.showOwnUserNameAndImage(mContext, userNameTextView, 
					((ImageView) reviewDialog.findViewById(R.id.userImageView)),
					((ProgressBar) reviewDialog.findViewById(R.id.progressBar)));
		} else {
			Utils.displayImage(mContext, reviewObject.getProfileUrl(),
					(ImageView) reviewDialog.findViewById(R.id.userImageView),
					(ProgressBar)reviewDialog.findViewById(R.id.progressBar));
		}

		reviewDialog.show();
	}

	/**
	 * Returns false before the first show() call, because reviewDialog is still null then.
	 */
	public boolean isShowing() {
		return reviewDialog != null && reviewDialog.isShowing();
	}
}
