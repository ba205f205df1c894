/*
 * Shows a paged list of banks fetched from a server, with search and an area filter, and opens
 * either the ATMs or the branches screen for a tapped bank depending on the static NEXT_SCREEN.
 * Each fetch runs AsyncTaskRetrieveBanks, which requests `count` rows from startIndex, appends
 * them to banksArray, advances startIndex and refreshes the list through loadListView and
 * setAdapterToListview. After the first page of a query, AsyncTaskRetrieveBanksCount runs once to
 * learn the total, which decides whether scrolling to the bottom fetches more. Search, filter
 * apply and reset all restart paging by zeroing startIndex and clearing banksArray before
 * fetching, and the footer row marks that more rows can still load.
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

import com.quaridor.oursurat.adapters.BanksMainListAdapter;
import com.quaridor.oursurat.animation.AnimationFactory;
import com.quaridor.oursurat.dialogs.FilterDialog;
import com.quaridor.oursurat.objects.BanksObject;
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

public class BanksMainListActivity extends Activity implements
		OnItemClickListener, OnScrollListener {

	// Variables Definations Starts
	View footerView;
	ListView mainListView;
	EditText searchEditText;
	TextView noRecordsFoundTextView;
	ArrayList<BanksObject> banksArray = new ArrayList<BanksObject>();
	/**
	 * Set by onScroll and read by onScrollStateChanged, so a fetch starts only when scrolling
	 * stops at the bottom.
	 */
	private boolean mLastItemVisible;
	/**
	 * Offset of the next page; it equals the number of rows received since the last restart, and
	 * zero also marks a fresh query.
	 */
	int startIndex = 0;
	FilterDialog filterDialog;
	boolean countRetrieved = false;
	/**
	 * True while a rows request is in flight; it stops scroll events from starting a second
	 * request.
	 */
	boolean isLoading = false;
	/**
	 * Page size sent with every request, and the fallback for totalCount until the count response
	 * arrives.
	 */
	int count = 30;
	/**
	 * Until the count arrives this equals count, so after a first page of 30 rows startIndex 30 is
	 * not below 30 and the footer is removed; a count of 75 then re-enables loading.
	 */
	int totalCount = 30;
	String currentAreaName = "All";
	String searchString;
	ArrayList<BanksObject> filterArray = new ArrayList<BanksObject>();
	boolean isSearch;
	public static final int NEXT_SCREEN_ATMS = 55;
	public static final int NEXT_SCREEN_BRANCHES = 56;
	/**
	 * Static and read both in onItemClick and when the adapter is built; NEXT_SCREEN_ATMS chooses
	 * the ATMs screen and adapter flag true, any other value the branches screen and flag false.
	 */
	public static int NEXT_SCREEN;
	Button resetButton;

	// Adapter Variabled
	ArrayList<BanksObject> currentItems = new ArrayList<BanksObject>();
	BanksMainListAdapter listAdapter = null;

	// Variables Definations Ends
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debugger.logE("DashBoard onCreate");
		super.onCreate(savedInstanceState);
		// Restores the fallback total so a recreated activity starts paging from scratch.
		totalCount = count;
		searchString = "";
		isSearch = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_list);

		// Function to Initialize UserInterface And Font Setings Starts
		initializingUserInterfaceAndFontSettings();
		// Function to Initialize UserInterface And Font Setings Ends

		// Starts Thread to Retrive Banks From Server
		retriveBankDetailsFromServer();
	}

	/**
	 * Lets anonymous listeners and the inner tasks get the activity as a Context without
	 * qualifying this.
	 */
	private Context getContext() {
		return this;
	}

	@SuppressWarnings("deprecation")
	private void initializingUserInterfaceAndFontSettings() {

		// Function to Set Background Color for Title
		Utils.setTitleBackgroundColor(this);

		// Setting Message That No listItems Found
		noRecordsFoundTextView = (TextView) findViewById(R.id.noRecordsTextView);
		noRecordsFoundTextView.setText("No banks found");

		// Setting Title name
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.banks));

		// Initializing Filter button and adding its click event
		ImageButton filterButton = (ImageButton) findViewById(R.id.filterButton);
		// The button is hidden, but its listener stays wired so showing it again needs no other
		// change.
		filterButton.setVisibility(View.GONE);
		filterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Applying the filter restarts paging from offset zero without the search term.
				OnClickListener applyOnclickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						startIndex = 0;
						banksArray.clear();
						isSearch = false;
						// Starts Thread to Retrive Banks From Server
						retriveBankDetailsFromServer();
					}
				};
				// The dialog is built once and reused, so its state persists between openings.
				if (filterDialog == null) {
					filterDialog = new FilterDialog(getContext(),
							applyOnclickListener);
				}
				if (!filterDialog.isShowing()) {
					filterDialog.show();
				}
			}
		});

		// Initializing Search Edit text to perform search Operation
		searchEditText = (EditText) findViewById(R.id.searchEditText);

		// Initializing View Animater to do Flipping Option
		final ViewAnimator viewAnimator = (ViewAnimator) findViewById(R.id.viewFlipper);

		// Initializing Search Option and its Click Event
		ImageButton goToSearchButton = (ImageButton) findViewById(R.id.goToSearchButton);
		goToSearchButton.setVisibility(View.GONE);
		goToSearchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// view flipping
				AnimationFactory.flipTransition(viewAnimator,
						AnimationFactory.FlipDirection.LEFT_RIGHT);
				// request focus
				searchEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		});

		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// view flipping
				AnimationFactory.flipTransition(viewAnimator,
						AnimationFactory.FlipDirection.LEFT_RIGHT);
				// clear focus and hide keyboard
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

		// Initializing List View and Its Related Files
		intializeListView();
	}

	/**
	 * Clears the search term and area back to "All", keeps the filter dialog's text in step, hides
	 * the reset button and refetches from the first page.
	 */
	protected void onReset() {
		searchString = "";
		searchEditText.setText(searchString);
		startIndex = 0;
		banksArray.clear();
		isSearch = false;
		currentAreaName = "All";
		try {
			if (filterDialog != null) {
				filterDialog.setAreaText(currentAreaName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		resetButton.setVisibility(View.GONE);
		retriveBankDetailsFromServer();
	}

	protected void onDoSearch() {
		// Cleared first unless a search is active, so rejected input leaves no stale search text. One
		// or two characters are refused; empty input gets a different message.
		if (!isSearch) {
			searchString = "";
		}
		if (searchEditText.getText().toString() != null
				&& searchEditText.getText().toString().length() > 0) {
			if (searchEditText.getText().toString().length() < 3) {
				Utils.showToast(getContext(), "Minimum 3 characters required");
			} else {
				searchString = searchEditText.getText().toString();
				// A zero offset also makes the next rows task show the progress dialog and refetch
				// the total.
				startIndex = 0;
				banksArray.clear();
				isSearch = true;
				resetButton.setVisibility(View.VISIBLE);
				retriveBankDetailsFromServer();
			}
		} else {
			Utils.showToast(getContext(), "Enter search value");
		}
	}

	/**
	 * isLoading is set before the task starts so scrolling cannot start another; when offline only
	 * a toast is shown and the flags are left unchanged.
	 */
	protected void retriveBankDetailsFromServer() {
		if (Utils.isInternetConnected(getContext())) {
			isLoading = true;
			new AsyncTaskRetrieveBanks().execute();
		} else {
			Utils.showNoInternetConnectionToastMessage(getContext());
		}
	}

	/**
	 * The footer is inflated once with no parent and reused; it is added before any adapter is
	 * set, which older ListView versions require for footers.
	 */
	private void intializeListView() {
		LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater1.inflate(R.layout.footer_view, null, false);
		mainListView = (ListView) findViewById(R.id.menuListView);
		mainListView.setOnScrollListener(this);
		mainListView.setOnItemClickListener(this);
		addFooterView();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

		// Opens the ATMs or the branches of the clicked bank
		if (position < currentItems.size()) {
			Debugger.logI("Item " + currentItems.get(position));
			if (NEXT_SCREEN == NEXT_SCREEN_ATMS) {
				Intent intent = new Intent(getContext(),
						ATMsMainListActivity.class);
				// The whole bank object travels as the "objectDetails" extra.
				intent.putExtra("objectDetails", currentItems.get(position));
				startActivity(intent);
			} else {
				Intent intent = new Intent(getContext(),
						BankBranchesMainListActivity.class);
				intent.putExtra("objectDetails", currentItems.get(position));
				startActivity(intent);
			}
		}
	}

	/**
	 * Rebuilds the adapter contents from banksArray, then shows either the list or the empty
	 * message depending on whether any rows exist.
	 */
	private void loadListView() {
		try {
			if (banksArray == null) {
				banksArray = new ArrayList<BanksObject>();
			}

			setAdapterToListview(banksArray);

			if (banksArray.size() > 0) {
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
	 * @param listForAdapter
	 *            List which we need to set on Adapter class
	 */
	public void setAdapterToListview(List<BanksObject> listForAdapter) {
		// Copies the given rows into currentItems; the adapter is created and attached on the
		// first call only, and later calls just notify it of the change.
		try {
			Debugger.logD("setAdapterToListview");
			// Check currentItems is null or not
			if (currentItems == null) {
				Debugger.logD("currentItems==null");
				currentItems = new ArrayList<BanksObject>();
			}

			// if list is not null or its size is greater than zero then add
			// items to currentItems
			currentItems.clear();
			if (!(listForAdapter == null || listForAdapter.size() == 0)) {
				for (int i = 0; i < listForAdapter.size(); i++) {
					BanksObject objItem = listForAdapter.get(i);
					currentItems.add(objItem);
				}
				Debugger.logD("currentitmes size " + currentItems.size());
			}

			if (listAdapter == null) {
				try {
					if (NEXT_SCREEN == NEXT_SCREEN_ATMS) {
						listAdapter = new BanksMainListAdapter(getContext(),
								currentItems, true);
					} else {
						listAdapter = new BanksMainListAdapter(getContext(),
								currentItems, false);
					}
					// Setting Adapter to List view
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
		// The -1 counts the bottom as reached when only the footer is still hidden; with 30 rows
		// plus the footer, 31 items, first 20 and 10 visible gives 30 >= 30.
		mLastItemVisible = (totalItemCount > 0)
				&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when scrolling has stopped at the bottom and no rows request is pending.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& mLastItemVisible && !isLoading) {
			Debugger.logE("onLastItemVisible startIndex " + startIndex
					+ " totalCount " + totalCount);
			// With startIndex 30 and totalCount 75 another page is fetched; at 75 of 75 the footer
			// is removed instead.
			if (startIndex < totalCount) {
				retriveBankDetailsFromServer();
				addFooterView();
			} else {
				removeFooterView();
			}
		}
	}

	/**
	 * Adding FooterView To List View if its not added
	 */
	private void addFooterView() {
		try {
			// Guards against adding the same footer view twice.
			if (mainListView.getFooterViewsCount() == 0) {
				mainListView.addFooterView(footerView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removing footer view from List View
	 */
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
	 * Fetches one page of banks using the activity's current area, offset, page size and search
	 * fields; the Integer parameters are not read.
	 */
	private class AsyncTaskRetrieveBanks extends
			AsyncTask<Integer, Void, String> {

		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Shows the progress dialog only for the first page
					if (!isFinishing() && startIndex == 0) {
						// A fresh query re-requests the total and falls back to the page size
						// until it arrives.
						countRetrieved = false;
						totalCount = count;
						loading = ProgressDialog.show(getContext(), "",
								"Retrieving Banks...");
					}
				}
			});
		}

		@Override
		protected String doInBackground(Integer... params) {
			// The fifth argument is false here and true in the count task; the rest of the
			// arguments are the same.
			String response = OurSuratServices.retrieveBanks(getContext(), currentAreaName,
					startIndex, count, false, isSearch, searchString);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// Cleared before parsing, so a failed response still lets the next scroll retry.
			isLoading = false;
			// dismissing dialog if loading is not null and its showing
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}

			try {
				// Checking response is successfull or not
				JSONObject jsonobj = new JSONObject(response);
				// Rows are read only when flag is true; a null or non-JSON response, or a missing
				// data or result field, throws and ends in the error toast.
				if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {
					JSONObject dataJsonObject = jsonobj.getJSONObject("data");
					JSONArray results = dataJsonObject.getJSONArray("result");

					// Gson maps the result array into BanksObject items through the TypeToken list
					// type.
					JsonElement json = new JsonParser().parse(results
							.toString());
					Type listType = new TypeToken<List<BanksObject>>() {
					}.getType();

					ArrayList<BanksObject> tempArray = new Gson().fromJson(
							json, listType);
					if (banksArray == null) {
						banksArray = tempArray;
					} else {
						banksArray.addAll(tempArray);
					}
					// Advances by the rows actually received, so a short last page still keeps the
					// offset exact, for example 30 plus 12 gives 42.
					startIndex = startIndex + tempArray.size();
					Debugger.logE("startIndex " + startIndex);
					// Loading Data In Listview
					loadListView();

					// Keeps the footer only while rows exist and the offset is below the known
					// total.
					if (banksArray.size() > 0 && startIndex < totalCount) {
						if (mainListView.getFooterViewsCount() == 0) {
							addFooterView();
						}
					} else {
						removeFooterView();
					}

					// The total is fetched once per query, after its first page arrives.
					if (countRetrieved == false) {
						new AsyncTaskRetrieveBanksCount().execute();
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
	 * Requests the total row count for the current query and stores it in totalCount, which gates
	 * further paging.
	 */
	private class AsyncTaskRetrieveBanksCount extends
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
			String response = OurSuratServices.retrieveBanks(getContext(), currentAreaName,
					startIndex, count, true, isSearch, searchString);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {

				// Marked as retrieved before parsing, so a failed count is not requested again
				// until the next query restart.
				countRetrieved = true;
				JSONObject jsonobj = new JSONObject(response);
				totalCount = jsonobj.getJSONObject("data").getInt("count");

				// Stores the total only for the unfiltered list
				if (isSearch
						|| (currentAreaName != null
								&& !currentAreaName.equalsIgnoreCase("")
								&& !currentAreaName.equalsIgnoreCase("-1") && !currentAreaName
									.equalsIgnoreCase("All"))) {
					// Do Nothing
				} else {
					// Reached only with no search and an area that is null, empty, "-1" or "All";
					// the total is saved under the banks string as key.
					SharedPreferences sharedPref = getSharedPreferences(
							Constants.SHARED_PREF_SETTINGS, MODE_PRIVATE);
					sharedPref
							.edit()
							.putInt(getResources().getString(R.string.banks),
									totalCount).commit();
				}

				// Same rule as the scroll check: the footer stays only while more rows are
				// expected.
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
