/*
 * Shows one neta's liabilities, or their movable and immovable assets, as a list. Setup reads the
 * "netaId" and "LIABILITES" extras and fills the matching lists through
 * NetaDetailsActivity.getAssetsArray from the JSON asset files. It then wires two tab buttons that
 * flip isImmovable and rebuild the list. intializeListView builds the adapter off the UI thread
 * from whichever list the two flags select, and attaches it once the task completes.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quaridor.oursurat.adapters.NetaAssetsListAdapter;
import com.quaridor.oursurat.objects.NetaAssetsObject;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;

public class NetaAssetsActivity extends Activity {

	ListView mainListView;
	TextView noRecordsFoundTextView;
	ArrayList<NetaAssetsObject> liabiltiesArrayList = new ArrayList<NetaAssetsObject>();
	ArrayList<NetaAssetsObject> immovableAssestsArrayList = new ArrayList<NetaAssetsObject>();
	ArrayList<NetaAssetsObject> movableAssestsArrayList = new ArrayList<NetaAssetsObject>();
	NetaAssetsListAdapter netaListAdapter;
	Button movableButton, immovableButton;
	View movableView, immovableView;
	String netaId;
	boolean isLiabilties = false, isImmovable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_neta_assets_list);
		initializingUserInterfaceAndFontSettings();

	}

	private void initializingUserInterfaceAndFontSettings() {
		View tabbarView = findViewById(R.id.tabBarLayout);
		// Without a "netaId" extra, all three lists stay empty, isLiabilties stays false and the
		// title reads "Assets".
		if (getIntent().hasExtra("netaId")) {
			netaId = getIntent().getExtras().getString("netaId");
			isLiabilties = getIntent().getExtras().getBoolean("LIABILITES");
			// Liabilities mode shows a single list, so the movable/immovable tab bar is hidden.
			if (isLiabilties) {
				liabiltiesArrayList = NetaDetailsActivity.getAssetsArray(this,
						"NetaILiabilities.json", netaId);
				tabbarView.setVisibility(View.GONE);
			} else {
				movableAssestsArrayList = NetaDetailsActivity.getAssetsArray(
						this, "NetaMovableAssets.json", netaId);
				immovableAssestsArrayList = NetaDetailsActivity.getAssetsArray(
						this, "NetaImmovableAssets.json", netaId);
				findViewById(R.id.viewFlipper).setVisibility(View.GONE);
				tabbarView.setVisibility(View.VISIBLE);
			}
		}
		Utils.setTitleBackgroundColor(this);
		noRecordsFoundTextView = (TextView) findViewById(R.id.noRecordsTextView);
		noRecordsFoundTextView.setText("No Assets found");
		TextView title = (TextView) findViewById(R.id.titleTextView);
		title.setText(isLiabilties ? "Liabilties" : "Assets");
		ImageButton filterButton = (ImageButton) findViewById(R.id.filterButton);
		filterButton.setVisibility(View.GONE);
		ImageButton goToSearchButton = (ImageButton) findViewById(R.id.goToSearchButton);
		goToSearchButton.setVisibility(View.GONE);
		mainListView = (ListView) findViewById(R.id.menuListView);

		immovableButton = (Button) findViewById(R.id.immmovableButton);
		movableButton = (Button) findViewById(R.id.movableButton);
		immovableView = findViewById(R.id.immovableView);
		movableView = findViewById(R.id.movableView);
		// The immovable underline starts hidden to match isImmovable's default of false, so the
		// first load shows movable assets.
		immovableView.setVisibility(View.GONE);
		immovableButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				movableView.setVisibility(View.GONE);
				immovableView.setVisibility(View.VISIBLE);
				// The flag is set before intializeListView because the background task reads it
				// when choosing the list.
				isImmovable = true;
				intializeListView();
			}
		});
		movableButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				movableView.setVisibility(View.VISIBLE);
				immovableView.setVisibility(View.GONE);
				isImmovable = false;
				intializeListView();
			}
		});
		Utils.setTextColor(this, movableButton, immovableButton);
		Utils.setListViewBackgroundColor(this, movableButton);
		Utils.setListViewBackgroundColor(this, immovableButton);
		Utils.setListViewBackgroundColor(this, tabbarView);
		Utils.setBackgroundColor(this, movableView);
		Utils.setBackgroundColor(this, immovableView);
		Utils.setBackgroundColor(this, findViewById(R.id.separatorView));
		Utils.setBackgroundColor(this, findViewById(R.id.bottomView));
		// The first load runs last, after mainListView is found, because onPostExecute calls
		// setAdapter on it.
		intializeListView();

	}

	private void intializeListView() {
		// Each call starts a new task. doInBackground writes the shared netaListAdapter field, and
		// onPostExecute reads it on the UI thread.
		new AsyncTask<Void, Void, Void>() {
			ProgressDialog progressDialog;

			protected void onPreExecute() {
				progressDialog = ProgressDialog.show(getContext(), "", "Please wait");
			}

			protected Void doInBackground(Void... unused) {
				// isLiabilties is checked before isImmovable. With isLiabilties true, the
				// liabilities list is shown whatever the tab state; otherwise isImmovable picks
				// immovable (true) or movable (false).
				if (isLiabilties)
					netaListAdapter = new NetaAssetsListAdapter(getContext(), liabiltiesArrayList);
				else if (isImmovable) {
					netaListAdapter = new NetaAssetsListAdapter(getContext(), immovableAssestsArrayList);
				} else
					netaListAdapter = new NetaAssetsListAdapter(getContext(), movableAssestsArrayList);
				return null;
			}

			protected void onPostExecute(Void unused) {
				super.onPostExecute(unused);
				mainListView.setAdapter(netaListAdapter);
				// The dialog is dismissed only if it is still showing when the adapter is
				// attached.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

		}.execute();

	}

	/**
	 * Returns the activity so the anonymous task can pass it as a Context, because `this` inside
	 * the task refers to the task.
	 */
	Context getContext() {
		return this;
	}

}
