/*
 * Shows a paged list of gardens fetched from a server, with an area filter and a text search.
 * Every fetch goes through retriveGardenDetailsFromServer, which counts the request in
 * pendingPageRequests and runs AsyncTaskRetrieveGardens. That task appends the parsed page to
 * gardensArray, advances startIndex by the page size and has loadListView copy gardensArray into
 * currentItems, the list the adapter shows. On the first page of a query a second task fetches the
 * total count, and startIndex against totalCount decides whether the footer stays and whether
 * scrolling to the end loads another page. Filter apply, search and reset each set startIndex to 0
 * and clear gardensArray before fetching again.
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

import com.quaridor.oursurat.adapters.GardensMainListAdapter;
import com.quaridor.oursurat.animation.AnimationFactory;
import com.quaridor.oursurat.animation.AnimationFactory.FlipDirection;
import com.quaridor.oursurat.dialogs.FilterDialog;
import com.quaridor.oursurat.listeners.AreaListener;
import com.quaridor.oursurat.objects.GardensObject;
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

public class GardensMainListActivity extends Activity implements
		OnItemClickListener, OnScrollListener, AreaListener {

	ListView mainListView;
	TextView noRecordsFoundTextView;
	/**
	 * Offset of the next page to request; it grows by the size of each page received, so it equals
	 * the number of items loaded for the current query.
	 */
	int startIndex = 0;
	/**
	 * Set false when a first page starts loading and true once the count task returns, so the
	 * count is asked for once per query.
	 */
	boolean countRetrieved = false;
	/**
	 * Page size sent with every request.
	 */
	int count = 30;
	/**
	 * Starts equal to count until the real total arrives, so after a first page of 30 items
	 * startIndex 30 is not below totalCount 30 and the footer is removed until the count task
	 * sets, say, 75 and adds it back.
	 */
	int totalCount = 30;
	FilterDialog filterDialog;
	EditText searchEditText;
	Button resetButton;
	String currentAreaName = "All";
	View footerView;
	ArrayList<GardensObject> filterArray = new ArrayList<GardensObject>();
	/**
	 * The list instance the adapter holds; it is refilled from gardensArray so its indexes match
	 * list row positions.
	 */
	ArrayList<GardensObject> currentItems = new ArrayList<GardensObject>();
	ArrayList<GardensObject> gardensArray = new ArrayList<GardensObject>();
	/**
	 * Raised before each fetch and lowered when it returns; scroll paging only starts a request
	 * when this is zero, so one page is not asked for twice.
	 */
	int pendingPageRequests = 0;
	/**
	 * Filter sent by the last page request; the count task reuses it so the total matches the same
	 * filter.
	 */
	String requestFilterId;
	GardensMainListAdapter listAdapter = null;
	String currentAreaNameFilterId = "All";
	/**
	 * Row opened in the details screen, -1 when none; used to write back an edited item on resume.
	 */
	int selectedIndex = -1;
	String searchString;
	boolean isSearch;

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
		// First load with startIndex 0, which shows the progress dialog and later triggers the
		// count request.
		retriveGardenDetailsFromServer();
	}

	private Context getContext() {
		return this;
	}

	private void initializingUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(this);

		noRecordsFoundTextView = (TextView) findViewById(R.id.noRecordsTextView);
		noRecordsFoundTextView.setText("No Gardens found");

		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.gardens));

		ImageButton filterButton = (ImageButton) findViewById(R.id.filterButton);
		filterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Applying the filter restarts paging from zero and leaves search mode, so the
				// next request uses only the area filter.
				OnClickListener applyOnclickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						startIndex = 0;
						gardensArray.clear();
						isSearch = false;
						retriveGardenDetailsFromServer();
					}
				};
				// The dialog is created once and reused, so its area selection stays between
				// openings.
				if (filterDialog == null) {
					filterDialog = new FilterDialog(getContext(),
							applyOnclickListener);
				}
				if (!filterDialog.isShowing()) {
					filterDialog.show();
				}
			}
		});

		searchEditText = (EditText) findViewById(R.id.searchEditText);
		final ViewAnimator viewAnimator = (ViewAnimator) findViewById(R.id.viewFlipper);

		ImageButton goToSearchButton = (ImageButton) findViewById(R.id.goToSearchButton);
		goToSearchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimationFactory.flipTransition(viewAnimator,
						FlipDirection.LEFT_RIGHT);
				searchEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		});

		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimationFactory.flipTransition(viewAnimator,
						FlipDirection.LEFT_RIGHT);
				searchEditText.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			}
		});

		ImageButton doSearchButton = (ImageButton) findViewById(R.id.doSearchButton);
		doSearchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onDoSearch();
			}
		});

		resetButton = (Button) findViewById(R.id.resetButton);
		resetButton.setVisibility(View.GONE);
		resetButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onReset();
			}
		});

		intializeListView();
	}

	/**
	 * Clears search text and area filter back to "All", hides the reset button and reloads from
	 * the first page.
	 */
	protected void onReset() {
		searchString = "";
		searchEditText.setText("");
		startIndex = 0;
		gardensArray.clear();
		isSearch = false;
		currentAreaName = "All";
		currentAreaNameFilterId = "All";
		try {
			// The dialog only exists after the filter button has been pressed once.
			if (filterDialog != null) {
				filterDialog.setAreaText(currentAreaName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		resetButton.setVisibility(View.GONE);
		retriveGardenDetailsFromServer();

	}

	/**
	 * Needs at least 3 characters; "ab" only shows a toast and sends nothing, while "abc" restarts
	 * paging in search mode and shows the reset button.
	 */
	protected void onDoSearch() {
		if (!isSearch) {
			searchString = "";
		}
		if (searchEditText.getText().toString() != null
				&& searchEditText.getText().toString().length() > 0) {
			if (searchEditText.getText().toString().length() < 3) {
				Utils.showToast(getContext(), "Minimum 3 characters required");
			} else {
				searchString = searchEditText.getText().toString();
				startIndex = 0;
				gardensArray.clear();
				isSearch = true;
				resetButton.setVisibility(View.VISIBLE);
				retriveGardenDetailsFromServer();
			}
		} else {
			Utils.showToast(getContext(), "Enter search value");
		}

	}

	/**
	 * The counter is raised only when a request really starts; with no connection a toast is shown
	 * and paging stays unblocked.
	 */
	protected void retriveGardenDetailsFromServer() {
		if (Utils.isInternetConnected(getContext())) {
			pendingPageRequests++;
			new AsyncTaskRetrieveGardens().execute();
		} else {
			Utils.showNoInternetConnectionToastMessage(getContext());
		}
	}

	/**
	 * The footer is attached here before any adapter is set on the list.
	 */
	private void intializeListView() {
		footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.footer_view, null, false);
		mainListView = (ListView) findViewById(R.id.menuListView);
		mainListView.setOnScrollListener((OnScrollListener) this);
		mainListView.setOnItemClickListener(this);
		addFooterView();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The footer row sits at position currentItems.size(), so this check ignores taps on it.
		if (position < currentItems.size()) {
			Debugger.logI("Item " + String.valueOf(currentItems.get(position)));
			selectedIndex = position;
			Intent intent = new Intent(getContext(),
					GardenDetailsActivity.class);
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
	 * Consumes the shared update flag once and replaces the opened item in both lists with
	 * GardenDetailsActivity.gardenDetails, then refreshes the rows.
	 */
	private void checkForUpdateRating() {
		try {
			if (Constants.shouldUpdateRating) {
				Debugger.logE("should update rating");
				Constants.shouldUpdateRating = false;
				if (currentItems != null && selectedIndex != -1
						&& selectedIndex < currentItems.size()) {
					currentItems.set(selectedIndex,
							GardenDetailsActivity.gardenDetails);
					if (selectedIndex < gardensArray.size()) {
						gardensArray.set(selectedIndex, GardenDetailsActivity.gardenDetails);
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
	 * Shows the "No Gardens found" text instead of the list when nothing has been loaded.
	 */
	private void loadListView() {
		try {
			if (gardensArray == null) {
				gardensArray = new ArrayList<GardensObject>();
			}
			setAdapterToListview(gardensArray);
			
			if (gardensArray.size() > 0) {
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
	 * Copies the given items into currentItems so the adapter keeps the same list; the first call
	 * creates and sets the adapter, later calls only notify it.
	 */
	public void setAdapterToListview(List<GardensObject> listForAdapter) {
		try {
			Debugger.logD("setAdapterToListview");
			if (currentItems == null) {
				Debugger.logD("currentItems==null");
				currentItems = new ArrayList<GardensObject>();
			}
			currentItems.clear();
			if (listForAdapter != null && listForAdapter.size() != 0) {
				for (int index = 0; index < listForAdapter.size(); index++) {
					GardensObject objItem = listForAdapter.get(index);
					currentItems.add(objItem);
				}
				Debugger.logD("currentitmes size " + currentItems.size());
			}
			if (listAdapter == null) {
				try {
					listAdapter = new GardensMainListAdapter(getContext(),
							currentItems);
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

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Debugger.logE("First Visible: " + firstVisibleItem + ". Visible Count: " + visibleItemCount + ". Total Items:" + totalItemCount);
		// totalItemCount includes the footer, so with 31 rows (30 items plus footer), first
		// visible 25 and 6 visible, 31 >= 30 marks the end as reached.
		mLastItemVisible = (totalItemCount > 0)
				&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
	}

	private boolean mLastItemVisible;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load the next page once scrolling stops at the end of the list
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible
				&& pendingPageRequests == 0) {
			Debugger.logE("onLastItemVisible startIndex " + startIndex + " totalCount " + totalCount);
			// More pages remain only while fewer items are loaded than the server total.
			if (startIndex < totalCount) {
				retriveGardenDetailsFromServer();
				addFooterView();
			} else {
				removeFooterView();
			}
		}
	}

	private void addFooterView() {
		try {
			if (mainListView.getFooterViewsCount() == 0) {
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

	/**
	 * Loads one page for the current filter or search and merges it into the list on the UI
	 * thread.
	 */
	private class AsyncTaskRetrieveGardens extends
			AsyncTask<Integer, Void, String> {
		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Only the first page of a query shows the blocking progress dialog and resets
					// the count state; later pages rely on the footer.
					if (!isFinishing() && startIndex == 0) {
						countRetrieved = false;
						totalCount = count;
						loading = ProgressDialog.show(getContext(), "",
								getLoadingMessage());
					}
				}
			});

		}

		@Override
		protected String doInBackground(Integer... params) {
			// Area id plus area name joined by a comma, e.g. id "X" and name "Y" give "X,Y"; an
			// empty, "-1" or "All" name adds nothing.
			requestFilterId = currentAreaNameFilterId;
			if (currentAreaName != null && !currentAreaName.equalsIgnoreCase("")
					&& !currentAreaName.equalsIgnoreCase("-1") && !currentAreaName.equalsIgnoreCase("All")) {
				requestFilterId += "," + currentAreaName;
			}
			// The false flag asks for list items rather than the count.
			String response = OurSuratServices.retrieveGardens(getContext(), requestFilterId, 
					startIndex, count, false, isSearch, searchString);
			return response;
		}

		@Override
		protected void onPostExecute(final String response) {
			super.onPostExecute(response);
			// Lowered before parsing so a failed or malformed response does not block later scroll
			// paging.
			pendingPageRequests--;
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			try {
				JSONObject jsonobj = new JSONObject(response);
				// Items are read only when the response carries a true "flag"; otherwise a generic
				// error toast is shown.
				if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {
					JSONArray results = jsonobj.getJSONObject("data")
							.getJSONArray("result");
					JsonElement json = new JsonParser().parse(results
							.toString());
					Type type = new TypeToken<List<GardensObject>>() {
					}.getType();
					ArrayList<GardensObject> tempArray = new Gson().fromJson(
							json, type);
					if (gardensArray == null) {
						gardensArray = tempArray;
					} else {
						gardensArray.addAll(tempArray);
					}
					startIndex += tempArray.size();
					Debugger.logE("startIndex " + startIndex);
					loadListView();
					// Keeps the footer while more items remain, judged against totalCount, which
					// is still the page size until the count task returns.
					if (gardensArray.size() > 0 && startIndex < totalCount) {
						if (mainListView.getFooterViewsCount() == 0) {
							addFooterView();
						}
					} else {
						removeFooterView();
					}

					if (!countRetrieved) {
						new AsyncTaskRetrieveGardensCount().execute();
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
	 * Asks the server for the total number of matching gardens, with the count flag set, and uses
	 * it to set totalCount and the footer.
	 */
	private class AsyncTaskRetrieveGardensCount extends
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

			String response = OurSuratServices.retrieveGardens(getContext(),
					requestFilterId, startIndex, count, true, isSearch, searchString);
			return response;
		}

		@Override
		protected void onPostExecute(final String response) {
			super.onPostExecute(response);
			try {
				countRetrieved = true;
				JSONObject jsonobj = new JSONObject(response);
				// Any failure here leaves countRetrieved true, so the count is not asked for again
				// until a new first page.
				totalCount = jsonobj.getJSONObject("data").getInt("count");
				// The total is saved in shared preferences under the gardens string key only for
				// the unfiltered, non-search list.
				if(!isSearch && (currentAreaName == null || currentAreaName.equalsIgnoreCase("") || 
						currentAreaName.equalsIgnoreCase("-1") || currentAreaName.equalsIgnoreCase("All"))) {
					SharedPreferences sharedPref = getSharedPreferences(Constants.SHARED_PREF_SETTINGS,
							Context.MODE_PRIVATE);
					sharedPref.edit().putInt(getResources().getString(R.string.gardens), totalCount).commit();
				}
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
	 * Only records the chosen area; nothing is fetched until the filter dialog's apply action
	 * runs.
	 */
	@Override
	public void onAreaChanged(String areaName, String currentAreaNameFilterId) {
		Debugger.logD("areaName : " + areaName + " currentAreaNameFilterId : " + currentAreaNameFilterId);
		this.currentAreaName = areaName;
		this.currentAreaNameFilterId = currentAreaNameFilterId;
	}
	
	/**
	 * The progress dialog text depends on whether the current load is a search.
	 */
	String getLoadingMessage() {
		String loadingMessage = "Retrieving Gardens...";
		if(isSearch) {
			loadingMessage = "Searching Gardens...";
		}
		return loadingMessage;
	}

}
