/*
 * Shows a full-width rating screen where the user gives an object 0 to 5 stars with an optional
 * title and comment, then adds, updates or deletes that review through OurSuratServices and hands
 * the outcome back to the caller with setResult. onCreate copies intent extras into fields,
 * updateButtons wires the two buttons according to ratingStatus, and every rating change goes
 * through the bar listener into currentRating and updateRatingsView. Each AsyncTask shows a
 * progress dialog, makes the service call on a worker thread, and parses a JSON reply whose
 * boolean "flag" marks success. On success it puts the review fields and an operation code into
 * the result intent and finishes. The fields currentRating, ratingId, moduleId, objectId and
 * userId are shared state, read by the tasks when they run.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quaridor.oursurat.custom.CircularImageView;
import com.quaridor.oursurat.services.OurSuratServices;
import com.quaridor.oursurat.utils.Constants;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import org.json.JSONObject;

public class RatingbarActivity extends Activity {

	String objectId;
	String userId;
	/**
	 * Stays 0 when the "ratingStatus" extra is absent; updateButtons treats 2 or 3 as the add flow
	 * and any other value, including this default 0, as the save/delete flow.
	 */
	int ratingStatus;

	EditText commentEditText;
	TextView titleEditText;
	RatingBar ratingBarDefault;
	TextView ratingTypeTextView;
	TextView reviewByValueTextView;
	/**
	 * Holds the star value shared by the bar, the label, the submit button state and the service
	 * calls, so the tasks send whatever is selected when they start.
	 */
	float currentRating = 0.0f;
	String moduleId;
	/**
	 * Stays "-1" until a value is known; it is set from the intent extra, from the "data" field of
	 * a successful add or update, or by the retrieve task, and the delete request sends it.
	 */
	String ratingId;

	/**
	 * Key of the result-intent extra whose value (11, 12 or 13) tells the caller which operation
	 * succeeded.
	 */
	public static String RATING_OPERATION = "RatingOperation";
	public static int RATING_OPERATION_ADD = 11;
	public static int RATING_OPERATION_UPDATE = 12;
	public static int RATING_OPERATION_DELETE = 13;
	Button submitButton;

	/**
	 * Image options for showUserImage, caching the loaded picture in memory and on disc.
	 */
	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ratingbar_new);

		// Copying the current attributes first means only the width changes to full screen; resize
		// mode keeps the comment field above the keyboard, and the transparent background lets the
		// layout's own shape show.
		Window w = getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(w.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		w.setAttributes(lp);
		w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		w.setBackgroundDrawableResource(android.R.color.transparent);

		ratingTypeTextView = (TextView) findViewById(R.id.ratingTypeTextView);

		commentEditText = (EditText) findViewById(R.id.commentEditText);

		titleEditText = (EditText) findViewById(R.id.titleEditText);

		submitButton = (Button) findViewById(R.id.submitButton);

		TextView title = (TextView) findViewById(R.id.reviewByValueTextView);

		ratingBarDefault = (RatingBar) findViewById(R.id.ratingBarDefault);

		TextView reviewByValueTextView = (TextView) findViewById(R.id.reviewByValueTextView);

		// Falls back to "-1" when no user id is stored; the add and retrieve requests send this
		// value.
		userId = getSharedPreferences(Constants.SHARED_PREF_SETTINGS, 0)
				.getString("oursurat_user_id", "-1");

		ratingBarDefault.setOnRatingBarChangeListener(RatingBarChangeListner);

		// The bar starts unrated unless the caller passed a "ratings" float.
		currentRating = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("ratings")) {
			currentRating = extras.getFloat("ratings");
		}

		if (extras != null && extras.containsKey("comment")) {
			commentEditText.setText(extras.getString("comment"));
			// Moves the cursor to the end of the prefilled comment so typing continues after it.
			commentEditText.setSelection(commentEditText.getText().length());
		}
		Debugger.logD(String.valueOf(extras));

		// With no extras the label is set to null text.
		String userName = extras != null ? extras.getString("objectName") : null;
		title.setText(userName);

		if (extras != null && extras.containsKey("title")) {
			titleEditText.setText(extras.getString("title"));
		}

		if (extras != null && extras.containsKey("ratingStatus")) {
			// Reached only when the key exists; the default 3 applies just when the stored value
			// is not an int.
			ratingStatus = extras.getInt("ratingStatus", 3);
		}

		// Each id defaults to "-1" when the caller omits it, and that value then goes into the
		// service calls.
		moduleId = "-1";
		if (extras != null && extras.containsKey("moduleId")) {
			moduleId = extras.getString("moduleId");
		}

		objectId = "-1";
		if (extras != null && extras.containsKey("objectId")) {
			objectId = extras.getString("objectId");
		}

		ratingId = "-1";
		if (extras != null && extras.containsKey("ratingId")) {
			ratingId = extras.getString("ratingId");
		}

		/* Change properties */
		Utils.setListViewBackgroundColor(this, findViewById(R.id.mainLayout));

		Utils.setTextColor(this, (TextView) findViewById(R.id.titleLabelTextView),
				(TextView) findViewById(R.id.reviewLabelTextView),
				(TextView) findViewById(R.id.ratingLabelTextview));
		Utils.setBackgroundColor(this, submitButton);
		// Must run after submitButton is found, because both button paths attach listeners to it.
		updateButtons();

		// Pushes the initial rating into the bar and label and sets the submit state; for example
		// an extra rating of 4.0 shows "Good" with submit enabled, while no extra leaves "Unrated"
		// and submit disabled.
		updateRatingsView();

	}

	/**
	 * Loads profileUrl into the circular image. The progress bar is visible while loading and
	 * hidden on completion, failure, cancellation or any exception. A null or empty URL changes
	 * nothing.
	 */
	private void showUserImage(String profileUrl) {
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		CircularImageView userImageView = (CircularImageView) findViewById(R.id.userImageView);
		if (profileUrl != null && !profileUrl.equalsIgnoreCase("")) {
			try {

				ImageLoader imageLoader = ImageLoader.getInstance();
				// Initialises the shared loader with a default configuration on every call before
				// displaying.
				imageLoader
						.init(ImageLoaderConfiguration.createDefault(getContext()));
				imageLoader.displayImage(profileUrl, userImageView,
						defaultOptions, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								progressBar.setVisibility(android.view.View.VISIBLE);
								super.onLoadingStarted(imageUri, view);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								progressBar.setVisibility(android.view.View.GONE);
								super.onLoadingComplete(imageUri, view, loadedImage);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								progressBar.setVisibility(android.view.View.GONE);
								super.onLoadingFailed(imageUri, view, failReason);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								progressBar.setVisibility(android.view.View.GONE);
								super.onLoadingCancelled(imageUri, view);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
				progressBar.setVisibility(android.view.View.GONE);
			}
		}
	}

	/**
	 * Status 2 or 3 keeps the layout's labels and routes the buttons to onSubmit and onCancel; any
	 * other status relabels them SAVE and DELETE and routes them to onSave and onDelete.
	 */
	private void updateButtons() {

		if (ratingStatus == 2 || ratingStatus == 3) {
			// show only rate button
			submitButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onSubmit();
				}
			});

			Button cancelButton = (Button) findViewById(R.id.cancelButton);

			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onCancel();
				}
			});
		} else {
			// show update and delete button
			submitButton = (Button) findViewById(R.id.submitButton);
			submitButton.setText("SAVE");
			submitButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onSave();
				}
			});

			Button cancelButton = (Button) findViewById(R.id.cancelButton);
			cancelButton.setText("DELETE");
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onDelete();
				}
			});
		}

	}

	RatingBar.OnRatingBarChangeListener RatingBarChangeListner = new RatingBar.OnRatingBarChangeListener() {
		// keeps the rating label and submit button in sync with the bar
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// fromUser is ignored, so a programmatic setRating also updates currentRating through
			// this path.
			currentRating = rating;

			updateRatingsView();

		}
	};

	/**
	 * Needs a connection; the retrieve task then decides between onSave and onSubmit according to
	 * whether the user already has a review.
	 */
	protected void onSubmitDontKnow() {
		if (Utils.isInternetConnected(getContext())) {
			new AsyncTaskRetrieveCurrentReview().execute();
		} else {
			Utils.showNoInternetConnectionToastMessage(getContext());
		}

	}

	/**
	 * Labels compare the float exactly, so a value such as 2.5 matches no branch and leaves the
	 * previous label text in place.
	 */
	private void updateRatingsView() {

		if (currentRating == 0) {
			ratingTypeTextView.setText("Unrated");
		} else if (currentRating == 1) {
			ratingTypeTextView.setText("Worse");
		} else if (currentRating == 2) {
			ratingTypeTextView.setText("Bad");
		} else if (currentRating == 3) {
			ratingTypeTextView.setText("Average");
		} else if (currentRating == 4) {
			ratingTypeTextView.setText("Good");
		} else if (currentRating == 5) {
			ratingTypeTextView.setText("Awesome");
		}

		ratingBarDefault.setRating(currentRating);

		// Keeping submit disabled at 0 prevents an unrated review from being sent through
		// onSubmit.
		if (currentRating == 0) {
			submitButton.setEnabled(false);
		} else {
			submitButton.setEnabled(true);
		}

	}

	/**
	 * Returns RESULT_CANCELED with an intent that carries no extras.
	 */
	protected void onCancel() {
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * A title is required only when the comment is non-blank: comment "nice" with title "  " shows
	 * a toast and sends nothing, while a blank comment skips the title check entirely.
	 */
	protected void onSubmit() {
		if (commentEditText.getText() != null
				&& !commentEditText.getText().toString().trim().equals("")) {
			if (titleEditText.getText() == null
					|| titleEditText.getText().toString().trim().equals("")) {
				Utils.showToast(this, "Please enter title");
				return;
			}
		}

		Debugger.logD("current rating " + currentRating);

		if (Utils.isInternetConnected(getContext())) {
			new AsyncTaskAddReview().execute();
		} else {
			Utils.showNoInternetConnectionToastMessage(getContext());
		}

	}

	protected void onSave() {
		// Without a connection only a toast is shown and the activity stays open.
		if (Utils.isInternetConnected(getContext())) {
			new AsyncTaskUpdateReview().execute();
		} else {
			Utils.showNoInternetConnectionToastMessage(getContext());
		}
	}

	protected void onDelete() {
		if (Utils.isInternetConnected(getContext())) {
			new AsyncTaskDeleteReview().execute();
		} else {
			Utils.showNoInternetConnectionToastMessage(getContext());
		}
	}

	/**
	 * Gives the inner task and listener classes the activity as Context, because this inside them
	 * refers to the inner object.
	 */
	private Context getContext() {
		return RatingbarActivity.this;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();

	}

	/**
	 * Adds a new review. The dialog is created in a runnable posted to the UI thread and is
	 * skipped if the activity is finishing, so loading can still be null in onPostExecute.
	 */
	private class AsyncTaskAddReview extends AsyncTask<Integer, Void, String> {
		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Runnable run = new Runnable() {

				@Override
				public void run() {
					if (!RatingbarActivity.this.isFinishing()) {

						loading = ProgressDialog.show(
								RatingbarActivity.this.getContext(), "",
								"Submitting your review...");
					}
				}
			};

			RatingbarActivity.this.runOnUiThread(run);
		}

		@Override
		protected String doInBackground(Integer... position) {

			// perform background operation

			String response = "";

			// Sends the rating, comment and title as they are when the background work runs.
			response = OurSuratServices.addReview(getContext(), moduleId,
					objectId, userId, currentRating, commentEditText.getText()
							.toString(), titleEditText.getText().toString());

			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			// Any exception from dismissing is only logged, so the reply is still parsed
			// afterwards.
			try {
				if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				JSONObject jsonobj = new JSONObject(response);

				// Success needs "flag" present and true; "data" then holds the new rating id,
				// which is returned with the rating, comment, title and the ADD code.
				if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {

					ratingId = jsonobj.getString("data");

					Intent intent = new Intent();
					intent.putExtra("ratings", currentRating);
					intent.putExtra("comment", commentEditText.getText()
							.toString());
					intent.putExtra("title", titleEditText.getText().toString());

					intent.putExtra("ratingId", ratingId);

					intent.putExtra(RATING_OPERATION, RATING_OPERATION_ADD);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// On failure the activity stays open so the user can try again.
					Utils.showSomethingWentWrongToastMessage(getContext());
				}
			} catch (Exception e) {
				Utils.showSomethingWentWrongToastMessage(getContext());
				e.printStackTrace();

			}

		}
	}

	/**
	 * Deletes the review identified by ratingId, which is "-1" when no id was supplied or learned.
	 */
	private class AsyncTaskDeleteReview extends
			AsyncTask<Integer, Void, String> {
		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Runnable run = new Runnable() {

				@Override
				public void run() {
					if (!RatingbarActivity.this.isFinishing()) {

						loading = ProgressDialog.show(
								RatingbarActivity.this.getContext(), "",
								"Deleting your review...");
					}
				}
			};

			RatingbarActivity.this.runOnUiThread(run);
		}

		@Override
		protected String doInBackground(Integer... position) {

			// perform background operation

			String response = "";

			response = OurSuratServices.deleteReview(getContext(), ratingId);

			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}

			try {
				JSONObject jsonobj = new JSONObject(response);

				if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {

					Intent intent = null;

					intent = new Intent();
					// The result describes an empty review: rating 0, empty comment, ratingId "-1"
					// and the DELETE code, with no title extra.
					intent.putExtra("ratings", 0.0f);
					intent.putExtra("comment", "");
					intent.putExtra("ratingId", "-1");

					intent.putExtra(RATING_OPERATION, RATING_OPERATION_DELETE);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Utils.showSomethingWentWrongToastMessage(getContext());
				}
			} catch (Exception e) {
				Utils.showSomethingWentWrongToastMessage(getContext());
				e.printStackTrace();
			}

		}
	}

	/**
	 * Builds the same addReview request, with the same arguments, as AsyncTaskAddReview; on
	 * success it differs only in returning the UPDATE code.
	 */
	private class AsyncTaskUpdateReview extends
			AsyncTask<Integer, Void, String> {
		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Runnable run = new Runnable() {

				@Override
				public void run() {
					if (!RatingbarActivity.this.isFinishing()) {

						loading = ProgressDialog.show(
								RatingbarActivity.this.getContext(), "",
								"Submitting your review...");
					}
				}
			};

			RatingbarActivity.this.runOnUiThread(run);
		}

		@Override
		protected String doInBackground(Integer... position) {

			// perform background operation

			String response = "";

			response = OurSuratServices.addReview(getContext(), moduleId,
					objectId, userId, currentRating, commentEditText.getText()
							.toString(), titleEditText.getText().toString());

			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}

			try {
				JSONObject jsonobj = new JSONObject(response);

				if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {

					// Replaces ratingId with the "data" value from the reply before returning it
					// to the caller.
					ratingId = jsonobj.getString("data");

					Intent intent = null;

					intent = new Intent();
					intent.putExtra("ratings", currentRating);
					intent.putExtra("comment", commentEditText.getText()
							.toString());
					intent.putExtra("title", titleEditText.getText().toString());

					intent.putExtra("ratingId", ratingId);

					intent.putExtra(RATING_OPERATION, RATING_OPERATION_UPDATE);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Utils.showSomethingWentWrongToastMessage(getContext());
				}
			} catch (Exception e) {
				Utils.showSomethingWentWrongToastMessage(getContext());
				e.printStackTrace();
			}

		}
	}

	/**
	 * Looks up the current user's existing review for this module and object, so the next step can
	 * be chosen.
	 */
	private class AsyncTaskRetrieveCurrentReview extends
			AsyncTask<Integer, Void, String> {
		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Runnable run = new Runnable() {

				@Override
				public void run() {
					if (!RatingbarActivity.this.isFinishing()) {

						loading = ProgressDialog.show(
								RatingbarActivity.this.getContext(), "",
								"Submitting your review...");
					}
				}
			};

			RatingbarActivity.this.runOnUiThread(run);
		}

		@Override
		protected String doInBackground(Integer... position) {

			// perform background operation

			String response = "";

			response = OurSuratServices.retrieveCurrentUserReview(getContext(),
					moduleId, objectId, userId);

			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}

			try {
				JSONObject jsonobj = new JSONObject(response);

				// A true flag with count above 0 stores the first result's "oursurat_rating_id" in
				// ratingId and calls onSave; a count of 0 calls onSubmit; a false flag does
				// nothing at all; a missing flag shows the error toast.
				if (jsonobj.has("flag")) {
					if (jsonobj.getBoolean("flag")) {
						JSONObject data = jsonobj.getJSONObject("data");
						int count = data.getInt("count");
						if (count > 0) {
							JSONObject userDetails = (JSONObject) data
									.getJSONArray("result").get(0);

							ratingId = userDetails
									.getString("oursurat_rating_id");

							// onSave checks the connection again and starts a separate update
							// task; this task's own dialog has already been dismissed.
							onSave();

						} else {

							onSubmit();

						}

					}
				} else {
					Utils.showSomethingWentWrongToastMessage(getContext());
				}
			} catch (Exception e) {
				Utils.showSomethingWentWrongToastMessage(getContext());
				e.printStackTrace();
			}

		}
	}
}
