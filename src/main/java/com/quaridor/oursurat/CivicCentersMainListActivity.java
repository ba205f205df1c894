/*
 * Shows a paged list of civic centers for one zone, read from the "objectDetails" extra, and loads
 * them from the server in pages of count items. Each load runs AsyncTaskRetrieveCivicCenters,
 * which appends the parsed page to civicCentersArray, moves startIndex on by the page size and
 * rebinds the list. While countRetrieved is false it then starts
 * AsyncTaskRetrieveCivicCentersCount to learn totalCount. Stopping a scroll at the end requests
 * the next page while startIndex is below totalCount, and a footer view is added or removed to
 * match. Search, reset and the area filter dialog each clear the list, set startIndex to 0 and
 * reload. The dialog's AreaListAdapter sets currentAreaName and currentAreaNameFilterId, which the
 * next request turns into filterId.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.quaridor.oursurat.adapters.CivicCentersListAdapter;
import com.quaridor.oursurat.animation.AnimationFactory;
import com.quaridor.oursurat.objects.AreaObject;
import com.quaridor.oursurat.objects.AreasObject;
import com.quaridor.oursurat.objects.CivicCentersObject;
import com.quaridor.oursurat.objects.ZoneObject;
import com.quaridor.oursurat.services.OurSuratServices;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.OurSuratDatabaseManager;
import com.quaridor.oursurat.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CivicCentersMainListActivity extends Activity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	ListView mainListView;
	TextView noRecordsFoundTextView;
	/**
	 * Offset of the next record to request. It moves on by the size of each page received and is
	 * set back to 0 by every reload path.
	 */
	int startIndex;
	/**
	 * Set true when the count request returns. It is cleared when a first page (startIndex 0)
	 * starts loading, so a new search or filter fetches its own count.
	 */
	boolean countRetrieved;

	/**
	 * Inflated once in intializeListView and then attached or detached as more pages may or may
	 * not exist.
	 */
	View footerView;

	String searchString;
	/**
	 * Page size sent with every request, 30 from the constructor.
	 */
	int count;
	/**
	 * Total the server reports. Until the count request returns it equals count. With 30, paging
	 * is allowed only while startIndex is below 30.
	 */
	int totalCount;

	Button areaSelectionButton;
	Button resetButton;
	/**
	 * Area name shown on the filter button. "All", "" and "-1" add no name to filterId.
	 */
	String currentAreaName;
	AreasObject selectedAreaForFilter;
	EditText searchEditText;
	ZoneObject zoneDetails;
	/**
	 * Set by onScroll and read when scrolling stops, so a page is requested only from an idle
	 * list.
	 */
	private boolean mLastItemVisible;
	ArrayList<CivicCentersObject> civicCentersArray = new ArrayList<CivicCentersObject>();// array of CivicCentersObjects
	/**
	 * True while searchString is to be sent as a search. onDoSearch sets it, and reset and Apply
	 * clear it.
	 */
	boolean isSearch;

	public CivicCentersMainListActivity() {
		startIndex = 0;
		countRetrieved = false;
		count = 30;
		totalCount = count;
		currentAreaName = "All";// "All" shows every area
	}

	/**
	 * The zone is read before the UI and the first request, because both read zoneDetails: the
	 * title text and the zone id sent to the server.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debugger.logE("DashBoard onCreate");
		super.onCreate(savedInstanceState);
		totalCount = count;
		searchString = "";
		isSearch = false;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("objectDetails")) {
				zoneDetails = (ZoneObject) extras
						.getSerializable("objectDetails");
			}
		}
		// The no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_civic_center_list);
		initializingUserInterfaceAndFontSettings();
		retriveCivicCentersFromServer();
	}

	private Context getContext() {
		return this;
	}

	/**
	 * Binds the title, search flipper, search, reset and filter controls, then sets up the list.
	 * The filter and go-to-search buttons are hidden but keep their listeners.
	 */
	private void initializingUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(this);

		noRecordsFoundTextView = (TextView) findViewById(R.id.noRecordsTextView);
		noRecordsFoundTextView.setText("No Civic centers found");

		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(zoneDetails.getName());

		ImageButton filterButton = (ImageButton) findViewById(R.id.filterButton);
		filterButton.setVisibility(View.GONE);
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowFilterDialog();
			}
		});

		searchEditText = (EditText) findViewById(R.id.searchEditText);
		final ViewAnimator viewAnimator = (ViewAnimator) this
				.findViewById(R.id.viewFlipper);
		ImageButton goToSearchButton = (ImageButton) findViewById(R.id.goToSearchButton);
		goToSearchButton.setVisibility(View.GONE);
		goToSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips to the search face, then focuses the field and asks for the soft keyboard.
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
				// Flips back and hides the keyboard using the field's window token.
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

		// initialize list view and its footer
		intializeListView();
	}

	/**
	 * Clears the search text and area filter, empties the loaded list and reloads from offset 0.
	 * areaSelectionButton is assigned only once the filter dialog has been shown, so setting its
	 * text sits in a try.
	 */
	protected void onReset() {
		searchString = "";
		searchEditText.setText(searchString);
		startIndex = 0;
		if (civicCentersArray != null) {
			civicCentersArray.clear();
		}
		isSearch = false;
		currentAreaName = "All";
		currentAreaNameFilterId = "All";
		try {
			areaSelectionButton.setText(currentAreaName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		resetButton.setVisibility(View.GONE);
		retriveCivicCentersFromServer();
	}

	/**
	 * Checks the typed text before reloading. Empty text shows "Enter search value", and one or
	 * two characters show "Minimum 3 characters required" and keep the current list. With three or
	 * more, the text becomes searchString and the list reloads from offset 0 with the reset button
	 * shown. Outside search mode an old searchString is dropped first, even when the new text is
	 * then rejected.
	 */
	protected void onDoSearch() {
		if (!isSearch) {
			searchString = "";
		}
		if (!searchEditText.getText().toString().equals(null)
				&& searchEditText.getText().toString().length() > 0) {
			if (searchEditText.getText().toString().length() < 3) {
				Utils.showToast(getContext(), "Minimum 3 characters required");
			} else {
				searchString = searchEditText.getText().toString();
				startIndex = 0;
				if (civicCentersArray != null) {
					civicCentersArray.clear();
				}
				isSearch = true;
				resetButton.setVisibility(View.VISIBLE);
				retriveCivicCentersFromServer();
			}
		} else {
			Utils.showToast(getContext(), "Enter search value");
		}
	}

	/**
	 * Starts a page request only when a connection is available. Otherwise it shows a toast and
	 * leaves startIndex and the list unchanged. pageTask keeps the latest task, so the scroll
	 * handler can tell whether one is still running.
	 */
	protected void retriveCivicCentersFromServer() {
		if (Utils.isInternetConnected(getContext())) {
			pageTask = new AsyncTaskRetrieveCivicCenters();
			pageTask.execute();
		} else {
			Utils.showNoInternetConnectionToastMessage(getContext());
		}
	}

	/**
	 * The footer is inflated once and attached before any adapter is set, and the scroll and click
	 * listeners are wired here.
	 */
	private void intializeListView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.footer_view, null, false);
		mainListView = (ListView) findViewById(R.id.menuListView);
		mainListView.setOnScrollListener(this);
		mainListView.setOnItemClickListener(this);
		addFooterView();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
	}

	/**
	 * Rebinds the adapter and switches between the list and the "No Civic centers found" text by
	 * whether any item is loaded.
	 */
	private void loadListView() {
		try {
			if (civicCentersArray == null) {
				civicCentersArray = new ArrayList<CivicCentersObject>();
			}
			// currentItems is rebuilt from the full civicCentersArray each time, so the adapter always
			// shows every page loaded so far.
			setAdapterToListview(civicCentersArray);
			if (civicCentersArray.size() > 0) {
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

	CivicCentersListAdapter listAdapter = null;

	/**
	 * Copies listForAdapter into currentItems, the list handed to the adapter when it is created.
	 * The first call creates and binds the adapter, and later calls refill the same currentItems
	 * in place and only call notifyDataSetChanged. A null or empty list leaves currentItems empty.
	 */
	public void setAdapterToListview(List<CivicCentersObject> listForAdapter) {
		try {
			Debugger.logD("setAdapterToListview");
			if (currentItems == null) {
				Debugger.logD("currentItems==null");
				currentItems = new ArrayList<CivicCentersObject>();
			}

			currentItems.clear();

			if (listForAdapter != null && listForAdapter.size() != 0) {
				for (int i = 0; i < listForAdapter.size(); i++) {
					CivicCentersObject objItem = listForAdapter.get(i);

					currentItems.add(objItem);
				}
				Debugger.logD("currentitmes size " + currentItems.size());
			}
			if (listAdapter == null) {
				try {
					listAdapter = new CivicCentersListAdapter(getContext(),
							currentItems);
					// mainListView is normally bound during onCreate. This rebuilds it if it is
					// still null.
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
	 * Latest page task, checked by onScrollStateChanged before it starts another one.
	 */
	AsyncTaskRetrieveCivicCenters pageTask;
	ArrayList<CivicCentersObject> filterArray = new ArrayList<CivicCentersObject>();
	/**
	 * Backing list of listAdapter, refilled from civicCentersArray on every bind.
	 */
	ArrayList<CivicCentersObject> currentItems = new ArrayList<CivicCentersObject>();

	/**
	 * Fetches one page starting at startIndex. The progress dialog shows only for the first page.
	 */
	private class AsyncTaskRetrieveCivicCenters extends
			AsyncTask<Integer, Void, String> {
		ProgressDialog loading;

		public AsyncTaskRetrieveCivicCenters() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// for running on UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						// show the loader only when loading the first page
						if (startIndex == 0) {
							// On a first page countRetrieved and totalCount are reset too, so the
							// previous search's count is not reused.
							countRetrieved = false;
							totalCount = count;
							loading = ProgressDialog.show(getContext(), "",
									"Retrieving civic centers...");
						}
					}
				}
			});
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Builds filterId from the picked area ids and adds ",<area name>" when a specific
			// name is chosen. For example, main area 5 with subareas 7 and 9 named North gives
			// "5,7,9,North", and after a reset it is "All". filterId is a field, so the count task
			// sends the same value.
			filterId = currentAreaNameFilterId;
			if (currentAreaName != null && !currentAreaName.equalsIgnoreCase("")
					&& !currentAreaName.equalsIgnoreCase("-1")
					&& !currentAreaName.equalsIgnoreCase("All")) {
				filterId += "," + currentAreaName;
			}
			// Runs on a worker thread and reads startIndex, isSearch and searchString as they are
			// at that moment. This call passes false where the count task passes true.
			String response = OurSuratServices.retrieveCivicCenters(
					getContext(), zoneDetails.getZoneId(),
					filterId, startIndex, count, false, isSearch, searchString);
			return response;

		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			try {
				JSONObject jsonobj = new JSONObject(response);
				if (jsonobj.has("flag")
						&& jsonobj.getBoolean("flag")) {
					JSONArray results = jsonobj.getJSONObject(
							"data").getJSONArray(
							"result");
					// A TypeToken gives Gson the generic List<CivicCentersObject> type, which a
					// class literal cannot express.
					JsonElement json = new JsonParser().parse(results
							.toString());
					Type type = new TypeToken<List<CivicCentersObject>>() {
					}.getType();
					ArrayList<CivicCentersObject> tempArray = (ArrayList<CivicCentersObject>) new Gson()
							.fromJson(json, type);
					// On the first page civicCentersArray takes Gson's list directly. Later pages are
					// appended, so the reset paths must clear it before reloading.
					if (civicCentersArray == null) {
						civicCentersArray = tempArray;
					} else {
						civicCentersArray.addAll(tempArray);
					}

					// startIndex moves by the number of items actually received. From 30 with a
					// page of 12 it becomes 42, and an empty page leaves it as it was.
					startIndex = startIndex + tempArray.size();
					Debugger.logE("startIndex " + startIndex);

					loadListView();

					// The footer stays only while more records may exist. With 42 loaded of 100 it
					// stays, and with 100 of 100 it is removed. Before the count arrives,
					// totalCount still equals count.
					if (civicCentersArray.size() > 0 && startIndex < totalCount) {
						if (mainListView.getFooterViewsCount() == 0) {
							addFooterView();
						}
					} else {
						removeFooterView();
					}

					// The count request starts only while countRetrieved is false, and it runs
					// after the page so it reuses the filterId just built.
					if (!countRetrieved) {
						new AsyncTaskRetrieveCivicCentersCount().execute();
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
	 * Asks for the total matching count with the same zone, filter and search, and stores it in
	 * totalCount.
	 */
	private class AsyncTaskRetrieveCivicCentersCount extends
			AsyncTask<Integer, Void, String> {

		public AsyncTaskRetrieveCivicCentersCount() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// for running on UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		@Override
		protected String doInBackground(Integer... params) {
			String response = OurSuratServices.retrieveCivicCenters(
					getContext(), zoneDetails.getZoneId(),
					filterId, startIndex, count, true, isSearch, searchString);

			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				// countRetrieved is set before parsing. A malformed count response is therefore
				// not requested again until the next first page, and totalCount keeps its previous
				// value.
				countRetrieved = true;
				JSONObject jsonobj = new JSONObject(response);
				totalCount = jsonobj.getJSONObject("data")
						.getInt("count");

				// A count of 100 with startIndex 30 keeps the footer. A count of 0, or startIndex
				// at or past the count, removes it.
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
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Debugger.logE("First Visible: " + firstVisibleItem + ". Visible Count: "
				+ visibleItemCount + ". Total Items:" + totalItemCount);
		// True when the visible rows reach the last or next-to-last item. For example, first 20,
		// visible 10 and total 31 gives 30 >= 30.
		mLastItemVisible = (totalItemCount > 0)
				&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page is requested only when scrolling stops near the end, not on every scroll
		// callback.
		if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
			Debugger.logE("onLastItemVisible startIndex " + startIndex
					+ " totalCount " + totalCount);
			// A new page starts only when no page task exists or the last one has finished. An
			// idle scroll during a request therefore does not send a second request for the same
			// startIndex, and the footer is shown either way.
			if (startIndex < totalCount) {
				if (pageTask == null
						|| pageTask.getStatus() == AsyncTask.Status.FINISHED) {
					retriveCivicCentersFromServer();
				}
				addFooterView();
			} else {
				removeFooterView();
			}
		}
	}

	/**
	 * Adds the shared footer only when none is attached, so the repeated calls from both tasks and
	 * the scroll handler never stack footers.
	 */
	private void addFooterView() {
		try {
			if (mainListView.getFooterViewsCount() == 0) {
				mainListView.addFooterView(footerView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the footer only when one is attached, so calling it twice is harmless.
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

	// selecting filter options
	protected void onShowFilterDialog() {
		// Builds a fresh dialog on each call. areaSelectionButton is rebound to this dialog's
		// button, which the area picker and onReset later update.
		final Dialog filterDialog = new Dialog(getContext());
		filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		filterDialog.setContentView(R.layout.dialog_apply_filter);
		Window window = filterDialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		areaSelectionButton = (Button) window
				.findViewById(R.id.areaSelectionButton);
		// "" and "-1" are shown as "All".
		if (currentAreaName.equalsIgnoreCase("")
				|| currentAreaName.equalsIgnoreCase("-1")) {
			areaSelectionButton.setText("All");
		} else {
			areaSelectionButton.setText(currentAreaName);
		}
		areaSelectionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<AreaObject> areasArray = null;
				// When getAllAreas returns null, an error toast appears instead of the picker.
				// Otherwise the picker is built from the database's main and sub areas.
				areasArray = Utils.getAllAreas(getContext());
				if (areasArray != null) {
					// for showing all areas

					AreaObject allAreas = new AreaObject("-1",
							"0", "All", "-1");
					Collections.sort(areasArray);

					areasArray.add(0, allAreas);
					ArrayList<AreasObject> mainAreas = OurSuratDatabaseManager
							.getMainAreas(getContext());
					ArrayList<AreasObject> subAreas = OurSuratDatabaseManager
							.getSubAreas(getContext());

					showAreaDropDownList(mainAreas, subAreas,
							"Select Area");
				} else {
					Utils.showSomethingWentWrongToastMessage(getContext());
				}
			}

		});

		Button applyButton = (Button) window.findViewById(R.id.applyButton);
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads from offset 0 with the picked area and leaves search mode, so
				// searchString is not sent as a search.
				startIndex = 0;
				civicCentersArray.clear();
				isSearch = false;
				retriveCivicCentersFromServer();
				filterDialog.dismiss();
			}
		});

		Button cancelButton = (Button) window.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterDialog.dismiss();
			}
		});

		Button clearButton = (Button) window.findViewById(R.id.clearButton);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets only the selection shown in the dialog. Nothing reloads until Apply is
				// pressed.
				currentAreaName = "All";
				currentAreaNameFilterId = "All";
				areaSelectionButton.setText(currentAreaName);
			}
		});

		filterDialog.show();
	}

	/**
	 * Area picker dialog, kept as a field so the cancel button and the adapter's click handlers
	 * can dismiss it.
	 */
	Dialog listViewDialogFilter;
	/**
	 * Comma-separated ids of the picked area, or "All". It is copied into filterId at the start of
	 * each page request.
	 */
	String currentAreaNameFilterId = "All";
	String filterId;

	private void showAreaDropDownList(
			final ArrayList<AreasObject> mainAreas,
			final ArrayList<AreasObject> subAreas, String title) {
		Debugger.logE(mainAreas.size() + "Main array " + mainAreas);
		Debugger.logD(subAreas.size() + "Sub array " + subAreas);
		for (AreasObject mainAreaobj : mainAreas) {
			Log.d("MMMMMain", mainAreaobj.getArea());
			String areaid = mainAreaobj.getOursurat_area_id();
			for (AreasObject subAreaobj : subAreas) {
				if (areaid.equalsIgnoreCase(subAreaobj.getParent())) {
					Log.d("MMM" + mainAreaobj.getArea(), subAreaobj.getArea());
				}
			}
		}

		// The picker is built only when none is showing, so a second tap while it is open does not
		// stack another dialog.
		if (listViewDialogFilter == null || !listViewDialogFilter.isShowing()) {
			listViewDialogFilter = new Dialog(getContext());
			listViewDialogFilter
					.requestWindowFeature(Window.FEATURE_NO_TITLE);
			listViewDialogFilter
					.setContentView(R.layout.dialog_list_view_with_bottom_button);
			Window window = listViewDialogFilter.getWindow();
			window.setBackgroundDrawableResource(android.R.color.transparent);

			TextView titleTextView = (TextView) window
					.findViewById(R.id.titleTextView);
			titleTextView.setText(title);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			titleTextView.setTextColor(getResources().getColor(
					R.color.white_color));

			Button cancelButton = (Button) window.findViewById(R.id.butCancel);
			cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			cancelButton.setText(getResources().getString(R.string.cancel));
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listViewDialogFilter != null
							&& listViewDialogFilter.isShowing()) {
						listViewDialogFilter.dismiss();
					}
				}
			});
			ListView menuListView = (ListView) window
					.findViewById(R.id.menuListView);
			final AreaListAdapter listadapter = new AreaListAdapter(
					getContext(), mainAreas, subAreas);
			menuListView.setAdapter(listadapter);
			listViewDialogFilter.show();
			listViewDialogFilter.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

				}

			});
		}
	}

	// custom adapter for showing main and sub areas
	public class AreaListAdapter extends ArrayAdapter<AreasObject> {
		ArrayList<AreasObject> mList;
		ArrayList<AreasObject> subAreaList;
		LayoutInflater mInflater;
		Context mContext;
		/**
		 * Maps a main area id to its subareas. Main areas with none get no entry, which getView
		 * reads as hiding the subarea container.
		 */
		HashMap<String, ArrayList<AreasObject>> subAreahashmap = new HashMap<String, ArrayList<AreasObject>>();
		int heightInPx;

		public AreaListAdapter(Context context, ArrayList<AreasObject> list,
				ArrayList<AreasObject> sublist) {
			// The base ArrayAdapter gets no items, and getCount and getView work from mList
			// instead.
			super(context, 1);
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mList = list;
			subAreaList = sublist;
			final float scale = getResources().getDisplayMetrics().density;
			// 40 dp converted to pixels. A density of 2.0 gives 80.
			heightInPx = (int) (40 * scale);
			// Groups subareas by comparing each subarea's parent with the main area's id, ignoring
			// case. This is done once per adapter.
			for (AreasObject mainAreaobj : mList) {
				ArrayList<AreasObject> ifContainSubAreaobjList = new ArrayList<AreasObject>();
				String areaid = mainAreaobj.getOursurat_area_id();
				for (AreasObject subAreaobj : subAreaList) {
					if (areaid.equalsIgnoreCase(subAreaobj.getParent())) {
						ifContainSubAreaobjList.add(subAreaobj);
					}
				}
				if (ifContainSubAreaobjList.size() > 0) {
					subAreahashmap.put(areaid, ifContainSubAreaobjList);
				}
			}
			Log.d("EEEE", subAreahashmap.toString() + " ");
		}

		public int getCount() {
			return mList.size();
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated every time and convertView is not reused, so subarea views go
			// into a fresh container and do not pile up across scrolls.
			View view = mInflater.inflate(R.layout.adapter_area_list, null);
			TextView textView = (TextView) view
					.findViewById(R.id.areatextView1);
			LinearLayout linear = (LinearLayout) view
					.findViewById(R.id.linear);

			final AreasObject areaObj = mList.get(position);

			textView.setText(areaObj.getArea());
			textView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					currentAreaName = areaObj.getArea();
					areaSelectionButton.setText(currentAreaName);
					// Builds the main area id followed by its subareas' ids, then strips the
					// leading comma with substring(1). For main 5 with subareas 7 and 9 this gives
					// ",5,7,9" and then "5,7,9".
					String subAreaId = "";
					subAreaId += "," + areaObj.getOursurat_area_id();
					for (AreasObject subAreaobj : subAreaList) {
						if (areaObj.getOursurat_area_id().equalsIgnoreCase(
								subAreaobj.getParent())) {
							subAreaId += "," + subAreaobj.getOursurat_area_id();
						}
					}
					int lenght = subAreaId.length();
					String subAreaId2 = subAreaId.substring(1, lenght);
					currentAreaNameFilterId = subAreaId2;
					selectedAreaForFilter = areaObj;
					if (listViewDialogFilter != null
							&& listViewDialogFilter.isShowing()) {
						listViewDialogFilter.dismiss();
					}
				}
			});
			String areaid = areaObj.getOursurat_area_id();
			ArrayList<AreasObject> ifContainSubAreaobjList = subAreahashmap
					.get(areaid);
			if (ifContainSubAreaobjList != null) {
				if (ifContainSubAreaobjList.size() > 0) {
					linear.setVisibility(View.VISIBLE);
					for (int i = 0; i < ifContainSubAreaobjList.size(); i++) {
						View menuCustomView = LayoutInflater.from(mContext)
								.inflate(R.layout.adapter_subarea_list, null);
						TextView titleCountTextView = (TextView) menuCustomView
								.findViewById(R.id.areatextView1);
						final AreasObject childobj = ifContainSubAreaobjList
								.get(i);
						titleCountTextView.setText(childobj.getArea());
						linear.addView(menuCustomView);

						menuCustomView
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// A subarea selects only its own id, with no children.
										currentAreaName = childobj.getArea();
										areaSelectionButton
												.setText(currentAreaName);
										currentAreaNameFilterId = childobj
												.getOursurat_area_id();
										selectedAreaForFilter = childobj;
										if (listViewDialogFilter != null
												&& listViewDialogFilter
														.isShowing()) {
											listViewDialogFilter.dismiss();
										}

									}
								});
					}
				}
			} else {
				// Main areas without subareas hide the container.
				linear.setVisibility(View.GONE);
			}
			return view;
		}
	}

}
