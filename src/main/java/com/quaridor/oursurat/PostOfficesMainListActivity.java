/*
 * Shows a paged, searchable and area-filterable list of post offices fetched from a server, 30
 * rows per request. A first page request runs an AsyncTask whose result is appended to
 * postOfficesArray and copied into currentItems, which backs the list adapter. After a fresh first
 * page, a second task asks the server for the total count and stores it in totalCount. Scrolling
 * to the bottom then requests the next page at startIndex until startIndex reaches totalCount.
 * Search, filter apply and reset all zero startIndex and clear postOfficesArray before fetching,
 * so the next result replaces the list rather than extending it.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.quaridor.oursurat.adapters.PostOfficesMainListAdapter;
import com.quaridor.oursurat.animation.AnimationFactory;
import com.quaridor.oursurat.animation.AnimationFactory.FlipDirection;
import com.quaridor.oursurat.dialogs.FilterDialog;
import com.quaridor.oursurat.listeners.AreaListener;
import com.quaridor.oursurat.objects.PostOfficesObject;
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

public class PostOfficesMainListActivity extends Activity implements OnItemClickListener, OnScrollListener, AreaListener {

	ListView mainListView;
	View footerView;

	/**
	 * Every row received so far for the current query, in server order; each page is appended here
	 * and startIndex counts its rows.
	 */
	ArrayList<PostOfficesObject> postOfficesArray = new ArrayList<PostOfficesObject>();
	/**
	 * Offset sent with the next page request; it advances by the number of rows each page returns.
	 */
	int startIndex = 0;
	/**
	 * Set once the count request has answered; it is cleared when a fetch starts at offset 0, so
	 * each fresh query asks for its own total again.
	 */
	boolean countRetrieved = false;
	int count = 30;
	/**
	 * Starts at one page size so that scrolling allows at least one more request before the real
	 * total is known.
	 */
	int totalCount = count;

	boolean isSearch;
	EditText searchEditText;

	TextView noRecordsFoundTextView;
	String searchString;

	Button resetButton;
	
	/**
	 * Set by onScroll and read by onScrollStateChanged to decide, once scrolling stops, whether to
	 * fetch the next page.
	 */
	private boolean mLastItemVisible;
	
	/**
	 * Filter Dialog
	 */
	FilterDialog filterDialog;

	ArrayList<PostOfficesObject> filterArray = new ArrayList<PostOfficesObject>();
	/**
	 * Rows actually shown by the adapter, a copy of postOfficesArray that is refilled in place on
	 * every load.
	 */
	ArrayList<PostOfficesObject> currentItems = new ArrayList<PostOfficesObject>();
	PostOfficesMainListAdapter listAdapter = null;

	String currentAreaName = "All";
	String currentAreaNameFilterId = "All";

	/**
	 * Position of the row last opened, used on resume to swap in the updated details for that row;
	 * -1 means none.
	 */
	int selectedIndex = -1;

	/**
	 * Blocks scroll-triggered paging while a page request is in flight, so one scroll to the
	 * bottom cannot start duplicate requests for the same startIndex.
	 */
	boolean isLoadingPage = false;
	/**
	 * Filter sent with the page request and reused by the count request, so that both describe the
	 * same query.
	 */
	String requestFilterId = "All";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debugger.logE("DashBoard onCreate");
		super.onCreate(savedInstanceState);

		totalCount = count;
		searchString = "";
		isSearch = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_list);

		initializingUserInterfaceAndFontSettings();

		retrivePostOfficesFromServer();

	}
	
	private Context getContext(){
		return this;
	}

	private void initializingUserInterfaceAndFontSettings() {

		Utils.setTitleBackgroundColor(this);

		noRecordsFoundTextView = (TextView) findViewById(R.id.noRecordsTextView);
		noRecordsFoundTextView.setText("No Post offices found");

		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.post_offices));

		ImageButton filterButton = (ImageButton) findViewById(R.id.filterButton);
		filterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				  OnClickListener applyOnclickListener = new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Applying the filter starts a new, non-search query from offset 0 with
						// the area chosen in the dialog.
						startIndex = 0;
						postOfficesArray.clear();
						isSearch = false;
						retrivePostOfficesFromServer();
					}
				}; 
				// filter search
				if (filterDialog == null) {
					filterDialog = new FilterDialog(getContext(),applyOnclickListener);
				}

				if (!filterDialog.isShowing()) {
					filterDialog.show();
				}

			}
		});

		// Animation button
		searchEditText = (EditText) findViewById(R.id.searchEditText);

		final ViewAnimator viewAnimator = (ViewAnimator) findViewById(R.id.viewFlipper);

		ImageButton goToSearchButton = (ImageButton) findViewById(R.id.goToSearchButton);
		goToSearchButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// This will toggle the view
				AnimationFactory.flipTransition(viewAnimator, FlipDirection.LEFT_RIGHT);
				searchEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		});

		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// This will toggle the view
				AnimationFactory.flipTransition(viewAnimator, FlipDirection.LEFT_RIGHT);
				searchEditText.clearFocus();

				InputMethodManager imm = (InputMethodManager) PostOfficesMainListActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			}
		});

		ImageButton doSearchButton = (ImageButton) findViewById(R.id.doSearchButton);
		doSearchButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				onDoSearch();
			}
		});

		resetButton = (Button) findViewById(R.id.resetButton);
		resetButton.setVisibility(View.GONE);
		resetButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				onReset();
			}
		});

		// The list view is set up last because it registers this activity for scroll and click
		// callbacks that read the fields set above.
		intializeListView();

	}

	/**
	 * Returns to the unfiltered, unsearched list: the search text and area go back to "All", the
	 * reset button is hidden, and the first page is requested again.
	 */
	protected void onReset() {
		searchString = "";
		searchEditText.setText("");
		startIndex = 0;
		postOfficesArray.clear();
		isSearch = false;
		currentAreaName = "All";
		currentAreaNameFilterId = "All";
		try {
			if (filterDialog != null) {
				filterDialog.setAreaText(currentAreaName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		resetButton.setVisibility(View.GONE);
		retrivePostOfficesFromServer();
	}

	/**
	 * Runs a search only for input of at least 3 characters; for example "ab" only shows a toast,
	 * while "abc" clears the list and fetches from offset 0 with isSearch set.
	 */
	protected void onDoSearch() {

		if (!isSearch) {
			searchString = "";
		}
		if (searchEditText.getText().toString() != null && searchEditText.getText().toString().length() > 0) {
			if (searchEditText.getText().toString().length() < 3) {
				Utils.showToast(getContext(), "Minimum 3 characters required");
			} else {
				searchString = searchEditText.getText().toString();
				startIndex = 0;
				postOfficesArray.clear();
				isSearch = true;
				resetButton.setVisibility(View.VISIBLE);
				retrivePostOfficesFromServer();
			}
		} else {
			Utils.showToast(getContext(), "Enter search value");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * Without a connection no task starts and isLoadingPage stays unchanged, so a later scroll or
	 * button press can retry.
	 */
	protected void retrivePostOfficesFromServer() {
		if (Utils.isInternetConnected(getContext())) {
			isLoadingPage = true;
			(new AsyncTaskRetrievePostOffices()).execute();
		} else {
			Utils.showNoInternetConnectionToastMessage(getContext());
		}
	}

	private void intializeListView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated once and the same view is added and removed as paging continues.
		footerView = inflater.inflate(R.layout.footer_view, null, false);
		mainListView = (ListView) findViewById(R.id.menuListView);
		mainListView.setOnScrollListener(this);
		mainListView.setOnItemClickListener(this);

		// The footer is attached before any adapter is set, which older ListView versions require
		// for footers.
		addFooterView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or beyond currentItems.size() belong to the footer, so taps on it are
		// ignored.
		if (position < currentItems.size()) {
			Debugger.logI("Item " + currentItems.get(position));
			selectedIndex = position;
			Intent intent = new Intent(getContext(), PostOfficeDetailsActivity.class);
			intent.putExtra("objectDetails", currentItems.get(position));
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkForUpdateRating();
	}

	/**
	 * Applies a change made in the details screen: when the shared flag is set, the entry at
	 * selectedIndex in both lists is replaced with PostOfficeDetailsActivity.postOfficeDetails.
	 * The flag is cleared first so the swap happens once per change.
	 */
	private void checkForUpdateRating() {

		try {
			if (Constants.shouldUpdateRating) {
				Debugger.logE("should update rating");
				Constants.shouldUpdateRating = false;
				if (currentItems != null && selectedIndex != -1 && selectedIndex < currentItems.size()) {
					currentItems.set(selectedIndex, PostOfficeDetailsActivity.postOfficeDetails);
					if (postOfficesArray != null && selectedIndex < postOfficesArray.size()) {
						postOfficesArray.set(selectedIndex, PostOfficeDetailsActivity.postOfficeDetails);
					}
					if (listAdapter != null && mainListView != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows either the list or the empty message, based on how many rows have been received so
	 * far.
	 */
	private void loadListView() {
		try {

			if (postOfficesArray == null) {
				postOfficesArray = new ArrayList<PostOfficesObject>();
			}

			setAdapterToListview(postOfficesArray);

			if (postOfficesArray.size() > 0) {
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
	 * currentItems is cleared and refilled rather than replaced because the adapter was created
	 * with this same list instance; later loads only call notifyDataSetChanged.
	 */
	public void setAdapterToListview(List<PostOfficesObject> listForAdapter) {

		try {
			Debugger.logD("setAdapterToListview");
			// Array list which we need to pass to contructer
			if (currentItems == null) {
				Debugger.logD("currentItems==null");
				currentItems = new ArrayList<PostOfficesObject>();
			}
			currentItems.clear();

			if (!(listForAdapter == null || listForAdapter.size() == 0)) {
				

				PostOfficesObject objItem;
				for (int i = 0; i < listForAdapter.size(); i++) {
					objItem = listForAdapter.get(i);

					currentItems.add(objItem);
				}
				Debugger.logD("currentitmes size " + currentItems.size());
			}

			if (listAdapter == null) {// creates new adapter
				try {
					listAdapter = new PostOfficesMainListAdapter(getContext(),currentItems);
					if (mainListView == null) {
						intializeListView();
					}
					mainListView.setAdapter(listAdapter);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				listAdapter.notifyDataSetChanged();
			}
			Debugger.logD("setAdapterToListview over");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		Debugger.logE("First Visible: " + firstVisibleItem + ". Visible Count: " + visibleItemCount
				+ ". Total Items:" + totalItemCount);
		// Counts the footer as a row. For example, with 30 rows and the footer totalItemCount is
		// 31, so firstVisibleItem 25 with 5 visible gives 30 >= 30, which marks the end as
		// reached.
		mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
		 
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Paging is checked only when scrolling comes to rest, so one fling requests at most one
		// page.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible && !isLoadingPage) {
			Debugger.logE("onLastItemVisible startIndex " + startIndex + " totalCount " + totalCount);
			// While startIndex is below totalCount more rows may exist: with 30 loaded and a total
			// of 45, a request for offset 30 is sent; at 45 the footer is removed instead.
			if (startIndex < totalCount) {
				retrivePostOfficesFromServer();
				addFooterView();
			} else {
				removeFooterView();
			}
		}

	}

	private void addFooterView() {
		try {

			// Checking the footer count keeps the footer from being added twice, since several
			// paths call this method.
			if (mainListView.getFooterViewsCount() == 0) {
				mainListView.addFooterView(footerView);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void removeFooterView() {
		try {
			if (mainListView.getFooterViewsCount() > 0) {
				mainListView.removeFooterView(footerView);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onAreaChanged(String areaName, String currentAreaNameFilterId) {
		Debugger.logD("areaName : " + areaName + " currentAreaNameFilterId : " + currentAreaNameFilterId);
		currentAreaName = areaName;
		this.currentAreaNameFilterId = currentAreaNameFilterId;

	}

	/**
	 * Asynctask of retrieving post offices
	 * 
	 */
	private class AsyncTaskRetrievePostOffices extends AsyncTask<Integer, Void, String> {

		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The progress dialog and count reset happen only for a fresh query at offset
					// 0; later pages load with just the footer shown.
					if (!isFinishing() && startIndex == 0) {
						countRetrieved = false;
						totalCount = count;
						loading = ProgressDialog.show(getContext(), "", getLoadingMessage());

					}
				}
			});

		}
		
		

		@Override
		protected String doInBackground(Integer... params) {
			String result = null;

			// Builds the filter from the area id, appending the area name only for a real area.
			// For example, id "All" with name "All" stays "All"; id "5" with name "Adajan" becomes
			// "5,Adajan".
			requestFilterId = currentAreaNameFilterId;
			if (currentAreaName != null && !currentAreaName.equalsIgnoreCase("") && !currentAreaName.equalsIgnoreCase("-1")
					&& !currentAreaName.equalsIgnoreCase("All")) {

				requestFilterId += "," + currentAreaName;
			}

			result = OurSuratServices.retrievePostOffices(getContext(), requestFilterId, startIndex, count, false,
					isSearch, searchString);

			return result;
		}

		@Override
		protected void onPostExecute(String responseStr) {
			super.onPostExecute(responseStr);
			isLoadingPage = false;
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			try {
				// Expects a body like {"flag":true,"data":{"result":[...]}}; a false flag, a
				// missing key or unparsable text shows the generic error toast and leaves the list
				// as it was.
				JSONObject jsonobj = new JSONObject(responseStr);
				if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {
					JSONObject dataObject = jsonobj.getJSONObject("data");
					JSONArray results = dataObject.getJSONArray("result");

					JsonElement json = new JsonParser().parse(results.toString());
					Type type = new TypeToken<List<PostOfficesObject>>() {
					}.getType();

					// Gson builds an ArrayList when asked for a List type, which is what this cast
					// relies on.
					ArrayList<PostOfficesObject> tempArray = (ArrayList<PostOfficesObject>) new Gson().fromJson(json,
                            type);

					if (postOfficesArray == null) {
						postOfficesArray = tempArray;
					} else {
						postOfficesArray.addAll(tempArray);
					}
					startIndex += tempArray.size();

					Debugger.logE("startIndex " + startIndex);

					loadListView();
					// The footer stays while more rows may exist, judged against totalCount, which
					// on the first page is still the 30-row default.
					if (postOfficesArray.size() > 0 && startIndex < totalCount) {
						if (mainListView.getFooterViewsCount() == 0) {
							addFooterView();
						}
					} else {
						removeFooterView();
					}

					// The count is requested only after a fresh first page, so it is sent with the
					// same filter and search values.
					if (!countRetrieved) {
						new AsyncTaskRetrievePostOfficesCount().execute();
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

	/**
	 * Asynctask of retrieving post offices count
	 * 
	 */
	private class AsyncTaskRetrievePostOfficesCount extends AsyncTask<Integer, Void, String> {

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
			String result = null;

			// Same query as the page request with the count flag set to true; it reuses the
			// requestFilterId computed by that page request.
			result = OurSuratServices.retrievePostOffices(getContext(), requestFilterId, startIndex, count, true, isSearch,
					searchString);

			return result;
		}

		@Override
		protected void onPostExecute(String responseStr) {
			super.onPostExecute(responseStr);
			try {
				// Marked as retrieved before parsing, so a failed count response is not retried
				// until the next fresh query.
				countRetrieved = true;
				JSONObject jsonobj = new JSONObject(responseStr);
				JSONObject dataObject = jsonobj.getJSONObject("data");
				totalCount = dataObject.getInt("count");

				// The total is saved under the post offices string key only for the full,
				// unfiltered list, so filtered or search counts never overwrite it.
				if (!isSearch
						&& (currentAreaName == null || currentAreaName.equalsIgnoreCase("") || currentAreaName.equalsIgnoreCase("-1") || currentAreaName
								.equalsIgnoreCase("All"))) {
					SharedPreferences sharedPref = getSharedPreferences(Constants.SHARED_PREF_SETTINGS,
							MODE_PRIVATE);

					sharedPref.edit().putInt(getResources().getString(R.string.post_offices), totalCount).commit(); // Commit the edits!

				}

				// With the real total known, the footer is updated again; a total of 0 or all rows
				// already loaded removes it.
				if (totalCount > 0 && startIndex < totalCount) {
					addFooterView();
				} else {
					removeFooterView();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	 /**
	  * Chooses the progress text from the current query type.
	  */
	 String getLoadingMessage() {
		return isSearch ? "Searching Post Offices..." : "Retrieving Post Offices...";
	}

}
