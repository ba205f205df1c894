/*
 * Shows a paged, searchable list of shopping malls that can be filtered by area, loaded from a
 * server in pages of count items. retriveShoppingMallsFromServer starts
 * AsyncTaskRetrieveShoppingMalls, which fetches the page at startIndex, appends it to
 * shoppingMallsArray and advances startIndex; loadListView then copies that list into
 * currentItems, which the adapter displays. After a fresh first page, a second task fetches the
 * total count into totalCount, which decides whether scrolling to the end loads more and whether
 * the footer stays. Filter apply, search and reset each set startIndex to 0 and clear the list
 * before refetching.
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
import android.os.Handler;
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

import com.quaridor.oursurat.adapters.ShoppingMallsMainListAdapter;
import com.quaridor.oursurat.animation.AnimationFactory;
import com.quaridor.oursurat.dialogs.FilterDialog;
import com.quaridor.oursurat.listeners.AreaListener;
import com.quaridor.oursurat.network.CommonNetworkReceiver;
import com.quaridor.oursurat.objects.ShoppingMallsObject;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingMallsMainListActivity extends Activity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, AreaListener {
	/**
	 * Offset of the next page to request; equals the number of items received since the last
	 * restart. A value of 0 marks a fresh load, which shows the progress dialog and resets the
	 * count state.
	 */
	int startIndex = 0;
	TextView noRecordsFoundTextView;
	/**
	 * Cleared in onPreExecute when startIndex is 0, so the count is fetched once per fresh load.
	 */
	boolean countRetrieved = false;
	/**
	 * Page size passed with every request, and the placeholder for totalCount until the server
	 * count arrives.
	 */
	int count = 30;
	int totalCount = count;
	Button resetButton;
	EditText searchEditText;
	String searchString;
	boolean isSearch;
	/**
	 * Pages accumulated across requests; stays null until the first successful response.
	 */
	ArrayList<ShoppingMallsObject> shoppingMallsArray;
	FilterDialog filterDialog;
	/**
	 * "All", "", "-1" or null mean no area filter, both in getAreaFilterId and when the count is
	 * saved.
	 */
	String currentAreaName = "All";
	ArrayList<ShoppingMallsObject> filterArray = new ArrayList<ShoppingMallsObject>();
	/**
	 * The same list instance is handed to the adapter once, so it is refilled in place and never
	 * replaced.
	 */
	ArrayList<ShoppingMallsObject> currentItems = new ArrayList<ShoppingMallsObject>();
	ShoppingMallsMainListAdapter listAdapter = null;
	String currentAreaNameFilterId = "All";
	ListView mainListView;
	View footerView;
	CommonNetworkReceiver commonNetworkReceiver;
	private boolean mLastItemVisible;
	/**
	 * Position of the last opened item, or -1 if none; checkForUpdateRating writes the edited
	 * object back here.
	 */
	int selectedIndex = -1;
	/**
	 * Set when a request starts and cleared only when the page task finishes, so scroll events
	 * cannot queue overlapping loads.
	 */
	boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		totalCount = count;
		searchString = "";
		isSearch = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_list);
		// Views must exist before the fetch, because the response handlers use the list, footer
		// and empty label.
		initializingUserInterfaceAndFontSettings();
		commonNetworkReceiver = new CommonNetworkReceiver(this);
		retriveShoppingMallsFromServer();
	}

	private Context getContext() {
		return this;
	}

	private void initializingUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(this);
		noRecordsFoundTextView = (TextView) findViewById(R.id.noRecordsTextView);
		noRecordsFoundTextView.setText("No Shopping malls found");
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView
				.setText(getResources().getString(R.string.shopping_malls));
		ImageButton filterButton = (ImageButton) findViewById(R.id.filterButton);
		filterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/** show filter dialog for filter options */
				View.OnClickListener applyOnclickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Restarts from the first page using whatever area onAreaChanged last
						// stored, and leaves search mode.
						startIndex = 0;
						if (shoppingMallsArray != null) {
							shoppingMallsArray.clear();
						}
						isSearch = false;
						retriveShoppingMallsFromServer();
					}
				};
				// The dialog is created once and reused, so it keeps the apply listener from its
				// first creation.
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
	 * Clears both search and area filter back to "All", hides the reset button and reloads from
	 * the first page.
	 */
	protected void onReset() {
		searchString = "";
		searchEditText.setText("");
		startIndex = 0;
		if (shoppingMallsArray != null) {
			shoppingMallsArray.clear();
		}
		isSearch = false;
		currentAreaName = "All";
		currentAreaNameFilterId = "All";
		// A failure updating the dialog's text is swallowed so the reset still reloads.
		try {
			if (filterDialog != null) {
				filterDialog.setAreaText(currentAreaName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		resetButton.setVisibility(View.GONE);
		retriveShoppingMallsFromServer();

	}

	protected void onDoSearch() {
		// Cleared first unless a search is active, so a rejected entry keeps the active search's
		// text for the next request.
		if (!isSearch) {
			searchString = "";
		}
		// An entry of "ab" is rejected with a toast and starts no request; an entry of "abc"
		// becomes the search string and restarts paging at 0.
		if (searchEditText.getText().toString() != null
				&& searchEditText.getText().toString().length() > 0) {
			if (searchEditText.getText().toString().length() < 3) {
				// fewer than 3 characters entered
				Utils.showToast(getContext(), "Minimum 3 characters required");
			} else {
				searchString = searchEditText.getText().toString();
				startIndex = 0;
				if (shoppingMallsArray != null) {
					shoppingMallsArray.clear();
				}
				isSearch = true;
				resetButton.setVisibility(View.VISIBLE);
				retriveShoppingMallsFromServer();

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
		// Unregisters the network receiver created in onCreate and clears the image loader's
		// memory cache.
		commonNetworkReceiver.removeReceiver();
		try {

			System.gc();
			ImageLoader.getInstance().getMemoryCache().clear();
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	protected void retriveShoppingMallsFromServer() {
		// When offline only a toast is shown; isLoading is not set, so a later scroll can try
		// again.
		if (Utils.isInternetConnected(getContext())) {
			isLoading = true;
		new AsyncTaskRetrieveShoppingMalls().execute();
		} else {
			Utils.showNoInternetConnectionToastMessage(getContext());
		}

	}

	private void intializeListView() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated once and reused by addFooterView and removeFooterView; it is attached before
		// any data arrives.
		footerView = inflater.inflate(R.layout.footer_view, null, false);
		mainListView = (ListView) findViewById(R.id.menuListView);
		mainListView.setOnScrollListener(this);
		mainListView.setOnItemClickListener(this);
		addFooterView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer row sits after the items at position currentItems.size(), so this check
		// ignores taps on it.
		if (position < currentItems.size()) {
			Debugger.logI("Item " + currentItems.get(position));
			selectedIndex = position;
			Intent intent = new Intent(getContext(),
					ShoppingMallsDetailsActivity.class);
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
	 * When the static Constants.shouldUpdateRating flag is set, replaces the item at selectedIndex
	 * in both lists with the static ShoppingMallsDetailsActivity.objectDetails and refreshes the
	 * list. The flag is cleared first, so each setting is handled once.
	 */
	private void checkForUpdateRating() {

		try {
			if (Constants.shouldUpdateRating) {
				Debugger.logE("should update rating");
				Constants.shouldUpdateRating = false;
				if (currentItems != null && selectedIndex != -1
						&& selectedIndex < currentItems.size()) {
					currentItems.set(selectedIndex,
							ShoppingMallsDetailsActivity.objectDetails);
					if (shoppingMallsArray != null
							&& selectedIndex < shoppingMallsArray.size()) {
						shoppingMallsArray.set(selectedIndex,
								ShoppingMallsDetailsActivity.objectDetails);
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
	 * Ensures the list exists, pushes it to the adapter, then shows either the list or the empty
	 * label depending on whether any items were received.
	 */
	private void loadListView() {
		try {

			if (shoppingMallsArray == null) {
				shoppingMallsArray = new ArrayList<ShoppingMallsObject>();
			}

			setAdapterToListview(shoppingMallsArray);

			if (shoppingMallsArray.size() > 0) {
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
	 * Clears currentItems and copies the items in, rather than swapping the reference, because the
	 * adapter keeps the currentItems instance. Only the first call creates and sets the adapter;
	 * later calls just notify it.
	 */
	public void setAdapterToListview(List<ShoppingMallsObject> listForAdapter) {
		try {
			Debugger.logD("setAdapterToListview");
			if (currentItems == null) {
				Debugger.logD("currentItems==null");
				currentItems = new ArrayList<ShoppingMallsObject>();
			}
			currentItems.clear();
			if (listForAdapter != null && listForAdapter.size() != 0) {
				for (int index = 0; index < listForAdapter.size(); index++) {
					ShoppingMallsObject objItem = listForAdapter.get(index);
					currentItems.add(objItem);
				}
				Debugger.logD("currentitmes size " + currentItems.size());
			}

			if (listAdapter == null) {
				try {
					listAdapter = new ShoppingMallsMainListAdapter(getContext(),
							currentItems);
					if (mainListView == null) {
						intializeListView();
					}
					mainListView.setAdapter(listAdapter);
					// The Handler binds to the calling thread's looper (the UI thread when called
					// from onPostExecute), so the Timer thread's task posts the bitmap work back
					// to it. This one-shot job runs 10000 ms after the adapter is first set.
					final Handler handler = new Handler();
					Timer timer = new Timer();
					TimerTask doAsynchronousTask = new TimerTask() {
						@Override
						public void run() {
							handler.post(new Runnable() {
								public void run() {
									try {
										Debugger.logE("Taking Screenshot...");
										// renders all list view items into a bitmap
										Utils.getWholeListViewItemsToBitmap(ShoppingMallsMainListActivity.this);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					};
					timer.schedule(doAsynchronousTask, 10000);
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
		Debugger.logE("First Visible: " + firstVisibleItem + ". Visible Count: " + visibleItemCount + ". Total Items:"				+ totalItemCount);
		// With 30 items plus the footer, totalItemCount is 31; first visible 22 with 8 visible
		// gives 30 >= 30, so the end counts as reached one row early.
		mLastItemVisible = (totalItemCount > 0)
				&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only after scrolling stops near the end.
		if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && !isLoading) {
			Debugger.logE("onLastItemVisible startIndex " + startIndex
					+ " totalCount " + totalCount);
			// Before the count arrives totalCount is 30, so after a first full page of 30 no
			// further load starts. With a count of 45, the next page loads at startIndex 30, and
			// at 45 the footer is removed.
			if (startIndex < totalCount) {
				retriveShoppingMallsFromServer();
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
	 * Loads one page and merges it into the list. onPreExecute already runs on the UI thread, so
	 * the runOnUiThread body runs immediately. Only a fresh load (startIndex 0) shows the dialog;
	 * later pages rely on the footer.
	 */
	private class AsyncTaskRetrieveShoppingMalls extends
			AsyncTask<Integer, Void, String> {
		ProgressDialog loading;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (!isFinishing()) {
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
			// Fields are read on the background thread when the task runs; the false argument
			// distinguishes a page request from the count request made with true.
			String response = OurSuratServices.retrieveShoppingMalls(
					getContext(), getAreaFilterId(), startIndex, count,
					false, isSearch, searchString);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			isLoading = false;

			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			try {
				// Expects flag true with data.result as an array; a missing or false flag, or any
				// parse error, shows a toast and leaves the list unchanged.
				JSONObject jsonobj = new JSONObject(response);
				if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {
					JSONArray results = jsonobj.getJSONObject("data")
							.getJSONArray("result");
					JsonElement json = new JsonParser().parse(results
							.toString());
					Type type = new TypeToken<List<ShoppingMallsObject>>() {
					}.getType();
					ArrayList<ShoppingMallsObject> tempArray = new Gson()
							.fromJson(json, type);
					if (shoppingMallsArray == null) {
						shoppingMallsArray = tempArray;
					} else {
						shoppingMallsArray.addAll(tempArray);
					}
					// Advances by the number actually returned, e.g. 0 to 30 after a full page; an
					// empty page leaves startIndex unchanged.
					startIndex += tempArray.size();
					Debugger.logE("startIndex " + startIndex);
					loadListView();
					// The footer stays only while items exist and more remain by the current
					// totalCount.
					if (shoppingMallsArray.size() > 0 && startIndex < totalCount) {
						if (mainListView.getFooterViewsCount() == 0) {
							addFooterView();
						}
					} else {
						removeFooterView();
					}
					if (!countRetrieved) {
						// Requested after the first page is handled, using the same filter and
						// search fields.
						new AsyncTaskRetrieveShoppingMallsCount().execute();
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
	 * Requests the total number of matching malls with the same filter and search, and stores it
	 * in totalCount for the paging checks.
	 */
	private class AsyncTaskRetrieveShoppingMallsCount extends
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

			String response = OurSuratServices.retrieveShoppingMalls(
					getContext(), getAreaFilterId(), startIndex, count,
					true, isSearch, searchString);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				// Marked before parsing, so a failed count response is not retried during this
				// load and totalCount keeps its previous value.
				countRetrieved = true;
				JSONObject jsonobj = new JSONObject(response);
				totalCount = jsonobj.getJSONObject("data").getInt("count");
				// The count is saved under the shopping_malls string key only for the unfiltered,
				// unsearched list, so the stored number is the overall total.
				if (!isSearch
						&& (currentAreaName == null
								|| currentAreaName.equalsIgnoreCase("")
								|| currentAreaName.equalsIgnoreCase("-1")
								|| currentAreaName.equalsIgnoreCase("All"))) {
					SharedPreferences sharedPref = getSharedPreferences(
							Constants.SHARED_PREF_SETTINGS,
							Context.MODE_PRIVATE);
					sharedPref
							.edit()
							.putInt(getResources().getString(
									R.string.shopping_malls), totalCount)
							.commit();
				}
				// The footer check is repeated here because the count can arrive after the page
				// handler has already made its decision.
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

	/**
	 * Area name "X" with id "7" yields "7,X"; when no area is chosen only the id is sent, which is
	 * "All" by default.
	 */
	private String getAreaFilterId() {
		if (currentAreaName != null
				&& !currentAreaName.equalsIgnoreCase("")
				&& !currentAreaName.equalsIgnoreCase("-1")
				&& !currentAreaName.equalsIgnoreCase("All")) {
			// The combined value is computed per request; the field itself is left unchanged.
			return currentAreaNameFilterId + "," + currentAreaName;
		}
		return currentAreaNameFilterId;
	}

	public boolean isDataLoaded() {
		// True once at least one item is shown.
		return currentItems != null && currentItems.size() > 0;
	}

	String getLoadingMessage() {
		// Chooses the progress dialog text from isSearch as it stands when a fresh load starts.
		if (!isSearch) {
			return "Retrieving Shopping malls...";
		} else {
			return "Searching Shopping malls...";
		}
	}

}
