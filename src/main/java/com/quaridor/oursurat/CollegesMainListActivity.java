/*
 * Shows colleges fetched from the server as a paged list that loads more as the user scrolls, with
 * an area filter, a text search and a reset. Every fetch goes through
 * retriveCollegeDetailsFromServer, which starts AsyncTaskRetrieveColleges; its result is parsed
 * into collegesArray, copied into currentItems for the adapter, and advances startIndex. After a
 * first page it starts AsyncTaskRetrieveCollegesCount, which sets totalCount and so decides
 * whether scrolling may fetch again. Filter apply, search and reset all set startIndex to 0 and
 * clear collegesArray before fetching, so the list is rebuilt from the first page.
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

import com.quaridor.oursurat.adapters.CollegesMainListAdapter;
import com.quaridor.oursurat.animation.AnimationFactory;
import com.quaridor.oursurat.animation.AnimationFactory.FlipDirection;
import com.quaridor.oursurat.dialogs.FilterDialog;
import com.quaridor.oursurat.listeners.AreaListener;
import com.quaridor.oursurat.objects.CollegesObject;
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

public class CollegesMainListActivity extends Activity implements OnItemClickListener, OnScrollListener, AreaListener{
	/*Screen UI*/
	TextView noRecordsFoundTextView;
	Button  resetButton;
	EditText searchEditText;
	
	/*ListView variables*/
	View footerView;
	ListView mainListView;
	
	/*Menu array list */
	ArrayList<CollegesObject> collegesArray = new ArrayList<CollegesObject>();
	
	/*Rquired variables*/
	int startIndex = 0;
	/**
	 * Cleared when a first page (startIndex 0) begins and set once the count task answers, so the
	 * count is requested once per new listing rather than for every page.
	 */
	boolean countRetrieved = false;
	/**
	 * True while a page request is in flight; onScrollStateChanged checks it so one scroll cannot
	 * start a second request for the same startIndex.
	 */
	boolean isRetrieving = false;
	/**
	 * Page size sent with every request; it also seeds totalCount so that, before the real count
	 * arrives, the list assumes more rows may follow the first page.
	 */
	int count = 30; 
	int totalCount = count;
	
	/*Filter variables*/
	FilterDialog filterDialog;
	/**
	 * "All", empty or "-1" mean no area is chosen; any other value is appended to the filter id in
	 * both tasks.
	 */
	String currentAreaName = "All";
	ArrayList<CollegesObject> filterArray = new ArrayList<CollegesObject>();
	/**
	 * List handed to the adapter; refreshes clear and refill it in place and then call
	 * notifyDataSetChanged, so it must not be reassigned once the adapter exists.
	 */
	ArrayList<CollegesObject> currentItems  =  new ArrayList<CollegesObject>();
	CollegesMainListAdapter listAdapter = null;
	String currentAreaNameFilterId = "All";  
	/**
	 * Passed to the service with searchString on every request, including later pages, so paging
	 * continues within the search results.
	 */
	boolean isSearch;
	String searchString;
	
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
		retriveCollegeDetailsFromServer();
	}
	/**
	 * Method to get the context
	 */
	private Context getContext() {
		return this;
	}
	/**
	 * Initializing views
	 */
	private void initializingUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(this);
		noRecordsFoundTextView = (TextView) findViewById(R.id.noRecordsTextView);
		noRecordsFoundTextView.setText("No colleges found");
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(this.getResources().getString(R.string.colleges));
		ImageButton filterButton = (ImageButton)findViewById(R.id.filterButton);
		filterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View.OnClickListener applyOnclickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Applying a filter leaves search mode and restarts paging from the first
						// page with the chosen area.
						startIndex = 0;
						collegesArray.clear();
						isSearch = false;
						retriveCollegeDetailsFromServer();
					}
				};
				// The dialog is created once and reused, so the area it shows stays between
				// openings.
				if(filterDialog == null){
					filterDialog = new FilterDialog(getContext(),applyOnclickListener);
				}
				if(!filterDialog.isShowing()){
					filterDialog.show();
				}
			}
		});
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		
		final ViewAnimator viewAnimator = (ViewAnimator)findViewById(R.id.viewFlipper);
		ImageButton goToSearchButton = (ImageButton)findViewById(R.id.goToSearchButton);
		goToSearchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the header between the title bar and the search bar; the back button flips
				// it again.
				AnimationFactory.flipTransition(viewAnimator, FlipDirection.LEFT_RIGHT);
				searchEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		ImageButton backButton = (ImageButton)findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationFactory.flipTransition(viewAnimator, FlipDirection.LEFT_RIGHT);
				searchEditText.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			}
		});
		ImageButton doSearchButton = (ImageButton)findViewById(R.id.doSearchButton);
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
	 * Returns to the unfiltered, unsearched listing and hides the reset button until the next
	 * search.
	 */
	protected void onReset() {
		searchString = "";
		searchEditText.setText(searchString);
		startIndex = 0;
		collegesArray.clear();
		isSearch = false;
		currentAreaName = "All";
		currentAreaNameFilterId = "All";
		// The dialog may not have been opened yet; when it has, its area label is set back to
		// "All" to match the cleared filter.
		try{
			if(filterDialog != null){
				filterDialog.setAreaText(currentAreaName);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		resetButton.setVisibility(View.GONE);
		retriveCollegeDetailsFromServer();
	}
	/**
	 * Needs at least 3 typed characters: "ab" only shows a toast and keeps the current list, while
	 * "abc" starts a fresh search from index 0.
	 */
	protected void onDoSearch() {
		if(!isSearch){
			searchString = "";
		}
		if(searchEditText.getText().toString() != null && searchEditText.getText().toString().length()>0){
			if(searchEditText.getText().toString().length() < 3){
				Utils.showToast(getContext(), "Minimum 3 characters required");
			}else{
				searchString = searchEditText.getText().toString();
				startIndex = 0;
				collegesArray.clear();
				isSearch = true;
				resetButton.setVisibility(View.VISIBLE);
				retriveCollegeDetailsFromServer();
			}
		}else{
			Utils.showToast(getContext(), "Enter search value");
		}
	}
	/**
	 * Method which calls async task to retrieve data from server
	 */
	protected void retriveCollegeDetailsFromServer() {
		// When offline only a toast is shown; isRetrieving is left unchanged and nothing is
		// fetched.
		if(Utils.isInternetConnected(getContext())) {
			isRetrieving = true;
			new AsyncTaskRetrieveColleges().execute();
		} else {
			Utils.showNoInternetConnectionToastMessage(getContext());
		}
	}
	/*ListView Related Methods*/
	/**
	 * Initializes values for listview
	 */
	private void intializeListView(){
		footerView = ((LayoutInflater)getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_view, null, false);
		mainListView = (ListView) findViewById(R.id.menuListView);
		mainListView.setOnScrollListener(this);
		mainListView.setOnItemClickListener(this);
		// The footer is added here, before any adapter is set, because ListView on older platform
		// versions only accepts footers added before setAdapter.
		addFooterView();
	}
	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 * used on item click of listview to navigate to the details screen
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
		int index = position;
		// The footer row sits at position currentItems.size(), so this check ignores taps on it.
		if(index < currentItems.size()){
			Debugger.logI("Item "+currentItems.get(index));
			// Remembered so checkForUpdateRating can replace this row after returning from the
			// details screen.
			selectedIndex = position;
			Intent intent = new Intent(getContext(), CollegeDetailsActivity.class);
			intent.putExtra("objectDetails", currentItems.get(index));
			startActivity(intent);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		checkForUpdateRating();
	}
	
	int selectedIndex = -1;
	/*
	 * Method to update rating view of the selected place
	 */	
	private void checkForUpdateRating() {
		try {
			if(Constants.shouldUpdateRating){
				Debugger.logE("should update rating");
				// The shared flag is cleared before use so the update is applied once per return.
				// The row is replaced with the static CollegeDetailsActivity.objectDetails in both
				// lists, whose indexes match because currentItems is a copy of collegesArray.
				Constants.shouldUpdateRating = false;
				if(currentItems != null && selectedIndex != -1 && selectedIndex < currentItems.size()){
					currentItems.set(selectedIndex, CollegeDetailsActivity.objectDetails);
					if(selectedIndex < collegesArray.size())
						collegesArray.set(selectedIndex, CollegeDetailsActivity.objectDetails);
					if(listAdapter != null && mainListView != null){
						listAdapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Used to show the empty/list depenending on the list size
	 */
	private void loadListView() {
		try {
			
			if(collegesArray == null)
				collegesArray = new ArrayList<CollegesObject>();
			
			// Called after each page with the whole accumulated list, not just the new page.
			setAdapterToListview(collegesArray);
			if(collegesArray.size()>0) {
				noRecordsFoundTextView.setVisibility(View.GONE);
				mainListView.setVisibility(View.VISIBLE);
			} else {
				noRecordsFoundTextView.setVisibility(View.VISIBLE);
				mainListView.setVisibility(View.GONE);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sets values to lsit view
	 */
	public void setAdapterToListview(List<CollegesObject> listForAdapter) {
		try {
			Debugger.logD("setAdapterToListview");
			if(currentItems == null) {
				Debugger.logD("currentItems==null");
				currentItems = new ArrayList<CollegesObject>();
			}
			currentItems.clear();
			// Copies item by item, so later changes to collegesArray do not reach the adapter
			// until this method runs again.
			if(listForAdapter!= null && listForAdapter.size()!=0){
				for (int i = 0; i < listForAdapter.size(); i++) {
					CollegesObject objItem = listForAdapter.get(i);
					currentItems.add(objItem);
				}
				Debugger.logD("currentitmes size "+currentItems.size());
			}
			// The adapter is created only on the first call; later calls just notify it of the
			// refilled currentItems.
			if(listAdapter == null) {
				try {
					listAdapter = new CollegesMainListAdapter(this.getContext(), currentItems);
					if(mainListView == null)
						intializeListView();
					mainListView.setAdapter(listAdapter);
				} catch(Exception e) {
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
	private boolean mLastItemVisible;
	/*
	 * (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Debugger.logE("First Visible: "+firstVisibleItem+". Visible Count: "+visibleItemCount+". Total Items:"+totalItemCount);
        // totalItemCount includes the footer row, so the end counts as reached one row early:
        // first 20, visible 9, total 30 gives 29 >= 29, true.
        mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount-1);
	}
	/*
	 * (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
	 * used to check if scroller reached end of screen
	 * used for infiniteScrolling
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling stops at the end with no request running; once startIndex
		// reaches totalCount the footer is removed instead of fetching.
		if(scrollState == SCROLL_STATE_IDLE && mLastItemVisible && !isRetrieving){
			Debugger.logE("onLastItemVisible startIndex "+startIndex+" totalCount "+totalCount);
			if(startIndex < totalCount) {
				retriveCollegeDetailsFromServer();
				addFooterView();
			} else {
				removeFooterView();
			} 
		}
	}
	/**
	 * Used to add footer(infinitie scroller) view to listview
	 */
	private void addFooterView() {
		try {
			if(mainListView.getFooterViewsCount()==0)
				mainListView.addFooterView(footerView);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Used to remove footer(infinite scroller) view from listview
	 */
	private void removeFooterView() {
		try {
			if(mainListView.getFooterViewsCount()>0)
				mainListView.removeFooterView(footerView);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Asyc task to retrieve colleges from server
	 */
	private class AsyncTaskRetrieveColleges extends AsyncTask<Integer, Void, String> {
		ProgressDialog loading;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only a first page shows the blocking progress dialog and resets the count
					// state; later pages rely on the footer row as their loading indicator.
					if(!isFinishing() && startIndex == 0){
						countRetrieved = false;
						totalCount = count;
						loading = ProgressDialog.show(getContext(),"", getLoadingMessage());
					}
				}
			});
		}
		@Override
		protected String doInBackground(Integer... params) {
			String filterId = currentAreaNameFilterId;
			// With an area chosen, the request id becomes the filter id, a comma and the area, for
			// example "<id>,<area>"; otherwise the filter id is sent alone.
			if(currentAreaName != null && !currentAreaName.equalsIgnoreCase("")  && !currentAreaName.equalsIgnoreCase("-1") && !currentAreaName.equalsIgnoreCase("All")){
				filterId += ","+currentAreaName;
			}
			String response = OurSuratServices.retrieveColleges(getContext(), filterId, startIndex, count,false,isSearch,searchString);
			return response;
		}
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			isRetrieving = false;
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			try {
				// Expects an object with a true "flag" and the rows under data.result; a false
				// flag or any parse error shows a toast and leaves the list unchanged.
				JSONObject  jsonobj = new JSONObject(response);
				if(jsonobj.has("flag") && jsonobj.getBoolean("flag")){
					JSONArray results = jsonobj.getJSONObject("data").getJSONArray("result");
					JsonElement json = new JsonParser().parse(results.toString());
			        Type type = new TypeToken<List<CollegesObject>>(){}.getType();
					ArrayList<CollegesObject> tempArray = new Gson().fromJson(json, type);
					if(collegesArray == null){
						collegesArray = tempArray;
					}else{
						collegesArray.addAll(tempArray);
					}
					// Advances by the number of rows actually received, so the next page starts
					// right after the last row shown.
					startIndex += tempArray.size();
					Debugger.logE("startIndex "+startIndex);
					loadListView();
					// totalCount here is still the page size if the count has not arrived yet, so
					// the footer stays after a full first page.
					if(collegesArray.size()>0 && startIndex < totalCount) {
						if(mainListView.getFooterViewsCount()==0) {
							addFooterView();
						}
					} else {
						removeFooterView();
					}
                    if (!countRetrieved) {
                        new AsyncTaskRetrieveCollegesCount().execute();
                    }
				} else {
					Utils.showSomethingWentWrongToastMessage(getContext());
				}
			} catch(Exception e) {
				Utils.showSomethingWentWrongToastMessage(getContext());
				e.printStackTrace();
			}
		}
	}
	/**
	 * Asyc task to retrieve colleges Count from server
	 */
	private class AsyncTaskRetrieveCollegesCount extends AsyncTask<Integer, Void, String> {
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
			String filterId = currentAreaNameFilterId;
			if(currentAreaName != null && !currentAreaName.equalsIgnoreCase("")  && !currentAreaName.equalsIgnoreCase("-1") && !currentAreaName.equalsIgnoreCase("All")){
				filterId += ","+currentAreaName;
			}
			// Same request as the page task but with the fourth flag true, which makes the service
			// return the total count under data.count.
			String response = OurSuratServices.retrieveColleges(getContext(),filterId, startIndex, count,true,isSearch,searchString);
			return response;
		}
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				countRetrieved = true;
				JSONObject  jsonobj = new JSONObject(response);
				totalCount = jsonobj.getJSONObject("data").getInt("count");
                // The count is cached in SharedPreferences under the colleges title string only
                // for the unfiltered, unsearched listing, so filtered or search counts never
                // replace it.
                if(!isSearch && (currentAreaName == null || currentAreaName.equalsIgnoreCase("")  || currentAreaName.equalsIgnoreCase("-1") || currentAreaName.equalsIgnoreCase("All"))) {
                    SharedPreferences sharedPref = getSharedPreferences(Constants.SHARED_PREF_SETTINGS,MODE_PRIVATE);
                    sharedPref.edit().putInt(getResources().getString(R.string.colleges), totalCount).commit();
                }
				// An empty result or a fully loaded list removes the footer, which also stops
				// onScrollStateChanged from fetching again.
				if(totalCount>0 && startIndex < totalCount) {
					addFooterView();
				} else {
					removeFooterView();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
		
	String getLoadingMessage(){
		return isSearch ? "Searching Colleges..." : "Retrieving Colleges...";
	}
	/**
	 * Stores the chosen area only; nothing is fetched here, and the next request built in
	 * doInBackground picks up the new values.
	 */
	@Override
	public void onAreaChanged(String areaName,
			String currentAreaNameFilterId) {
		Debugger.logD("areaName : "+areaName+" currentAreaNameFilterId : "+currentAreaNameFilterId);
		currentAreaName = areaName;
	    this.currentAreaNameFilterId = currentAreaNameFilterId;
	}
}
