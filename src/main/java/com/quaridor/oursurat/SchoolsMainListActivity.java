/*
 * Shows a paged list of schools fetched from a server, with an area filter, a text search and a
 * reset. Each fetch runs AsyncTaskRetrieveSchools, which appends the parsed rows to schoolsArray,
 * advances startIndex by the number received and refreshes the list. After the first page of a
 * query it also runs AsyncTaskRetrieveSchoolsCount to learn totalCount. Scrolling to the bottom
 * while idle loads further pages until startIndex reaches totalCount, and a footer row shows while
 * more remain. Filter apply, search and reset clear schoolsArray and set startIndex to 0 first,
 * which the fetch task treats as a new query.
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

import com.quaridor.oursurat.adapters.SchoolsMainListAdapter;
import com.quaridor.oursurat.animation.AnimationFactory;
import com.quaridor.oursurat.dialogs.FilterDialog;
import com.quaridor.oursurat.listeners.AreaListener;
import com.quaridor.oursurat.objects.SchoolsObject;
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

public class SchoolsMainListActivity extends Activity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, AreaListener {

	FilterDialog filterDialog;
	View footerView;
	ListView mainListView;
	/**
	 * Set on every scroll callback and read only when scrolling stops.
	 */
	private boolean mLastItemVisible;

	TextView noRecordsFoundTextView;

	/**
	 * Every row loaded for the current query across all pages, kept position-aligned with
	 * currentItems.
	 */
	ArrayList<SchoolsObject> schoolsArray = new ArrayList<SchoolsObject>();
	/**
	 * Offset of the next page, equal to the rows received so far; 0 marks the start of a new
	 * query.
	 */
	int startIndex = 0;

	/**
	 * False until the count request for the current query has answered; reset when a first page
	 * starts loading.
	 */
	boolean countRetrieved = false;

	/**
	 * Page size. totalCount starts at it until the real count arrives: a first page of 30 gives
	 * startIndex 30, not below 30, so the footer goes until the count (say 75) re-adds it.
	 */
	int count = 30;
	int totalCount = 30;

	String currentAreaName = "All";
	ArrayList<SchoolsObject> filterArray = new ArrayList<SchoolsObject>();

	/**
	 * The list the adapter holds; rebuilt in place from schoolsArray, so click positions index
	 * into it.
	 */
	ArrayList<SchoolsObject> currentItems = new ArrayList<SchoolsObject>();
	SchoolsMainListAdapter listAdapter = null;

	String currentAreaNameFilterId = "All";

	EditText searchEditText;

	boolean isSearch;
	String searchString;

	Button resetButton;

	/**
	 * Position of the row last opened in the details screen, or -1 if none.
	 */
	int selectedIndex = -1;

	/**
	 * True from the start of a page request until its result is handled; blocks scroll-triggered
	 * loads meanwhile.
	 */
	boolean isLoadingPage = false;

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
		// First load uses startIndex 0, the "All" area and no search.
		retriveSchoolDetailsFromServer();
	}

	private Context getContext() {
		return SchoolsMainListActivity.this;
	}

	private void initializingUserInterfaceAndFontSettings() {

		Utils.setTitleBackgroundColor(this);

		noRecordsFoundTextView = (TextView) findViewById(R.id.noRecordsTextView);
		noRecordsFoundTextView.setText("No schools found");

		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.schools));

		ImageButton filterButton = (ImageButton) findViewById(R.id.filterButton);
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Restarts paging from zero and leaves search mode, using whatever area
				// onAreaChanged last stored.
				View.OnClickListener applyOnclickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startIndex = 0;
						schoolsArray.clear();
						isSearch = false;
						retriveSchoolDetailsFromServer();
					}
				};
				// The dialog is built once and reused, so it keeps the apply listener created on
				// the first click.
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
				// Flips between the title bar and the search bar before focusing the field.
				AnimationFactory.flipTransition(viewAnimator,
						AnimationFactory.FlipDirection.LEFT_RIGHT);
				searchEditText.requestFocus();
				// Show Keyboard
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
				// Hide Keyboard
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
		// Hidden until a search starts, since there is nothing to reset before then.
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
	 * Returns to the unfiltered, unsearched first page. The dialog update sits in its own try so a
	 * failure there cannot stop the refetch.
	 */
	protected void onReset() {
		searchString = "";
		searchEditText.setText("");
		startIndex = 0;
		schoolsArray.clear();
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

		retriveSchoolDetailsFromServer();
	}

	protected void onDoSearch() {

		// Outside search mode any old search text is dropped before the new input is checked.
		if (!isSearch) {
			searchString = "";
		}
		if (searchEditText.getText().toString() != null
				&& searchEditText.getText().toString().length() > 0) {

			// Input such as "ab" only shows a toast; paging and list state stay unchanged.
			if (searchEditText.getText().toString().length() < 3) {
				Utils.showToast(getContext(), "Minimum 3 characters required");
			} else {
				searchString = searchEditText.getText().toString();

				startIndex = 0;
				schoolsArray.clear();
				isSearch = true;
				resetButton.setVisibility(View.VISIBLE);

				retriveSchoolDetailsFromServer();
			}

		} else {
			Utils.showToast(getContext(), "Enter search value");
		}
	}

	/**
	 * Without a connection only a toast appears; isLoadingPage and the footer are left as they
	 * were.
	 */
	protected void retriveSchoolDetailsFromServer() {
		if (Utils.isInternetConnected(getContext())) {
			isLoadingPage = true;
			new AsyncTaskRetrieveSchools().execute();
		} else {
			Utils.showNoInternetConnectionToastMessage(getContext());
		}
	}

	/*
	 * Initializing List View
	 */
	private void intializeListView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated once and then added or removed as pages remain or run out.
		footerView = inflater.inflate(R.layout.footer_view, null, false);
		this.mainListView = (ListView) findViewById(R.id.menuListView);
		this.mainListView.setOnScrollListener(this);
		this.mainListView.setOnItemClickListener(this);
		// The footer is present before any data arrives, so it also stands for the first load.
		addFooterView();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Positions at or past currentItems.size() are the footer row and are ignored.
		if (position < currentItems.size()) {
			Debugger.logI("Item " + currentItems.get(position));
			selectedIndex = position;
			Intent intent = new Intent(getContext(), SchoolDetailsActivity.class);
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
	 * When the details screen has set the shared flag, the selected row is replaced with
	 * SchoolDetailsActivity.objectDetails. The flag is cleared first so the update runs once.
	 */
	private void checkForUpdateRating() {
		try {

			if (Constants.shouldUpdateRating) {
				Debugger.logE("should update rating");
				Constants.shouldUpdateRating = false;

				if (currentItems != null && selectedIndex != -1
						&& selectedIndex < currentItems.size()) {
					currentItems.set(selectedIndex,
							SchoolDetailsActivity.objectDetails);
					if (schoolsArray != null && selectedIndex < schoolsArray.size()) {
						// schoolsArray is patched too, because the next page rebuilds currentItems
						// from it and would otherwise bring the old row back.
						schoolsArray.set(selectedIndex, SchoolDetailsActivity.objectDetails);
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
	 * Shows the empty-state text instead of the list when no rows were loaded.
	 */
	private void loadListView() {
		try {
			if (schoolsArray == null) {
				schoolsArray = new ArrayList<SchoolsObject>();
			}
			setAdapterToListview(schoolsArray);

			if (schoolsArray.size() > 0) {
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

	/*
	 * Set Adapter to menu ListView
	 */
	public void setAdapterToListview(List<SchoolsObject> listForAdapter) {
		// Copies rows into the existing currentItems rather than replacing it, because the adapter
		// keeps that list reference. The adapter is created on the first call and only notified
		// afterwards.
		try {

			Debugger.logD("setAdapterToListview");

			if (currentItems == null) {
				Debugger.logD("currentItems==null");
				currentItems = new ArrayList<SchoolsObject>();
			}
			// Cleared even when the input is empty, so an empty result empties the list.
			currentItems.clear();

			if (listForAdapter != null && listForAdapter.size() != 0) {
				for (int i = 0; i < listForAdapter.size(); i++) {
					SchoolsObject objItem = listForAdapter.get(i);
					currentItems.add(objItem);
				}
				Debugger.logD("currentitmes size " + currentItems.size());
			}

			if (listAdapter == null) {

				try {
					listAdapter = new SchoolsMainListAdapter(getContext(),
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
		Debugger.logE("First Visible: " + firstVisibleItem + ". Visible Count: "
				+ visibleItemCount + ". Total Items:" + totalItemCount);
		// True once the last visible position reaches the second-to-last item, with the footer
		// counted in totalItemCount. For example, first 20 with 10 visible of 31 gives 30 >= 30.
		this.mLastItemVisible = (totalItemCount > 0)
				&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			// Checked only when scrolling settles, so one bottom reach triggers at most one
			// request.
			if (this.mLastItemVisible && !isLoadingPage) {

				Debugger.logE("onLastItemVisible startIndex " + startIndex
						+ " totalCount " + totalCount);

				// For example, startIndex 60 with totalCount 75 fetches the next page, while
				// startIndex 75 removes the footer.
				if (startIndex < totalCount) {
					retriveSchoolDetailsFromServer();
					addFooterView();
				} else {
					removeFooterView();
				}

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

	@Override
	public void onAreaChanged(String areaName, String currentAreaNameFilterId) {
		Debugger.logD("areaName : " + areaName + " currentAreaNameFilterId : "
				+ currentAreaNameFilterId);
		this.currentAreaName = areaName;
		this.currentAreaNameFilterId = currentAreaNameFilterId;
	}

	/**
	 * A specific area gives its id, a comma and the area name. Empty, "-1" or "All" gives the
	 * stored id alone.
	 */
	private String getAreaFilterId() {
		if (currentAreaName != null && !currentAreaName.equalsIgnoreCase("") &&
				!currentAreaName.equalsIgnoreCase("-1") &&
				!currentAreaName.equalsIgnoreCase("All")) {
			return currentAreaNameFilterId + "," + currentAreaName;
		}
		return currentAreaNameFilterId;
	}

	private class AsyncTaskRetrieveSchools extends AsyncTask<Integer, Void, String> {

		ProgressDialog loading;

		/**
		 * Captured when the task is constructed, so area changes after that do not affect this
		 * request.
		 */
		String areaFilterId = getAreaFilterId();

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						// Only a first page shows the progress dialog. It also resets the count
						// state so the total is fetched again for the new query.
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

			// Reads startIndex, isSearch and searchString at run time, on the background thread.
			String response = OurSuratServices.retrieveSchools(getContext(),
					areaFilterId, startIndex, count, false, isSearch,
					searchString);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {

			super.onPostExecute(response);
			// Cleared before parsing so a failed response does not block later scroll loads.
			isLoadingPage = false;

			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}

			try {
				JSONObject jsonobj = new JSONObject(response);

				// A missing or false flag counts as failure, and schoolsArray and startIndex stay
				// unchanged.
				if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {
					JSONArray results = jsonobj.getJSONObject("data")
							.getJSONArray("result");

					JsonElement json = new JsonParser().parse(results
							.toString());
					Type type = new TypeToken<List<SchoolsObject>>() {
					}.getType();

					ArrayList<SchoolsObject> tempArray = new Gson().fromJson(
							json, type);

					if (schoolsArray == null) {
						schoolsArray = tempArray;
					} else {
						schoolsArray.addAll(tempArray);
					}
					// Advances by the rows actually received, so an empty page leaves startIndex
					// unchanged.
					startIndex += tempArray.size();

					Debugger.logE("startIndex " + startIndex);

					loadListView();

					// The footer stays while rows exist and more are known to remain.
					if (schoolsArray.size() > 0 && startIndex < totalCount) {
						if (mainListView.getFooterViewsCount() == 0) {
							addFooterView();
						}
					} else {
						removeFooterView();
					}

					// The count is requested once per query, after its first successful page.
					if (!countRetrieved) {
						new AsyncTaskRetrieveSchoolsCount().execute();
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
	 * Gives the progress text, worded as a search only while in search mode.
	 */
	String getLoadingMessage(){
		
		String loadingString = "";
                if(!isSearch){
                              loadingString = "Retrieving Schools...";
               } else {
                              loadingString = "Searching Schools...";
               }
			   
		return loadingString;	   

         }
	
	private class AsyncTaskRetrieveSchoolsCount extends
			AsyncTask<Integer, Void, String> {

		/**
		 * Captured at construction, like the page task's value.
		 */
		String areaFilterId = getAreaFilterId();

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
			// Same paging and search arguments with the count flag set; the total is read from
			// data.count.
			String response = OurSuratServices.retrieveSchools(getContext(),
					areaFilterId, startIndex, count, true, isSearch,
					searchString);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {

			super.onPostExecute(response);
			try {
				// Set before parsing, so a failed count is not retried until a new query, and
				// totalCount stays at the page size.
				countRetrieved = true;
				JSONObject jsonobj = new JSONObject(response);
				totalCount = jsonobj.getJSONObject("data").getInt("count");

				// The total is stored only for the unfiltered, unsearched list, under a key equal
				// to the schools string resource.
				if (!isSearch 
						&& (currentAreaName == null 
						|| currentAreaName.equalsIgnoreCase("") 
						|| currentAreaName.equalsIgnoreCase("-1")
						|| currentAreaName.equalsIgnoreCase("All"))) {					
					
					SharedPreferences sharedPref = getSharedPreferences(
							Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE);
					sharedPref
							.edit()
							.putInt(getResources().getString(R.string.schools), totalCount)
							.commit();
				}

				// Rechecks the footer against the real total.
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
}
