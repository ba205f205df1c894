/*
 * Shows a paged list of other users' reviews for one module and object. Each page of up to count
 * rows is fetched from the server and appended to reviewsArray. Requests start at startIndex,
 * which grows by each page's size. totalCount sets how far paging may go; the server's review
 * count replaces it once the first page has arrived. When the list comes to rest with its end on
 * screen, the next page is requested, and a footer view stays on the list while startIndex is
 * below totalCount. Reviews handed in by the caller are shown first, and paging then continues
 * after them.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaridor.oursurat.adapters.ReviewsMainListAdapter;
import com.quaridor.oursurat.objects.ReviewsOtherUsersObject;
import com.quaridor.oursurat.services.OurSuratServices;
import com.quaridor.oursurat.utils.Constants;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewsMainListActivity extends Activity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	TextView noRecordsFoundTextView;

	ListView mainListView;
	View footerView;

	/**
	 * Offset of the next page to request, equal to the number of server rows already loaded.
	 */
	int startIndex = 0;
	/**
	 * Set once the count request has answered; a first-page fetch clears it so the total is asked
	 * for again.
	 */
	boolean countRetrieved = false;
	/**
	 * Page size sent with every page request.
	 */
	int count = 30;
	/**
	 * Upper bound for paging; another page is requested by scrolling only while startIndex is
	 * below it.
	 */
	int totalCount = 3;

	EditText searchEditText;
	/**
	 * All loaded reviews in server order; each page is appended here and then copied into
	 * currentItems for display.
	 */
	ArrayList<ReviewsOtherUsersObject> reviewsArray;

	ArrayList<ReviewsOtherUsersObject> filterArray = new ArrayList<ReviewsOtherUsersObject>();
	/**
	 * List held by the adapter; it is cleared and refilled rather than replaced, so the adapter
	 * keeps seeing the same instance.
	 */
	ArrayList<ReviewsOtherUsersObject> currentItems = new ArrayList<ReviewsOtherUsersObject>();
	ReviewsMainListAdapter listAdapter = null;
	String objectName = "";
	String moduleId;
	String objectId;
	String userId;
	int selectedIndex = -1;
	/**
	 * Last page request started; kept so overlapping fetches can be refused and its dialog closed
	 * on destroy.
	 */
	AsyncTaskRetrieveOtherUsersReview retrieveTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debugger.logE("DashBoard onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reviews_list);

		// Until the server count arrives the bound is one page, e.g. 30, so the first page may
		// load.
		totalCount = count;
		// Get data from previous (caller) activity
		Bundle bundle = getIntent().getExtras();
		moduleId = "-1";
		if (bundle != null && bundle.containsKey("moduleId")) {
			moduleId = bundle.getString("moduleId");
		}
		objectId = "-1";
		if (bundle != null && bundle.containsKey("objectId")) {
			objectId = bundle.getString("objectId");
		}
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		if (bundle != null && bundle.containsKey("objectName")) {
			objectName = bundle.getString("objectName");
		}
		titleTextView.setText(objectName);
		if (bundle != null && bundle.containsKey("reviews")) {
			reviewsArray = (ArrayList<ReviewsOtherUsersObject>) bundle.getSerializable("reviews");
		}
		SharedPreferences settings = getSharedPreferences(
				Constants.SHARED_PREF_SETTINGS, 0);
		// Falls back to "-1" when no user id has been saved; the value goes to both server
		// requests.
		userId = settings.getString("oursurat_user_id", "-1");

		initializingUserInterfaceAndFontSettings();
		// Load First List item. Parallely load more list items
		if (reviewsArray != null && reviewsArray.size() > 0) {
			startIndex = reviewsArray.size();
			// An entry without a user id is not counted toward the server offset. Example: three
			// supplied reviews whose first has a null user id give startIndex 2, so the next
			// request starts at row 2.
			if (reviewsArray.get(0).getUserId() == null) {
				startIndex = startIndex - 1;
			}
			// This bound only steers the footer and scroll-triggered paging; the fetch started
			// after the supplied list is shown does not check it.
			totalCount = 3;
			// Shows the supplied list and then fetches the following page, both in UI-thread
			// callbacks after onCreate returns.
			new AsyncTaskLoadListView().execute();
		} else {
			// Otherwise get the items
			startIndex = 0;
			retrieveOtherUsersReviewFromServer();
		}
	}

	private Context getContext() {
		return this;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	
	@Override
	protected void onDestroy() {
		// A first-page fetch may still be showing its progress dialog; it is closed here so it is
		// not left attached to a finished activity.
		if (retrieveTask != null && retrieveTask.loading != null
				&& retrieveTask.loading.isShowing()) {
			retrieveTask.loading.dismiss();
		}
		super.onDestroy();
	}


	
	private void initializingUserInterfaceAndFontSettings() {
		// Setting Color of Title bar
		Utils.setTitleBackgroundColor(this);
		noRecordsFoundTextView = (TextView) findViewById(R.id.noRecordsTextView);
		noRecordsFoundTextView.setText("No reviews found");

		intializeListView();

	}
	
	/*
	 * Retrieves the next page of other users' reviews from server
	 */
	protected void retrieveOtherUsersReviewFromServer() {
		// Only one page request runs at a time; a call while one is pending or running is dropped,
		// so repeated scroll events cannot fetch the same offset twice.
		if (retrieveTask != null
				&& retrieveTask.getStatus() != AsyncTask.Status.FINISHED) {
			return;
		}
		if (Utils.isInternetConnected(getContext())) {
			retrieveTask = new AsyncTaskRetrieveOtherUsersReview();
			retrieveTask.execute();
		} else {
			// Nothing is queued without a connection; the next idle scroll to the end tries again.
			Utils.showNoInternetConnectionToastMessage(getContext());
		}
	}

	private void intializeListView() {
		// The footer is inflated once and reused, so adding and removing act on the same view; it
		// is attached here, before setAdapterToListview sets the adapter.
		footerView = ((LayoutInflater) ReviewsMainListActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.footer_view, null, false);
		mainListView = (ListView) findViewById(R.id.menuListView);
		mainListView.setOnScrollListener(this);
		mainListView.setOnItemClickListener(this);
		// Add Footer to ListView
		addFooterView();

	}


	/*
	 * Override Function of OnItemClickListener
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past currentItems.size() belong to the footer row and are ignored.
		if (position >= currentItems.size()) {
			return;
		}
		Debugger.logI("Item " + String.valueOf(currentItems.get(position)));
		// Records the tapped row position.
		selectedIndex = position;

	}

	

	
	
	private void loadListView() {
		try {
			// A null list becomes an empty one so the adapter and the empty-state text still work
			// before any data arrives.
			if (reviewsArray == null) {
				reviewsArray = new ArrayList<ReviewsOtherUsersObject>();
			}
			setAdapterToListview(reviewsArray);
			// With no rows, the list is hidden and the no-reviews text is shown in its place.
			if (reviewsArray.size() > 0) {
				noRecordsFoundTextView.setVisibility(View.GONE);
				mainListView.setVisibility(View.VISIBLE);
			} else {
				noRecordsFoundTextView.setVisibility(View.VISIBLE);
				mainListView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * To Set List View Adapter
	 * 
	 * @param listForAdapter
	 */
	public void setAdapterToListview(
			List<ReviewsOtherUsersObject> listForAdapter) {
		try {
			Debugger.logD("setAdapterToListview");
			// Clear Current Items and Add new Items
			if (currentItems == null) {
				Debugger.logD("currentItems==null");
				currentItems = new ArrayList<ReviewsOtherUsersObject>();
			}
			// Rows are copied into currentItems instead of passing listForAdapter on, because the
			// adapter keeps the currentItems reference it was built with.
			currentItems.clear();
			if (listForAdapter != null && listForAdapter.size() != 0) {
				for (int i = 0; i < listForAdapter.size(); i++) {
					ReviewsOtherUsersObject objItem = listForAdapter.get(i);

					currentItems.add(objItem);
				}

				Debugger.logD("currentitmes size " + currentItems.size());
			}

			// The adapter is built once; later calls only notify it, and it redraws from the
			// refilled currentItems.
			if (listAdapter == null) {
				try {
					listAdapter = new ReviewsMainListAdapter(
							this.getContext(), currentItems,objectName);
					// Handles a call made before the list view was looked up.
					if (mainListView == null) {
						intializeListView();
					}
					mainListView.setAdapter(listAdapter);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				listAdapter.notifyDataSetChanged();
			}
			Debugger.logD("setAdapterToListview over");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set by onScroll and read by onScrollStateChanged when scrolling stops.
	 */
	private boolean mLastItemVisible;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		Debugger.logE("First Visible: " + firstVisibleItem + ". Visible Count: "
				+ visibleItemCount + ". Total Items:" + totalItemCount);
		if (totalItemCount > 0) {

			// True when the last or second-to-last item is on screen, and totalItemCount includes
			// the footer. Example: first 20, visible 10, total 31 gives 30 >= 30, so the end
			// counts as reached.
			mLastItemVisible = (firstVisibleItem + visibleItemCount) >= totalItemCount - 1;
		} else {
			mLastItemVisible = false;
		}
	}

	// Implementation of the OnScrollListener
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging is tested only when the list comes to rest, not on every scroll frame.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& mLastItemVisible) {
			// Refresh if last item is visible

			Debugger.logE("onLastItemVisible startIndex " + startIndex
					+ " totalCount " + totalCount);
			// More rows remain while the loaded count is below the bound, so the next page is
			// requested and the footer kept; otherwise the footer is removed.
			if (startIndex < totalCount) {
				retrieveOtherUsersReviewFromServer();
				addFooterView();
			} else {
				removeFooterView();
			}
		}
	}

	private void addFooterView() {
		try {
			// Skips adding when a footer is already present, so the same footer view is never
			// added twice.
			if (mainListView.getFooterViewsCount() == 0) {
				// adding footer view to get visible when list is scrolling
				mainListView.addFooterView(footerView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removeFooterView() {
		try {
			if (mainListView.getFooterViewsCount() > 0) {
				mainListView.removeFooterView(footerView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Async Task to Load List View
	 */
	private class AsyncTaskLoadListView extends
			AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * No work happens off the UI thread; the task only defers onPostExecute to a later
		 * UI-thread turn.
		 */
		@Override
		protected String doInBackground(Integer... params) {

			String jsonResponse = "";
			return jsonResponse;
		}

		@Override
		protected void onPostExecute(String jsonResponse) {
			super.onPostExecute(jsonResponse);
			try {
				loadListView();
				// Continues paging right after the supplied rows.
				retrieveOtherUsersReviewFromServer();
			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	}

	/*
	 * Async Task to Get Other Users' Reviews From Server
	 */
	private class AsyncTaskRetrieveOtherUsersReview extends
			AsyncTask<Integer, Void, String> {
		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The blocking dialog appears only for the first page, and that is also when
					// countRetrieved is cleared so the total is fetched again.
					if (!isFinishing() && startIndex == 0) {
						countRetrieved = false;
						loading = ProgressDialog.show(getContext(), "",
								"Retrieving Reviews...");
					}
				}
			});

		}


		@Override
		protected String doInBackground(Integer... params) {
			// Reads startIndex and count on the background thread; the single-request guard keeps
			// another page task from changing startIndex meanwhile.
			String jsonResponse = OurSuratServices.retrieveOtherUsersReview(
					getContext(),  moduleId, objectId,userId,
					startIndex, count);
			return jsonResponse;
		}

		@Override
		protected void onPostExecute(String jsonResponse) {
			super.onPostExecute(jsonResponse);
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			try {
				JSONObject jsonobj = new JSONObject(jsonResponse);
				// A response is used only when flag is true; its data array is then turned into
				// review objects with Gson.
				if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {
					JSONArray results = jsonobj.getJSONArray("data");

					JsonElement json = new JsonParser().parse(results
							.toString());

					Type type = new TypeToken<List<ReviewsOtherUsersObject>>() {
					}.getType();
					ArrayList<ReviewsOtherUsersObject> tempArray = new Gson()
							.fromJson(json, type);
					if (reviewsArray == null) {
						reviewsArray = tempArray;
					} else {
						reviewsArray.addAll(tempArray);

					}
					// The offset grows by the rows actually returned. Example: startIndex 30 and a
					// page of 30 give 60, while an empty page leaves it unchanged.
					startIndex = startIndex + tempArray.size();
					Debugger.logE("startIndex " + startIndex);
					loadListView();

					// Before the count arrives, totalCount equals the page size, so after a full
					// first page of 30 the footer is removed until the count task adds it back.
					if (reviewsArray.size() > 0
							&& startIndex < totalCount) {
						if (mainListView.getFooterViewsCount() == 0) {
							// adding footer view to get visible when list is
							// scrolling
							addFooterView();
						}
					} else {
						removeFooterView();
					}

					// The total count is requested after the first successful page.
					if (!countRetrieved) {
						new AsyncTaskRetrieveOtherUsersReviewCount().execute();
					}

				} else {
					Utils.showSomethingWentWrongToastMessage(getContext());
				}
			} catch (Exception e) {
				// Malformed JSON or a missing data array ends up here.
				Utils.showSomethingWentWrongToastMessage(getContext());
				e.printStackTrace();
			}

		}
	}

	/*
	 * Async Task to Get Reviews Count From Server
	 */
	private class AsyncTaskRetrieveOtherUsersReviewCount extends
			AsyncTask<Integer, Void, String> {
	

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		@Override
		protected String doInBackground(Integer... params) {
			String jsonResponse = OurSuratServices
					.retrieveOtherUsersReviewCount(getContext(),
							 moduleId, objectId,userId);
			return jsonResponse;
		}

		@Override
		protected void onPostExecute(String jsonResponse) {
			super.onPostExecute(jsonResponse);
			try {

				// Set before parsing, so even a response that fails to parse stops later pages
				// from requesting the count, and totalCount keeps its earlier value.
				countRetrieved = true;
				JSONObject jsonobj = new JSONObject(jsonResponse);

				// Example: a count of 75 with startIndex 30 adds the footer back, so scrolling to
				// the end requests rows from 30 onward.
				totalCount = jsonobj.getJSONObject("data").getInt("count");
				Debugger.logE("total reivews count " + totalCount);

				if (totalCount > 0
						&& startIndex < totalCount) {
					// adding footer view to get visible when list is
					// scrolling
					addFooterView();

				} else {
					removeFooterView();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
