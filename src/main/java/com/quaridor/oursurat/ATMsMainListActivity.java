/*
 * Shows a paged list of ATMs for the bank passed in the "objectDetails" extra, fetched from the
 * server in pages of 30. Each fetch runs AsyncTaskRetrieveATMs, which appends the parsed rows to
 * atmsArray, advances startIndex and refreshes the list; after the first successful page of a
 * query it also starts AsyncTaskRetrieveATMsCount to learn totalCount. Stopping a scroll at the
 * end of the list asks for the next page while startIndex is below totalCount, and the footer view
 * signals that more rows remain. Filter apply, search and reset each set startIndex to 0 and clear
 * atmsArray before fetching, which restarts the query from its first page. The background tasks
 * read the shared paging, search and area fields directly.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.quaridor.oursurat.adapters.ATMsMainListAdapter;
import com.quaridor.oursurat.animation.AnimationFactory;
import com.quaridor.oursurat.dialogs.FilterDialog;
import com.quaridor.oursurat.listeners.AreaListener;
import com.quaridor.oursurat.objects.ATMObject;
import com.quaridor.oursurat.objects.BanksObject;
import com.quaridor.oursurat.services.OurSuratServices;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ATMsMainListActivity extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, AreaListener {
	ListView mainListView;
	TextView noRecordsFoundTextView;
	View footerView;
	/**
	 * Offset of the next page sent to the server; equals the number of rows loaded since the last
	 * reset.
	 */
	int startIndex = 0;
	/**
	 * True once the count task has returned for the current query; set back to false when a first
	 * page starts loading.
	 */
	boolean countRetrieved = false;
	/**
	 * Page size. totalCount starts equal to it until the real count arrives. For example, after a
	 * first page of 30 rows startIndex is 30 and totalCount is still 30, so the footer is removed
	 * until the count task sets, say, 75 and adds it back.
	 */
	int count = 30;
	int totalCount = count;
	/**
	 * "All" means no area restriction; getFilterId appends any other name to the filter id.
	 */
	String currentAreaName = "All";
	ArrayList<ATMObject> filterArray = new ArrayList<ATMObject>();
	/**
	 * Accumulates every page of the current query; it is copied into currentItems for the adapter.
	 */
	ArrayList<ATMObject> atmsArray = new ArrayList<ATMObject>();
	boolean isLoading = false;
	/**
	 * The adapter keeps this exact list, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	ArrayList<ATMObject> currentItems = new ArrayList<ATMObject>();
	ATMsMainListAdapter listAdapter = null;
	EditText searchEditText;
	String searchString;
	Button resetButton;
	/**
	 * Selects search mode for server requests and for the loading message.
	 */
	boolean isSearch;
	String currentAreaNameFilterId = "All";
	FilterDialog filterDialog;
	/**
	 * Must arrive in the intent: the title setup and every request read it without a null check.
	 */
	BanksObject bankObjectDetails;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debugger.logE("DashBoard onCreate");
		super.onCreate(savedInstanceState);
		totalCount = count;
		searchString = "";
		isSearch = false;
		
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			if(extras.containsKey("objectDetails")){
				bankObjectDetails = (BanksObject) extras.getSerializable("objectDetails");	
			}
		}
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_list);
		
		// Views and the footer must exist before the first fetch, because the task's onPostExecute
		// uses them.
		initializingUserInterfaceAndFontSettings();
		retriveATMsFromServer();
	}
	
	/**
	 * Gives the activity itself to the anonymous listeners, where this refers to the listener.
	 */
	private Context getContext(){
		return this;
	}
	private void initializingUserInterfaceAndFontSettings(){
		Utils.setTitleBackgroundColor(ATMsMainListActivity.this);
		
		noRecordsFoundTextView = (TextView)findViewById(R.id.noRecordsTextView);
		noRecordsFoundTextView.setText("No ATMs found");
		
		TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
		// Lowercases the bank name, then capitalises each word, e.g. "STATE BANK" becomes "State
		// Bank".
		titleTextView.setText(StringUtils.capitaliseAllWords(bankObjectDetails.getName().toLowerCase(Locale.ENGLISH)));
		
		ImageButton filterButton = (ImageButton)findViewById(R.id.filterButton);
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarts the listing from its first page with search mode switched off, so the
				// next requests use the current area fields.
				View.OnClickListener applyOnclickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startIndex = 0;
						atmsArray.clear();
						isSearch = false;
						retriveATMsFromServer();
					}
				};
				// The dialog is built once and reused, so it keeps its state between openings.
				if(filterDialog == null){
					filterDialog = new FilterDialog(getContext(), applyOnclickListener);
				}
				if(!filterDialog.isShowing()){
					filterDialog.show();
				}
			}
		});
		
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		final ViewAnimator viewAnimator = (ViewAnimator)this.findViewById(R.id.viewFlipper);
		ImageButton goToSearchButton = (ImageButton)findViewById(R.id.goToSearchButton);
		goToSearchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips from the title bar to the search bar and opens the keyboard on the search
				// field.
				AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.LEFT_RIGHT);
				searchEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		
		ImageButton backButton = (ImageButton)findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips back and hides the keyboard; the current search results stay as they are.
				AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.LEFT_RIGHT);
				searchEditText.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			}
		});
		
		ImageButton doSearchButton = (ImageButton)findViewById(R.id.doSearchButton);
		doSearchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDoSearch();
			}
		});
		
		resetButton = (Button)findViewById(R.id.resetButton);
		// Hidden until a search succeeds in onDoSearch.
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
	 * Clears both the search text and the area filter back to "All", then reloads from the first
	 * page.
	 */
	protected void onReset() {
		searchString = "";
		searchEditText.setText("");
		startIndex = 0;
		atmsArray.clear();
		isSearch = false;
		currentAreaName = "All";
		currentAreaNameFilterId = "All";
		try{
			if(filterDialog != null){
				filterDialog.setAreaText(currentAreaName);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		resetButton.setVisibility(View.GONE);
		retriveATMsFromServer();
	}

	protected void onDoSearch() {
		// Cleared first unless a search is active; it is set again only when the input passes the
		// checks.
		if(!isSearch){
			searchString = "";
		}
		// Empty input and input shorter than 3 characters only show a toast and leave the list
		// unchanged; e.g. "ab" is rejected, "abc" starts a new search.
		if(searchEditText.getText().toString() != null && searchEditText.getText().toString().length() > 0){
			if(searchEditText.getText().toString().length() < 3){
				Utils.showToast(getContext(), "Minimum 3 characters required");
			}else{
				searchString = searchEditText.getText().toString();
				startIndex = 0;
				atmsArray.clear();
				isSearch = true;
				resetButton.setVisibility(View.VISIBLE);
				retriveATMsFromServer();
			}
		}else{
			Utils.showToast(getContext(), "Enter search value");
		}
	}
	
	/**
	 * isLoading is set before the task starts so that onScrollStateChanged does not launch a
	 * second page request; onPostExecute clears it. Offline, only a toast is shown.
	 */
	protected void retriveATMsFromServer() {
		if(Utils.isInternetConnected(getContext())){
			isLoading = true;
			new AsyncTaskRetrieveATMs().execute();
		}else{
			Utils.showNoInternetConnectionToastMessage(getContext());
		}
	}
	
	/**
	 * The footer is inflated once and reused. It is added here before any adapter is set, since on
	 * older platform versions a ListView accepts footers only before setAdapter.
	 */
	private void intializeListView(){
		LayoutInflater inflters = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflters.inflate(R.layout.footer_view, null, false);
		
		mainListView = (ListView)findViewById(R.id.menuListView);
		mainListView.setOnScrollListener(this);
		mainListView.setOnItemClickListener(this);
		addFooterView();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		
		
	}
	
	/**
	 * Pushes atmsArray to the adapter and shows either the list or the "No ATMs found" message.
	 */
	private void loadListView(){
		try{
			if(atmsArray == null)
				atmsArray = new ArrayList<ATMObject>();
			setAdapterToListview(atmsArray);
			if(atmsArray.size() > 0){
				noRecordsFoundTextView.setVisibility(View.GONE);
				mainListView.setVisibility(View.VISIBLE);
			}else{
				noRecordsFoundTextView.setVisibility(View.VISIBLE);
				mainListView.setVisibility(View.GONE);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the given rows into currentItems. The first call creates the adapter bound to
	 * currentItems; later calls only notify it, relying on the shared list having been refilled.
	 */
	public void setAdapterToListview(List<ATMObject> listForAdapter) {
		try{
			Debugger.logD("setAdapterToListview");
			ATMObject objItem;
			if (currentItems == null)
			{
				Debugger.logD("currentItems==null");
				currentItems = new ArrayList<ATMObject>();
			}
			
			currentItems.clear();
			if (listForAdapter != null && listForAdapter.size() != 0){
				for (int index = 0; index < listForAdapter.size(); index++)
				{
					objItem = listForAdapter.get(index);
					currentItems.add(objItem);
				}
				Debugger.logD("currentitmes size "+currentItems.size());
			}
			
			if (listAdapter == null)
			{
				try
				{
					listAdapter = new ATMsMainListAdapter(getContext(), currentItems);
					if (mainListView == null)
					{
						intializeListView();
					}
					mainListView.setAdapter(listAdapter);
				}
				catch(Exception ee)
				{
					ee.printStackTrace();
					
				}
			}
			else
			{
				listAdapter.notifyDataSetChanged();
			}
			Debugger.logD("setAdapterToListview over");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updated on every scroll event and read when scrolling stops.
	 */
	private boolean   mLastItemVisible;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Debugger.logE("First Visible: "+ firstVisibleItem+". Visible Count: "+visibleItemCount+". Total Items:"+totalItemCount);
		// totalItemCount includes the footer. For example, first 20, visible 10, total 31 (30 rows
		// plus footer): 30 >= 30, so the end counts as reached.
		mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load the next page once scrolling stops at the end of the list
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible)
		{
			Debugger.logE("onLastItemVisible startIndex "+startIndex+" totalCount "+totalCount);
			// More rows exist on the server. The footer is re-added even while a load is already
			// running.
			if(startIndex < totalCount){
				
				if(!isLoading)
					retriveATMsFromServer();
				addFooterView();
			}else{
				 removeFooterView();
			}
		}
			    
	}
	
	/**
	 * Guarded so the footer is added at most once.
	 */
	private void addFooterView(){
		try{
			if(mainListView.getFooterViewsCount() == 0)
				mainListView.addFooterView(footerView);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Removes the footer only if it is present.
	 */
	private void removeFooterView(){
		try{
			if(mainListView.getFooterViewsCount() > 0)
				mainListView.removeFooterView(footerView);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches one page starting at startIndex and merges it into the list.
	 */
	private class AsyncTaskRetrieveATMs extends AsyncTask<Integer, Void, String> {
		ProgressDialog loading;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(!isFinishing()){
						// Only the first page of a query resets the count state and shows a
						// blocking progress dialog; later pages rely on the footer.
						if(startIndex == 0){
							countRetrieved = false;
							totalCount = count;
							loading = ProgressDialog.show(getContext(), "", getLoadingMessage());
						}
					}
				}
			});
		}

		@Override
		protected String doInBackground(Integer... params) {
			// A specific area is appended after a comma to the filter id sent to the server.
			// Empty, "-1" and "All" add nothing.
			// false requests rows; the count task passes true for the total.
			String response = OurSuratServices.retrieveATMs(getContext(), bankObjectDetails.getOursurat_bank_id(), getFilterId(), startIndex, count, false, isSearch, searchString);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// Cleared before parsing, so a failed response still lets a later scroll retry.
			isLoading = false;
			if(loading != null){
				if(loading.isShowing()){
	        		loading.dismiss();
	        	}
			}
			try {
				JSONObject jsonobj = new JSONObject(response);
				// A usable response is JSON with "flag" true and rows under data.result, which
				// Gson maps to ATMObject.
				if(jsonobj.has("flag") && jsonobj.getBoolean("flag")){
					JSONArray results = jsonobj.getJSONObject("data").getJSONArray("result");
					JsonElement json = new JsonParser().parse(results.toString());
					Type type = new TypeToken<List<ATMObject>>(){}.getType();
					ArrayList<ATMObject> tempArray = new Gson().fromJson(json, type);
					if(atmsArray == null){
						atmsArray = tempArray;
					}else{
						atmsArray.addAll(tempArray);
					}
					// Advances by the rows actually returned; e.g. startIndex 30 with 12 new rows
					// becomes 42.
					startIndex = startIndex + tempArray.size();
					Debugger.logE("startIndex "+startIndex);
					loadListView();
					
					// The footer stays only if rows exist and more remain by the current
					// totalCount.
					if(atmsArray.size() > 0 && startIndex < totalCount){
						if(mainListView.getFooterViewsCount() == 0)
							addFooterView();
					}else{
						removeFooterView();
					}
					// The count is requested once per query, after its first successful page.
					if(!countRetrieved){
						new AsyncTaskRetrieveATMsCount().execute();
					}
				}else{
					// A missing or false "flag" and any parse error both end in a toast, with the
					// list left as it was.
					Utils.showSomethingWentWrongToastMessage(getContext());
				}
			} catch (Exception e) {
				Utils.showSomethingWentWrongToastMessage(getContext());
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Sends the same request with the count flag set to true, then stores data.count in totalCount
	 * and updates the footer.
	 */
	private class AsyncTaskRetrieveATMsCount extends AsyncTask<Integer, Void, String> {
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
			String response = OurSuratServices.retrieveATMs(getContext(), bankObjectDetails.getOursurat_bank_id(), getFilterId(), startIndex, count, true, isSearch, searchString);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			
			try {
				// Set before parsing, so a count response that fails to parse is not requested
				// again for this query, and totalCount keeps the page size.
				countRetrieved = true;
				JSONObject jsonobj = new JSONObject(response);
				totalCount = jsonobj.getJSONObject("data").getInt("count");
				
				if(totalCount > 0 && startIndex < totalCount ){
					addFooterView();
				}else{
					removeFooterView();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Stores the area chosen through the AreaListener callback; it takes effect on the next fetch.
	 * The parameter shadows the field, hence this.
	 */
	@Override
	public void onAreaChanged(String areaName, String currentAreaNameFilterId) {
		Debugger.logD("areaName : "+areaName + " currentAreaNameFilterId : "+currentAreaNameFilterId);
		currentAreaName = areaName;
		this.currentAreaNameFilterId = currentAreaNameFilterId;
	}
	
	/**
	 * Example: filter id "3" with area "North" gives "3,North". After a reset both fields are
	 * "All", so the result is "All".
	 */
	private String getFilterId(){
		if(currentAreaName != null && !currentAreaName.equalsIgnoreCase("") && !currentAreaName.equalsIgnoreCase("-1") && !currentAreaName.equalsIgnoreCase("All")){
			return currentAreaNameFilterId + "," + currentAreaName;
		}
		return currentAreaNameFilterId;
	}
	
	/**
	 * Text for the progress dialog shown on the first page of a query.
	 */
	String getLoadingMessage(){
		String message;
		if(!isSearch){
			message = "Retrieving ATMs...";
		}else{
			message = "Searching ATMs...";
		}
		return message;
	}
}
