/*
 * Shows a list of corporator records passed in through the launching intent under "objectDetails".
 * The user can narrow the list with a case-insensitive name search and open a details screen for a
 * tapped row. The intent's list is kept in corporatorsArray, and every change to what is shown
 * goes through setAdapterToListview. That method copies the chosen list into currentItems, the one
 * list the adapter reads. A search fills filterArray and shows it, and a reset shows
 * corporatorsArray again. An area filter dialog and a flip-in search bar are wired up, but the
 * buttons that open them start hidden.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.quaridor.oursurat.adapters.AreasListAdapter;
import com.quaridor.oursurat.adapters.CorporatorsMainListAdapter;
import com.quaridor.oursurat.animation.AnimationFactory;
import com.quaridor.oursurat.animation.AnimationFactory.FlipDirection;
import com.quaridor.oursurat.objects.AreaObject;
import com.quaridor.oursurat.objects.CorporatorWardsObject.CorporatorDetailsObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CorporatorsMainListActivity extends Activity implements
		OnItemClickListener {

	ListView mainListView;
	View footerView;
	TextView noRecordsFoundTextView;
	EditText searchEditText;
	/**
	 * Reset to 0 on each search, reset and filter apply.
	 */
	int startIndex = 0;
	ArrayList<CorporatorDetailsObject> corporatorsArray;
	boolean countRetrieved = false;
	/**
	 * Page size of 30; onCreate copies it into totalCount.
	 */
	int count = 30;
	int totalCount = 30;
	/**
	 * Area label for the filter, where "All" means no area is chosen.
	 */
	String currentAreaName = "All";
	Button resetButton;
	Dialog filterDialog;
	Dialog listViewDialogFilter;
	Button areaSelectionButton;

	/**
	 * Holds the search matches and is refilled on each search. It is kept apart from currentItems
	 * so that it can be copied into that list.
	 */
	ArrayList<CorporatorDetailsObject> filterArray = new ArrayList<CorporatorDetailsObject>();
	/**
	 * The adapter is built once over this instance, so this list must be changed in place (cleared
	 * and refilled) and never reassigned, or the adapter keeps showing the old list.
	 */
	ArrayList<CorporatorDetailsObject> currentItems = new ArrayList<CorporatorDetailsObject>();
	CorporatorsMainListAdapter listAdapter = null;
	/**
	 * searchString holds the last accepted query, or "" when there is none; isSearch is true while
	 * search results are on screen.
	 */
	String searchString;
	boolean isSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debugger.logE("DashBoard onCreate");
		super.onCreate(savedInstanceState);
		this.totalCount = this.count;
		searchString = "";
		isSearch = false;
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			if (bundle.containsKey("objectDetails")) {
				// If the extra is missing, corporatorsArray stays null here, and loadListView replaces
				// it with an empty list.
				this.corporatorsArray = (ArrayList<CorporatorDetailsObject>) bundle
						.getSerializable("objectDetails");
			}

		}
		// requestWindowFeature must come before setContentView, because Android rejects window
		// features once the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_corporator_wards_list);
		// The views must be looked up before loadListView runs, because it toggles
		// noRecordsFoundTextView and mainListView.
		initializingUserInterfaceAndFontSettings();
		loadListView();
	}

	private Context getContext() {
		return this;
	}

	private void initializingUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(CorporatorsMainListActivity.this);

		noRecordsFoundTextView = (TextView) findViewById(R.id.noRecordsTextView);
		noRecordsFoundTextView.setText("No Corporators found");
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.corporators));
		ImageButton filterButton = (ImageButton) findViewById(R.id.filterButton);
		// The filter button starts hidden, so the filter dialog can only be reached if this
		// visibility is changed.
		filterButton.setVisibility(View.GONE);
		filterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowFilterDialog();
			}
		});
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		final ViewAnimator viewAnimator = (ViewAnimator) findViewById(R.id.viewFlipper);
		ImageButton goToSearchButton = (ImageButton) findViewById(R.id.goToSearchButton);
		goToSearchButton.setVisibility(View.GONE);
		goToSearchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the animator to the search bar, then focuses the field so the soft
				// keyboard opens for it. SHOW_IMPLICIT marks the request as implicit, so the
				// system may ignore it.
				AnimationFactory.flipTransition(viewAnimator,
						FlipDirection.LEFT_RIGHT);
				searchEditText.requestFocus();
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);

			}
		});
		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimationFactory.flipTransition(viewAnimator,
						FlipDirection.LEFT_RIGHT);
				// Drops focus and hides the keyboard through the field's window token after
				// flipping back.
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
		// Shown only while search results are on screen; onReset hides it again.
		resetButton.setVisibility(View.GONE);
		resetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onReset();
			}
		});
		intializeListView();
	}

	protected void onReset() {
		searchString = "";
		searchEditText.setText("");
		startIndex = 0;
		// Shows the full intent list again. setAdapterToListview copies it into currentItems, so
		// corporatorsArray itself is not changed.
		setAdapterToListview(corporatorsArray);
		isSearch = false;
		currentAreaName = "All";
		// areaSelectionButton is assigned only when the filter dialog is built, so before that it
		// is null and the exception is caught here.
		try {
			areaSelectionButton.setText(currentAreaName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		resetButton.setVisibility(View.GONE);
	}

	protected void onDoSearch() {
		// Cleared first so that a rejected query leaves no stale search string.
		searchString = "";
		if (searchEditText.getText().toString() != null
				&& searchEditText.getText().toString().length() > 0) {
			// Queries of 1 or 2 characters are refused. For example, "ab" gives the toast and
			// keeps the current list, while "abc" runs the filter.
			if (searchEditText.getText().toString().length() < 3) {
				Utils.showToast(getContext(), "Minimum 3 characters required");
			} else {
				searchString = searchEditText.getText().toString();
				startIndex = 0;
				// The corporators came with the intent, so the search filters them by name here.
				filterArray.clear();
				// Case-insensitive substring match on the name: "abc" matches a name "XAbCy". An
				// empty result still replaces the list, so an empty list is shown rather than the
				// no-records text.
				for (CorporatorDetailsObject corporator : corporatorsArray) {
					if (corporator.getName().toLowerCase().contains(searchString.toLowerCase())) {
						filterArray.add(corporator);
					}
				}
				setAdapterToListview(filterArray);
				isSearch = true;
				resetButton.setVisibility(View.VISIBLE);
			}

		} else {
			Utils.showToast(getContext(), "Enter search value");
		}
	}

	protected void onShowFilterDialog() {
		// Builds a fresh dialog only when none is on screen, so repeated taps do not stack
		// dialogs.
		if (filterDialog == null || (!filterDialog.isShowing())) {
			filterDialog = new Dialog(getContext());
			filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			filterDialog.setContentView(R.layout.dialog_apply_filter);
			Window window = filterDialog.getWindow();
			window.setBackgroundDrawableResource(android.R.color.transparent);
			areaSelectionButton = (Button) window
					.findViewById(R.id.areaSelectionButton);

			// An empty or "-1" area name is shown as "All".
			if (currentAreaName.equalsIgnoreCase("")
					|| currentAreaName.equalsIgnoreCase("-1")) {
				areaSelectionButton.setText("All");
			} else {
				areaSelectionButton.setText(currentAreaName);
			}
			areaSelectionButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A null list of areas is treated as a failure and only shows a toast.
					ArrayList<AreaObject> areasArray = Utils.getAllAreas(CorporatorsMainListActivity.this.getContext());
					if (areasArray != null) {
						AreaObject object = new AreaObject("-1", "0", "All",
								"-1");
						// Sorting runs before the "All" entry is inserted, so that entry stays at
						// position 0 whatever the sort order.
						Collections.sort(areasArray);
						areasArray.add(0, object);
						showAreaDropDownList(areasArray, "Select Area");
					} else {
						Utils.showSomethingWentWrongToastMessage(CorporatorsMainListActivity.this.getContext());
					}
				}
			});
			Button applyButton = (Button) window
					.findViewById(R.id.applyButton);
			applyButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startIndex = 0;
					corporatorsArray.clear();
					isSearch = false;
					filterDialog.dismiss();
				}
			});
			Button cancelButton = (Button) window
					.findViewById(R.id.cancelButton);
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					filterDialog.dismiss();
				}
			});
			Button clearButton = (Button) window.findViewById(R.id.clearButton);
			clearButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets only the area label and leaves the dialog open.
					currentAreaName = "All";
					areaSelectionButton.setText(currentAreaName);
				}
			});
			filterDialog.show();
		}

	}

	private void intializeListView() {
		LayoutInflater li = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and not attached, so it is a detached view; nothing here adds it
		// to the list.
		footerView = li.inflate(R.layout.footer_view, null, false);

		mainListView = (ListView) findViewById(R.id.menuListView);
		// Row taps go to this activity's onItemClick.
		mainListView.setOnItemClickListener(this);
	}

	private void showAreaDropDownList(final ArrayList<AreaObject> itemsArray,
			String title) {
		if (listViewDialogFilter == null || (!listViewDialogFilter.isShowing())) {
			listViewDialogFilter = new Dialog(getContext());
			listViewDialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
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

			cancelButton.setOnClickListener(new OnClickListener() {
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
			AreasListAdapter areaListAdapter = new AreasListAdapter(getContext(),
					itemsArray);
			menuListView.setAdapter(areaListAdapter);

			menuListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// position indexes itemsArray directly, which lines up because the adapter was
					// built from that same list, with "All" at 0. The label and currentAreaName
					// both take the picked area's name.
					areaSelectionButton.setText(itemsArray.get(position)
							.getArea());
					currentAreaName = itemsArray.get(position).getArea();
					if (listViewDialogFilter != null
							&& listViewDialogFilter.isShowing()) {
						listViewDialogFilter.dismiss();
					}
				}
			});
			listViewDialogFilter.show();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		// Positions at or past the size of currentItems are ignored. The tapped record is passed
		// on under the same "objectDetails" key this screen reads.
		if (index < currentItems.size()) {
			Intent intent = new Intent(getContext(),
					CorporatorDetailsActivity.class);
			intent.putExtra("objectDetails", currentItems.get(index));
			startActivity(intent);
		}

	}

	private void loadListView() {
		try {
			if (corporatorsArray == null) {
				corporatorsArray = new ArrayList<CorporatorDetailsObject>();
			}
			setAdapterToListview(corporatorsArray);
			// An empty list shows the no-records text in place of the list; only this startup path
			// toggles these two views.
			if (corporatorsArray.size() > 0) {
				noRecordsFoundTextView.setVisibility(View.GONE);
				mainListView.setVisibility(View.VISIBLE);
			} else {
				noRecordsFoundTextView.setVisibility(View.VISIBLE);
				mainListView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With a non-empty list this repeats the adapter update, which by this point only calls
		// notifyDataSetChanged.
		if (corporatorsArray != null && corporatorsArray.size() > 0) {
			setAdapterToListview(corporatorsArray);
		}
	}

	public void setAdapterToListview(List<CorporatorDetailsObject> listForAdapter) {
		try {
			Debugger.logD("setAdapterToListview");
			if (currentItems == null) {
				Debugger.logD("currentItems==null");
				currentItems = new ArrayList<CorporatorDetailsObject>();
			}
			// Cleared before copying, so passing currentItems itself would leave it empty. Other
			// lists are copied item by item, in order.
			currentItems.clear();
			if (listForAdapter != null && listForAdapter.size() != 0) {
				for (int i = 0; i < listForAdapter.size(); i++) {
					CorporatorDetailsObject objItem = listForAdapter.get(i);
					currentItems.add(objItem);
				}

				Debugger.logD("currentitmes size " + currentItems.size());
			}
			// The first call builds the adapter over currentItems and attaches it, creating the
			// list view if needed. Later calls only notify the adapter and rely on the in-place
			// refill above.
			if (listAdapter == null) {
				try {
					listAdapter = new CorporatorsMainListAdapter(getContext(),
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

}
