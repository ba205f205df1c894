/*
 * Shows a paged, searchable, area-filterable list of branches for one bank, which is passed in
 * through the launching intent, and loads them from the server 30 rows at a time. A fetch task
 * loads one page starting at startIndex and appends it to bankBranchesArray. That list is then
 * copied into currentItems, which backs the adapter. After a page arrives while the total is still
 * unknown, a second task asks the server for the row count and stores it in totalCount. Scrolling
 * to the end while idle requests further pages until startIndex reaches totalCount, and a footer
 * row is shown while more may follow. Applying the filter, searching and resetting each clear the
 * list, set startIndex to 0 and fetch again. Returning from a branch's detail screen can replace
 * the opened row with an updated object.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import com.quaridor.oursurat.adapters.BankBranchesMainListAdapter;
import com.quaridor.oursurat.animation.AnimationFactory;
import com.quaridor.oursurat.dialogs.FilterDialog;
import com.quaridor.oursurat.listeners.AreaListener;
import com.quaridor.oursurat.objects.BankBranchesObject;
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
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BankBranchesMainListActivity extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener ,AreaListener{
	ListView mainListView;
	BanksObject bankObjectDetails;
	/**
	 * Rows from every page loaded so far for the current query; cleared before each new query so
	 * pages from different queries never mix.
	 */
	ArrayList<BankBranchesObject> bankBranchesArray = new ArrayList<BankBranchesObject>();
	FilterDialog filterDialog;
	View footerView;
	TextView noRecordsFoundTextView;
	EditText searchEditText;
	Button resetButton;
	/**
	 * Offset of the next page to request; it grows by the number of rows each page returns. A
	 * value of 0 also tells the fetch task to show its progress dialog and to reset the known
	 * total.
	 */
	int startIndex = 0;
	/**
	 * Stays false until the count task replies, and is set back to false on each first-page fetch
	 * so a new filter or search gets its own total.
	 */
	boolean countRetrieved = false;
	/**
	 * True while a page request is in flight, so scrolling cannot start a second overlapping
	 * request.
	 */
	boolean loadingPage = false;
	/**
	 * count is the page size; totalCount is the server's total for the query. Until the count
	 * arrives, totalCount equals one page, so after a full first page startIndex is 30, 30 < 30 is
	 * false, and paging waits for the real total.
	 */
	int count = 30, totalCount = 30;
	boolean isSearch;
	private boolean mLastItemVisible;
	String searchString;
	/**
	 * "All" (also "" or "-1") means no area filter; see getAreaFilterId.
	 */
	String currentAreaName="All";
	ArrayList<BankBranchesObject> filterArray = new ArrayList<BankBranchesObject>();
	/**
	 * Mirror of bankBranchesArray that the adapter was built with; its indexes match list
	 * positions.
	 */
	ArrayList<BankBranchesObject> currentItems = new ArrayList<BankBranchesObject>();
	BankBranchesMainListAdapter listAdapter=null;
	String currentAreaNameFilterId="All";
	/**
	 * Position of the last opened row, or -1 if none, so an updated rating can be written back to
	 * that row.
	 */
	int selectedIndex=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debugger.logE("DashBoard onCreate");
		super.onCreate(savedInstanceState);
		totalCount = count;
		searchString="";
		isSearch=false;
		// The "objectDetails" extra holds the bank whose branches are listed; the title and every
		// request read from it.
		Bundle extras = getIntent().getExtras();
		if(extras!=null&&extras.containsKey("objectDetails"))
		{
			bankObjectDetails=(BanksObject) extras.getSerializable("objectDetails");
		}
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_list);
		initializingUserInterfaceAndFontSettings();
		retriveBankBranchesFromServer();

	}
	private Context getContext() {
		return this;
	}
	private void initializingUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(this);
		noRecordsFoundTextView=(TextView) (findViewById(R.id.noRecordsTextView));
		noRecordsFoundTextView.setText("No Branches found");
		TextView titleTextView=(TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(StringUtils.capitaliseAllWords(bankObjectDetails.getName().toLowerCase(Locale.ENGLISH)));
		ImageButton filterButton=(ImageButton) findViewById(R.id.filterButton);
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View.OnClickListener applyOnclickListener=new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startIndex=0;
						bankBranchesArray.clear();
						isSearch=false;
						retriveBankBranchesFromServer();
						
					}
				};
				// The dialog is built on the first click only and then reused on later clicks.
				if(filterDialog==null)
					filterDialog=new FilterDialog(getContext(),applyOnclickListener);
				if(!filterDialog.isShowing())
				{
					filterDialog.show();
				}
			}
		});
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		final ViewAnimator viewAnimator = (ViewAnimator) findViewById(R.id.viewFlipper);
		ImageButton goToSearchButton=(ImageButton) findViewById(R.id.goToSearchButton);
		goToSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.LEFT_RIGHT);
				searchEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
				
			}
		});
		ImageButton backButton=(ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.LEFT_RIGHT);
				searchEditText.clearFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				
			}
		});
		
		ImageButton doSearchButton=(ImageButton)findViewById(R.id.doSearchButton);
		doSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDoSearch();
			}
		});
		resetButton=(Button) findViewById(R.id.resetButton);
		// Reset only makes sense once a search is applied, so the button stays hidden until
		// onDoSearch shows it.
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
	 * Clears both the search text and the area filter back to "All", updates the dialog's label,
	 * and reloads from the first page.
	 */
	protected void onReset() {
		searchString="";
		searchEditText.setText("");
		startIndex=0;
		bankBranchesArray.clear();
		isSearch=false;
		currentAreaName="All";
		currentAreaNameFilterId="All";
		try {
			if(filterDialog!=null)
			filterDialog.setAreaText(currentAreaName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		resetButton.setVisibility(View.GONE);
		retriveBankBranchesFromServer();	
	}
	protected void onDoSearch() {
		// With no search active, a stale searchString is dropped, so a rejected entry cannot leak
		// into later requests.
		if(!isSearch)
			searchString="";
		if(searchEditText.getText().toString()!=null&&searchEditText.getText().toString().length()>0) {
			
			// For example, "ab" only shows a toast and keeps the current list, while "abc" clears
			// the list and reloads with isSearch true.
			if(searchEditText.getText().toString().length()<3)
			{
			Utils.showToast(getContext(), "Minimum 3 characters required");	
			}
			else
			{
				searchString=searchEditText.getText().toString();
				startIndex=0;
				bankBranchesArray.clear();
				isSearch=true;
				resetButton.setVisibility(View.VISIBLE);
				retriveBankBranchesFromServer();	
			}
		} else {
			Utils.showToast(getContext(), "Enter search value");
		}		
	}
	protected void retriveBankBranchesFromServer() {
		if (Utils.isInternetConnected(getContext()))
		{
			loadingPage=true;
			new AsyncTaskRetrieveBankBranches().execute();
			
		}else
		{
			// When offline, nothing is fetched and loadingPage is left as it was.
			Utils.showNoInternetConnectionToastMessage(getContext());
		}
	}
	private void intializeListView() {
		footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_view, null,false);
		mainListView=(ListView) findViewById(R.id.menuListView);
		mainListView.setOnScrollListener(this);
		mainListView.setOnItemClickListener(this);
		// The footer is attached here, before any adapter exists, so the loading row shows during
		// the first fetch.
		addFooterView();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// This bound excludes the footer row, whose position equals currentItems.size().
		if(position<currentItems.size())
		{
			Debugger.logI("Item "+String.valueOf(currentItems.get(position)));
			selectedIndex=position;
			Intent intent=new Intent(getContext(),BankBranchDetailsActivity.class);
			intent.putExtra("objectDetails",currentItems.get(position));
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
			// The flag lives in shared static state and is cleared at once, so each update is
			// applied only one time. The opened row in both lists is then replaced with the object
			// held by BankBranchDetailsActivity.
			if(Constants.shouldUpdateRating){
				Debugger.logE("should update rating");
				Constants.shouldUpdateRating=false;
				if(currentItems!=null&&selectedIndex!=-1&&selectedIndex<currentItems.size())
				{
					currentItems.set(selectedIndex, BankBranchDetailsActivity.objectDetails);
					if(bankBranchesArray!=null&&selectedIndex<bankBranchesArray.size())
						bankBranchesArray.set(selectedIndex, BankBranchDetailsActivity.objectDetails);
					if(listAdapter!=null&&mainListView!=null)
					{
						listAdapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private void loadListView() {
		try {
			if(bankBranchesArray==null)
			{
				bankBranchesArray=new ArrayList<BankBranchesObject>();
			}
			
			setAdapterToListview(bankBranchesArray);;
			
			// An empty result hides the list and shows the "No Branches found" text instead.
			if(bankBranchesArray.size()>0)
			{
				noRecordsFoundTextView.setVisibility(View.GONE);
				mainListView.setVisibility(View.VISIBLE);
			}
			else
			{
				noRecordsFoundTextView.setVisibility(View.VISIBLE);
				mainListView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setAdapterToListview(List<BankBranchesObject> listForAdapter) {
		try {
			Debugger.logD("setAdapterToListview");
			if(currentItems==null)
			{
				Debugger.logD("currentItems==null");
				currentItems=new ArrayList<BankBranchesObject>();
			}
			// currentItems is refilled in place rather than swapped out, because the adapter was
			// constructed with this same list instance. notifyDataSetChanged then shows the new
			// contents.
			currentItems.clear();
			if(listForAdapter!=null&&listForAdapter.size()!=0)
			{
				for(int m=0;m<listForAdapter.size();m++)
				{
					BankBranchesObject objItem=listForAdapter.get(m);
					currentItems.add(objItem);
				}
				Debugger.logD("currentitmes size "+currentItems.size());
			}
			// The adapter is created once, on the first load; after that, loads only notify it.
			if(listAdapter==null)
			{
				try {
					listAdapter=new BankBranchesMainListAdapter(getContext(),currentItems);
					if(mainListView==null)
					{
						intializeListView();
					}
					mainListView.setAdapter(listAdapter);
				} catch (Exception e) {
				e.printStackTrace();
				}
			}
			else
			{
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
		Debugger.logE("First Visible: "+firstVisibleItem	+". Visible Count: "	+visibleItemCount	+". Total Items:"+totalItemCount);
		// For example, with 30 rows plus the footer, firstVisibleItem 20 and visibleItemCount 10
		// gives 30 >= 30, so this is true. The minus one lets the footer count as reaching the
		// end.
		mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only once scrolling stops at the end. If the total is not yet reached, the next
		// page is requested unless one is already loading; otherwise the footer is dropped.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& mLastItemVisible) {
				Debugger.logE("onLastItemVisible startIndex "+ startIndex +" totalCount "+totalCount);
				if (startIndex < totalCount) {
					if (!loadingPage)
						retriveBankBranchesFromServer();
					
					addFooterView();
				} else {
					removeFooterView();
				}
		}
	
	}
	private void addFooterView() {
		try {
			// The footer count guards keep the single footer from being added twice or removed
			// when absent.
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
	private class AsyncTaskRetrieveBankBranches extends AsyncTask<Integer, Void, String> {
		ProgressDialog loading;
		String areaFilterId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The area filter is captured on the UI thread before the background request reads it.
			areaFilterId=getAreaFilterId();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The progress dialog and the reset of the total happen only for a first page;
					// later pages rely on the footer row.
					if(isFinishing()||startIndex!=0)
					{
						return;
					}
					countRetrieved=false;
					totalCount=count;
					loading = ProgressDialog.show(getContext(), "", "Retrieving Bank Branches...");

				}
			});
		}

		@Override
		protected String doInBackground(Integer... params) {
			   // The false argument asks for a page of rows rather than the count.
			   String response=OurSuratServices.retrieveBankBranches(getContext(),bankObjectDetails.getOursurat_bank_id(),areaFilterId, startIndex,count,false,isSearch,searchString);
			   return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			loadingPage=false;
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			try {
				// A reply is expected in the form {"flag":true,"data":{"result":[...]}}, and Gson
				// maps each element to a BankBranchesObject. A false flag or a parse error shows a
				// toast and leaves the list unchanged.
				JSONObject jsonobj = new JSONObject(response);
				if(jsonobj.has("flag")&&jsonobj.getBoolean("flag"))
				{
					JSONArray results = jsonobj.getJSONObject("data").getJSONArray("result");
					JsonElement json = new JsonParser().parse(results.toString());
					Type type = new TypeToken<List<BankBranchesObject>>() {}.getType();
					
					ArrayList<BankBranchesObject> tempArray = new Gson().fromJson(json, type);
					if (bankBranchesArray == null)
						bankBranchesArray = tempArray;
					else
						bankBranchesArray.addAll(tempArray);
					// For example, with totalCount 95, pages return 30, 30, 30 and then 5 rows, so
					// startIndex reaches 95 and the footer is removed.
					startIndex += tempArray.size();
					Debugger.logE("startIndex "+startIndex);
					loadListView();
					if (bankBranchesArray.size() > 0) {
						if(startIndex < totalCount)
						{
							if (mainListView.getFooterViewsCount() == 0) {
								addFooterView();
							}
						}
						else
						{
							removeFooterView();
						}
					}
					else
					{
						removeFooterView();
					}
					// The count is requested only after a page succeeds, so a failed first page
					// never starts a count task.
					if(!countRetrieved)
					{
						new AsyncTaskRetrieveBankBranchesCount().execute();
					}
				}
				else
				{
					Utils.showSomethingWentWrongToastMessage(getContext());
				}
			} catch (Exception e) {
				Utils.showSomethingWentWrongToastMessage(getContext());
				e.printStackTrace();
			}
		}
	}
	/**
	 * Sends the same query with the count flag set to true and stores data.count as totalCount,
	 * which lets scrolling continue past the first page.
	 */
	private class AsyncTaskRetrieveBankBranchesCount extends AsyncTask<Integer, Void, String> {
		String areaFilterId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			areaFilterId=getAreaFilterId();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
				}
			});
		}

		@Override
		protected String doInBackground(Integer... params) {
			   String response=OurSuratServices.retrieveBankBranches(getContext(),bankObjectDetails.getOursurat_bank_id(),areaFilterId, startIndex,count,true,isSearch,searchString);
			   return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				countRetrieved=true;
				JSONObject jsonobj = new JSONObject(response);
				totalCount=jsonobj.getJSONObject("data").getInt("count");
				if(!isSearch&&currentAreaName!=null&&!currentAreaName.equalsIgnoreCase("")&&!currentAreaName.equalsIgnoreCase("-1")&&!currentAreaName.equalsIgnoreCase("All")){
				}
				// A total of zero, or a total already reached, removes the footer; otherwise the
				// footer stays to invite more scrolling.
				if(totalCount>0)
				{
					if(startIndex<totalCount)
					{
						addFooterView();
					}
					else
					{
						removeFooterView();
					}
				}
				else
				{
					removeFooterView();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * When a concrete area is chosen, returns the id and the name joined by a comma (id "5" and
	 * name "North" give "5,North"). For "", "-1" or "All", only the id is returned, such as "All".
	 */
	private String getAreaFilterId() {
		if(currentAreaName!=null&&!currentAreaName.equalsIgnoreCase("")&&!currentAreaName.equalsIgnoreCase("-1")&&!currentAreaName.equalsIgnoreCase("All"))
			return currentAreaNameFilterId+","+currentAreaName;
		return currentAreaNameFilterId;
	}
	@Override
	public void onAreaChanged(String areaName,String currentAreaNameFilterId) {
		Debugger.logD("areaName : "+areaName+" currentAreaNameFilterId : "+currentAreaNameFilterId);
		this.currentAreaName=areaName;
		this.currentAreaNameFilterId=currentAreaNameFilterId;
		
	}

}
