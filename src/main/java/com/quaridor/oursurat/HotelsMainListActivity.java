/*
 * Shows a paged, searchable and area-filterable list of hotels fetched from the server. onCreate
 * builds the views and starts the first fetch; retriveHotelDetailsFromServer runs
 * AsyncTaskRetrieveHotels, which requests `count` rows from `startIndex`, appends them to
 * hotelsArray, advances startIndex and copies the list into currentItems for the adapter. After a
 * page arrives, a second task fetches the total whenever countRetrieved is still false, and that
 * total decides whether the loading footer stays and whether scrolling to the end loads more.
 * Search, filter apply and reset all set startIndex back to 0 and clear hotelsArray before
 * fetching, so they start a fresh query.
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.quaridor.oursurat.adapters.HotelsMainListAdapter;
import com.quaridor.oursurat.animation.AnimationFactory;
import com.quaridor.oursurat.dialogs.FilterDialog;
import com.quaridor.oursurat.listeners.AreaListener;
import com.quaridor.oursurat.objects.HotelsObject;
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

public class HotelsMainListActivity extends Activity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, AreaListener {

	ListView mainListView;

	View footerView;

	/**
	 * Offset of the next page to request; it equals the number of hotels received since the last
	 * reset, because onPostExecute adds each page's size.
	 */
	int startIndex = 0;
	/**
	 * Cleared when a fetch starts at offset 0 and set when the count response comes back, so each
	 * new query triggers a count request after its first page.
	 */
	boolean countRetrieved = false;
	/**
	 * Page size sent with every list and count request.
	 */
	int count = 30;

	/**
	 * Stands in for the total until the count response arrives. For example, after a full first
	 * page of 30, startIndex is 30, which is not below 30, so the footer is removed until a count
	 * of, say, 75 brings it back.
	 */
	int totalCount = 30;

	TextView noRecordsFoundTextView;

	EditText searchEditText;
	Button resetButton;
	String searchString;
	/**
	 * Decides whether the request carries searchString; filter apply clears this flag but leaves
	 * searchString and the search box as they are.
	 */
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

		// Views must exist before the fetch, because its onPostExecute uses mainListView and
		// noRecordsFoundTextView.
		initializingUserInterfaceAndFontSettings();

		retriveHotelDetailsFromServer();

	}

	private Context getContext() {
		return this;
	}

	private void initializingUserInterfaceAndFontSettings() {

		Utils.setTitleBackgroundColor(this);

		noRecordsFoundTextView = (TextView) findViewById(R.id.noRecordsTextView);

		noRecordsFoundTextView.setText("No hotels found");

		TextView titleTextView = (TextView) this.findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.hotels));

		ImageButton filterButton = (ImageButton) this
				.findViewById(R.id.filterButton);
		filterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Restarts paging from offset 0 without the search term; the area values are read
				// by getRequestFilterId when the request runs.
				View.OnClickListener applyOnclickListener = new View.OnClickListener() {
					public void onClick(View v) {
						startIndex = 0;
						hotelsArray.clear();
						isSearch = false;
						retriveHotelDetailsFromServer();
					}
				};
				// The dialog is created once and reused, so only the listener passed on the first
				// click is kept; each listener does the same thing.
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

		final ViewAnimator viewAnimator = (ViewAnimator) this
				.findViewById(R.id.viewFlipper);
		Utils.setBackgroundColor(this, findViewById(R.id.titleBarLayout));
		ImageButton goToSearchButton = (ImageButton) findViewById(R.id.goToSearchButton);

		goToSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips to the search bar and brings up the keyboard on the search field;
				// backButton flips back and hides it.
				AnimationFactory.flipTransition(viewAnimator,
						AnimationFactory.FlipDirection.LEFT_RIGHT);

				searchEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);

			}
		});

		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimationFactory.flipTransition(viewAnimator,
						AnimationFactory.FlipDirection.LEFT_RIGHT);

				searchEditText.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

			}
		});

		ImageButton doSearchButton = (ImageButton) findViewById(R.id.doSearchButton);

		doSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onDoSearch();

			}

		});

		resetButton = (Button) findViewById(R.id.resetButton);
		resetButton.setVisibility(View.GONE);
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReset();
			}
		});

		intializeListView();
	}

	/**
	 * Hotels accumulated over all pages of the current query; currentItems is the copy actually
	 * held by the adapter.
	 */
	ArrayList<HotelsObject> hotelsArray = new ArrayList<HotelsObject>();

	/**
	 * Clears the search text and sets the area back to "All", then refetches from offset 0. The
	 * dialog label is only updated if the dialog has already been created.
	 */
	protected void onReset() {
		searchString = "";
		searchEditText.setText("");
		startIndex = 0;
		hotelsArray.clear();
		isSearch = false;
		currentAreaName = "All";
		currentAreaNameFilterId = "All";
		
		try {
			if(filterDialog!=null) {
				filterDialog.setAreaText(currentAreaName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		resetButton.setVisibility(View.GONE);
		retriveHotelDetailsFromServer();
	}

	protected void onDoSearch() {
		if (!isSearch) {
			searchString = "";
		}
		if (searchEditText.getText().toString() != null
				&& searchEditText.getText().toString().length() > 0) {
			// Input of 1 or 2 characters only shows a toast and leaves the list unchanged; "abc"
			// resets paging and fetches with isSearch true.
			if (searchEditText.getText().toString().length() < 3) {
				Utils.showToast(getContext(), "Minimum 3 characters required");
			} else {
				searchString = searchEditText.getText().toString();
				startIndex = 0;
				hotelsArray.clear();
				isSearch = true;
				resetButton.setVisibility(View.VISIBLE);
				retriveHotelDetailsFromServer();
			}
		} else {
			Utils.showToast(getContext(), "Enter search value");
		}
	}

	/**
	 * isLoading is set before the task starts, so onScrollStateChanged cannot start a second page
	 * while one is in flight. When offline, nothing starts and isLoading is unchanged.
	 */
	protected void retriveHotelDetailsFromServer() {
		if (Utils.isInternetConnected(getContext())) {
			isLoading = true;
			new AsyncTaskRetrieveHotels().execute();
		} else {
			Utils.showNoInternetConnectionToastMessage(this);
		}

	}

	private void intializeListView() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated once and kept, so addFooterView and removeFooterView always act
		// on the same view; it is added before any adapter is set.
		footerView = inflater.inflate(R.layout.footer_view, null, false);

		mainListView = (ListView) findViewById(R.id.menuListView);
		mainListView.setOnScrollListener(this);
		mainListView.setOnItemClickListener(this);
		addFooterView();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		// Tapping the footer row gives position equal to currentItems.size(), so this check
		// ignores it.
		if (position < currentItems.size()) {
			Debugger.logI("Item " + String.valueOf(currentItems.get(position)));

			// Remembered so checkForUpdateRating can replace this entry when the details screen
			// returns.
			selectedIndex = position;
			Intent intent = new Intent(getContext(),
					HotelDetailsActivity.class);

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
	 * Runs on resume. If the static flag is set, the selected entry in both lists is replaced with
	 * HotelDetailsActivity.objectDetails and the list is refreshed. The flag is cleared first, so
	 * the update applies once.
	 */
	private void checkForUpdateRating() {
		try {
			if (Constants.shouldUpdateRating) {
				Debugger.logE("should update rating");
				Constants.shouldUpdateRating = false;

				if (currentItems != null && selectedIndex != -1
						&& selectedIndex < currentItems.size()) {
					currentItems.set(selectedIndex,
							HotelDetailsActivity.objectDetails);
					if (selectedIndex < hotelsArray.size()) {
						hotelsArray.set(selectedIndex,
								HotelDetailsActivity.objectDetails);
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
	 * Pushes hotelsArray into the adapter, then shows either the list or the "No hotels found"
	 * text, depending on whether any rows exist.
	 */
	private void loadListView() {

		try {

			if (hotelsArray == null) {
				hotelsArray = new ArrayList<HotelsObject>();
			}
			setAdapterToListview(hotelsArray);

			if (hotelsArray.size() > 0) {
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

	HotelsMainListAdapter listAdapter = null;

	ArrayList<HotelsObject> currentItems = new ArrayList<HotelsObject>();

	/**
	 * The adapter is built once, on the first call, with this same currentItems instance; later
	 * calls only notify it. For that reason currentItems is cleared and refilled in place rather
	 * than replaced.
	 */
	public void setAdapterToListview(List<HotelsObject> listForAdapter) {

		try {
			Debugger.logD("setAdapterToListview");
			if (currentItems == null) {
				Debugger.logD("currentItems==null");

				currentItems = new ArrayList<HotelsObject>();
			}
			currentItems.clear();
			if (listForAdapter != null && listForAdapter.size() != 0) {

				for (int i = 0; i < listForAdapter.size(); i++) {
					HotelsObject objItem = listForAdapter.get(i);
					currentItems.add(objItem);
				}

				Debugger.logD("currentitmes size " + currentItems.size());
			}

			if (listAdapter == null) {
				try {
					listAdapter = new HotelsMainListAdapter(getContext(),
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

	private boolean mLastItemVisible;

	private boolean isLoading = false;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		Debugger.logE("First Visible: " + firstVisibleItem + ". Visible Count: "
				+ visibleItemCount + ". Total Items:" + totalItemCount);
		// True when the last or next-to-last row is on screen; totalItemCount includes the footer.
		// Example: first 20, visible 9, total 30 gives 29 >= 29, so it is true.
		mLastItemVisible = ((totalItemCount > 0) && (firstVisibleItem
				+ visibleItemCount >= totalItemCount - 1));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// load the next page once scrolling stops at the end of the list
		if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				&& mLastItemVisible && !isLoading) {
			Debugger.logE("onLastItemVisible startIndex " + startIndex
					+ " totalCount " + totalCount);


			// More rows remain on the server only while the offset is below the known total.
			if (startIndex < totalCount) {
				retriveHotelDetailsFromServer();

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

	private class AsyncTaskRetrieveHotels extends
			AsyncTask<Integer, Void, String> {

		/**
		 * Shown only for the first page; later pages rely on the footer as their loading
		 * indicator.
		 */
		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// onPreExecute already runs on the UI thread, so this runnable executes immediately,
			// before doInBackground.
			runOnUiThread(new Runnable() {
				public void run() {
					if (!isFinishing()) {
						if (startIndex == 0) {
							countRetrieved = false;
							totalCount = count;
							loading = ProgressDialog
									.show(getContext(), "",
											getLoadingMessage());
						}
					}
				}
			});

		}

		@Override
		protected String doInBackground(Integer... params) {

			// The list request passes false here, while the count task passes true with the same
			// query values.
			String response = OurSuratServices.retrieveHotels(getContext(),
					getRequestFilterId(), startIndex, count, false,
					isSearch, searchString);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// Cleared before the response is checked, so a failed page still lets the next scroll
			// to the end retry.
			isLoading = false;

			if (loading != null) {
				if (loading.isShowing()) {
					loading.dismiss();
				}
			}

			try {

				JSONObject jsonobj = new JSONObject(response);
				// Only a response with flag true is parsed; its data.result array is turned into
				// HotelsObject items by Gson.
				if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {

					JSONArray results = jsonobj.getJSONObject("data")
							.getJSONArray("result");
					JsonParser parser = new JsonParser();
					JsonElement mJson = parser.parse(results.toString());
					Gson gson = new Gson();

					Type type = new TypeToken<List<HotelsObject>>() {
					}.getType();
					ArrayList<HotelsObject> tempArray = gson.fromJson(mJson,
							type);

					if (hotelsArray == null) {
						hotelsArray = tempArray;
					} else {
						hotelsArray.addAll(tempArray);
					}
					// For example, 0 becomes 30 after a full first page, and a short page of 12
					// then moves it to 42.
					startIndex += tempArray.size();

					Debugger.logE("startIndex " + startIndex);

					loadListView();

					if (hotelsArray.size() > 0 && startIndex < totalCount) {
						if (mainListView.getFooterViewsCount() == 0) {
							addFooterView();
						}
					} else {
						removeFooterView();
					}

					// Requested after the first page of a query; the dialog and reset logic above
					// depend on this order.
					if (!countRetrieved) {

						new AsyncTaskRetrieveHotelsCount().execute();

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

	private class AsyncTaskRetrieveHotelsCount extends
			AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			runOnUiThread(new Runnable() {
				public void run() {

				}
			});

		}

		@Override
		protected String doInBackground(Integer... params) {
			String response = OurSuratServices.retrieveHotels(getContext(),
					getRequestFilterId(), startIndex, count, true, isSearch,
					searchString);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			try {
				// Set before parsing, so a failed count response is not retried for this query,
				// and totalCount keeps its earlier value.
				countRetrieved = true;
				JSONObject jsonobj = new JSONObject(response);

				totalCount = jsonobj.getJSONObject("data").getInt("count");

				// The total is stored under the hotels string key only for unsearched, unfiltered
				// results, so the saved value reflects all hotels.
				if (!isSearch
						&& (currentAreaName == null
								|| currentAreaName.equalsIgnoreCase("")
								|| currentAreaName.equalsIgnoreCase("-1") || currentAreaName
									.equalsIgnoreCase("All"))) {
					SharedPreferences sharedPref = getSharedPreferences(
							Constants.SHARED_PREF_SETTINGS,
							Context.MODE_PRIVATE);

					sharedPref
							.edit()
							.putInt(getResources().getString(R.string.hotels),
									totalCount).commit();

				}

				// Re-evaluates the footer with the real total, since the page task may have
				// removed it using the placeholder total.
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

	@Override
	public void onAreaChanged(String areaName, String currentAreaNameFilterId) {
		Debugger.logD("areaName : " + areaName
				+ " currentAreaNameFilterId : " + currentAreaNameFilterId);
		this.currentAreaName = areaName;
		this.currentAreaNameFilterId = currentAreaNameFilterId;
	}

	FilterDialog filterDialog;

	String currentAreaName = "All";
	
	String currentAreaNameFilterId = "All";

	/**
	 * For a specific area it returns "id,name", so id "12" and name "North" give "12,North". For
	 * "All", an empty value, "-1" or null it returns the id alone, which is "All" by default.
	 */
	private String getRequestFilterId() {
		if (currentAreaName != null
				&& !currentAreaName.equalsIgnoreCase("")
				&& !currentAreaName.equalsIgnoreCase("-1")
				&& !currentAreaName.equalsIgnoreCase("All")) {
			return currentAreaNameFilterId + "," + currentAreaName;
		}
		return currentAreaNameFilterId;
	}

	String getLoadingMessage() {
		return isSearch ? "Searching Hotels..." : "Retrieving Hotels...";
	}

	ArrayList<HotelsObject> filterArray = new ArrayList<HotelsObject>();

	/**
	 * -1 means no hotel has been opened yet, so checkForUpdateRating changes nothing.
	 */
	int selectedIndex = -1;
}
