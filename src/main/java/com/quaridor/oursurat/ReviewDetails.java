/*
 * Runs the reviews section of a place's detail screen. The constructor binds views from the
 * hosting Activity and starts two background fetches, one for the current user's own review and
 * one for the first reviews by other users. The loaded reviews are shown in a ViewPager with
 * previous and next buttons. Posting, editing or deleting a review happens in RatingbarActivity.
 * The host must pass that activity's result to onActivityResult, which updates the running average
 * and count in place instead of fetching them again. getUpdatedObject then writes those figures
 * back into the caller's place object. Every view lookup casts the context to Activity.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quaridor.oursurat.adapters.ReviewsAdapter;
import com.quaridor.oursurat.objects.ATMObject;
import com.quaridor.oursurat.objects.BankBranchesObject;
import com.quaridor.oursurat.objects.CafesObject;
import com.quaridor.oursurat.objects.CollegesObject;
import com.quaridor.oursurat.objects.GardensObject;
import com.quaridor.oursurat.objects.HospitalsObject;
import com.quaridor.oursurat.objects.HotelsObject;
import com.quaridor.oursurat.objects.LibrariesObject;
import com.quaridor.oursurat.objects.PetrolPumpsObject;
import com.quaridor.oursurat.objects.PostOfficesObject;
import com.quaridor.oursurat.objects.RestaurantsObject;
import com.quaridor.oursurat.objects.ReviewsOtherUsersObject;
import com.quaridor.oursurat.objects.SchoolsObject;
import com.quaridor.oursurat.objects.ShoppingMallsObject;
import com.quaridor.oursurat.objects.TemplesObject;
import com.quaridor.oursurat.services.OurSuratServices;
import com.quaridor.oursurat.utils.Constants;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.OurSuratDatabaseManager;
import com.quaridor.oursurat.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the review state of one place and the views it drives. Create it only after the Activity's
 * layout is inflated, because the constructor looks up views at once.
 */
public class ReviewDetails {

	String objectId = "";
	String objectName = "";
	String objectType = "";
	ReviewsAdapter reviewsAdapter;
	boolean shouldShowRatingDialog = true;
	/**
	 * Server id of the current user's review, or "-1" when the user has none. It is sent to the
	 * rating activity so the review can be edited rather than added again.
	 */
	String ratingId;
	String comment = "";
	String title = "";
	/**
	 * rating is the user's latest value. oldRatings is the value already counted in
	 * averageRatings, which the update and delete formulas subtract.
	 */
	double rating = 0;
	double oldRatings = 0;

	/**
	 * Running aggregates for the place. totalRatings is a float but is truncated to int wherever
	 * it is used as a count.
	 */
	float averageRatings;
	float totalRatings;

	/**
	 * Set to 3 before the user's review is known, 1 once the user has a review, and 2 after it is
	 * deleted. The value is forwarded to the rating activity.
	 */
	int ratingStatus;

	TextView totalReviewsTextView;
	TextView averageReviewsTextView;
	RatingBar ratingBar, ownUserRatingBar;
	Button showAllReviewsButton, postReviewButton, postReviewButton1;
	ViewPager reviewsPager;
	ImageButton nextButton;
	ImageButton previousButton;
	/**
	 * When the current user has a review, it sits at index 0 with a null user id, and other users'
	 * reviews follow it. Both delete and update rely on that position.
	 */
	ArrayList<ReviewsOtherUsersObject> reviewsArray = new ArrayList<ReviewsOtherUsersObject>();
	ProgressBar progressBarReviews;
	LinearLayout reviewsLayout;
	Context mContext;

	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param objectId
	 * @param objectName
	 * @param averageRatings
	 * @param totalRatings
	 * @param objectType
	 */
	public ReviewDetails(Context context, String objectId, String objectName,
			float averageRatings, float totalRatings, String objectType) {

		// Fields must be set before initializeRatingBar, because it formats the aggregates at once
		// and starts a fetch that reads objectId and objectType.
		mContext = context;
		this.objectId = objectId;
		this.objectName = objectName;
		this.averageRatings = averageRatings;
		this.totalRatings = totalRatings;
		this.objectType = objectType;

		// Views are bound before the fetch starts, because the fetch callback uses the progress
		// bar, layouts and buttons.
		initializeRatingBar();
		showOtherUsersReview();
	}

	/**
	 * Method to show other users review.
	 */
	private void showOtherUsersReview() {

		// When offline, nothing is fetched and only a toast is shown. showReviews then runs only
		// if a rating result comes back later.
		if (Utils.isInternetConnected(mContext))
			new AsyncTaskRetrieveOtherUsersReview().execute();
		else
			Utils.showNoInternetConnectionToastMessage(mContext);
	}

	/**
	 * Method to initialize ratings bar.
	 */
	private void initializeRatingBar() {

		totalReviewsTextView = (TextView) getActivity().findViewById(
				R.id.totalReviewsTextView);
		averageReviewsTextView = (TextView) getActivity().findViewById(
				R.id.averageReviewsTextView);

		postReviewButton = (Button) getActivity().findViewById(
				R.id.postReviewButton);
		postReviewButton1 = (Button) getActivity().findViewById(
				R.id.postReviewButton1);
		// The reviews area and the post button stay hidden until showReviews finds reviews to
		// show.
		postReviewButton1.setVisibility(View.GONE);
		showAllReviewsButton = (Button) getActivity().findViewById(
				R.id.showAllReviewsButton);
		reviewsLayout = (LinearLayout) getActivity().findViewById(
				R.id.reviewsLayout);
		reviewsLayout.setVisibility(View.GONE);
		postReviewButton.setVisibility(View.GONE);

		Utils.setBackgroundColor(mContext, showAllReviewsButton,
				(Button) getActivity().findViewById(R.id.postReviewButton2));
		Utils.setTextColor(mContext, postReviewButton, totalReviewsTextView,
				(TextView) getActivity().findViewById(R.id.reviewsTitleTextView),
				averageReviewsTextView);

		// Defaults meaning "no own review yet". AsyncTaskRetrieveCurrentUserReview replaces them
		// if the server returns one. The aggregates passed to the constructor are shown right
		// away.
		ratingStatus = 3;
		ratingId = "-1";
		updateOverAllRatingsUI();
		// progressBarReviews is bound only after the first updateOverAllRatingsUI call. That call
		// therefore reaches a null field when the count is zero, which is why that method uses a
		// try block.
		progressBarReviews = (ProgressBar) getActivity().findViewById(
				R.id.progressBarReviews);

		postReviewButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showRatingBarDialog();
			}
		});

		(
				(Button) getActivity().findViewById(R.id.postReviewButton2))
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showRatingBarDialog();
					}
				});

		// This runs alongside the other-users fetch started by the constructor. The two tasks
		// share reviewsArray on the main thread through their onPostExecute callbacks.
		new AsyncTaskRetrieveCurrentUserReview().execute();
	}

	/**
	 * Opens the rating activity for the current user's review.
	 */
	protected void showRatingBarDialog() {
		// Disabled so the button cannot start a second launch. It is enabled again in
		// onActivityResult, or below when no module id is found.
		postReviewButton.setEnabled(false);
		Intent intent = new Intent(mContext, RatingbarActivity.class);
		intent.putExtra("ratings", (float) rating);
		intent.putExtra("ratingStatus", ratingStatus);
		intent.putExtra("objectId", objectId);
		intent.putExtra("objectName", StringUtils.capitaliseAllWords(objectName));
		// The module id comes from the local database, keyed by objectType. null, "" and "-1" all
		// mean no module is configured, and rating is refused.
		String moduleId = OurSuratDatabaseManager
				.getModuleIdByModuleConfigName(mContext, objectType);

		if (moduleId == null || moduleId.equalsIgnoreCase("")
				|| moduleId.equalsIgnoreCase("-1")) {
			Utils.showToast(mContext, "Empty id. Not able to rate.");
			postReviewButton.setEnabled(true);
			return;
		}
		intent.putExtra("moduleId", moduleId);

		intent.putExtra("ratingId", ratingId);
		intent.putExtra("comment", comment);
		intent.putExtra("title", title);
		// Request code 707. The host Activity must forward its onActivityResult here, and the
		// requestCode is not checked again.
		getActivity().startActivityForResult(intent, 707);
	}

	/**
	 * Handles the result returned by the rating activity.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-enabled on every result, including cancel, so the button cannot stay dead.
		postReviewButton.setEnabled(true);
		if (resultCode == Activity.RESULT_OK) {
			// If the reviews never loaded (offline or failed fetch), this builds the pager and
			// adapter so the new review has somewhere to appear.
			if (reviewsAdapter == null)
				showReviews();
			Bundle extras = data.getExtras();
			// With no operation extra, the result counts as an add.
			int ratingOperationType = extras.getInt(
					RatingbarActivity.RATING_OPERATION,
					RatingbarActivity.RATING_OPERATION_ADD);

			ReviewsOtherUsersObject reviewsOtherUsersObject;
			// For an update of an existing own review, the index 0 object is taken out and reused,
			// then put back at the front below with its new values. Any other case builds a fresh
			// object with a null user id, which marks it as the user's own review.
			if (ratingStatus == 1
					&& ratingOperationType != RatingbarActivity.RATING_OPERATION_DELETE) {
				if (ratingOperationType == RatingbarActivity.RATING_OPERATION_UPDATE) {
					reviewsOtherUsersObject = reviewsArray.get(0);
					reviewsArray.remove(0);
				} else {
					reviewsOtherUsersObject = new ReviewsOtherUsersObject();
					reviewsOtherUsersObject.setUserId(null);
				}
			} else {
				reviewsOtherUsersObject = new ReviewsOtherUsersObject();
				reviewsOtherUsersObject.setUserId(null);
			}
			postReviewButton.setText("Edit your Review");
			if (extras != null && extras.containsKey("ratingId")) {
				ratingId = extras.getString("ratingId");
			}
			if (extras != null && extras.containsKey("comment")) {
				comment = extras.getString("comment");
				reviewsOtherUsersObject.setComment(comment);
			}
			if (extras != null && extras.containsKey("title")) {
				title = extras.getString("title");
				reviewsOtherUsersObject.setTitle(title);
			}
			// Timestamp in seconds since the epoch, not milliseconds.
			reviewsOtherUsersObject
					.setUpdated_on((System.currentTimeMillis() / 1000));
			// The aggregates change only when a rating value comes back. After add or update the
			// status becomes 1. After delete it becomes 2 and ratingId goes back to "-1", so the
			// next post is treated as new.
			if (extras != null && extras.containsKey("ratings")) {
				rating = extras.getFloat("ratings");
				reviewsOtherUsersObject.setRating((float) rating);
				shouldShowRatingDialog = false;
				ratingStatus = 1;
				if (ratingOperationType == RatingbarActivity.RATING_OPERATION_DELETE) {
					ratingStatus = 2;
					ratingId = "-1";
					shouldShowRatingDialog = false;
				} else {
					shouldShowRatingDialog = false;
				}
				updateOverAllRatings(ratingOperationType, (float) rating);
			}

			// On delete, updateOverAllRatings has already removed index 0. Otherwise the object
			// goes to the front so the user's review is the first page.
			if (ratingOperationType != RatingbarActivity.RATING_OPERATION_DELETE) {
				if (reviewsArray.size() <= 0) {
					reviewsArray.add(reviewsOtherUsersObject);
				} else {
					reviewsArray.add(0, reviewsOtherUsersObject);
				}

				// Handles the first review ever: the reviews area is shown and the empty-state
				// layout is hidden.
				if (reviewsLayout.getVisibility() == View.GONE) {
					reviewsLayout.setVisibility(View.VISIBLE);
					getActivity().findViewById(R.id.noReviewsLayout)
							.setVisibility(View.GONE);
					postReviewButton.setVisibility(View.VISIBLE);
				}

				reviewsAdapter.notifyDataSetChanged();
			}

			// The page count changed without a page-selection event, so the navigation buttons are
			// set again here. A single review leaves no next page, and the next button stays on
			// unless the pager is on the last page.
			if (reviewsArray.size() == 1) {
				enableButton(nextButton, false);
			}
			
			if(reviewsPager.getCurrentItem() != 0)
			{
				enableButton(previousButton, true);
			}

			if (reviewsAdapter.getCount() > 1
					&& reviewsPager.getCurrentItem() != reviewsAdapter
							.getCount() - 1) {
				enableButton(nextButton, true);
			}

		} else if (resultCode == Activity.RESULT_CANCELED) {

			shouldShowRatingDialog = false;
		}

	}

	/**
	 * update overall rating
	 * 
	 * @param ratingOperationType
	 * @param ratings
	 */
	private void updateOverAllRatings(int ratingOperationType, float ratings) {

		// Raises the shared flag in Constants after any rating change.
		Constants.shouldUpdateRating = true;
		Debugger.logE("rating operation type " + ratingOperationType);
		int totalRatingsCount = (int) totalRatings;
		Debugger.logE("old average " + averageRatings);
		Debugger.logE("total ratings " + totalRatingsCount);
		float newAverageRatings = 0;
		// Worked add: average 4.0 over 3 ratings plus a new 5 gives (12 + 5) / 4 = 4.25, and the
		// count becomes 4.
		if (ratingOperationType == RatingbarActivity.RATING_OPERATION_ADD) {

			newAverageRatings = (averageRatings * totalRatingsCount + ratings)
					/ (totalRatingsCount + 1);
			totalRatingsCount = totalRatingsCount + 1;

		} else if (ratingOperationType == RatingbarActivity.RATING_OPERATION_UPDATE) {

			// Worked update: average 4.25 over 4 with old 5 and new 3 gives (17 - 5 + 3) / 4 =
			// 3.75, and the count is unchanged.
			newAverageRatings = (averageRatings * totalRatingsCount
					- (float) oldRatings + ratings) / (totalRatingsCount);
		} else if (ratingOperationType == RatingbarActivity.RATING_OPERATION_DELETE) {
			// Worked delete: average 3.75 over 4 with old 3 gives (15 - 3) / 3 = 4.0, and the
			// count becomes 3. With one rating or fewer the average is set to 0, so there is no
			// division by zero.
			if (totalRatingsCount <= 1) {
				newAverageRatings = 0;
			} else {
				newAverageRatings = (averageRatings * totalRatingsCount - (float) oldRatings)
						/ (totalRatingsCount - 1);
			}
			comment = "";
			title = "";
			totalRatingsCount = totalRatingsCount - 1;

			// Removes the user's review, which sits at index 0, and returns the screen to its
			// empty state if no reviews are left.
			reviewsArray.remove(0);
			reviewsAdapter.notifyDataSetChanged();
			postReviewButton.setText("Post a Review");
			if (reviewsArray.size() <= 0) {
				reviewsLayout.setVisibility(View.GONE);
				getActivity().findViewById(R.id.noReviewsLayout)
						.setVisibility(View.VISIBLE);
				postReviewButton.setVisibility(View.GONE);
			}
		}

		Debugger.logE("new average " + newAverageRatings);
		Debugger.logE("total ratings " + totalRatingsCount);
		averageRatings = newAverageRatings;
		totalRatings = totalRatingsCount;
		// The value just applied becomes the baseline that a later update or delete subtracts.
		oldRatings = rating;
		updateOverAllRatingsUI();
	}

	/**
	 * Update overall rating.
	 */
	private void updateOverAllRatingsUI() {
		float averageRatingValue = averageRatings;
		int totalRatingsCount = (int) totalRatings;
		TextView averageRatingTextView = (TextView) getActivity()
				.findViewById(R.id.averageRatingTextView);
		TextView totalRatingCountTextView = (TextView) getActivity()
				.findViewById(R.id.totalRatingsCountTextView);
		// With a positive count both the count and the average are shown. The "#.00" pattern
		// always gives two decimals and drops a zero integer part, so 4.25 shows as "4.25" and 0.5
		// as ".50". A count of zero blanks all four labels.
		if (totalRatingsCount > 0) {
			totalReviewsTextView.setText("(" + totalRatingsCount + ")");
			totalRatingCountTextView.setText("" + totalRatingsCount);
			DecimalFormat decimalFormat = new DecimalFormat("#.00");
			String formatedRating = decimalFormat.format(averageRatingValue);

			averageReviewsTextView.setText(formatedRating);
			averageRatingTextView.setText(formatedRating);
		} else {
			totalReviewsTextView.setText("");
			totalRatingCountTextView.setText("");
			averageReviewsTextView.setText("");
			averageRatingTextView.setText("");
			// On the first call from initializeRatingBar this field is not yet bound, and the
			// catch absorbs the resulting exception.
			try {
				progressBarReviews.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Utils.setRatingsDetails(getActivity().findViewById(R.id.ratingsView),
				totalRatingsCount, averageRatingValue);
	}

	/**
	 * Use this function to get updated object to update in list
	 * 
	 * @param object
	 */
	public Object getUpdatedObject(Object object) {

		// Writes the current aggregates into the given place object and returns that same object.
		// It also sets the Activity result with the object as the "object" extra. Types are
		// matched by exact class, so a subclass or any other type is returned unchanged, and
		// RESULT_OK is still set without the extra.
		Intent result = new Intent();
		if (object.getClass() == PetrolPumpsObject.class) {
			((PetrolPumpsObject) object).setAverageRating(averageRatings);
			((PetrolPumpsObject) object).setTotalRatingCount((int) totalRatings);
			result.putExtra("object", (PetrolPumpsObject) object);
		} else if (object.getClass() == ATMObject.class) {
			((ATMObject) object).setAverageRating(averageRatings);
			((ATMObject) object).setTotalRatingCount((int) totalRatings);
			result.putExtra("object", (ATMObject) object);
		} else if (object.getClass() == GardensObject.class) {
			((GardensObject) object).setAverageRating(averageRatings);
			((GardensObject) object).setTotalRatingCount((int) totalRatings);
			result.putExtra("object", (GardensObject) object);
		} else if (object.getClass() == BankBranchesObject.class) {
			((BankBranchesObject) object).setAverageRating(averageRatings);
			((BankBranchesObject) object).setTotalRatingCount((int) totalRatings);
			result.putExtra("object", (BankBranchesObject) object);
		} else if (object.getClass() == ShoppingMallsObject.class) {
			((ShoppingMallsObject) object).setAverageRating(averageRatings);
			((ShoppingMallsObject) object)
					.setTotalRatingCount((int) totalRatings);
			result.putExtra("object", (ShoppingMallsObject) object);
		} else if (object.getClass() == PostOfficesObject.class) {
			((PostOfficesObject) object).setAverageRating(averageRatings);
			((PostOfficesObject) object).setTotalRatingCount((int) totalRatings);
			result.putExtra("object", (PostOfficesObject) object);
		} else if (object.getClass() == HospitalsObject.class) {
			((HospitalsObject) object).setAverageRating(averageRatings);
			((HospitalsObject) object).setTotalRatingCount((int) totalRatings);
			result.putExtra("object", (HospitalsObject) object);
		} else if (object.getClass() == CollegesObject.class) {
			((CollegesObject) object).setAverageRating(averageRatings);
			((CollegesObject) object).setTotalRatingCount((int) totalRatings);
			result.putExtra("object", (CollegesObject) object);
		} else if (object.getClass() == HotelsObject.class) {
			((HotelsObject) object).setAverageRating(averageRatings);
			((HotelsObject) object).setTotalRatingCount((int) totalRatings);
			result.putExtra("object", (HotelsObject) object);
		} else if (object.getClass() == SchoolsObject.class) {
			((SchoolsObject) object).setAverageRating(averageRatings);
			((SchoolsObject) object).setTotalRatingCount((int) totalRatings);
			result.putExtra("object", (SchoolsObject) object);
		} else if (object.getClass() == RestaurantsObject.class) {
			((RestaurantsObject) object).setAverageRating(averageRatings);
			((RestaurantsObject) object).setTotalRatingCount((int) totalRatings);
			result.putExtra("object", (RestaurantsObject) object);
		} else if (object.getClass() == LibrariesObject.class) {
			((LibrariesObject) object).setAverageRating(averageRatings);
			((LibrariesObject) object).setTotalRatingCount((int) totalRatings);
			result.putExtra("object", (LibrariesObject) object);
		} else if (object.getClass() == TemplesObject.class) {
			((TemplesObject) object).setAverageRating(averageRatings);
			((TemplesObject) object).setTotalRatingCount((int) totalRatings);
			result.putExtra("object", (TemplesObject) object);
		} else if (object.getClass() == CafesObject.class) {
			((CafesObject) object).setAverageRating(averageRatings);
			((CafesObject) object).setTotalRatingCount((int) totalRatings);
			result.putExtra("object", (CafesObject) object);
		} 

		((Activity) mContext).setResult(Activity.RESULT_OK, result);
		return object;
	}

	/**
	 * Shows the loaded reviews in the pager.
	 */
	public void showReviews() {

		// Decides between the pager and the empty-state layout from whatever is in reviewsArray at
		// call time.
		if (reviewsArray.size() > 0)
			reviewsLayout.setVisibility(View.VISIBLE);
		else {
			getActivity().findViewById(R.id.noReviewsLayout).setVisibility(
					View.VISIBLE);
			postReviewButton.setVisibility(View.GONE);
		}

		LinearLayout layout = (LinearLayout) getActivity().findViewById(
				R.id.reviewsLayout);
		reviewsPager = (ViewPager) getActivity().findViewById(
				R.id.reviewsPager);

		LinearLayout reviewsListLayout = (LinearLayout) getActivity()
				.findViewById(R.id.reviewsListLayout);
		reviewsListLayout.setVisibility(View.GONE);
		Button showAllReviewButton = (Button) getActivity().findViewById(
				R.id.showAllReviewsButton);
		nextButton = (ImageButton) getActivity().findViewById(R.id.nextButton);
		previousButton = (ImageButton) getActivity().findViewById(
				R.id.previousButton);

		Utils.setImageViewColor(mContext, nextButton);
		Utils.setImageViewColor(mContext, previousButton);
		Utils.setLightBackgroundStateColor(mContext, nextButton);
		Utils.setLightBackgroundStateColor(mContext, previousButton);
		Utils.setLightBackgroundStateColor(mContext, postReviewButton);
		Utils.setLightBackgroundStateColor(mContext, postReviewButton1);

		// Both arrows move the pager one page with animation. The page listener below keeps their
		// enabled state in step.
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				reviewsPager.setCurrentItem(reviewsPager.getCurrentItem() + 1,
						true);
			}
		});
		previousButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reviewsPager.setCurrentItem(reviewsPager.getCurrentItem() - 1,
						true);
			}
		});
		
		showAllReviewButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showAllReviews(reviewsArray);
					}
				});

		// With four or more reviews loaded, the full-list button appears. totalReviews is capped
		// at 3 here but only feeds the post button check below.
		int totalReviews = reviewsArray.size();
		if (totalReviews >= 4) {
			totalReviews = 3;
			showAllReviewButton.setVisibility(View.VISIBLE);
		} else {
			showAllReviewButton.setVisibility(View.GONE);
		}

		if (totalReviews > 0)
			postReviewButton.setVisibility(View.VISIBLE);

		// The adapter gets the shared list itself, so later inserts and removals need only
		// notifyDataSetChanged.
		reviewsAdapter = new ReviewsAdapter(mContext, reviewsArray, objectName);

		reviewsPager.setAdapter(reviewsAdapter);
		// A new adapter starts on page 0, so there is no previous page yet.
		enableButton(previousButton, false);
		if (reviewsArray.size() == 1) 
		{
			enableButton(nextButton, false);
		}
		
		Utils.setImageViewColorLight(mContext, previousButton);
		
		reviewsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position) 
			{
				// Previous is off on the first page and next is off on the last one. With one page
				// both are off.
				if(position == 0)
				{
					enableButton(previousButton, false);
				}
				else
				{
					enableButton(previousButton, true);
				}
				if(position == reviewsAdapter.getCount() - 1)
				{
					enableButton(nextButton, false);
				}
				else
				{
					enableButton(nextButton, true);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * Enables or disables an arrow and also sets its tint, lighter when disabled, so its look
	 * matches whether it can be clicked.
	 */
	private void enableButton(ImageButton button, boolean isEnabled)
	{
		button.setEnabled(isEnabled);
		if(isEnabled == false)
		{
			Utils.setImageViewColorLight(mContext, button);
		}
		else
		{
			Utils.setImageViewColor(mContext, button);
		}

	}

	/**
	 * Opens the full review list with the reviews loaded here. It refuses with the same module id
	 * check used for rating.
	 */
	protected void showAllReviews(ArrayList<ReviewsOtherUsersObject> reviewsArray) {

		Intent intent = new Intent(mContext, ReviewsMainListActivity.class);
		intent.putExtra("objectId", objectId);
		String moduleId = OurSuratDatabaseManager
				.getModuleIdByModuleConfigName(mContext, objectType);

		if (moduleId == null || moduleId.equalsIgnoreCase("")
				|| moduleId.equalsIgnoreCase("-1")) {
			Utils.showToast(mContext, "Empty id. Not able to rate.");
			return;
		}
		intent.putExtra("moduleId", moduleId);
		intent.putExtra("objectName", StringUtils.capitaliseAllWords(objectName));
		intent.putExtra("reviews", reviewsArray);
		getActivity().startActivity(intent);
	}

	/**
	 * Casts the stored context. A context that is not an Activity throws ClassCastException on any
	 * view lookup or launch.
	 */
	private Activity getActivity() {
		return (Activity) mContext;
	}

	/***
	 * Async task to retrieve other users reviews
	 */
	private class AsyncTaskRetrieveOtherUsersReview extends
			AsyncTask<Integer, Void, String> {

		/**
		 * Loads the first page of other users' reviews. The user id comes from shared preferences
		 * and defaults to "-1" when nobody is stored.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {

			String moduleId = OurSuratDatabaseManager
					.getModuleIdByModuleConfigName(mContext, objectType);
			String userId = mContext.getSharedPreferences(
					Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE)
					.getString("oursurat_user_id", "-1");
			// Requests reviews for this place with the arguments 0 and 4, excluding nothing else
			// on this side.
			String response = OurSuratServices.retrieveOtherUsersReview(
					mContext, moduleId, objectId, userId, 0, 4);
			return response;

		}

		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			// The progress bar is hidden before parsing, so it also disappears when the response
			// fails.
			progressBarReviews.setVisibility(View.GONE);
			try {
				// Expects a boolean "flag" and a "data" array. Gson maps the array onto review
				// objects, which are appended after any own review already at index 0, and then
				// the pager is built. A null or malformed response reaches the catch and shows the
				// same toast.
				JSONObject jsonobj = new JSONObject(response);
				if (jsonobj.has("flag")) {
					if (jsonobj.getBoolean("flag")) {
						JSONArray results = jsonobj.getJSONArray("data");
						JsonElement json = new JsonParser().parse(results
								.toString());
						Type type = new TypeToken<List<ReviewsOtherUsersObject>>() {
						}.getType();
						ArrayList<ReviewsOtherUsersObject> othersReviewsArray = new Gson()
								.fromJson(json, type);

						reviewsArray.addAll(othersReviewsArray);
						showReviews();
					}
					else
					{
						Utils.showToast(mContext, "Error occured while retrieving reviews");
					}
				}
				else
				{
					Utils.showToast(mContext, "Error occured while retrieving reviews");
				}
			} catch (Exception e) {
				Utils.showToast(mContext, "Error occured while retrieving reviews");
				e.printStackTrace();
			}
		}

	}

	/***
	 * Async Task to get current user review
	 */
	private class AsyncTaskRetrieveCurrentUserReview extends
			AsyncTask<Integer, Void, String> {

		/**
		 * Fetches the current user's own review for this place. It fills the edit fields and the
		 * index 0 slot of reviewsArray.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {

			String moduleId = OurSuratDatabaseManager
					.getModuleIdByModuleConfigName(mContext, objectType);
			String userId = mContext.getSharedPreferences(
					Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE)
					.getString("oursurat_user_id", "-1");
			String response = OurSuratServices.retrieveCurrentUserReview(
					mContext, moduleId, objectId, userId);
			return response;

		}

		protected void onPostExecute(String response) {

			super.onPostExecute(response);
			try {

				// Expects "flag", then a "data" object holding "count" and a "result" array. Only
				// the first result is used. A failure here is only logged, so the user simply
				// looks as if they have not reviewed yet.
				JSONObject jsonobj = new JSONObject(response);
				if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {
					jsonobj = jsonobj.getJSONObject("data");
						if (jsonobj.getInt("count") > 0) {
							JSONObject dataElementObject = (JSONObject) jsonobj
									.getJSONArray("result").get(0);
							JsonElement json = new JsonParser()
									.parse(jsonobj.getJSONArray("result")
											.toString());
							Type type = new TypeToken<List<ReviewsOtherUsersObject>>() {
							}.getType();
							ArrayList<ReviewsOtherUsersObject> othersReviewsArray = new Gson()
									.fromJson(json, type);

							// A null user id marks this entry as the user's own review, the same
							// marker onActivityResult uses.
							othersReviewsArray.get(0).setUserId(null);
							reviewsArray.add(0, othersReviewsArray.get(0));
							
							ratingId = dataElementObject
									.getString("oursurat_rating_id");
							title = dataElementObject.getString("title");
							comment = dataElementObject.getString("comment");
							rating = dataElementObject.getDouble("rating");
							// Both rating fields start at the server value, so a first update or
							// delete subtracts the right amount from the average.
							oldRatings = dataElementObject.getDouble("rating");
							ratingStatus = 1;
							postReviewButton.setText("Edit your Review");
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
