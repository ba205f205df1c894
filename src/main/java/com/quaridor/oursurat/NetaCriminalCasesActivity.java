/*
 * Shows one neta's criminal cases as an expandable list of four groups. onCreate reads the
 * "netaId" extra, sets up the list view and starts a background task that calls getAssetsArray.
 * getAssetsArray reads NetaCriminalCases.json and NetaIPCs.json from the app assets and keeps only
 * this neta's records. It sorts the cases by type "1", "2" or "3", splits the IPC text into
 * separate type "4" entries and appends one group per kind to subCategoriesArray. On completion,
 * the task dismisses its dialog and loadListView binds the groups, or a toast is shown.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quaridor.oursurat.adapters.NetaCriminalCasesListAdapter;
import com.quaridor.oursurat.objects.CriminalCaseTypes;
import com.quaridor.oursurat.objects.NetaCriminalCasesObject;
import com.quaridor.oursurat.utils.Constants;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NetaCriminalCasesActivity extends Activity {
	int selectedLanguage;
	ExpandableListView howTosSubCategoriesListView;
	ArrayList<CriminalCaseTypes> subCategoriesArray = new ArrayList<CriminalCaseTypes>();
	TextView titleTextView;
	String netaId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_surat_history);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		getIntent().getExtras();
		if (getIntent().hasExtra("netaId"))
			netaId = getIntent().getExtras().getString("netaId");
		initializeUserInterface();
		new AsyncTaskShowHowToSubCategories().execute();
	}

	private void initializeUserInterface() {
		Utils.setTitleBackgroundColor(this);
		titleTextView.setText("Details of Criminal Cases");
		howTosSubCategoriesListView = (ExpandableListView) findViewById(R.id.historyListView);
		howTosSubCategoriesListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			// -1 means no group has been expanded yet. Expanding group 0 and then group 2
			// collapses 0 and stores 2. Re-expanding the stored group collapses nothing.
			private int lastExpandedPosition = -1;

			@Override
			public void onGroupExpand(int groupPosition) {
				if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
					howTosSubCategoriesListView.collapseGroup(lastExpandedPosition);
				}
				lastExpandedPosition = groupPosition;
			}
		});

	}

	private Context getContext() {
		return this;
	}

	private class AsyncTaskShowHowToSubCategories extends AsyncTask<String, Void, String> {
		String response = "";
		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getContext(), "", "Showing Criminal Cases...");
			// Back can dismiss the dialog, but the task keeps running and still reaches
			// onPostExecute.
			dialog.setCancelable(true);
		}

		@Override
		protected String doInBackground(String... urls) {
			Debugger.logD("doInBackground");
			try {
				// getAssetsArray catches its own exceptions, so a read or parse failure inside it
				// adds no groups and ends in the "No Sub categories found" toast rather than the
				// "Failed" branch.
				getAssetsArray();
				response = "Success";
			} catch (Exception e) {
				response = "Failed";
			}
			return response;

		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result.equalsIgnoreCase("Failed")) {
				Utils.showToast(getContext(), "Oops.. Something went wrong");
			} else {
				// Once getAssetsArray reaches its end, it has appended four groups even when every
				// group is empty, so this check passes and the list is shown.
				if (subCategoriesArray != null && subCategoriesArray.size() > 0) {
					loadListView();
				} else {
					Utils.showToast(getContext(), "No Sub categories found");
				}
			}
		}
	}

	private void loadListView() {
		if (subCategoriesArray != null && subCategoriesArray.size() > 0) {
			NetaCriminalCasesListAdapter listAdapter = new NetaCriminalCasesListAdapter(getContext(),
					subCategoriesArray, selectedLanguage);
			// Re-finds the view if the field is null before binding.
			if (howTosSubCategoriesListView == null) {
				howTosSubCategoriesListView = (ExpandableListView) findViewById(R.id.historyListView);
			}
			howTosSubCategoriesListView.setAdapter(listAdapter);
			howTosSubCategoriesListView.setDividerHeight(1);
			// Groups are separated by a 1-pixel divider, while rows inside a group get a
			// transparent divider.
			howTosSubCategoriesListView.setChildDivider(getResources().getDrawable(android.R.color.transparent));
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.grow_from_bottom);
			LayoutAnimationController controller = new LayoutAnimationController(animation);
			// The layout animation covers rows as they are laid out, and startAnimation also runs
			// it once on the whole list.
			howTosSubCategoriesListView.setLayoutAnimation(controller);
			howTosSubCategoriesListView.startAnimation(animation);
		}

	}

	void getAssetsArray() {
		Debugger.logE("getAssestsDetails");
		ArrayList<NetaCriminalCasesObject> accusedCases = new ArrayList<NetaCriminalCasesObject>();
		ArrayList<NetaCriminalCasesObject> framedCases = new ArrayList<NetaCriminalCasesObject>();
		ArrayList<NetaCriminalCasesObject> convictedCases = new ArrayList<NetaCriminalCasesObject>();
		ArrayList<NetaCriminalCasesObject> ipcSections = new ArrayList<NetaCriminalCasesObject>();
		InputStream is;
		try {
			is = getAssets().open("NetaCriminalCases.json");
			// The whole asset is read into a buffer sized by available() and decoded with the
			// platform default charset before Gson parses it.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String bufferString = new String(buffer);
			JsonElement json = new JsonParser().parse(bufferString);
			Type type = new TypeToken<List<NetaCriminalCasesObject>>() {
			}.getType();
			ArrayList<NetaCriminalCasesObject> assestsArrayList = new Gson().fromJson(json, type);

			for (NetaCriminalCasesObject assetsObject : assestsArrayList) {
				// Records for other netas are skipped, and a matching record whose case type is
				// not "1", "2" or "3" is dropped.
				if (assetsObject.getNetaId().equals(netaId)) {
					if (assetsObject.getCaseType().equals("1")) {
						accusedCases.add(assetsObject);
					} else if (assetsObject.getCaseType().equals("2")) {
						framedCases.add(assetsObject);
					} else if (assetsObject.getCaseType().equals("3")) {
						convictedCases.add(assetsObject);
					}
				}
			}

			is = getAssets().open("NetaIPCs.json");
			size = is.available();
			buffer = new byte[size];
			is.read(buffer);
			is.close();
			String bufferString1 = new String(buffer);
			json = new JsonParser().parse(bufferString1);
			type = new TypeToken<List<NetaCriminalCasesObject>>() {
			}.getType();
			ArrayList<NetaCriminalCasesObject> assestsArrayList1 = new Gson().fromJson(json, type);

			for (NetaCriminalCasesObject assetsObject : assestsArrayList1) {
				if (assetsObject.getNetaId().equals(netaId)) {
					// IPC details are stored as a "##"-separated list, one entry per section
					String[] ipsArray = assetsObject.getIPCDetails().split("\\#\\#");
					// For example, "A##B" yields two new objects, with IPC details "A" and "B",
					// each with type "4" and the same neta id.
					for (String ipcDetails : ipsArray) {
						NetaCriminalCasesObject criminalCase = new NetaCriminalCasesObject();
						criminalCase.setCaseType("4");
						criminalCase.setNetaId(assetsObject.getNetaId());
						criminalCase.setIPCDetails(ipcDetails);
						ipcSections.add(criminalCase);
					}
				}
			}

			// Groups are appended in a fixed order (accused, framed, convicted, IPC details), and
			// the adapter receives them in that order. The list is never cleared, so each call
			// adds four more groups.
			CriminalCaseTypes criminalCaseType = new CriminalCaseTypes();
			criminalCaseType.setType(Constants.CASE_TYPE_ACCUSED);
			criminalCaseType.setCasesArray(accusedCases);
			subCategoriesArray.add(criminalCaseType);

			criminalCaseType = new CriminalCaseTypes();
			criminalCaseType.setType(Constants.CASE_TYPE_FRAMED);
			criminalCaseType.setCasesArray(framedCases);
			subCategoriesArray.add(criminalCaseType);

			criminalCaseType = new CriminalCaseTypes();
			criminalCaseType.setType(Constants.CASE_TYPE_CONVICTED);
			criminalCaseType.setCasesArray(convictedCases);
			subCategoriesArray.add(criminalCaseType);

			criminalCaseType = new CriminalCaseTypes();
			criminalCaseType.setType(Constants.CASE_IPC_DETAILS);
			criminalCaseType.setCasesArray(ipcSections);
			subCategoriesArray.add(criminalCaseType);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
