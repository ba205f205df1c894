/*
 * Shows a paged list of wards fetched from a web service, narrowed by an area chosen in a filter
 * dialog or by a search string of at least three characters. Every fresh query sets startIndex to
 * 0 and clears wardsArray. AsyncTaskRetrieveCorpotratorWards then fetches a page on a background
 * thread and appends it on the UI thread. On a fresh load, a second task fetches the total count
 * into totalCount. The list footer stays while startIndex is below totalCount, and scrolling to
 * the end loads more, with isLoadingPage checked so scroll requests don't overlap. Tapping a ward
 * opens CorporatorsMainListActivity with that ward's corporators.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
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

import com.quaridor.oursurat.adapters.AreasListAdapter;
import com.quaridor.oursurat.adapters.CorporatorWardsMainListAdapter;
import com.quaridor.oursurat.animation.AnimationFactory;
import com.quaridor.oursurat.animation.AnimationFactory.FlipDirection;
import com.quaridor.oursurat.objects.AreaObject;
import com.quaridor.oursurat.objects.CorporatorWardsObject;
import com.quaridor.oursurat.services.OurSuratServices;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CorporatorWardsMainListActivity extends Activity implements OnItemClickListener, OnScrollListener{
	/**
	 * Number of wards received so far for the current query. Each page adds its size, and every
	 * new query sets it back to 0, which makes the fetch task show its progress dialog and reset
	 * the count state.
	 */
	int startIndex=0;
	/**
	 * Set when a page request starts and cleared in its onPostExecute; the scroll handler starts
	 * no new request while it is true.
	 */
	boolean isLoadingPage = false;
	/**
	 * False on each fresh load, so the page task starts one count request; set true as soon as
	 * that count response returns, even if it then fails to parse.
	 */
	boolean countRetrieved = false;
	/**
	 * Default bound used as totalCount until the count request answers. With it, a first page of
	 * 40 or more items leaves startIndex at or above totalCount and removes the footer until the
	 * real count arrives.
	 */
	int count=40;
	int totalCount=40;//local count
	
	TextView noRecordsFoundTextView;
	ListView mainListView;
	View footerView;
	/**
	 * Every ward received for the current query, page after page; copied into currentItems for
	 * display.
	 */
	ArrayList<CorporatorWardsObject> wardsArray = new ArrayList<CorporatorWardsObject>();
	
	Dialog filterDialog;
	Button areaSelectionButton;
	/**
	 * Area filter sent with every request; "All" is the default and is also the value restored by
	 * reset and by clear.
	 */
	String currentAreaName="All";
	Button resetButton;
	
	ArrayList<CorporatorWardsObject> filterArray = new ArrayList<CorporatorWardsObject>();
	/**
	 * List handed to the adapter and refilled in place from wardsArray; item click positions index
	 * into it.
	 */
	ArrayList<CorporatorWardsObject> currentItems = new ArrayList<CorporatorWardsObject>();
	CorporatorWardsMainListAdapter listAdapter = null;

	/**
	 * True only after a search passed validation; sent with each request together with
	 * searchString.
	 */
	boolean isSearch;
	String searchString;
	EditText searchEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debugger.logE("DashBoard onCreate");
		super.onCreate(savedInstanceState);
		
		// Restores the default bound before the first load, so paging has a limit before any count
		// is known.
		totalCount=count;
		searchString="";
		isSearch=false;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_corporator_wards_list);
		
		initializingUserInterfaceAndFontSettings();
		retriveCorporatorWardsFromServer();
	}

	private Context getContext(){
		return CorporatorWardsMainListActivity.this;
	}
	
	private void initializingUserInterfaceAndFontSettings(){
		Utils.setTitleBackgroundColor(CorporatorWardsMainListActivity.this);
		noRecordsFoundTextView=(TextView)findViewById(R.id.noRecordsTextView);
		noRecordsFoundTextView.setText("No wards found");
				
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.wards));
		
		ImageButton filterButton = (ImageButton) findViewById(R.id.filterButton);
		// The filter and search entry buttons start hidden, though their listeners are still wired
		// below.
		filterButton.setVisibility(View.GONE);
		filterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowFilterDialog();
			}
		});
		
		searchEditText=(EditText)findViewById(R.id.searchEditText);

		// Both the search button and the back button flip this animator in the same direction; the
		// first then focuses the field and shows the keyboard, the second clears focus and hides
		// it.
		final ViewAnimator viewAnimator = (ViewAnimator)findViewById(R.id.viewFlipper);
		
		ImageButton goToSearchButton = (ImageButton)findViewById(R.id.goToSearchButton);
		goToSearchButton.setVisibility(View.GONE);
		goToSearchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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
	 * Drops the search text and area filter and reloads from the start; startIndex 0 makes the
	 * page task reset countRetrieved and totalCount.
	 */
	protected void onReset() {
		searchString="";
		searchEditText.setText("");
		startIndex=0;
		wardsArray.clear();
		isSearch = false;
		currentAreaName="All";
		// areaSelectionButton is only assigned once the filter dialog has been built, so before
		// that this call throws and the catch absorbs it.
		try {
			areaSelectionButton.setText(currentAreaName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		resetButton.setVisibility(View.GONE);
		retriveCorporatorWardsFromServer();
	}
	
	protected void onDoSearch(){
		// Outside search mode the old string is dropped first, so a rejected entry leaves
		// searchString empty.
		if(!isSearch){
			searchString="";
		}
		if(searchEditText.getText().toString() != null && searchEditText.getText().toString().length() > 0){
			// For example "ab" only shows this toast and keeps the current list, while "abc"
			// clears wardsArray and reloads as a search.
			if(searchEditText.getText().toString().length()<3){
				Utils.showToast(getContext(), "Minimum 3 characters required");
			}
			else{
				searchString=searchEditText.getText().toString();
				startIndex=0;
				wardsArray.clear();
				isSearch = true;
				resetButton.setVisibility(View.VISIBLE);
				retriveCorporatorWardsFromServer();
			}
		}
		else{
			Utils.showToast(getContext(), "Enter search value");
		}
	}
	
	protected void onShowFilterDialog(){
		
		// A new dialog is built on every call unless one is already showing, so a tap while it is
		// open does nothing; each build rebinds areaSelectionButton.
		if(filterDialog==null || !filterDialog.isShowing()){
			filterDialog=new Dialog(getContext());
			filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			filterDialog.setContentView(R.layout.dialog_apply_filter);
			Window window = filterDialog.getWindow();
			window.setBackgroundDrawableResource(android.R.color.transparent);

			areaSelectionButton = (Button)window.findViewById(R.id.areaSelectionButton);
			// An empty name and "-1" both display as All.
			if(currentAreaName.equalsIgnoreCase("") || currentAreaName.equalsIgnoreCase("-1"))
				areaSelectionButton.setText("All");
			else{
				areaSelectionButton.setText(currentAreaName);
			}
			areaSelectionButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<AreaObject> areasArray = Utils.getAllAreas(getContext());
					if(areasArray != null) {
						AreaObject allAreas = new AreaObject("-1", "0", "All", "-1");
						// Areas are sorted by their own natural order first, then the All entry is
						// inserted so it stays at position 0.
						Collections.sort(areasArray);
						areasArray.add(0, allAreas);
						showAreaDropDownList(areasArray, "Select Area");
					} else {
						Utils.showSomethingWentWrongToastMessage(getContext());
					}
				}
			});
			
			Button applyButton = (Button)window.findViewById(R.id.applyButton);
			applyButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Starts a fresh, non-search query with the chosen currentAreaName;
					// searchString is left as it is while isSearch is set false.
					startIndex=0;
					wardsArray.clear();
					isSearch=false;
					retriveCorporatorWardsFromServer();
					filterDialog.dismiss();
				}
			});

			Button cancelButton = (Button)window.findViewById(R.id.cancelButton);
			cancelButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					filterDialog.dismiss();
				}
			});

			Button clearButton = (Button)window.findViewById(R.id.clearButton);
			clearButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clear only resets the selection; nothing is reloaded until Apply.
					currentAreaName="All";
					areaSelectionButton.setText(currentAreaName);
				}
			});

			filterDialog.show();
		}
	}
	
	
	
	/**
	 * Without a connection only a toast is shown, leaving isLoadingPage false so a later scroll
	 * can try again.
	 */
	protected void retriveCorporatorWardsFromServer() {//Call Service
		if(Utils.isInternetConnected(getContext())){
			isLoadingPage=true;
			new AsyncTaskRetrieveCorpotratorWards().execute();
		}
		else{
			Utils.showNoInternetConnectionToastMessage(getContext());
		}
	}

	private void intializeListView(){

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated once and reused; addFooterView and removeFooterView check the
		// footer count so it is attached at most once.
		footerView = inflater.inflate(R.layout.footer_view, null,false);
		mainListView = (ListView)findViewById(R.id.menuListView);
		mainListView.setOnScrollListener(this);
		mainListView.setOnItemClickListener(this);
		addFooterView();
	}
	
	/**
	 * Lists the given areas in a dialog; picking one updates both the button label and
	 * currentAreaName but does not reload.
	 */
	private void showAreaDropDownList(final ArrayList<AreaObject> itemsArray, String title){
		final Dialog listViewDialog=new Dialog(getContext());
		listViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		listViewDialog.setContentView(R.layout.dialog_list_view_with_bottom_button);
		Window window = listViewDialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);

		TextView titleTextView = (TextView)window.findViewById(R.id.titleTextView);
		titleTextView.setText(title);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleTextView.setTextColor(getResources().getColor(R.color.white_color));
		
		Button cancelButton = (Button)window.findViewById(R.id.butCancel);
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		cancelButton.setText(getResources().getString(R.string.cancel));
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listViewDialog != null && listViewDialog.isShowing()){
					listViewDialog.dismiss();
				}
			}
		});
		ListView menuListView = (ListView)window.findViewById(R.id.menuListView);
		AreasListAdapter areaListAdapter = new AreasListAdapter(getContext(), itemsArray);
		menuListView.setAdapter(areaListAdapter);
		menuListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// position indexes itemsArray directly, so the All entry put at index 0 is
				// position 0.
				areaSelectionButton.setText(itemsArray.get(position).getArea());
				currentAreaName = itemsArray.get(position).getArea();
				if(listViewDialog != null && listViewDialog.isShowing()){
					listViewDialog.dismiss();
				}
			}
		});
		listViewDialog.show();
	}

	/**
	 * Loads a page of wards and merges it into wardsArray on the UI thread. It then decides on the
	 * footer and, on a fresh load, starts the count request.
	 */
	private class AsyncTaskRetrieveCorpotratorWards extends AsyncTask<Integer, Void, String>{
		ProgressDialog loading;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(!isFinishing()){
						// The progress dialog and the count reset only happen for the first page
						// of a query; later pages load with the footer as the only sign.
						if(startIndex == 0){
							countRetrieved=false;
							totalCount=count;
							loading = ProgressDialog.show(getContext(), "", "Retrieving wards...");
						}
					}
				}
			});
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			// The false flag requests items; the count task sends true with the other arguments
			// unchanged.
			String response = OurSuratServices.retrieveCorporatorWards(getContext(), currentAreaName, -1, -1, false, isSearch, searchString);
			return response;
		}
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			isLoadingPage=false;
			// loading is only created for first pages, so later pages reach here with it null.
			if(loading != null && loading.isShowing()){
				loading.dismiss();
			}
			try {
				JSONObject jsonobj = new JSONObject(response);
				// A missing or false flag is treated as failure; the items are read from
				// data.result.
				if(jsonobj.has("flag") && jsonobj.getBoolean("flag")){
					JSONArray results = jsonobj.getJSONObject("data").getJSONArray("result");
					
					JsonElement json = new JsonParser().parse(results.toString());
					Type type = new TypeToken<List<CorporatorWardsObject>>() {
					}.getType();
					ArrayList<CorporatorWardsObject> tempArray = (ArrayList<CorporatorWardsObject>) new Gson().fromJson(json, type);
					// This reverses only the page that was just received, before it is appended.
					Collections.reverse(tempArray);
					// Each page received is appended to wardsArray. A new query clears it rather
					// than replacing it.
					if(wardsArray == null)
						wardsArray = tempArray;
					else
						wardsArray.addAll(tempArray);

					
					// Example: a first page of 25 with the default totalCount 40 leaves startIndex
					// 25 < 40, so the footer stays; if the count request then reports 25, the
					// count task removes it.
					startIndex+=tempArray.size();
					Debugger.logE("startIndex "+startIndex);
					loadListView();
					
					// Right after this, a count request is started only while countRetrieved is
					// false, so once per fresh query.
					if(wardsArray.size() > 0 && startIndex < totalCount){
						if(mainListView.getFooterViewsCount()==0)
							addFooterView();
					}
					else
						removeFooterView();
					
					//Retrieving Count if need be
					if(!countRetrieved)
						new AsyncTaskRetrieveCorporatorWardsCount().execute();
					
				}
				else{
					Utils.showSomethingWentWrongToastMessage(getContext());
				}

			} catch (Exception e) {
				Utils.showSomethingWentWrongToastMessage(getContext());
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
		// A click on the footer row arrives at position currentItems.size(), one past the last
		// ward, and is ignored.
		if(position >= currentItems.size())
			return;
		Debugger.logI("Item "+currentItems.get(position));
		Intent intent = new Intent(getContext(), CorporatorsMainListActivity.class);
		// Only the ward's corporators are passed on, under the key "objectDetails".
		intent.putExtra("objectDetails", currentItems.get(position).getCorporators());
		startActivity(intent);
	}

	/**
	 * Pushes wardsArray to the adapter and switches between the list and the empty message; a
	 * query with no results hides the list.
	 */
	private void loadListView() {
		try {
			if(wardsArray == null)
				wardsArray = new ArrayList<CorporatorWardsObject>();
			setAdapterToListview(wardsArray);

			if(wardsArray.size() > 0){
				noRecordsFoundTextView.setVisibility(View.GONE);
				mainListView.setVisibility(View.VISIBLE);
				
			}else{
				noRecordsFoundTextView.setVisibility(View.VISIBLE);
				mainListView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAdapterToListview(List<CorporatorWardsObject> listForAdapter) {
		try {
			Debugger.logD("setAdapterToListview");
			if(currentItems==null){
				Debugger.logD("currentItems==null");
				currentItems=new ArrayList<CorporatorWardsObject>();
			}
			// Cleared and refilled rather than replaced, so later calls only notify the adapter
			// that was built with this same list.
			currentItems.clear();

			if(listForAdapter != null && listForAdapter.size()!=0){
				for(int index=0;index<listForAdapter.size();index++){
					CorporatorWardsObject objItem=listForAdapter.get(index);
					currentItems.add(objItem);
				}
				Debugger.logD("currentitmes size "+currentItems.size());
			}

			if(listAdapter == null){
				try {
					listAdapter = new CorporatorWardsMainListAdapter(getContext(), currentItems);

					// mainListView is set during onCreate; this rebuilds it if it is still null.
					if (mainListView == null)
						intializeListView();

					mainListView.setAdapter(listAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				listAdapter.notifyDataSetChanged();
			}
			Debugger.logD("setAdapterToListview over");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean mLastItemVisible;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		Debugger.logE("First Visible: "+firstVisibleItem+". Visible Count: "+visibleItemCount+". Total Items:"+totalItemCount);
		
		// Example: first 30, visible 9, total 40 gives 39 >= 39, so this is true. The test holds
		// once the row before the last is on screen, which with the footer attached is the last
		// ward.
		this.mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount-1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// Checked only when scrolling stops; while a page is still loading no second request
		// starts, but the footer is still kept.
		if(state==SCROLL_STATE_IDLE && this.mLastItemVisible){
			Debugger.logE("onLastItemVisible startIndex "+startIndex+" totalCount "+totalCount);
			if(startIndex < totalCount){
				if(!isLoadingPage)
					retriveCorporatorWardsFromServer();
				addFooterView();
			}
			else
				removeFooterView();

		}
	}

	private void addFooterView(){

		try {
			// Checking the count first means repeated calls from paging and scrolling attach the
			// footer only once.
			if(mainListView.getFooterViewsCount()==0)
				mainListView.addFooterView(footerView);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removeFooterView(){

		try {
			// Removing only when a footer is present lets callers call this freely, including when
			// the list is already complete.
			if(mainListView.getFooterViewsCount()>0)
				mainListView.removeFooterView(footerView);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the service for the total number of wards for the current area and search, stores it in
	 * totalCount as the paging bound, and then updates the footer against that bound.
	 */
	private class AsyncTaskRetrieveCorporatorWardsCount extends AsyncTask<Integer, Void, String>{
		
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
			String response = OurSuratServices.retrieveCorporatorWards(getContext(), currentAreaName, -1, -1, true, isSearch, searchString);
			return response;
		}
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			
			try {
				
				// Set before parsing, so a malformed count response still stops further count
				// requests for this query, and totalCount keeps its previous value.
				countRetrieved=true;
				
				JSONObject jsonobj = new JSONObject(response);
				totalCount = jsonobj.getJSONObject("data").getInt("count");
				// Example: a count of 120 after 40 received keeps the footer so scrolling can
				// fetch more; a count of 0 removes it.
				if(totalCount > 0 && startIndex < totalCount){
					addFooterView();	
				}
				else
					removeFooterView();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	

}
