/*
 * Shows a paged list of libraries fetched from a server, with area filtering and text search. Each
 * fetch runs AsyncTaskRetrieveLibraries, which requests count items starting at startIndex,
 * appends the parsed results to librariesArray, copies them into currentItems for the adapter, and
 * advances startIndex. After the first page of a query, a second task asks the server for the
 * total, which then controls the loading footer and further paging. Scrolling to the end while
 * idle loads the next page, and filter, search and reset each clear the list and restart at index
 * zero. On resume, the tapped entry is replaced with LibraryDetailsActivity.libraryDetails when
 * Constants.shouldUpdateRating is set.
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

import com.quaridor.oursurat.adapters.LibrariesMainListAdapter;
import com.quaridor.oursurat.animation.AnimationFactory;
import com.quaridor.oursurat.animation.AnimationFactory.FlipDirection;
import com.quaridor.oursurat.dialogs.FilterDialog;
import com.quaridor.oursurat.listeners.AreaListener;
import com.quaridor.oursurat.objects.LibrariesObject;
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

public class LibrariesMainListActivity extends Activity implements
		OnItemClickListener, OnScrollListener, AreaListener {

	TextView noRecordsFoundTextView;
	EditText searchEditText;
	Button resetButton;

	/**
	 * Offset of the next page to request, advanced by the number of items each fetch returns and
	 * reset to 0 whenever a new query starts.
	 */
	int startIndex = 0;
	/**
	 * Set once the count task finishes, and cleared when a fetch starts at index 0, so each new
	 * query asks for its total once.
	 */
	boolean countRetrieved = false;
	int count = 30;
	/**
	 * Total for the current query; until the count task answers it equals the page size, so after
	 * a first page of 30, startIndex 30 is not below 30 and no further page is requested.
	 */
	int totalCount = count;
	View footerView;

	/**
	 * Area set through onAreaChanged; "All", "-1" or empty means no area name is added to the
	 * request filter.
	 */
	String currentAreaName = "All";
	
	ArrayList<LibrariesObject> filterArray = new ArrayList<LibrariesObject>();
	ListView mainListView;
	/**
	 * Every item loaded so far for the current query, in server order; its indexes match
	 * currentItems and the list positions.
	 */
	ArrayList<LibrariesObject> librariesArray = new ArrayList<LibrariesObject>();
	/**
	 * True while a page fetch runs, which keeps scroll-triggered fetches from starting a second
	 * one.
	 */
	boolean isLoading = false;
	/**
	 * Filter string built by the last page fetch and reused by the count task, so both describe
	 * the same query.
	 */
	String requestFilterId = "All";
	/**
	 * Backing list handed to the adapter once; it is refilled in place rather than replaced so the
	 * adapter keeps showing it.
	 */
	ArrayList<LibrariesObject> currentItems = new ArrayList<LibrariesObject>();
	LibrariesMainListAdapter listAdapter = null;
	boolean isSearch;
	String searchString;
	String currentAreaNameFilterId = "All";
	FilterDialog filterDialog;
	/**
	 * Position of the last tapped item, used to write back the updated object after the details
	 * screen; -1 until a tap.
	 */
	int selectedIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debugger.logE("DashBoard onCreate");
		super.onCreate(savedInstanceState);
		totalCount = count;
		searchString = "";
		isSearch = false;
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_list);
		initializingUserInterfaceAndFontSettings();
		retriveLibraryDetailsFromServer();
	}

	private Context getContext() {
		return this;
	}

	private void initializingUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(this);

		noRecordsFoundTextView = (TextView) findViewById(R.id.noRecordsTextView);
		noRecordsFoundTextView.setText("No Libraries found");
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.libraries));
		ImageButton filterButton = (ImageButton) findViewById(R.id.filterButton);
		filterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Apply restarts paging from index 0 with an empty list and leaves search mode,
				// using whatever area was last set through onAreaChanged.
				OnClickListener applyOnclickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						startIndex = 0;
						librariesArray.clear();
						isSearch = false;
						retriveLibraryDetailsFromServer();
					}
				};

				// Created once and reused, so the dialog's state carries over between openings.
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
				// Flips from the title bar to the search bar, then focuses the field and asks for
				// the soft keyboard.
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
				// Flips back and hides the keyboard; the search text and current results stay as
				// they are.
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
	 * Returns to the unfiltered, unsearched list: clears the search text, resets the area to "All"
	 * in both fields and in the dialog if it exists, then fetches page 0.
	 */
	protected void onReset() {
		searchString = "";
		searchEditText.setText("");
		startIndex = 0;
		librariesArray.clear();
		isSearch = false;
		currentAreaName = "All";
		currentAreaNameFilterId = "All";
		// A failure updating the dialog is only printed, so the reload below still runs.
		try {
			if (filterDialog != null) {
				filterDialog.setAreaText(currentAreaName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		resetButton.setVisibility(View.GONE);
		retriveLibraryDetailsFromServer();
	}

	/**
	 * Starts a new search only for text of at least three characters; for "ab" a toast is shown
	 * and the list and paging state stay unchanged, while for "abc" the list is cleared and page 0
	 * of the search is fetched.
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
			librariesArray.clear();
			isSearch = true;
			resetButton.setVisibility(View.VISIBLE);
			retriveLibraryDetailsFromServer();
		}
	}

	/**
	 * isLoading is set before the task starts so scrolling cannot start another; with no
	 * connection nothing runs and isLoading keeps its value.
	 */
	protected void retriveLibraryDetailsFromServer() {
		if (Utils.isInternetConnected(getContext())) {
			isLoading = true;
			new AsyncTaskRetrieveLibraries().execute();
		} else {
			Utils.showNoInternetConnectionToastMessage(getContext());
		}
	}

	private void intializeListView() {
		// The footer is inflated once and then added or removed as paging state changes; it is
		// first added here, before setAdapterToListview sets the adapter.
		footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.footer_view, null, false);
		mainListView = (ListView) findViewById(R.id.menuListView);
		mainListView.setOnScrollListener(this);
		mainListView.setOnItemClickListener(this);
		addFooterView();
	}

	

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Positions past currentItems, such as the footer row, are ignored.
		if (position < currentItems.size()) {
			Debugger.logI("Item " + currentItems.get(position));
			selectedIndex = position;
			Intent intent = new Intent(getContext(),
					LibraryDetailsActivity.class);
			// Passed as a Serializable extra; the details screen reads it back under the same key.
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
	 * Consumes the global flag by clearing it, so the change is applied once, then puts
	 * LibraryDetailsActivity.libraryDetails at selectedIndex in both lists and refreshes the
	 * adapter. Both lists need it, because the next setAdapterToListview copies librariesArray
	 * into currentItems and would otherwise bring back the old object.
	 */
	private void checkForUpdateRating() {
		try {
			if (Constants.shouldUpdateRating) {
				Debugger.logE("should update rating");
				Constants.shouldUpdateRating = false;
				if (currentItems != null && selectedIndex != -1
						&& selectedIndex < currentItems.size()) {
					currentItems.set(selectedIndex,
							LibraryDetailsActivity.libraryDetails);
					if (librariesArray != null
							&& selectedIndex < librariesArray.size()) {
						librariesArray.set(selectedIndex,
								LibraryDetailsActivity.libraryDetails);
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
	 * Pushes librariesArray into the adapter, then shows either the list or the empty message
	 * depending on whether anything has been loaded.
	 */
	private void loadListView() {
		try {
			if (librariesArray == null) {
				librariesArray = new ArrayList<LibrariesObject>();
			}
			setAdapterToListview(librariesArray);

			if (librariesArray.size() > 0) {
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
	 * Clears currentItems and copies each element of listForAdapter into it, so a null or empty
	 * argument leaves it empty. The adapter is built around currentItems on the first call and
	 * attached to the ListView; later calls only notify it.
	 */
	public void setAdapterToListview(List<LibrariesObject> listForAdapter) {

		try {
			LibrariesObject objItem;
			Debugger.logD("setAdapterToListview");
			if (currentItems == null) {
				Debugger.logD("currentItems==null");
				currentItems = new ArrayList<LibrariesObject>();
			}

			currentItems.clear();
			if (listForAdapter != null && listForAdapter.size() != 0) {

				for (int index = 0; index < listForAdapter.size(); index++) {

					objItem = listForAdapter.get(index);

					currentItems.add(objItem);

				}
				Debugger.logD("currentitmes size " + currentItems.size());
			}

			if (listAdapter == null) {
				try {
					listAdapter = new LibrariesMainListAdapter(getContext(),
							currentItems);
					// If the ListView is not set up yet, the list setup runs first, which also
					// adds the footer.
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
	 * Whether the last rows are on screen, recomputed on every scroll callback and read when
	 * scrolling stops.
	 */
	private boolean mLastItemVisible;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Debugger.logE("First Visible: " + firstVisibleItem + ". "
				+ "Visible Count: " + visibleItemCount + ". " + "Total Items:"
				+ totalItemCount);
		// Counts as the end once the visible range reaches the second-to-last row: with 31 rows
		// (30 items plus the footer), first visible 22 and 8 visible gives 30 >= 30, which is
		// true.
		mLastItemVisible = (totalItemCount > 0)
				&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// Pages are fetched only when the list comes to rest, not during a fling.
		if (state == OnScrollListener.SCROLL_STATE_IDLE) {
			if (mLastItemVisible && !isLoading) {
				Debugger.logE("onLastItemVisible startIndex " + startIndex
						+ " totalCount " + totalCount);
				// Another page exists only while startIndex is below the known total; otherwise
				// the footer is removed to mark the end of the list.
				if (startIndex < totalCount) {
					retriveLibraryDetailsFromServer();
					addFooterView();
				} else {
					removeFooterView();
				}
			}
		}
	}

	private void addFooterView() {
		try {
			// Checking the count keeps the single footer from being added twice.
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
	 * Fetches one page for the current area, search mode and offset; on success it appends the
	 * page and starts the count request if this query has no total yet.
	 */
	private class AsyncTaskRetrieveLibraries extends
			AsyncTask<Integer, Void, String> {

		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!isFinishing()) {
						// Only the first page of a query resets the count state and shows a
						// blocking progress dialog; later pages rely on the list footer.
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
			// The filter is the area id alone, or id and area name joined by a comma when a
			// specific area is chosen: id "X" with name "Y" gives "X,Y".
			requestFilterId = currentAreaNameFilterId;
			if (currentAreaName != null
					&& !currentAreaName.equalsIgnoreCase("")
					&& !currentAreaName.equalsIgnoreCase("-1")
					&& !currentAreaName.equalsIgnoreCase("All")) {
				requestFilterId = new StringBuilder().append(
						currentAreaNameFilterId).append(",").append(
						currentAreaName).toString();
			}
			// The false argument requests list items; the count task passes true with the same
			// filter, offset and page size.
			String response = OurSuratServices.retrieveLibraries(getContext(),
					requestFilterId, startIndex, count, false, isSearch,
					searchString);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// Cleared before parsing, so a failed response does not block later scroll fetches.
			isLoading = false;
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			try {
				// A response without a true "flag" shows the error toast, and malformed JSON
				// reaches the catch and shows the same toast.
				JSONObject jsonobj = new JSONObject(response);
				if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {

					JSONObject datajsobj = jsonobj.getJSONObject("data");
					JSONArray results = datajsobj.getJSONArray("result");
					JsonElement json = new JsonParser().parse(results
							.toString());
					// The TypeToken carries the generic element type, so Gson builds
					// LibrariesObject instances rather than maps.
					Type type = new TypeToken<List<LibrariesObject>>() {
					}.getType();
					ArrayList<LibrariesObject> tempArray = new Gson().fromJson(
							json, type);
					if (librariesArray == null) {
						librariesArray = tempArray;
					} else {
						librariesArray.addAll(tempArray);
					}
					// Advances by the number actually returned: pages of 30 and then 12 give
					// startIndex 42, and an empty page leaves it unchanged.
					startIndex = startIndex + tempArray.size();
					Debugger.logE("startIndex " + startIndex);
					loadListView();
					// The footer stays only while something is loaded and more remains by the
					// total known so far.
					if (librariesArray.size() > 0 && startIndex < totalCount) {
						if (mainListView.getFooterViewsCount() == 0) {
							addFooterView();
						}
					} else {
						removeFooterView();
					}
					// Runs after the first page of each query, since only a start at index 0
					// clears countRetrieved.
					if (!countRetrieved) {
						new AsyncTaskRetrieveLibariesCount().execute();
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
	 * Asks the server for the total matching the last page request's filter and search, stores it
	 * in totalCount and updates the footer.
	 */
	private class AsyncTaskRetrieveLibariesCount extends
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
			// Reuses requestFilterId as set by the preceding page fetch, so it matches the same
			// area selection.
			String response = OurSuratServices.retrieveLibraries(getContext(),
					requestFilterId, startIndex, count, true, isSearch,
					searchString);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				// Marked before parsing, so a failed count is not retried for this query and
				// totalCount stays at the page size.
				countRetrieved = true;
				JSONObject jsonobj = new JSONObject(response);
				JSONObject datajsobj = jsonobj.getJSONObject("data");
				totalCount = datajsobj.getInt("count");
				// Only the unfiltered, unsearched total is saved to the settings preferences,
				// under the libraries string resource as key.
				if (!isSearch) {
					if (currentAreaName == null
							|| currentAreaName.equalsIgnoreCase("")
							|| currentAreaName.equalsIgnoreCase("-1")
							||currentAreaName.equalsIgnoreCase("All")) {
						SharedPreferences sharedPref = getSharedPreferences(
								Constants.SHARED_PREF_SETTINGS, 0);
						sharedPref.edit()
								.putInt(getResources().getString(R.string.libraries), totalCount)
								.commit();
					}

				}

				// Re-evaluates the footer now that the real total is known: a total of 42 with 30
				// loaded shows it, so scrolling loads the rest.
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
	 * Records the chosen area without fetching; the next fetch builds its filter from these
	 * values.
	 */
	@Override
	public void onAreaChanged(String areaName, String currentAreaNameFilterId) {
		Debugger.logD("areaName : " + areaName   + " currentAreaNameFilterId : "+currentAreaNameFilterId );
		this.currentAreaName = areaName;
		this.currentAreaNameFilterId = currentAreaNameFilterId;
	}

	/**
	 * Message for the first-page progress dialog, chosen by search mode.
	 */
	String getLoadingMessage() {
		if (!isSearch) {
			return "Retrieving Libraries...";
		} else {
			return "Searching Libraries...";
		}
	}

}
