/*
 * Shows a paged list of cafes fetched from a server, which the user can narrow by area or by a
 * search. onCreate builds the views and starts the first fetch. Each fetch runs
 * AsyncTaskRetrieveCafes, which sends the area filter, search text, startIndex and page size,
 * appends the parsed rows to cafesArray and advances startIndex. The first page of a new query
 * also starts AsyncTaskRetrieveCafesCount, which sets totalCount. Scrolling to the bottom while
 * idle loads the next page until startIndex reaches totalCount. Filter apply, search and reset all
 * zero startIndex and clear cafesArray first, so the list starts over.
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

import com.quaridor.oursurat.adapters.CafesMainListAdapter;
import com.quaridor.oursurat.animation.AnimationFactory;
import com.quaridor.oursurat.animation.AnimationFactory.FlipDirection;
import com.quaridor.oursurat.dialogs.FilterDialog;
import com.quaridor.oursurat.listeners.AreaListener;
import com.quaridor.oursurat.objects.CafesObject;
import com.quaridor.oursurat.services.OurSuratServices;
import com.quaridor.oursurat.utils.Constants;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CafesMainListActivity extends Activity implements
		OnItemClickListener, OnScrollListener, AreaListener {

	/**
	 * Set on every scroll. It is true when the last or second-to-last adapter item is on screen,
	 * and it is read when scrolling stops to decide whether to load more.
	 */
	private boolean mLastItemVisible;
	/**
	 * Offset of the next page to request. It equals the number of rows received since the last
	 * restart, because each reply adds its row count here.
	 */
	int startIndex = 0;
	/**
	 * False until the count reply for the current query has been handled. It is reset in
	 * onPreExecute when a query starts at index 0.
	 */
	boolean countRetrieved = false;
	/**
	 * Page size sent with every request. It is also the provisional totalCount until the server's
	 * count arrives.
	 */
	int count = 30;
	int totalCount = count;
	/**
	 * Every row loaded for the current query. currentItems is the copy the adapter shows, refilled
	 * from this list by setAdapterToListview.
	 */
	ArrayList<CafesObject> cafesArray = new ArrayList<CafesObject>();
	ArrayList<CafesObject> filterArray = new ArrayList<CafesObject>();
	ArrayList<CafesObject> currentItems = new ArrayList<CafesObject>();
	ListView mainListView;
	TextView noRecordsFoundTextView;
	CafesMainListAdapter listAdapter = null;
	FilterDialog filterDialog;
	/**
	 * "All" in currentAreaName means no area is chosen, so only the filter id is sent.
	 */
	String currentAreaName = "All";
	String currentAreaNameFilterId = "All";
	/**
	 * Built in doInBackground and reused by the count task, so both requests use the same filter.
	 */
	String requestFilterId;
	AsyncTaskRetrieveCafes retrieveTask;
	/**
	 * Row last opened in the detail screen, or -1 if none. checkForUpdateRating uses it to know
	 * which row to replace.
	 */
	int selectedIndex = -1;
	boolean isSearch;
	String searchString;
	EditText searchEditText;
	Button resetButton;

	protected void onCreate(Bundle savedInstanceState) {

		Debugger.logE("DashBoard onCreate");
		super.onCreate(savedInstanceState);
		totalCount = count;
		searchString = "";
		isSearch = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_list);
		initializingUserInterfaceAndFontSettings();
		retriveCafesFromServer();
	}

	private Context getContext() {
		return this;
	}

	private void initializingUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(this);
		noRecordsFoundTextView = (TextView) findViewById(R.id.noRecordsTextView);
		noRecordsFoundTextView.setText("No Cafes found");
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.cafes));

		ImageButton filterButton = (ImageButton) findViewById(R.id.filterButton);
		filterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Apply restarts from the first page with the dialog's current area and turns
				// search mode off.
				OnClickListener applyOnclickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						startIndex = 0;
						cafesArray.clear();
						isSearch = false;
						retriveCafesFromServer();
					}
				};
				// The dialog is created once and reused, so its area choice stays between
				// openings.
				if (filterDialog == null)
					filterDialog = new FilterDialog(getContext(),
							applyOnclickListener);
				if (!filterDialog.isShowing())
					filterDialog.show();
			}
		});

		searchEditText = (EditText) findViewById(R.id.searchEditText);
		final ViewAnimator viewAnimator = (ViewAnimator) findViewById(R.id.viewFlipper);

		ImageButton goToSearchButton = (ImageButton) findViewById(R.id.goToSearchButton);
		goToSearchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips from the title bar to the search bar, then focuses the field and raises
				// the keyboard. The back button flips the other way and hides the keyboard.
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
	 * Returns to the unfiltered, non-search list. It also sets the dialog's area text back to
	 * "All" so the dialog matches, and any error from the dialog is only logged.
	 */
	protected void onReset() {
		searchString = "";
		searchEditText.setText("");
		startIndex = 0;
		cafesArray.clear();
		isSearch = false;
		currentAreaName = "All";
		currentAreaNameFilterId = "All";
		try {
			if (filterDialog != null)
				filterDialog.setAreaText(currentAreaName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		resetButton.setVisibility(View.GONE);
		retriveCafesFromServer();
	}

	protected void onDoSearch() {
		if (!isSearch) {
			searchString = "";
		}
		// Rejects empty input and anything under 3 characters. searchString was cleared first unless
		// a search is active, so outside a search a rejected input leaves it empty.
		if (searchEditText.getText().toString() == null
				|| searchEditText.getText().toString().length() <= 0) {
			Utils.showToast(getContext(), "Enter search value");
		} else if (searchEditText.getText().toString().length() < 3) {
			Utils.showToast(getContext(), "Minimum 3 characters required");
		} else {
			searchString = searchEditText.getText().toString();
			startIndex = 0;
			cafesArray.clear();
			isSearch = true;
			resetButton.setVisibility(View.VISIBLE);
			retriveCafesFromServer();
		}
	}

	public void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		// Frees cached images when the screen closes, since they can take a lot of memory. Only
		// the screens with photos set the loader up, so it may not be set up yet.
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().getMemoryCache().clear();
	}

	/**
	 * Fetches only when online. The new task replaces retrieveTask, which onScrollStateChanged
	 * checks so page loads do not overlap.
	 */
	protected void retriveCafesFromServer() {
		if (Utils.isInternetConnected(getContext())) {
			retrieveTask = new AsyncTaskRetrieveCafes();
			retrieveTask.execute();
		} else {
			Utils.showNoInternetConnectionToastMessage(getContext());
		}
	}

	View footerView;

	/**
	 * The footer is inflated once and added at once, so it shows while the first page loads.
	 */
	private void intializeListView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.footer_view, null, false);
		mainListView = (ListView) findViewById(R.id.menuListView);
		mainListView.setOnScrollListener(this);
		mainListView.setOnItemClickListener(this);
		addFooterView();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer row has position currentItems.size(), so this check ignores taps on it.
		if (position < currentItems.size()) {
			Debugger.logI("Item " + currentItems.get(position));
			selectedIndex = position;
			Intent intent = new Intent(getContext(), CafeDetailsActivity.class);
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
	 * The detail screen sets Constants.shouldUpdateRating. The flag is cleared first so the update
	 * happens once, then the tapped row is replaced with CafeDetailsActivity.cafeDetails in both
	 * lists. Bounds are checked because the lists may have been reloaded in the meantime.
	 */
	private void checkForUpdateRating() {
		try {
			if (Constants.shouldUpdateRating) {
				Debugger.logE("should update rating");
				Constants.shouldUpdateRating = false;
				if (currentItems != null && selectedIndex != -1
						&& selectedIndex < currentItems.size()) {
					currentItems.set(selectedIndex,
							CafeDetailsActivity.cafeDetails);
					if (selectedIndex < cafesArray.size())
						cafesArray.set(selectedIndex, CafeDetailsActivity.cafeDetails);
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
	 * Shows the list when there are rows, and otherwise the "No Cafes found" text in its place.
	 */
	private void loadListView() {

		try {
			if (cafesArray == null)
				cafesArray = new ArrayList<CafesObject>();
			setAdapterToListview(cafesArray);

			if (cafesArray.size() > 0) {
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
	 * The adapter holds currentItems itself, so this clears and refills that same list instead of
	 * replacing it. The first call creates the adapter and later calls only notify it.
	 */
	public void setAdapterToListview(List<CafesObject> listForAdapter) {
		try {
			Debugger.logD("setAdapterToListview");
			if (currentItems == null) {
				Debugger.logD("currentItems==null");
				currentItems = new ArrayList<CafesObject>();
			}
			currentItems.clear();
			if (listForAdapter != null && listForAdapter.size() != 0) {
				for (int index = 0; index < listForAdapter.size(); index++) {

					CafesObject objItem = listForAdapter.get(index);

					currentItems.add(objItem);
				}
				Debugger.logD("currentitmes size " + currentItems.size());
			}
			if (listAdapter == null) {
				try {
					listAdapter = new CafesMainListAdapter(getContext(),
							currentItems);
					if (mainListView == null)
						intializeListView();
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
		Debugger.logE("First Visible: " + firstVisibleItem + ". Visible Count: "
				+ visibleItemCount + ". Total Items:" + totalItemCount);
		// totalItemCount includes the footer. With 30 rows plus the footer there are 31 items, so
		// first 22 and visible 8 give 30 >= 30, which is true.
		mLastItemVisible = (totalItemCount > 0)
				&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& mLastItemVisible) {
			Debugger.logE("onLastItemVisible startIndex " + startIndex
					+ " totalCount " + totalCount);
			// More pages remain while startIndex < totalCount, and a new fetch starts only when no
			// fetch is running. Before the count arrives totalCount is 30, so after a first page
			// of 30 the footer is removed.
			if (startIndex < totalCount) {
				if (retrieveTask == null
						|| retrieveTask.getStatus() == AsyncTask.Status.FINISHED)
					retriveCafesFromServer();
				addFooterView();
			} else {
				removeFooterView();
			}

		}
	}

	/**
	 * Adds the footer only if none is present, so repeated calls never add it twice.
	 */
	private void addFooterView() {
		try {
			if (mainListView.getFooterViewsCount() == 0)
				mainListView.addFooterView(footerView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the footer only if one is present.
	 */
	private void removeFooterView() {
		try {
			if (mainListView.getFooterViewsCount() > 0)
				mainListView.removeFooterView(footerView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class AsyncTaskRetrieveCafes extends
			AsyncTask<Integer, Void, String> {
		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only the first page of a query resets the count state and shows a blocking
					// progress dialog. Later pages rely on the footer instead.
					if (!((Activity) getContext()).isFinishing()
							&& startIndex == 0) {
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
			// When a real area is chosen, the request sends "filterId,areaName". For example,
			// filter "3" with area "Adajan" gives "3,Adajan". With "All", "", "-1" or null it
			// sends the filter id alone.
			requestFilterId = currentAreaNameFilterId;
			if (currentAreaName == null
					|| currentAreaName.equalsIgnoreCase("")
					|| currentAreaName.equalsIgnoreCase("-1")
					|| currentAreaName.equalsIgnoreCase("All")) {
			} else {
				requestFilterId = currentAreaNameFilterId + ","
						+ currentAreaName;
			}
			// The fifth argument is false here and true in the count task, whose reply is read for
			// data.count.
			String response = OurSuratServices.retrieveCafes(getContext(),
					requestFilterId, startIndex, count, false, isSearch,
					searchString);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// The dialog is dismissed before parsing, so it closes even when the reply is bad.
			if (loading != null && loading.isShowing())
				loading.dismiss();
			try {
				JSONObject jsonobj = new JSONObject(response);
				// The reply must look like {flag:true, data:{result:[...]}}. Any other shape, or a
				// parse error, shows a toast and leaves the list unchanged.
				if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {
					JSONObject jsonObj1 = jsonobj.getJSONObject("data");
					JSONArray results = jsonObj1.getJSONArray("result");
					JsonElement json = new JsonParser().parse(results
							.toString());
					Type type = new TypeToken<List<CafesObject>>() {
					}.getType();
					ArrayList<CafesObject> tempArray = new Gson().fromJson(
							json, type);
					if (cafesArray == null)
						cafesArray = tempArray;
					else
						cafesArray.addAll(tempArray);
					// Advances by the rows actually received. For example, 0 goes to 30, then to
					// 52 if the second page holds 22 rows.
					startIndex = startIndex + tempArray.size();
					Debugger.logE("startIndex " + startIndex);
					loadListView();

					// The footer stays while more pages may exist.
					if (cafesArray.size() > 0 && startIndex < totalCount) {
						if (mainListView.getFooterViewsCount() == 0)
							addFooterView();
					} else {
						removeFooterView();
					}
					// The count is requested once per query, after its first successful page.
					if (!countRetrieved)
						new AsyncTaskRetrieveCafesCount().execute();
				} else
					Utils.showSomethingWentWrongToastMessage(getContext());
			} catch (Exception e) {
				Utils.showSomethingWentWrongToastMessage(getContext());
				e.printStackTrace();
			}
		}
	}

	private class AsyncTaskRetrieveCafesCount extends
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
			// Sends the same filter and search as the page request, with the flag that asks for
			// the count.
			String response = OurSuratServices.retrieveCafes(getContext(),
					requestFilterId, startIndex, count, true, isSearch,
					searchString);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				// Set before parsing, so a failed count reply is not retried until a new query
				// starts at index 0.
				countRetrieved = true;
				JSONObject jsonobj = new JSONObject(response);
				JSONObject jsonObj1 = jsonobj.getJSONObject("data");
				totalCount = jsonObj1.getInt("count");

				// The total is stored in shared preferences under the cafes title only for the
				// plain list, with no search and no area.
				if (!isSearch
						&& (currentAreaName == null
								|| currentAreaName.equalsIgnoreCase("") || currentAreaName
									.equalsIgnoreCase("-1")
								|| currentAreaName
										.equalsIgnoreCase("All"))) {

					SharedPreferences sharedPref = getSharedPreferences(
							Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE);
					sharedPref.edit()
							.putInt(getResources().getString(R.string.cafes),
									totalCount).commit();
				}

				// Updates the footer once the real total is known.
				if (totalCount > 0 && startIndex < totalCount)
					addFooterView();
				else
					removeFooterView();
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	}

	@Override
	public void onAreaChanged(String areaName, String currentAreaNameFilterId) {
		Debugger.logD("areaName : " + areaName + " currentAreaNameFilterId : "
				+ currentAreaNameFilterId);
		currentAreaName = areaName;
		this.currentAreaNameFilterId = currentAreaNameFilterId;

	}

	/**
	 * The progress dialog text depends on whether a search is active.
	 */
	String getLoadingMessage() {
		return !isSearch ? "Retrieving Cafes..." : "Searching Cafes...";
	}
}
