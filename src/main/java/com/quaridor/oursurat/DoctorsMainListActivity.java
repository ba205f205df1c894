/*
 * Shows a paged, searchable list of doctors fetched from the server, and opens a detail screen for
 * the tapped one. Each fetch runs AsyncTaskRetrieveDoctors, which requests count records from
 * startIndex, appends them to doctorsArray and refreshes the list. On a fresh load it also runs
 * AsyncTaskRetrieveDoctorsCount to learn totalCount. Stopping a scroll at the end requests the
 * next page while startIndex is below totalCount and no request is pending, and the footer view
 * marks that more can load. Search, reset and filter apply all restart paging at startIndex 0,
 * which makes the next fetch reset the total and request it again.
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

import com.quaridor.oursurat.adapters.DoctorsMainListAdapter;
import com.quaridor.oursurat.animation.AnimationFactory;
import com.quaridor.oursurat.animation.AnimationFactory.FlipDirection;
import com.quaridor.oursurat.dialogs.FilterDialog;
import com.quaridor.oursurat.listeners.AreaListener;
import com.quaridor.oursurat.objects.DoctorsObject;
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

public class DoctorsMainListActivity extends Activity implements
		OnItemClickListener, OnScrollListener, AreaListener {

	/**
	 * Term passed with every fetch alongside isSearch; it is set only by a search of 3 or more
	 * characters and cleared by reset.
	 */
	String searchString;
	ListView mainListView;
	View footerView;
	TextView noRecordsFoundTextView;
	/**
	 * Offset of the next page to request. It equals the number of records loaded so far, because
	 * each response advances it by the size of the returned list; zero marks a fresh load.
	 */
	int startIndex = 0;
	
	// Whether the total record count has been retrieved
	boolean countRetrieved = false;
	
	// Count of records retrieve per request
	int count = 30;
	/**
	 * Until the count request answers, the total is capped at one page, so a full first page of 30
	 * gives startIndex 30, which is not below 30, and no footer shows yet.
	 */
	int totalCount = count;

	// Current selected Area. By default All
	String currentAreaName = "All";
	/**
	 * Every record loaded since the last fresh load, in server order; pages are appended to it and
	 * it is cleared whenever paging restarts.
	 */
	ArrayList<DoctorsObject> doctorsArray = new ArrayList<DoctorsObject>();
	ArrayList<DoctorsObject> filterArray = new ArrayList<DoctorsObject>();
	/**
	 * List the adapter is created with; setAdapterToListview refills this same instance, and
	 * onItemClick reads taps from it.
	 */
	ArrayList<DoctorsObject> currentItems = new ArrayList<DoctorsObject>();

	DoctorsMainListAdapter listAdapter = null;
	String currentAreaNameFilterId = "All";
	/**
	 * True while a search term is active; it is sent with each request, and while it is set the
	 * count is not stored in preferences.
	 */
	boolean isSearch;
	EditText searchEditText;
	Button resetButton;

	/**
	 * Created on the first tap of the filter button and reused after that.
	 */
	FilterDialog filterDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		totalCount = count;
		searchString = "";
		isSearch = false;
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_list);
		initializingUserInterfaceAndFontSettings();
		retriveDoctorsFromServer();
	}

	private Context getContext() {
		return DoctorsMainListActivity.this;
	}

	/**
	 * Initializing UI Controls & Font Settings
	 */
	private void initializingUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(DoctorsMainListActivity.this);
		noRecordsFoundTextView = (TextView) findViewById(R.id.noRecordsTextView);
		noRecordsFoundTextView.setText("No Doctors found");
		
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.doctors));
		
		ImageButton filterButton = (ImageButton) findViewById(R.id.filterButton);
		filterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OnClickListener applyOnclickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Restarting at zero makes the next onPreExecute reset countRetrieved and
						// totalCount, so the count is fetched again for the new filter.
						startIndex = 0;
						doctorsArray.clear();
						isSearch = false;
						retriveDoctorsFromServer();
					}
				};
				if (filterDialog == null) {
					filterDialog = new FilterDialog(getContext(),
							applyOnclickListener);
				}

				if (!filterDialog.isShowing()) {
					filterDialog.show();
				}
			}
		});

		filterButton.setVisibility(View.GONE);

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
				imm.showSoftInput(searchEditText,
						InputMethodManager.SHOW_IMPLICIT);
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
	 * Returns to the unfiltered, unsearched list: it clears the term, sets the area back to "All",
	 * hides the reset button and reloads from the first page.
	 */
	protected void onReset() {
		searchString = "";
		searchEditText.setText("");
		startIndex = 0;
		doctorsArray.clear();
		isSearch = false;
		currentAreaName = "All";
		currentAreaNameFilterId = "All";
		try {
			// The dialog is created only once the filter button is tapped, so it can still be null
			// here.
			if (filterDialog != null) {
				filterDialog.setAreaText(currentAreaName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		resetButton.setVisibility(View.GONE);
		retriveDoctorsFromServer();
	}

	/**
	 * A search needs at least 3 characters. searchString is cleared first unless a search is
	 * active, so a rejected entry keeps the active search's term.
	 */
	protected void onDoSearch() {
		if (!isSearch) {
			searchString = "";
		}
		if (searchEditText.getText().toString() == null
				|| searchEditText.getText().toString().length() <= 0) {
			Utils.showToast(getContext(), "Enter search value");

		} else if (searchEditText.getText().toString().length() < 3) {
			Utils.showToast(getContext(), "Minimum 3 characters required");
		} else {
			searchString = searchEditText.getText().toString();
			startIndex = 0;
			doctorsArray.clear();
			isSearch = true;
			resetButton.setVisibility(View.VISIBLE);
			retriveDoctorsFromServer();
		}
	}

	/**
	 * Retrieving Available Doctors from server
	 */
	protected void retriveDoctorsFromServer() {
		// pageRequestPending is raised before the task starts and cleared in its onPostExecute, so
		// scroll events in between do not start a second request for the same startIndex. Without
		// a connection nothing is requested and the flag keeps its value.
		if (Utils.isInternetConnected(getContext())) {
			pageRequestPending = true;
			new AsyncTaskRetrieveDoctors().execute();
		} else {
			Utils.showNoInternetConnectionToastMessage(getContext());
		}
	}

	/**
	 * Initializing and Setting Datasource for MainListview
	 */
	private void intializeListView() {

		// Inflated once and reused; addFooterView and removeFooterView attach or detach this same
		// view.
		footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.footer_view, null, false);

		mainListView = (ListView) findViewById(R.id.menuListView);
		mainListView.setOnScrollListener(this);
		mainListView.setOnItemClickListener(this);

		addFooterView();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		// The footer sits at position currentItems.size(), so this bound check ignores taps on it;
		// with 30 items, position 30 is the footer.
		if (position < currentItems.size()) {
			Debugger.logI("Item " + currentItems.get(position));
			Intent intent = new Intent(getContext(),
					DoctorDetailsActivity.class);
			intent.putExtra("objectDetails", currentItems.get(position));
			startActivity(intent);
		}
	}

	/**
	 * Shows the no-records text in place of the list when nothing has been loaded.
	 */
	private void loadListView() {
		try {
			if (doctorsArray == null) {
				doctorsArray = new ArrayList<DoctorsObject>();
			}
			setAdapterToListview(doctorsArray);
			if (doctorsArray.size() > 0) {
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
	 * setAdapterToListview method to pass listItems to the adapter and notify
	 * the adapter for changes
	 * 
	 * @param listForAdapter
	 *            List of doctors to show in the list view
	 */
	public void setAdapterToListview(List<DoctorsObject> listForAdapter) {
		try {
			Debugger.logD("setAdapterToListview");

			if (currentItems == null) {
				Debugger.logD("currentItems==null");
				currentItems = new ArrayList<DoctorsObject>();
			}

			// Refilled from scratch on each call, so currentItems mirrors listForAdapter instead
			// of accumulating.
			currentItems.clear();

			if (listForAdapter != null && listForAdapter.size() != 0) {
				for (int i = 0; i < listForAdapter.size(); i++) {
					DoctorsObject objItem = listForAdapter.get(i);
					currentItems.add(objItem);
				}
				Debugger.logD("currentitmes size " + currentItems.size());
			}

			// The adapter is created once with currentItems; later calls only refill that list and
			// notify the adapter.
			if (listAdapter == null) {

				try {
					listAdapter = new DoctorsMainListAdapter(getContext(),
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

	private class AsyncTaskRetrieveDoctors extends
			AsyncTask<Integer, Void, String> {

		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {
				public void run() {
					// Only a fresh load (startIndex 0) resets the total and shows the blocking
					// progress dialog; later pages load behind the footer.
					if (!isFinishing() && startIndex == 0) {
						countRetrieved = false;
						totalCount = count;
						loading = ProgressDialog.show(getContext(), "",
								"Retrieving Doctors...");
					}
				}
			});
		}

		@Override
		protected String doInBackground(Integer... params) {

			// Runs on a background thread and reads the shared fields as they are at that moment;
			// the count task calls the same service with true in place of this false.
			String response = OurSuratServices.retrieveDoctors(getContext(),
					getAreaFilterId(), startIndex, count, false,
					isSearch, searchString);

			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// Cleared before parsing, so a failed or malformed response still lets a later scroll
			// retry.
			pageRequestPending = false;
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}

			try {

				// Expects an object whose flag is true and whose data.result is an array; Gson
				// maps that array to DoctorsObject records.
				JSONObject jsonobj = new JSONObject(response);

				if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {

					JSONArray results = jsonobj.getJSONObject("data")
							.getJSONArray("result");

					JsonElement json = new JsonParser()
							.parse(results.toString());
					Type type = new TypeToken<List<DoctorsObject>>() {
					}.getType();

					ArrayList<DoctorsObject> tempArray = new Gson().fromJson(
							json, type);

					if (doctorsArray == null) {
						doctorsArray = tempArray;
					} else {
						doctorsArray.addAll(tempArray);
					}

					// Advancing by the returned size, not by count, keeps the offset right when
					// the last page is short: with totalCount 75, pages of 30, 30 and 15 take
					// startIndex to 30, 60 and 75.
					startIndex += tempArray.size();
					Debugger.logE("startIndex " + startIndex);
					loadListView();

					// The footer stays only while more records are expected; at startIndex 75 of
					// 75 it is removed.
					if (doctorsArray.size() > 0 && startIndex < totalCount) {

						if (mainListView.getFooterViewsCount() == 0)
							addFooterView();
					} else {
						removeFooterView();
					}

					// Only the first page of a fresh load triggers the count request;
					// countRetrieved then stays true until startIndex returns to 0.
					if (!countRetrieved) {
						new AsyncTaskRetrieveDoctorsCount().execute();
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

	private String getAreaFilterId() {
		// Empty, "-1" and "All" mean no specific area. Only a real area name is added to the
		// filter id sent with the request; the field itself is left unchanged.
		if (currentAreaName != null
				&& !currentAreaName.equalsIgnoreCase("")
				&& !currentAreaName.equalsIgnoreCase("-1")
				&& !currentAreaName.equalsIgnoreCase("All")) {
			return currentAreaNameFilterId + "," + currentAreaName;
		}
		return currentAreaNameFilterId;
	}

	/**
	 * Retrieves the total number of doctors for the current filter
	 */
	private class AsyncTaskRetrieveDoctorsCount extends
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

			String response = OurSuratServices.retrieveDoctors(getContext(),
					getAreaFilterId(), startIndex, count, true, isSearch,
					searchString);

			return response;
		}

		@Override
		protected void onPostExecute(String response) {

			super.onPostExecute(response);

			try {
				// Set before parsing, so a failed count is not requested again until the next
				// fresh load, and totalCount keeps its one-page cap.
				countRetrieved = true;
				JSONObject jsonobj = new JSONObject(response);
				// Expects the total under data.count.
				totalCount = jsonobj.getJSONObject("data").getInt("count");

				// The total is saved under the doctors title string only for the unfiltered,
				// unsearched list, so a search or area total never overwrites it.
				if (!isSearch
						&& (currentAreaName == null
								|| currentAreaName.equalsIgnoreCase("") || (currentAreaName
									.equalsIgnoreCase("-1")
									|| currentAreaName.equalsIgnoreCase("All"))
								)) {

					SharedPreferences sharedPref = getSharedPreferences(
							Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE);
					sharedPref.edit()
							.putInt(getResources().getString(R.string.doctors),
									totalCount).commit();
				}

				// Re-evaluated with the real total: with 75 records and 30 loaded, the footer
				// returns so that scrolling can fetch more.
				if(totalCount > 0 && startIndex < totalCount){
					addFooterView();
				}else{
					removeFooterView();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		Debugger.logE("First Visible: " + firstVisibleItem + ". Visible Count: "
				+ visibleItemCount + ". Total Items:" + totalItemCount);
		// totalItemCount includes the footer, so the minus one treats the last doctor row as the
		// end: with 30 rows plus the footer (31), first 22 and 8 visible gives 30 >= 30.
		mLastItemVisible = (totalItemCount > 0)
				&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);

	}

	private boolean mLastItemVisible;

	private boolean pageRequestPending;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Paging waits for the scroll to stop at the end, not for each onScroll call.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& mLastItemVisible) {
			Debugger.logE("onLastItemVisible startIndex " + startIndex
					+ " totalCount " + totalCount);

			if (startIndex < totalCount) {
				if (!pageRequestPending) {
					retriveDoctorsFromServer();
				}
				// The footer is added even while a request is pending; addFooterView skips it if
				// one is already attached.
				addFooterView();
			} else {
				removeFooterView();
			}
		}
	}

	private void addFooterView() {
		try {
			// The footer count check keeps the single footer from being attached twice.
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

	@Override
	public void onAreaChanged(String areaName, String currentAreaNameFilterId) {
		Debugger.logD("areaName : " + areaName
				+ " currentAreaNameFilterId : " + currentAreaNameFilterId);
		// Only stores the area; nothing is fetched here, and getAreaFilterId reads these values on
		// the next request.
		this.currentAreaName = areaName;
		this.currentAreaNameFilterId = currentAreaNameFilterId;

	}
}
