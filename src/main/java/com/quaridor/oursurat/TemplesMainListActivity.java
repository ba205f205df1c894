/*
 * Shows a server-backed list of holy places that loads in pages of 30 as the user scrolls, and can
 * be narrowed by a search term or by an area picked in a filter dialog. Every new query resets the
 * page offset and clears the accumulated list before fetching. The first page of each query also
 * starts a second request that fetches the total count, and the paging checks compare that total
 * with the offset. Loaded items are copied into the list the adapter holds, so a row index matches
 * its index in the accumulated list. A details screen opened from a row can send back an updated
 * object, which replaces that row on resume.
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

import com.quaridor.oursurat.adapters.TemplesMainListAdapter;
import com.quaridor.oursurat.animation.AnimationFactory;
import com.quaridor.oursurat.dialogs.FilterDialog;
import com.quaridor.oursurat.listeners.AreaListener;
import com.quaridor.oursurat.objects.TemplesObject;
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

/**
 * Receives list taps and scroll events for paging, and receives area choices through AreaListener.
 */
public class TemplesMainListActivity extends Activity implements
		OnItemClickListener, OnScrollListener, AreaListener {

	ListView mainListView;

	/**
	 * Offset of the next page sent to the server. It grows by the size of each page received, so
	 * it also equals the number of items loaded since it was last set to 0.
	 */
	int startIndex = 0;
	/**
	 * Cleared when a fetch starts at offset 0 and set when the count reply arrives, so the count
	 * is requested once per query.
	 */
	boolean countRetrieved = false;
	/**
	 * Set when a page request is started and cleared when its reply is handled; the scroll handler
	 * checks it so that it does not start a second page request while one is running.
	 */
	boolean isLoading = false;
	/**
	 * count is the page size sent with every request. totalCount holds the server's total, but
	 * until the count reply arrives it equals count, so paging stops after one page in the
	 * meantime.
	 */
	int count = 30, totalCount = 30;
	/**
	 * Every page of the current query is appended here; each new query clears it first.
	 */
	ArrayList<TemplesObject> templesArray = new ArrayList<TemplesObject>();

	String currentAreaName = "All";

	TextView noRecordsFoundTextView;
	View footerView;
	Button resetButton;
	boolean isSearch;
	EditText searchEditText;
	String searchString;

	private boolean mLastItemVisible;
	ArrayList<TemplesObject> filterArray = new ArrayList<TemplesObject>();
	/**
	 * Copy of templesArray in the same order, and the list the adapter is bound to, so a row
	 * position indexes both lists.
	 */
	ArrayList<TemplesObject> currentItems = new ArrayList<TemplesObject>();
	TemplesMainListAdapter listAdapter = null;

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
		// startIndex is 0 here, so this first request shows the progress dialog and then triggers
		// the count request.
		retriveTemplesFromServer();

	}

	private Context getContext() {
		return this;
	}

	private void initializingUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(this);
		noRecordsFoundTextView = (TextView) findViewById(R.id.noRecordsTextView);
		noRecordsFoundTextView.setText("No holy places found");

		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.temples));

		ImageButton filterButton = (ImageButton) findViewById(R.id.filterButton);

		filterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Applying the filter restarts paging from offset 0 with an empty list and turns
				// search off; the area is read later through getAreaFilterId, from what
				// onAreaChanged stored.
				OnClickListener applyOnclickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						startIndex = 0;
						templesArray.clear();
						isSearch = false;
						retriveTemplesFromServer();

					}
				};
				// The dialog is built once and reused, so its selection stays between openings.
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
		goToSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimationFactory.flipTransition(viewAnimator,
						AnimationFactory.FlipDirection.LEFT_RIGHT);
				searchEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEditText,
						InputMethodManager.SHOW_IMPLICIT);

			}
		});
		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimationFactory.flipTransition(viewAnimator,
						AnimationFactory.FlipDirection.LEFT_RIGHT);
				searchEditText.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
	 * Clears both the search term and the area filter, then loads the unfiltered list from the
	 * start.
	 */
	protected void onReset() {
		searchString = "";
		searchEditText.setText("");
		startIndex = 0;
		templesArray.clear();
		isSearch = false;
		currentAreaName = "All";
		currentAreaNameFilterId = "All";
		try {
			// The dialog may not exist yet if the filter button was never pressed, hence the null
			// check.
			if (filterDialog != null) {
				filterDialog.setAreaText(currentAreaName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		resetButton.setVisibility(View.GONE);
		retriveTemplesFromServer();

	}

	/**
	 * The search text is cleared first unless a search is active. Input under 3 characters, or
	 * empty input, only shows a toast and triggers no request.
	 */
	protected void onDoSearch() {
		if (!isSearch) {
			searchString = "";
		}
		if (searchEditText.getText().toString() != null
				&& searchEditText.getText().toString().length() > 0) {
			if (searchEditText.getText().toString().length() < 3) {
				Utils.showToast(getContext(),
						"Minimum 3 characters required");
			} else {
				searchString = searchEditText.getText().toString();
				// Offset 0 makes the request show the dialog and fetch a new count for the search
				// term.
				startIndex = 0;
				templesArray.clear();
				isSearch = true;
				resetButton.setVisibility(View.VISIBLE);
				retriveTemplesFromServer();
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
		// for low memory consumption
		System.gc();
		// Clears the image loader's in-memory cache when the screen is destroyed.
		ImageLoader.getInstance().getMemoryCache().clear();
	}

	protected void retriveTemplesFromServer() {
		// isLoading is only set when a task is actually started; with no connection only a toast
		// is shown.
		if (Utils.isInternetConnected(getContext())) {
			isLoading = true;
			new AsyncTaskRetrieveTemples().execute();
		} else {
			Utils.showNoInternetConnectionToastMessage(getContext());
		}

	}

	private void intializeListView() {

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated once and the same view is added and removed as paging goes on.
		footerView = inflater.inflate(R.layout.footer_view, null, false);

		mainListView = (ListView) findViewById(R.id.menuListView);
		// set On scroll listener to list view for lazy loading
		mainListView.setOnScrollListener(this);
		mainListView.setOnItemClickListener(this);
		addFooterView();

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos,
			long id) {

		// The footer row sits at position currentItems.size(), so taps on it are ignored; with 30
		// items, position 30 is the footer.
		if (pos < currentItems.size()) {
			Debugger.logI("Item " + currentItems.get(pos));
			// Remembered so that checkForUpdateRating can replace this row when the user comes
			// back.
			selectedIndex = pos;
			Intent detailsIntent = new Intent(getContext(),
					TempleDetailsActivity.class);
			detailsIntent.putExtra("objectDetails", currentItems.get(pos));
			startActivity(detailsIntent);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		checkForUpdateRating();

	}

	/**
	 * Replaces the last opened row with the static object held by the details screen when the
	 * shared flag is set. The flag is cleared before the swap, so each update is applied once.
	 */
	private void checkForUpdateRating() {
		try {
			if (Constants.shouldUpdateRating) {
				Debugger.logE("should update rating");
				Constants.shouldUpdateRating = false;
				if (currentItems != null) {
					if (selectedIndex != -1
							&& selectedIndex < currentItems.size()) {
						currentItems.set(selectedIndex,
								TempleDetailsActivity.objectDetails);
						if (templesArray != null
								&& selectedIndex < templesArray.size()) {
							// templesArray is updated at the same index so a later refill of
							// currentItems keeps the new object.
							templesArray.set(selectedIndex,
									TempleDetailsActivity.objectDetails);
						}
						if (listAdapter != null && mainListView != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	private void loadListView() {
		try {
			if (templesArray == null) {
				templesArray = new ArrayList<TemplesObject>();
			}
			setAdapterToListview(templesArray);

			if (templesArray.size() > 0) {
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

	int selectedIndex = -1;

	/**
	 * Copies the given items into currentItems one by one rather than keeping the passed list. The
	 * adapter is created on the first call, bound to currentItems; later calls only notify it,
	 * because it already holds the refilled list.
	 */
	public void setAdapterToListview(List<TemplesObject> listForAdapter) {
		try {
			Debugger.logD("setAdapterToListview");
			if (currentItems == null) {
				Debugger.logD("currentItems==null");
				currentItems = new ArrayList<TemplesObject>();
			}
			currentItems.clear();
			if (listForAdapter != null) {
				if (listForAdapter.size() != 0) {

					for (int index = 0; index < listForAdapter.size(); index++) {
						TemplesObject objItem = listForAdapter.get(index);
						currentItems.add(objItem);

					}
					Debugger.logD("currentitmes size " + currentItems.size());
				}
			}

			if (listAdapter == null) {
				try {
					listAdapter = new TemplesMainListAdapter(getContext(),
							currentItems);
					// The list view is created in onCreate, so this only runs if setup has not
					// happened yet.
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

		Debugger.logE("First Visible: " + firstVisibleItem + ". Visible Count: "
				+ visibleItemCount + ". Total Items:" + totalItemCount);

		// Counts as the end when the visible rows reach the second-to-last item. For example,
		// first 20 plus 10 visible gives 30, and 30 >= 31 - 1 with 30 items plus the footer.
		mLastItemVisible = (totalItemCount > 0)
				&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				&& mLastItemVisible) {
			Debugger.logE("onLastItemVisible startIndex " + startIndex
					+ " totalCount " + totalCount);
			// More items remain on the server, so the next page is requested unless one is already
			// loading; when the offset has reached the total, the footer is dropped.
			if (startIndex < totalCount) {
				if (!isLoading) {
					retriveTemplesFromServer();
				}
				addFooterView();
			} else {
				removeFooterView();
			}

			// this is the last item
		}
	}

	private void addFooterView() {
		try {
			// Guards against adding the same footer twice, since several paths call this.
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

	FilterDialog filterDialog;
	String currentAreaNameFilterId = "All";

	@Override
	public void onAreaChanged(String areaName, String currentAreaNameFilterId) {
		Debugger.logD("areaName : " + areaName + " currentAreaNameFilterId : "
				+ currentAreaNameFilterId);

		this.currentAreaName = areaName;

		this.currentAreaNameFilterId = currentAreaNameFilterId;

	}

	private String getAreaFilterId() {
		// Empty, "-1" and "All" mean no area is chosen, and only a real area name is added to
		// the filter id sent with the request; the field itself is left unchanged.
		if (currentAreaName != null && !currentAreaName.equalsIgnoreCase("")
				&& !currentAreaName.equalsIgnoreCase("-1")
				&& !currentAreaName.equalsIgnoreCase("All")) {
			// For example, id "7" and name "Park" produce "7,Park".
			return currentAreaNameFilterId + "," + currentAreaName;
		}
		return currentAreaNameFilterId;
	}

	/**
	 * Sends the same request as the page task but with the fourth flag true, and reads the total
	 * from data.count in the reply.
	 */
	private class AsyncTaskRetrieveTemplesCount extends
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
			String result = OurSuratServices.retrieveTemples(getContext(),
					getAreaFilterId(), startIndex, count, true, isSearch,
					searchString);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				countRetrieved = true;
				JSONObject jsonobj = new JSONObject(result);

				// The new total can bring back the footer that the first page removed while
				// totalCount still equalled the page size.
				totalCount = jsonobj.getJSONObject("data").getInt("count");
				if (!isSearch) {
					if (currentAreaName == null
							|| currentAreaName.equalsIgnoreCase("")
							|| currentAreaName.equalsIgnoreCase("-1")
							|| currentAreaName.equalsIgnoreCase("All")) {
						// The total is saved only for the unfiltered, non-search list, under the
						// key given by the temples string resource.
						SharedPreferences sharedPref = getSharedPreferences(
								Constants.SHARED_PREF_SETTINGS, 0);

						sharedPref
								.edit()
								.putInt(getResources().getString(
										R.string.temples), totalCount).commit();

					}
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
	 * Fetches one page at the current offset, appends it to the list and refreshes the view.
	 */
	private class AsyncTaskRetrieveTemples extends
			AsyncTask<Integer, Void, String> {

		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {
				public void run() {
					if (!isFinishing()) {
						// Only the first page of a query resets the count state and shows the
						// blocking dialog; later pages show only the list footer.
						if (startIndex == 0) {
							countRetrieved = false;
							totalCount = count;
							loading = ProgressDialog.show(getContext(), "",
									getLoadingMessage());
						}

					}
				}
			});

		}

		@Override
		protected String doInBackground(Integer... params) {

			String result = OurSuratServices.retrieveTemples(getContext(),
					getAreaFilterId(), startIndex, count, false, isSearch,
					searchString);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			isLoading = false;
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}

			try {

				JSONObject jsonobj = new JSONObject(result);
				// A reply without a true "flag" shows the generic error toast and leaves the list
				// and offset unchanged.
				if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {
					JSONArray results = jsonobj.getJSONObject("data")
							.getJSONArray("result");

					JsonElement json = new JsonParser().parse(results
							.toString());
					Type type = new TypeToken<List<TemplesObject>>() {
					}.getType();
					ArrayList<TemplesObject> tempArray = new Gson().fromJson(
							json, type);
					// Each page received is appended to the list.
					if (templesArray == null) {
						templesArray = tempArray;
					} else {
						templesArray.addAll(tempArray);
					}
					// The offset grows by the items actually received, e.g. 30 then 12 gives 42;
					// an empty page leaves it unchanged.
					startIndex += tempArray.size();

					Debugger.logE("startIndex " + startIndex);
					loadListView();
					// The footer stays only while items exist and the offset is below the known
					// total.
					if (templesArray.size() > 0 && startIndex < totalCount) {

						if (mainListView.getFooterViewsCount() == 0) {
							addFooterView();
						}
					} else {
						removeFooterView();
					}
					// Runs after the first page of each query, because that fetch cleared
					// countRetrieved.
					if (countRetrieved == false)
						new AsyncTaskRetrieveTemplesCount().execute();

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
	 * Picks the progress dialog text according to whether a search is active.
	 */
	String getLoadingMessage(){
		if (!isSearch) {
			return "Retrieving Holy Places...";
		} else {
			return "Searching Holy Places...";
		}
	}
}
