/*
 * Shows a server-backed list of hospitals that loads in pages and can be narrowed by area or by a
 * search term. onCreate builds the UI and starts the first fetch. Each AsyncTaskRetrieveHospitals
 * response is parsed with Gson, appended to hospitalsArray, copied into currentItems for the
 * adapter, and moves startIndex forward. After a first page it starts
 * AsyncTaskRetrieveHospitalsCount, which sets totalCount; scroll events keep fetching pages while
 * startIndex is below it. Filter, search and reset each zero startIndex and clear hospitalsArray
 * before fetching, so the next response replaces the list. onResume patches the last opened row
 * when Constants.shouldUpdateRating is set.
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

import com.quaridor.oursurat.adapters.HospitalsMainListAdapter;
import com.quaridor.oursurat.animation.AnimationFactory;
import com.quaridor.oursurat.dialogs.FilterDialog;
import com.quaridor.oursurat.listeners.AreaListener;
import com.quaridor.oursurat.objects.HospitalsObject;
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

/**
 * Besides list clicks and scrolling, it receives area choices through onAreaChanged, which only
 * stores them until the next fetch.
 */
public class HospitalsMainListActivity extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, AreaListener {


    TextView noRecordsFoundTextView;
    ListView mainListView;
    View footerView;
    ArrayList<HospitalsObject> hospitalsArray;

    /**
     * Offset sent with the next page request; it equals the number of items received since the
     * last reset.
     */
    int startIndex = 0;
    /**
     * Set to false when a first page starts loading and to true once a count response is handled;
     * it decides whether a page response starts the count task.
     */
    boolean countRetrieved = false;
    /**
     * True from the moment a fetch starts until its response is handled; scrolling checks it so
     * only one page request runs at a time.
     */
    boolean isLoadingPage = false;
    int count = 30;
    /**
     * Until the count arrives this equals the page size, so after a full first page (startIndex
     * 30, totalCount 30) paging stops until the count response raises totalCount.
     */
    int totalCount = 30;
    /**
     * "All" means no area filter; getRequestFilterId treats null, "" and "-1" the same way.
     */
    String currentAreaName = "All";
    ArrayList<HospitalsObject> filterArray = new ArrayList<HospitalsObject>();
    /**
     * Holds the same items and order as hospitalsArray, so a clicked position indexes both lists.
     */
    ArrayList<HospitalsObject> currentItems = new ArrayList<HospitalsObject>();
    HospitalsMainListAdapter listAdapter = null;

    String currentAreaNameFilterId="All";

    EditText searchEditText;
    String searchString;
    boolean isSearch;
    /**
     * -1 means no row has been opened; onItemClick sets it and checkForUpdateRating reads it.
     */
    int selectedIndex=-1;

    Button resetButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        totalCount = count;
        searchString = "";
        isSearch = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_list);

        initializingUserInterfaceAndFontSettings();
        // Builds the views first, because the fetch callbacks use mainListView, footerView and
        // noRecordsFoundTextView.
        retriveHospitalsFromServer();

    }

    private Context getContext() {
        return this;
    }

    private void initializingUserInterfaceAndFontSettings() {
        Utils.setTitleBackgroundColor(this);

        //Initializing the no records text view
        noRecordsFoundTextView = (TextView) findViewById(R.id.noRecordsTextView);
        noRecordsFoundTextView.setText("No hospitals found");

        //Setting title to the top textview
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(getResources().getString(R.string.hospitals));

        //Initializing the filter button.. attaching click listener to the filter button
        ImageButton filterButton = (ImageButton) findViewById(R.id.filterButton);
        filterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Initializing listener for the apply button onclick method
                View.OnClickListener applyOnclickListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        // Zeroing the offset and clearing the list makes the response replace the
                        // current rows instead of appending. Turning off isSearch makes the
                        // request ignore the kept searchString.
                        startIndex = 0;
                        if (hospitalsArray != null)
                            hospitalsArray.clear();
                        isSearch = false;
                        retriveHospitalsFromServer();

                    }
                };

                //Checking if filter dialog is null or not
                if (filterDialog == null) {
                    filterDialog = new FilterDialog(getContext(), applyOnclickListener);
                }

                //Checking is filter dialog is alread visible or not
                if (!filterDialog.isShowing()) {
                    filterDialog.show();

                }
            }
        });

        //Finding Search Edittext
        searchEditText = (EditText) findViewById(R.id.searchEditText);


        //Intializing search functions
        final ViewAnimator viewAnimator = (ViewAnimator) findViewById(R.id.viewFlipper);

        ImageButton goToSearchButton = (ImageButton) findViewById(R.id.goToSearchButton);
        goToSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the header from the title view to the search bar; the back button flips it
                // back and hides the keyboard.
                AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.LEFT_RIGHT);
                searchEditText.requestFocus();

                // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
                InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
                imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.LEFT_RIGHT);
                searchEditText.clearFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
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
        // Hidden until a valid search is run; onReset hides it again.
        resetButton.setVisibility(View.GONE);

        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onReset();
            }
        });
        //Finding Search Edittext finished

        intializeListView();

    }

    /**
     * Method for dong reset
     */
    protected void onReset() {
        // Clears both the search and the area filter back to "All", keeps the dialog's area label
        // in step, then fetches the first unfiltered page.
        searchString = "";
        searchEditText.setText("");
        startIndex = 0;
        if (hospitalsArray != null)
            hospitalsArray.clear();
        isSearch = false;


        currentAreaName = "All";
        currentAreaNameFilterId = "All";

        // Only a dialog that has already been opened exists to be updated; any exception here is
        // logged so the reset still reaches the fetch.
        try {
            if (filterDialog != null)
                filterDialog.setAreaText(currentAreaName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        resetButton.setVisibility(View.GONE);
        retriveHospitalsFromServer();
    }

    /**
     * Method for doing search
     */
    protected void onDoSearch() {
        // Outside search mode any old term is dropped. Input is then checked: empty shows a toast,
        // 1–2 characters ("ab") are rejected, and 3 or more ("abc") start a search from offset 0.
        // A rejected input leaves searchString and isSearch unchanged.
        if (!isSearch) {
            searchString = "";
        }
        if (searchEditText.getText().toString() != null && searchEditText.getText().toString().length() > 0) {
            if (searchEditText.getText().toString().length() < 3) {
                Utils.showToast(getContext(), "Minimum 3 characters required");
            } else {
                searchString = searchEditText.getText().toString();
                startIndex = 0;
                if (hospitalsArray != null)
                    hospitalsArray.clear();
                isSearch = true;
                resetButton.setVisibility(View.VISIBLE);
                retriveHospitalsFromServer();

            }
        } else {
            Utils.showToast(getContext(), "Enter search value");
        }
    }

    /**
     * Without a connection only a toast is shown, and isLoadingPage stays as it was. The flag is
     * set before execute so scrolling cannot queue a second request.
     */
    protected void retriveHospitalsFromServer() {
        //Checking if internet connection is available
        if (Utils.isInternetConnected(getContext())) {
            isLoadingPage = true;
            new AsyncTaskRetrieveHospitals().execute();
        } else {
            Utils.showNoInternetConnectionToastMessage(getContext());
        }
    }


    private void intializeListView() {


        //Initializing the footerview
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once and reused by addFooterView and removeFooterView, which compare against
        // this exact view.
        footerView = inflater.inflate(R.layout.footer_view, null, false);

        //Finding List View
        mainListView = (ListView) findViewById(R.id.menuListView);

        //Attaching scroll and click listener
        mainListView.setOnScrollListener(this);
        mainListView.setOnItemClickListener(this);

        // The footer is shown from the start, so a loading row appears at the end of the list
        // during the first load.
        addFooterView();
    }


    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // The footer row has position currentItems.size(), so this check keeps taps on it from
        // opening details.
        if (position < currentItems.size()) {
            Debugger.logI("Item " + String.valueOf(currentItems.get(position)));
            selectedIndex=position;
            Intent detailsIntent = new Intent(getContext(), HospitalDetailsActivity.class);
            // Passing the item as an extra requires HospitalsObject to be Serializable or
            // Parcelable.
            detailsIntent.putExtra("objectDetails", currentItems.get(position));
            startActivity(detailsIntent);

        }
    }

    @Override
    protected void onResume() {
        //Checking rating updated
        super.onResume();
        checkForUpdateRating();

    }

    /**
     * check rating updated or not
     */
    private void checkForUpdateRating() {
        try {
            // The static flag is cleared before the patch, so each update is applied only once.
            // The row is replaced in both lists with the static
            // HospitalDetailsActivity.objectDetails. The bounds checks skip the patch if a reload
            // has since made the lists shorter.
            if (Constants.shouldUpdateRating) {
                Debugger.logE("should update rating");
                Constants.shouldUpdateRating = false;
                if (currentItems != null && selectedIndex!=-1 && selectedIndex<currentItems.size()) {
                    currentItems.set(selectedIndex, HospitalDetailsActivity.objectDetails);
                    if (hospitalsArray != null && selectedIndex < hospitalsArray.size())
                        hospitalsArray.set(selectedIndex, HospitalDetailsActivity.objectDetails);
                    if(listAdapter!=null && mainListView!=null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method for loading the list
     */
    private void loadListView() {
        // Rebinds the full accumulated list, then shows either the list or the empty message
        // depending on whether any item exists.
        try {
            if (hospitalsArray == null)
                hospitalsArray = new ArrayList<HospitalsObject>();

            setAdapterToListview(hospitalsArray);
            if (hospitalsArray.size() > 0) {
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
     * initializing adapter
     *
     * @param listForAdapter
     */
    public void setAdapterToListview(List<HospitalsObject> listForAdapter) {
        try {
            Debugger.logD("setAdapterToListview");
            // The same list object that was given to the adapter constructor is cleared and
            // refilled, and later calls only call notifyDataSetChanged on that adapter.
            if (currentItems == null) {
                Debugger.logD("currentItems==null");
                currentItems = new ArrayList<HospitalsObject>();
            }

            currentItems.clear();
            if (listForAdapter != null && listForAdapter.size() != 0) {
                for (int index = 0; index < listForAdapter.size(); index++) {
                    HospitalsObject objItem = listForAdapter.get(index);
                    currentItems.add(objItem);
                }
                Debugger.logD("currentitmes size " + currentItems.size());
            }

            // The adapter is created on the first call only; if the list view is not set up yet it
            // is initialised first.
            if (listAdapter == null) {

                try {
                    listAdapter = new HospitalsMainListAdapter(getContext(), currentItems);
                    if(mainListView==null)
                        intializeListView();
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
     * Whether the last item of the list is visible. With this, we know when
     * the user has scrolled to the end of the list
     */
    private boolean mLastItemVisible;

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Debugger.logE("First Visible: " + firstVisibleItem + ". Visible Count: " + visibleItemCount + ". Total Items:" + totalItemCount);
        // True when the last or second-to-last row is on screen; the footer counts as a row.
        // Example: 31 rows (30 items plus the footer), first visible 25, 5 visible gives 30 >= 30,
        // so true.
        mLastItemVisible = (totalItemCount > 0) && ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1));
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts only when scrolling has stopped at the end, not on every scroll callback.
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && mLastItemVisible) {
            Debugger.logE("onLastItemVisible startIndex " + startIndex + " totalCount " + totalCount);
            // Fetches the next page only if none is already loading; once startIndex reaches
            // totalCount the footer is removed.
            if (startIndex < totalCount) {
                if (!isLoadingPage)
                    retriveHospitalsFromServer();
                addFooterView();
            } else {
                removeFooterView();
            }

        }

    }

    /**
     * Add footerview
     */
    private void addFooterView() {
        try {
            // The count check keeps the shared footer from being added twice.
            if (mainListView.getFooterViewsCount() == 0) {
                mainListView.addFooterView(footerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove footerview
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
     * Async task for retrieving hospitals from server
     *
     */
    private class AsyncTaskRetrieveHospitals extends AsyncTask<Integer, Void, String> {

        ProgressDialog loading;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only a first page shows the blocking dialog and resets the count state, so a
                    // new filter or search asks for a new total; later pages rely on the footer
                    // row.
                    if (!isFinishing() && startIndex == 0) {
                        countRetrieved = false;
                        totalCount = count;
                        loading = ProgressDialog.show(getContext(), "",getLoadingMessage());
                    }
                }
            });
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Sends the filter id, offset, page size and search state; the count task sends the
            // same values with true in the fifth position.
            String response = OurSuratServices.retrieveHospitals(getContext(), getRequestFilterId(), startIndex, count, false,isSearch,searchString);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Cleared before parsing, so a failed or malformed response does not block later
            // scroll fetches.
            isLoadingPage = false;
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            try {
                JSONObject jsonobj = new JSONObject(response);
                // A successful reply has flag true and its rows under data.result; anything else
                // shows a generic error toast.
                if (jsonobj.has("flag") && jsonobj.getBoolean("flag")) {
                    JSONArray results = jsonobj.getJSONObject("data").getJSONArray("result");
                    JsonElement json = new JsonParser().parse(results.toString());
                    Type type = new TypeToken<List<HospitalsObject>>() {
                    }.getType();

                    // The org.json array is turned into text and parsed again so Gson can map it
                    // into HospitalsObject items.
                    ArrayList<HospitalsObject> tempArray = new Gson().fromJson(json, type);
                    if (hospitalsArray == null)
                        hospitalsArray = tempArray;
                    else
                        hospitalsArray.addAll(tempArray);

                    // Moves the offset by the number of rows received: a full page takes 0 to 30,
                    // and a short page of 12 leaves it at 12.
                    startIndex += tempArray.size();
                    Debugger.logE("startIndex " + startIndex);
                    loadListView();

                    // Keeps the loading footer only while more rows are expected according to the
                    // current totalCount.
                    if (hospitalsArray.size() > 0 && startIndex < totalCount) {
                        if (mainListView.getFooterViewsCount() == 0) {
                            addFooterView();
                        }
                    } else {
                        removeFooterView();
                    }

                    // Starts the count request once after each first page, because onPreExecute
                    // clears countRetrieved only when startIndex is 0.
                    if (!countRetrieved) {
                        new AsyncTaskRetrieveHospitalsCount().execute();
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
     * Aync task for retrieving total count of hospitals
     *
     */
    private class AsyncTaskRetrieveHospitalsCount extends AsyncTask<Integer, Void, String> {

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
            // Same request as the page task but with true in the fifth position; the reply is read
            // as data.count.
            String response = OurSuratServices.retrieveHospitals(getContext(), getRequestFilterId(), startIndex, count, true,isSearch,searchString);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // Set before parsing, so a failed count is not asked for again until the next
                // first page.
                countRetrieved = true;
                JSONObject jsonobj = new JSONObject(response);
                totalCount = jsonobj.getJSONObject("data").getInt("count");
                // Only unfiltered, non-search totals are stored, under the key taken from the
                // hospitals string resource.
                if (!isSearch && (currentAreaName == null || currentAreaName.equalsIgnoreCase("") || currentAreaName.equalsIgnoreCase("-1") || currentAreaName.equalsIgnoreCase("All"))) {
                    SharedPreferences sharedPref = getSharedPreferences(
                            Constants.SHARED_PREF_SETTINGS, Context.MODE_PRIVATE);
                    sharedPref.edit().putInt(getResources().getString(R.string.hospitals), totalCount).commit();
                }

                // Decides again whether the footer is needed now that the real total is known.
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
     * Stores the area without fetching; the dialog's apply button starts the new request.
     */
    public void onAreaChanged(String areaName, String currentAreaNameFilterId) {
        Debugger.logD("areaName : " + areaName+" currentAreaNameFilterId : "+currentAreaNameFilterId);
        currentAreaName = areaName;
        this.currentAreaNameFilterId = currentAreaNameFilterId;
    }
    FilterDialog filterDialog;

    private String getRequestFilterId() {
        // For a real area the request id is "id,name", for example id "12" with name "North" gives
        // "12,North"; otherwise only the id is sent, such as "All".
        if(currentAreaName != null && !currentAreaName.equalsIgnoreCase("") && !currentAreaName.equalsIgnoreCase("-1") && !currentAreaName.equalsIgnoreCase("All")){
            return currentAreaNameFilterId+","+currentAreaName;
        }
        return currentAreaNameFilterId;
    }

    String getLoadingMessage(){
        // The blocking dialog text depends on whether the current request is a search or a plain
        // listing.
        return (!isSearch) ?"Retrieving Hospitals...":"Searching Hospitals...";
    }
}
