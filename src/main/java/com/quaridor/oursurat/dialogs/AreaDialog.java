/*
 * Shows a dialog listing main areas, each with its sub-areas nested beneath it, and writes the
 * tapped area's name into a label view supplied by the caller. show() reads the main and sub area
 * lists from OurSuratDatabaseManager and passes them to showAreaDropDownList, which builds the
 * dialog and its AreaListAdapter. The adapter groups sub-areas under their parent by id. Every
 * row's click listener sets the label through setText and then dismisses the shared dialog.
 */
package com.quaridor.oursurat.dialogs;

import quaridor.oursurat.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaridor.oursurat.objects.AreaObject;
import com.quaridor.oursurat.objects.AreasObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.OurSuratDatabaseManager;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AreaDialog {
	Context mContext;
	/**
	 * Held as a field so the adapter's row listeners can dismiss the same dialog after a
	 * selection.
	 */
	Dialog listViewDialogFilter;

	View areaSelectionButton;
	/**
	 * Fixed in the constructor by an instanceof check and used by setText to pick the cast.
	 */
	Boolean isTextView = false;

	public AreaDialog(Context context, View areaLabelView) {
		mContext = context;
		areaSelectionButton = areaLabelView;

		if (areaLabelView instanceof TextView) {
			isTextView = true;
		}
	}

	public void show() {
		ArrayList<AreaObject> areasArray = Utils.getAllAreas(mContext);
		// A null area list stops here with the error toast, and no dialog is opened.
		if (areasArray != null) {
			AreaObject allAreas = new AreaObject("-1", "0", "All", "-1");

			Collections.sort(areasArray);
			areasArray.add(0, allAreas);

			ArrayList<AreasObject> mainAreas = OurSuratDatabaseManager.getMainAreas(mContext);
			ArrayList<AreasObject> subAreas = OurSuratDatabaseManager.getSubAreas(mContext);

			showAreaDropDownList(mainAreas, subAreas, "Select Area");

		} else {
			Utils.showSomethingWentWrongToastMessage(mContext);
		}
	}

	private void showAreaDropDownList(ArrayList<AreasObject> mainAreas, ArrayList<AreasObject> subAreas, String title) {
		Debugger.logE(mainAreas.size() + "Main array " + mainAreas);
		Debugger.logD(subAreas.size() + "Sub array " + subAreas);

		// This loop only writes log lines; for each main area it scans the whole sub-area list,
		// pairing children by a case-insensitive parent id match.
		for (AreasObject mainAreaobj : mainAreas) {

			Log.d("MMMMMain", mainAreaobj.getArea());

			String areaid = mainAreaobj.getOursurat_area_id();

			for (AreasObject subAreaobj : subAreas) {
				if (areaid.equalsIgnoreCase(subAreaobj.getParent())) {
					Log.d("MMM" + mainAreaobj.getArea(), subAreaobj.getArea());
				}
			}
		}
		listViewDialogFilter = new Dialog(mContext);
		listViewDialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
		listViewDialogFilter.setContentView(R.layout.dialog_list_view_with_bottom_button);
		Window window = listViewDialogFilter.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);

		TextView titleTextView = (TextView) window.findViewById(R.id.titleTextView);
		titleTextView.setText(title);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleTextView.setTextColor(mContext.getResources().getColor(R.color.white_color));

		Button cancelButton = (Button) window.findViewById(R.id.butCancel);
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		cancelButton.setText(mContext.getResources().getString(R.string.cancel));
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The null and isShowing checks keep dismiss from running on a dialog that is
				// absent or already closed.
				if (listViewDialogFilter != null && listViewDialogFilter.isShowing()) {
					listViewDialogFilter.dismiss();
				}
			}
		});

		ListView menuListView = (ListView) window.findViewById(R.id.menuListView);

		AreaListAdapter listadapter = new AreaListAdapter(mContext, mainAreas, subAreas);
		menuListView.setAdapter(listadapter);

		listViewDialogFilter.show();

		listViewDialogFilter.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
	}

	public class AreaListAdapter extends ArrayAdapter<AreasObject> {

		Context mContext;
		LayoutInflater mInflater;
		ArrayList<AreasObject> mList;

		ArrayList<AreasObject> subAreaList;
		/**
		 * Maps a main area id to its non-empty list of children; a main area without children gets
		 * no entry.
		 */
		HashMap<String, ArrayList<AreasObject>> subAreahashmap = new HashMap<String, ArrayList<AreasObject>>();

		int heightInPx;

		public AreaListAdapter(Context context, ArrayList<AreasObject> list, ArrayList<AreasObject> sublist) {
			// ArrayAdapter is given no items here; rows come from mList through the overridden
			// getCount and getView.
			super(context, 1);
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mList = list;
			subAreaList = sublist;
			float scale = mContext.getResources().getDisplayMetrics().density;

			// The 40dp row height is turned into pixels with the screen density, e.g. 40 × 2.0
			// gives 80 px.
			heightInPx = (int) (getItemHeightInDp() * scale);

			for (AreasObject mainAreaobj : mList) {
				ArrayList<AreasObject> ifContainSubAreaobjList = new ArrayList<AreasObject>();

				String areaid = mainAreaobj.getOursurat_area_id();

				for (AreasObject subAreaobj : subAreaList) {

					// A sub-area belongs to a main area when its parent equals that area's id,
					// ignoring case. With main id "5", sub-areas whose parent is "5" are grouped
					// under key "5". A repeated main id replaces the earlier entry.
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

		@Override
		public int getCount() {
			// The count must come from mList because the superclass holds no items; without this
			// override the list would be empty.
			return mList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		int getItemHeightInDp() {
			return 40;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater customInflater = mInflater;
			// A fresh row is inflated on every call instead of reusing convertView, so sub-area
			// views added to linear never pile up from an earlier row.
			convertView = customInflater.inflate(R.layout.adapter_area_list, null);

			TextView textView = (TextView) convertView.findViewById(R.id.areatextView1);

			LinearLayout linear = (LinearLayout) convertView.findViewById(R.id.linear);

			final AreasObject areaObj = mList.get(position);
			textView.setText(areaObj.getArea());

			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final String currentAreaName = areaObj.getArea();

					// Tapping a main area writes its own name, not a child's, into the caller's
					// label.
					setText(currentAreaName);

					String items = "";

					// items collects the main id and then each child id, each preceded by a comma.
					// For example, main 5 with children 12 and 13 gives ",5,12,13".
					items += "," + areaObj.getOursurat_area_id();

					for (AreasObject subAreaobj : subAreaList) {

						if (areaObj.getOursurat_area_id().equalsIgnoreCase(subAreaobj.getParent())) {
							items += "," + subAreaobj.getOursurat_area_id();

						}
					}
					int lenght = items.length();
					items.substring(1, lenght);

					if (listViewDialogFilter != null && listViewDialogFilter.isShowing()) {
						listViewDialogFilter.dismiss();
					}

				}
			});

			String areaid = areaObj.getOursurat_area_id();
			ArrayList<AreasObject> ifContainSubAreaobjList = subAreahashmap.get(areaid);
			// A null lookup means the area has no children, so the nested container is hidden. A
			// list that is present is never empty, because the constructor stores only non-empty
			// lists.
			if (ifContainSubAreaobjList != null) {
				if (ifContainSubAreaobjList.size() > 0) {
					linear.setVisibility(View.VISIBLE);
				

					for (int i = 0; i < ifContainSubAreaobjList.size(); i++) {
						// Each child gets its own inflated view in medium gray text, appended in
						// the order the sub-area list supplied.
						View menuCustomView = LayoutInflater.from(mContext).inflate(R.layout.adapter_subarea_list, null);

						TextView titleCountTextView = (TextView) menuCustomView.findViewById(R.id.areatextView1);
						titleCountTextView.setTextColor(mContext.getResources().getColor(
								R.color.meracrm_gray_color_medium));

						final AreasObject childobj = ifContainSubAreaobjList.get(i);

						titleCountTextView.setText(childobj.getArea());

						linear.addView(menuCustomView);

						menuCustomView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								final String currentAreaName = childobj.getArea();

								// Picking a child writes the child's name and closes the dialog,
								// the same as picking a main area.
								setText(currentAreaName);

								if (listViewDialogFilter != null && listViewDialogFilter.isShowing()) {
									listViewDialogFilter.dismiss();
								}

							}
						});

					}
				}
			} else {
				linear.setVisibility(View.GONE);

			}

			return convertView;
		}
	}

	/**
	 * Writes the chosen area name into the view passed to the constructor, casting it to TextView
	 * or Button as isTextView decides.
	 */
	private void setText(String text) {
		if (isTextView) {
			((TextView) areaSelectionButton).setText(text);
		} else {
			((Button) areaSelectionButton).setText(text);
		}
	}
}
