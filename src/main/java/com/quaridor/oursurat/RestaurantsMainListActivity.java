/*
 * Shows a paged list of restaurants fetched from a server, with area filtering and text search.
 * onCreate builds the UI and starts the first fetch. Each fetch runs AsyncTaskRetrieveRestaurants,
 * which appends the page to restaurantsArray, advances startIndex by the page size and copies
 * every row into currentItems for the adapter. The first page of a query also starts a count
 * request that sets totalCount, and that total decides whether the loading footer stays and
 * whether scrolling to the end fetches another page. Filter apply, search and reset each set
 * startIndex to 0 and clear the list before fetching, so paging starts over.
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

import com.quaridor.oursurat.adapters.RestaurantsMainListAdapter;
import com.quaridor.oursurat.animation.AnimationFactory;
import com.quaridor.oursurat.dialogs.FilterDialog;
import com.quaridor.oursurat.listeners.AreaListener;
import com.quaridor.oursurat.objects.RestaurantsObject;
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

public class RestaurantsMainListActivity extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, AreaListener {

	ListView mainListView;
	ArrayList<RestaurantsObject> restaurantsArray = new ArrayList<RestaurantsObject>();

	View footerView;
	/**
	 * Set by onScroll and read by onScrollStateChanged, so a new page is only requested once
	 * scrolling stops at the end.
	 */
	private boolean mLastItemVisible;
	TextView noRecordsFoundTextView;
	/**
	 * Offset of the next page to request; it equals the number of rows received since the last
	 * restart at zero.
	 */
	int startIndex = 0;
	/**
	 * Whether the total for the current query has been fetched; onPreExecute clears it whenever a
	 * fetch starts at index 0.
	 */
	boolean countRetrieved = false;

	FilterDialog filterDialog;
	EditText searchEditText;
	String searchString;
	Button resetButton;
	boolean isSearch;

	/**
	 * Page size. totalCount starts equal to it, so after a full first page of 30 rows the check 30
	 * < 30 fails and the footer is removed until the real total arrives.
	 */
	int count = 30;
	int totalCount = count;

	String currentAreaName = "All";
	ArrayList<RestaurantsObject> filterArray = new ArrayList<RestaurantsObject>();
	/**
	 * The adapter holds this exact list, so it is cleared and refilled rather than replaced.
	 */
	ArrayList<RestaurantsObject> currentItems = new ArrayList<RestaurantsObject>();
	RestaurantsMainListAdapter listAdapter = null;
	String currentAreaNameFilterId = "All";
	/**
	 * Built on the background thread of the rows task and reused by the count task, so both
	 * requests use the same filter.
	 */
	String requestFilterId = "All";
	/**
	 * True from the start of a rows request until its onPostExecute, which stops scroll events
	 * from starting a second request meanwhile.
	 */
	boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Debugger.logE("DashBoard onCreate");
		super.onCreate(savedInstanceState);

		searchString = "";
		isSearch = false;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_list);
		initializingUserInterfaceAndFontSettings();

		retriveRestaurantsFromServer();

	}

	private Context getContext() {
		return this;
	}

	private void initializingUserInterfaceAndFontSettings() {

		Utils.setTitleBackgroundColor(this);

		noRecordsFoundTextView = (TextView) findViewById(R.id.noRecordsTextView);
		noRecordsFoundTextView.setText("No Restaurants found");
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.restaurants));

		ImageButton filterButton = (ImageButton) findViewById(R.id.filterButton);
		filterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				View.OnClickListener applyOnclickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Applying the filter restarts paging from zero and leaves search mode.
						startIndex = 0;
						restaurantsArray.clear();
						isSearch = false;
						retriveRestaurantsFromServer();

					}
				};

				// The dialog is created once and reused, so its state persists between openings.
				if (filterDialog == null)
					filterDialog = new FilterDialog(getContext(),
							applyOnclickListener);
				if (!filterDialog.isShowing()) {
					filterDialog.show();
				}
			}
		});

		searchEditText = (EditText) findViewById(R.id.searchEditText);

		final ViewAnimator viewAnimator = (ViewAnimator) findViewById(R.id.viewFlipper);
		ImageButton goToSearchButton = (ImageButton) findViewById(R.id.goToSearchButton);
		goToSearchButton.setOnClickListener(new View.OnClickListener() {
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
			public void onClick(View v) {
				onDoSearch();
			}
		});

		resetButton = (Button) findViewById(R.id.resetButton);
		resetButton.setVisibility(View.GONE);
		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onReset();
			}
		});

		intializeListView();

	}

	/**
	 * Returns to the unfiltered, unsearched listing: the search text and area go back to "All",
	 * the dialog's area label is updated if it exists, the reset button is hidden and the first
	 * page is fetched again.
	 */
	protected void onReset() {
		searchString = "";
		searchEditText.setText("");
		startIndex = 0;
		restaurantsArray.clear();
		isSearch = false;
		currentAreaName="All";
		currentAreaNameFilterId="All";
		try {
		if(filterDialog!=null)
		{
			filterDialog.setAreaText(currentAreaName);
		}
		} catch (Exception e) {e.printStackTrace();} 

		resetButton.setVisibility(View.GONE);
		retriveRestaurantsFromServer();

	}

	protected void onDoSearch() {
		// When no search is active, any leftover search string is cleared before the input is
		// checked.
		if (!isSearch) {
			searchString = "";
		}
		if (searchEditText.getText().toString() != null
				&& searchEditText.getText().toString().length() > 0) {
			// Input shorter than three characters only shows a toast, so "ab" starts no request
			// and leaves the current list as it is.
			if (searchEditText.getText().toString().length() < 3)
		Utils.showToast(getContext(), "Minimum 3 characters required");
			else {
				searchString = searchEditText.getText().toString();
				startIndex = 0;
				restaurantsArray.clear();
				isSearch = true;
				resetButton.setVisibility(View.VISIBLE);
			retriveRestaurantsFromServer();
		}
		} else
			Utils.showToast(getContext(), "Enter search value");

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
		try {
			System.gc();
			// Empties the image loader's memory cache when the screen is destroyed.
			ImageLoader.getInstance().getMemoryCache().clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void retriveRestaurantsFromServer() {
		// Without a connection only a toast is shown and isLoading is left unchanged.
		if (Utils.isInternetConnected(getContext())) {
			isLoading = true;
			new AsyncTaskRetrieveRestaurants().execute();
		} else
			Utils.showNoInternetConnectionToastMessage(getContext());

	}

	private void intializeListView() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// inflate the footer view from XML
		footerView = inflater.inflate(R.layout.footer_view, null, false);

		mainListView = (ListView) findViewById(R.id.menuListView);
		mainListView.setOnScrollListener(this);
		mainListView.setOnItemClickListener(this);
		addFooterView();

	}

	/**
	 * Position of the last opened item, -1 until one is opened; checkForUpdateRating uses it to
	 * know which row to replace.
	 */
	int selectedIndex = -1;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A position equal to currentItems.size() is the footer row, so taps on it are ignored.
		if (position < (currentItems.size())) {
			Debugger.logI("Item " + currentItems.get(position));
			Intent intent = new Intent(getContext(), RestaurantDetailsActivity.class);
			selectedIndex = position;
			intent.putExtra("objectDetails",  currentItems.get(position));
			startActivity(intent);

		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		checkForUpdateRating();
	}

	private void checkForUpdateRating() {
		try {
			if (Constants.shouldUpdateRating) {
				Debugger.logE("should update rating");
				// The flag is cleared when read, so the replacement happens only on the first
				// resume after it is set.
				Constants.shouldUpdateRating = false;
				if (currentItems != null && selectedIndex != -1
						&& selectedIndex < currentItems.size()) {
					// currentItems is an in-order copy of restaurantsArray, so the same index
					// names the same restaurant in both lists. Both get the static object left by
					// the details screen.
					currentItems.set(selectedIndex,
							RestaurantDetailsActivity.objectDetails);
					if (restaurantsArray != null
							&& selectedIndex < restaurantsArray.size())
						restaurantsArray.set(selectedIndex,
								RestaurantDetailsActivity.objectDetails);
					
					if(listAdapter!=null && mainListView !=null)
					listAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadListView() {
		try {
			if (restaurantsArray == null)
				restaurantsArray = new ArrayList<RestaurantsObject>();

			// The list is shown when at least one row exists; otherwise the "No Restaurants found"
			// text is shown instead.
			setAdapterToListview(restaurantsArray);

			if (restaurantsArray.size() > 0) {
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
	 * Copies the given rows into currentItems. The first call creates the adapter and attaches it;
	 * later calls only notify it, because it already holds currentItems.
	 */
	public void setAdapterToListview(List<RestaurantsObject> listForAdapter) {
		try {
			
			
			Debugger.logD("setAdapterToListview");
			
			if (currentItems == null) {
				
				Debugger.logD("currentItems==null");
				currentItems = new ArrayList<RestaurantsObject>();
			}
			currentItems.clear();

			if (listForAdapter != null && listForAdapter.size() != 0) {
				for (int i = 0; i < listForAdapter.size(); i++) {
					RestaurantsObject objItem = listForAdapter.get(i);
					currentItems.add(objItem);
				}
				
				Debugger.logD("currentitmes size " + currentItems.size());
			}

			if (listAdapter == null)
			{try{
				listAdapter = new RestaurantsMainListAdapter(getContext(),
						currentItems);
				if(mainListView == null)
				{
					intializeListView();
				}
				mainListView.setAdapter(listAdapter);
			}
			catch(Exception e){e.printStackTrace();}
			}
			else
				listAdapter.notifyDataSetChanged();
			
			Debugger.logD("setAdapterToListview over");
		}
		catch(Exception e){e.printStackTrace();}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		Debugger.logE("First Visible: " + firstVisibleItem + ". Visible Count: "
				+ visibleItemCount + ". Total Items:" + totalItemCount);
		// totalItemCount includes the footer, so the end counts as reached within one row of it.
		// Example: 30 rows plus footer gives 31; with 25 first and 6 visible, 31 >= 30 is true.
		mLastItemVisible = (totalItemCount > 0)
				&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (mLastItemVisible && !isLoading) {
				Debugger.logE("onLastItemVisible startIndex " + startIndex
						+ " totalCount " + totalCount);
				// More rows exist only while the received count is below the server total.
				// Otherwise the footer is removed and no request is made.
				if (startIndex < totalCount) {
					retriveRestaurantsFromServer();

					addFooterView();
				} else {

					removeFooterView();
				}

			}
		}

	}

	private void addFooterView() {
		try {
			// The footer-count check keeps at most one footer attached.
			if (mainListView.getFooterViewsCount() == 0)
				mainListView.addFooterView(footerView);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void removeFooterView() {
		try {
			if (mainListView.getFooterViewsCount() > 0)
				mainListView.removeFooterView(footerView);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAreaChanged(String areaName, String currentAreaNameFilterId) {
		Debugger.logD("areaName : " + areaName	+ " currentAreaNameFilterId : " + currentAreaNameFilterId);
		this.currentAreaName = areaName;
		
		this.currentAreaNameFilterId = currentAreaNameFilterId;

	}

	private class AsyncTaskRetrieveRestaurants extends
			AsyncTask<Integer, Void, String> {
		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (!isFinishing()) {

						// Only the first page of a query shows a blocking progress dialog and
						// resets the total. Later pages rely on the footer as their loading
						// indicator.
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

				
			
			// The area name is appended to the filter id unless it is null, empty, "-1" or "All".
			// Example: filter id "All" with area "X" gives "All,X".
			requestFilterId = currentAreaNameFilterId;
			if (!(currentAreaName == null
					|| currentAreaName.equalsIgnoreCase("") || currentAreaName
						.equalsIgnoreCase("-1")))

			{
				if (!currentAreaName.equalsIgnoreCase("All")) {
					requestFilterId += "," + currentAreaName;
				}
			}
			// The fifth argument is false here and true in the count task, whose response is read
			// for data.count instead of rows.
			String response = OurSuratServices.retrieveRestaurants(
					getContext(), requestFilterId,
					startIndex, count, false, isSearch, searchString);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			isLoading = false;
			if (loading != null && loading.isShowing())
				loading.dismiss();

			try {
				// A successful response carries flag true and rows in data.result. A false or
				// missing flag, or any parse failure, shows a generic error toast and leaves the
				// list unchanged.
				JSONObject jsonobj = new JSONObject(response);
				if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {

					JSONArray results = jsonobj.getJSONObject("data")
							.getJSONArray("result");

					JsonParser parser = new JsonParser();
					JsonElement json = parser.parse(results.toString());

					Type listType = new TypeToken<List<RestaurantsObject>>() {
					}.getType();
					ArrayList<RestaurantsObject> tempArray = new Gson()
							.fromJson(json, listType);
					// Each page received is appended to restaurantsArray.
					if (restaurantsArray == null)
						restaurantsArray = tempArray;
					else
						restaurantsArray.addAll(tempArray);

					
					// Advances by the rows actually received. Example: pages of 30, 30 and 15 give
					// offsets 30, 60 and 75.
					startIndex += tempArray.size();
					Debugger.logE("startIndex " + startIndex);

					loadListView();

					// The footer stays while rows exist and the received count is still below the
					// known total.
					if (restaurantsArray.size() > 0 && startIndex < totalCount) {

						if (mainListView.getFooterViewsCount() == 0)
							addFooterView();
					} else {

						removeFooterView();
					}
					// The total is requested once per query, after its first page has loaded.
					if (!countRetrieved) {
						new AsyncTaskRetrieveRestaurantsCount().execute();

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

	private class AsyncTaskRetrieveRestaurantsCount extends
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
			// Uses the filter, offset and search values current when this task runs, including the
			// requestFilterId built by the rows task.
			String response = OurSuratServices.retrieveRestaurants(
					getContext(), requestFilterId,
					startIndex, count, true, isSearch, searchString);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			try {
				// Set before parsing, so a failed count response is not retried for this query and
				// totalCount keeps its earlier value.
				countRetrieved = true;
				JSONObject jsonobj = new JSONObject(response);
				totalCount = jsonobj.getJSONObject("data").getInt("count");
				
				// The total is saved in shared preferences under the restaurants string only for
				// the unfiltered, non-search listing.
				if (!isSearch)
				{
				if (currentAreaName == null
								|| currentAreaName.equalsIgnoreCase("")
								|| currentAreaName.equalsIgnoreCase("-1")
								|| currentAreaName.equalsIgnoreCase("All")) {

							SharedPreferences sharedPref = getSharedPreferences(
									Constants.SHARED_PREF_SETTINGS,
									Context.MODE_PRIVATE);
					sharedPref.edit()
							.putInt(getResources().getString(
									R.string.restaurants), totalCount)
									.commit();
				}
				}
				
				// Repeats the footer decision with the real total. Example: a total of 75 after a
				// first page of 30 gives 30 < 75, so the footer returns.
				if (totalCount > 0 && startIndex < totalCount) {
					addFooterView();
				} else

					removeFooterView();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	String getLoadingMessage() {
		// The progress dialog text depends on whether the current query is a search.
		return isSearch ? "Searching Restaurants..." : "Retrieving Restaurants...";
	}

}
