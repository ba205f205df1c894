/*
 * Shows a paged list of petrol pumps fetched from a server, with an area filter, text search and
 * reset. onCreate builds the views and starts AsyncTaskRetrievePetrolPumps; its result is appended
 * to petrolPumpsArray, advances startIndex and is copied into currentItems for the adapter, and
 * after the first page of a query AsyncTaskRetrievePetrolPumpsCount fetches the total into
 * totalCount. Scrolling to the end while idle requests the next page while startIndex is below
 * totalCount. Filter, search and reset clear the array and restart from offset 0. The details
 * screen hands an edited row back through the static PetrolPumpDetailsActivity.objectDetails and
 * Constants.shouldUpdateRating, which onResume consumes.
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

import com.quaridor.oursurat.adapters.PetrolPumpsMainListAdapter;
import com.quaridor.oursurat.animation.AnimationFactory;
import com.quaridor.oursurat.dialogs.FilterDialog;
import com.quaridor.oursurat.listeners.AreaListener;
import com.quaridor.oursurat.objects.PetrolPumpsObject;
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

public class PetrolPumpsMainListActivity extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, AreaListener {
	/**
	 * Every page received for the current query is appended here; it is cleared whenever a new
	 * query starts.
	 */
	ArrayList<PetrolPumpsObject> petrolPumpsArray = new ArrayList<PetrolPumpsObject>();
	
	
	/**
	 * Offset of the next page, equal to the number of rows received so far for the current query.
	 */
	int startIndex = 0;
	boolean countRetrieved = false;
	int count = 30;
	/**
	 * Until the count task answers, totalCount equals the page size, so after one full page of 30
	 * the check startIndex < totalCount is false (30 < 30) and no more pages are requested; if the
	 * count task then reports 75, paging resumes.
	 */
	int totalCount = count;
	
	String currentAreaName = "All";
	ArrayList<PetrolPumpsObject> filterArray = new ArrayList<PetrolPumpsObject>();
	/**
	 * The single list instance the adapter was built with; it is refilled in place so
	 * notifyDataSetChanged shows new content.
	 */
	ArrayList<PetrolPumpsObject> currentItems = new ArrayList<PetrolPumpsObject>();
	
	PetrolPumpsMainListAdapter listAdapter = null;
	String currentAreaNameFilterId = "All";
	
	ListView mainListView;
	TextView noRecordsFoundTextView;
	
	/**
	 * Set by onScroll and read by onScrollStateChanged to decide whether to load the next page.
	 */
	private boolean mLastItemVisible;
	View footerView;
	/**
	 * Position of the row opened in the details screen, used to write the edited row back; -1
	 * means none.
	 */
	int selectedIndex = -1;
	/**
	 * True while a page request is running, so scrolling does not start a second one.
	 */
	boolean isLoadingPage = false;
	/**
	 * Computed by the page task and reused by the count task so the total matches the same query.
	 */
	String requestFilterId = "All";
	FilterDialog filterDialog;
	EditText searchEditText;
	boolean isSearch;
	String searchString;
	Button resetButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debugger.logE("DashBoard onCreate");
		super.onCreate(savedInstanceState);
		// Resets the paging, search and shared static state so nothing from an earlier instance is
		// written back into this list.
		totalCount = count;
		searchString = "";
		isSearch = false;
		Constants.shouldUpdateRating = false;
		PetrolPumpDetailsActivity.objectDetails = null;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_list);
		initializingUserInterfaceAndFontSettings();
		retrivePetrolPumpDetailsFromServer();
	}

	private Context getContext() {
		return PetrolPumpsMainListActivity.this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkForUpdateRating();
	}

	/**
	 * When the details screen has set shouldUpdateRating, replaces the selected row in both lists
	 * with the static objectDetails; the flag is cleared first so the update is applied once.
	 */
	private void checkForUpdateRating() {
		try {
			if (Constants.shouldUpdateRating) {
				Debugger.logE("should update rating");
				Constants.shouldUpdateRating = false;
				if (currentItems != null && selectedIndex != -1
						&& selectedIndex < currentItems.size()) {
					currentItems.set(selectedIndex,
							PetrolPumpDetailsActivity.objectDetails);
					if (petrolPumpsArray != null && selectedIndex < petrolPumpsArray.size()) {
						petrolPumpsArray.set(selectedIndex,
								PetrolPumpDetailsActivity.objectDetails);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the shared details object so it cannot leak into a later list instance.
		PetrolPumpDetailsActivity.objectDetails = null;
	}

	private void initializingUserInterfaceAndFontSettings() {
		noRecordsFoundTextView = (TextView) findViewById(R.id.noRecordsTextView);
		noRecordsFoundTextView.setText("No Petrol pumps found");
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.petrol_pumps));
		Utils.setTitleBackgroundColor(PetrolPumpsMainListActivity.this);
		ImageButton filterButton = (ImageButton) findViewById(R.id.filterButton);
		filterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View.OnClickListener applyOnclickListener=new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Applying a filter restarts from the first page and leaves search mode,
						// though searchString itself is kept.
						startIndex = 0;
						petrolPumpsArray.clear();
						isSearch = false;
						retrivePetrolPumpDetailsFromServer();
					}
				};
				// The dialog is created once and reused, so its selected area stays between
				// openings.
				if(filterDialog==null)
				{
					filterDialog = new FilterDialog(getContext(),applyOnclickListener);
					
				}
				if(!filterDialog.isShowing())
				{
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
				// Flips the header to the search bar and opens the keyboard on the search field.
				AnimationFactory.flipTransition(viewAnimator,
						AnimationFactory.FlipDirection.LEFT_RIGHT);
				searchEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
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
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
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
	 * Clears the search text and the area back to "All", hides the reset button and reloads from
	 * the first page.
	 */
	protected void onReset() {
		searchString="";
		searchEditText.setText("");
		startIndex = 0;
		petrolPumpsArray.clear();
		isSearch = false;
		currentAreaName="All";
		currentAreaNameFilterId="All";
		try {
			if (filterDialog != null)filterDialog.setAreaText(currentAreaName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		resetButton.setVisibility(View.GONE);
		retrivePetrolPumpDetailsFromServer();

	}

	/**
	 * Only input of three or more characters starts a search; "ab" gives a toast and leaves the
	 * list as it is, and empty input asks for a value.
	 */
	protected void onDoSearch() {
		if (!isSearch) {
			searchString="";
		}
		if (searchEditText.getText().toString() != null
				&& searchEditText.getText().toString().length() > 0) {
			if(searchEditText.getText().toString().length()<3)
			{
				Utils.showToast(getContext(), "Minimum 3 characters required");
				return;
			}
			searchString=searchEditText.getText().toString();
			startIndex = 0;
			petrolPumpsArray.clear();
			isSearch = true;
			resetButton.setVisibility(View.VISIBLE);
			retrivePetrolPumpDetailsFromServer();

		} else {
			Utils.showToast(getContext(), "Enter search value");
		}

	}

	/**
	 * The page task runs only when the device is online; otherwise a toast is shown and nothing is
	 * fetched.
	 */
	protected void retrivePetrolPumpDetailsFromServer() {
		if (Utils.isInternetConnected(getContext())) {
			new AsyncTaskRetrievePetrolPumps().execute();
		} else {
			Utils.showNoInternetConnectionToastMessage(getContext());
		}
	}

	private void intializeListView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is added here, before any adapter is set, because on older Android versions
		// addFooterView must come before setAdapter.
		footerView = inflater.inflate(R.layout.footer_view, null, false);
		mainListView = (ListView) findViewById(R.id.menuListView);
		mainListView.setOnScrollListener(PetrolPumpsMainListActivity.this);
		mainListView.setOnItemClickListener(PetrolPumpsMainListActivity.this);
		mainListView.setCacheColorHint(0);
		addFooterView();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

		// The check skips the footer row, whose position equals currentItems.size().
		if (position < currentItems.size()) {
			Debugger.logI("Item " + currentItems.get(position) + "");
			selectedIndex = position;
			Intent intent = new Intent(getContext(),
					PetrolPumpDetailsActivity.class);
			intent.putExtra("objectDetails", currentItems.get(position));
			// The result is not read in onActivityResult; the edited row comes back through the
			// static fields handled in onResume.
			startActivityForResult(intent, 777);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Refreshes the adapter from petrolPumpsArray and shows either the list or the "No Petrol
	 * pumps found" text.
	 */
	private void loadListView() {
		try {
			if (petrolPumpsArray == null) petrolPumpsArray = new ArrayList<PetrolPumpsObject>();
			setAdapterToListview(petrolPumpsArray);
			if (petrolPumpsArray.size() > 0) {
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
	 * Copies the given rows into currentItems, builds the adapter over currentItems the first
	 * time, and on later calls only notifies it.
	 */
	public void setAdapterToListview(List<PetrolPumpsObject> listForAdapter) {
		try {
			Debugger.logD("setAdapterToListview");
			if (currentItems == null) {
				Debugger.logD("currentItems==null");
				currentItems = new ArrayList<PetrolPumpsObject>();
			}
			currentItems.clear();
			if (listForAdapter != null && listForAdapter.size() != 0) {
				for (int i = 0; i < listForAdapter.size(); i++) {
					PetrolPumpsObject objItem = listForAdapter.get(i);
					currentItems.add(objItem);
				}
				Debugger.logD("currentitmes size " + currentItems.size());
			}
			if (listAdapter == null) {
				try {
					listAdapter = new PetrolPumpsMainListAdapter(getContext(),
							currentItems);

					if (mainListView == null) {
						intializeListView();
					}
					mainListView.setAdapter(listAdapter);
					mainListView.setCacheColorHint(0);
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
		// Counts as at the end when the visible range reaches the last or second-last row, footer
		// included: first 20, 9 visible, 30 total gives 29 >= 29, so true.
		mLastItemVisible = (totalItemCount > 0)
				&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading waits for scrolling to stop so a fling past the end does not fire repeated
		// requests.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& mLastItemVisible) {

			Debugger.logE("onLastItemVisible startIndex " + startIndex
					+ " totalCount " + totalCount);
			// More rows remain while fewer than totalCount have been received; the footer is shown
			// even when a request is already running.
			if (startIndex < (totalCount)) {
				if (!isLoadingPage) retrivePetrolPumpDetailsFromServer();
				addFooterView();
			} else {
				removeFooterView();
			}
		}

	}

	private void addFooterView() {
		try {
			// The count check keeps the footer from being added twice.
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
	 * Only stores the chosen area; no request is made until the filter dialog's apply click.
	 */
	@Override
	public void onAreaChanged(String areaName, String currentAreaNameFilterId) {

		Debugger.logD("areaName : " + areaName + " currentAreaNameFilterId : "
				+ currentAreaNameFilterId);
		this.currentAreaName = areaName;
		this.currentAreaNameFilterId = currentAreaNameFilterId;
	}

	private class AsyncTaskRetrievePetrolPumps extends
			AsyncTask<Integer, Void, String> {
		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoadingPage = true;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// onPreExecute already runs on the UI thread. Only the first page of a query
					// resets the count state and shows the blocking progress dialog; later pages
					// rely on the footer.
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
			// The request id is the filter id alone, or "id,area" when the area is a real one;
			// with id "5" and area "North" it becomes "5,North", while "All", "-1" or "" keep it
			// as "5".
			requestFilterId = currentAreaNameFilterId;
			if (currentAreaName != null
					&& !currentAreaName.equalsIgnoreCase("")
					&& !currentAreaName.equalsIgnoreCase("-1")
					&& !currentAreaName.equalsIgnoreCase("All")) {
				requestFilterId = currentAreaNameFilterId + ","
						+ currentAreaName;
			}
			// The false argument asks for a page of rows; the count task passes true for the same
			// query.
			final String response = OurSuratServices.retrievePetrolPumps(
					getContext(), requestFilterId, startIndex, count,
					false, isSearch, searchString);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			isLoadingPage = false;
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			try {
				// Expects a "flag" of true and rows under data.result; any other shape, or a parse
				// failure, ends in the "something went wrong" toast.
				JSONObject jsonobj = new JSONObject(response);
				if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {
					
					JSONArray results = jsonobj.getJSONObject("data")
							.getJSONArray("result");
					JsonParser parser = new JsonParser();
					JsonElement json = parser.parse(results.toString());

					Type type = new TypeToken<List<PetrolPumpsObject>>() {
					}.getType();
					// Gson maps the JSON array onto PetrolPumpsObject fields.
					ArrayList<PetrolPumpsObject> tempArray = new Gson()
							.fromJson(json, type);

					if (petrolPumpsArray == null) petrolPumpsArray = tempArray;
					else {
						petrolPumpsArray.addAll(tempArray);
					}
					// startIndex advances by the rows actually received, so an empty page leaves
					// it unchanged.
					startIndex = startIndex + tempArray.size();
					Debugger.logE("startIndex " + startIndex);

					loadListView();
					if (petrolPumpsArray.size() > 0
							&& startIndex < totalCount) {

						if (mainListView.getFooterViewsCount() == 0) {
							addFooterView();}
					} else {
						removeFooterView();
					}

					// The total is fetched once per query, after its first successful page.
					if (!countRetrieved) {
						new AsyncTaskRetrievePetrolPumpsCount().execute();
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
	 * Chooses the progress text from the current mode.
	 */
	String getLoadingMessage() {
		if (!isSearch) {
			return "Retrieving Petrol Pumps...";
		}
		return "Searching Petrol Pumps...";
	}

	private class AsyncTaskRetrievePetrolPumpsCount extends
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
			// Uses the same filter id, offset and search values as the page request, with true
			// asking for the count.
			final String response = OurSuratServices.retrievePetrolPumps(
					getContext(), requestFilterId, startIndex, count,
					true, isSearch, searchString);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				countRetrieved = true;
				JSONObject jsonobj = new JSONObject(response);
				// Reads the total from data.count; if this fails, countRetrieved is already true,
				// so totalCount stays at the page size.
				totalCount = jsonobj.getJSONObject("data").getInt("count");
				// Only the unfiltered, non-search total is saved to shared preferences, under the
				// petrol_pumps string as the key.
				if (!isSearch
						&& (currentAreaName == null
								|| currentAreaName.equalsIgnoreCase("")
								|| currentAreaName.equalsIgnoreCase("-1") || currentAreaName
									.equalsIgnoreCase("All"))) {
					Debugger.logE("Saving petrol pump count " + totalCount);
					SharedPreferences sharedPref = getSharedPreferences(
							Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE);
					sharedPref.edit()
							.putInt(getResources().getString(R.string.petrol_pumps),
									totalCount).commit();
				}
				// Shows the footer while more rows remain beyond those already received, and
				// removes it otherwise.
				if (totalCount > 0
						&& totalCount > startIndex) {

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
