/*
 * Builds a filter dialog for picking an area and a second, nested dialog that lists main areas
 * with their sub areas underneath. The host Context must implement AreaListener, because the
 * constructor casts it and every pick or clear reports the chosen name and id string to it
 * straight away. The chosen name and filter id live in fields that survive across show() calls, so
 * each rebuilt dialog starts from the last choice. The apply callback supplied by the caller runs
 * only from the Apply button, after which the dialog closes.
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

import com.quaridor.oursurat.listeners.AreaListener;
import com.quaridor.oursurat.objects.AreaObject;
import com.quaridor.oursurat.objects.AreasObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.OurSuratDatabaseManager;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FilterDialog {

	/**
	 * Context used to build both dialogs; it is also the AreaListener that receives selections.
	 */
	Context mContext;
	Dialog filterDialog;
	private View.OnClickListener applyOnclickListener;
	Button areaSelectionButton;

	/**
	 * Nested area-list dialog, kept so that the cancel button and the row clicks can dismiss it.
	 */
	Dialog listViewDialogFilter;
	AreasObject selectedAreaForFilter;
	AreaListener areaListener;
    /**
     * Label shown on the area button; "All" means no area filter, and an empty or "-1" value also
     * displays as "All".
     */
    String currentAreaName = "All";
	/**
	 * Value sent to the listener as the filter id: "All", a single sub area id, or a
	 * comma-separated list of ids for a main area.
	 */
	String currentAreaNameFilterId = "All";

	

	public FilterDialog(Context context,
			View.OnClickListener applyOnclickListener) {
		mContext = context;
		this.applyOnclickListener = applyOnclickListener;
		// Throws ClassCastException at construction if the context does not implement
		// AreaListener.
		areaListener = (AreaListener) context;
	}


	public boolean isShowing() {
		if (filterDialog != null) {
			return filterDialog.isShowing();
		}
		return false;
	}

	public void setAreaText(String areaString) {
		if (areaSelectionButton != null) {
			areaSelectionButton.setText(areaString);
		}
	}

	/**
	 * Rebuilds the whole dialog whenever none is currently showing, so a second call while it is
	 * open does nothing. Views are looked up again on each build, and areaSelectionButton is
	 * replaced so that later setAreaText calls reach the current dialog.
	 */
	public void show() {
		if (filterDialog == null || !filterDialog.isShowing()) {
			filterDialog = new Dialog(mContext);
			filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			filterDialog.setContentView(R.layout.dialog_apply_filter);

			Window window = filterDialog.getWindow();
			window.setBackgroundDrawableResource(android.R.color.transparent);

			TextView titleApplyFilterTextView = (TextView) window
					.findViewById(R.id.titleApplyFilterTextView);
			Utils.setTextColor(mContext, titleApplyFilterTextView);

			areaSelectionButton = (Button) window
					.findViewById(R.id.areaSelectionButton);
			if (currentAreaName.equalsIgnoreCase("")
					|| currentAreaName.equalsIgnoreCase("-1")) {
				areaSelectionButton.setText("All");
			} else {
				areaSelectionButton.setText(currentAreaName);
			}

			// Opening the area picker loads the main and sub areas from the database. If
			// Utils.getAllAreas returns null, it shows a toast instead.
			areaSelectionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<AreaObject> areasArray = Utils
							.getAllAreas(mContext);
					if (areasArray != null) {
						AreaObject allAreas=new AreaObject("-1",
								"0",
								"All",
								"-1");						
						Collections.sort(areasArray);
						areasArray.add(0,allAreas);

						ArrayList<AreasObject> mainAreas=OurSuratDatabaseManager.getMainAreas(mContext);
						ArrayList<AreasObject> subAreas=OurSuratDatabaseManager.getSubAreas(mContext);

						String dialogTitle = "Select Area";
						
						showAreaDropDownList(mainAreas,subAreas, dialogTitle);
					} else {
						Utils.showSomethingWentWrongToastMessage(mContext);
					}

				}
			});

			Button applyButton = (Button) window
					.findViewById(R.id.applyButton);
			// Apply runs the caller's listener before dismissing. The area itself has already been
			// reported through onAreaChanged when it was picked.
			applyButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (applyOnclickListener != null) {
						applyOnclickListener.onClick(v);
					}
					filterDialog.dismiss();
				}
			});

			Button cancelButton = (Button) window
					.findViewById(R.id.cancelButton);
			// Cancel only closes the dialog; it does not undo an area picked earlier, because the
			// listener was already notified at that point.
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					filterDialog.dismiss();
					
				}
			});

			Button clearButton = (Button) window
					.findViewById(R.id.clearButton);
			// Clear resets to "All", tells the listener at once and leaves the dialog open.
			clearButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					currentAreaName = "All";
					currentAreaNameFilterId = "All";
					areaSelectionButton.setText(currentAreaName);
					areaListener.onAreaChanged(currentAreaName, currentAreaNameFilterId);					
				}
			});
			
			Utils.setBackgroundColor(mContext, applyButton, clearButton);			

			filterDialog.show();
		}
	}
	/**
	 * Shows the area list in its own dialog unless one is already showing, so repeated taps on the
	 * area button do not stack lists.
	 */
	private void showAreaDropDownList(ArrayList<AreasObject> mainAreas,ArrayList<AreasObject> subAreas,
			String title) {
		if (listViewDialogFilter == null || !listViewDialogFilter.isShowing()) {
			Debugger.logE(mainAreas.size()+"Main array "+mainAreas);
			Debugger.logD(subAreas.size()+"Sub array "+subAreas);	

			for(AreasObject mainAreaobj:mainAreas){
				Log.d("MMMMMain", mainAreaobj.getArea());
				String areaid = mainAreaobj.getOursurat_area_id();
				for(AreasObject subAreaobj:subAreas){

					String parentId= subAreaobj.getParent();
					if(areaid.equalsIgnoreCase(parentId)){
						Log.d("MMM"+mainAreaobj.getArea(), subAreaobj.getArea());
					}
				}

			}

			// A new list dialog and adapter are built on each open, so the adapter regroups the
			// sub areas every time.
			listViewDialogFilter = new Dialog(mContext);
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
			titleTextView.setTextColor(mContext.getResources().getColor(
					R.color.white_color));

			Button cancelButton = (Button) window.findViewById(R.id.butCancel);
			cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			cancelButton
					.setText(mContext.getResources().getString(R.string.cancel));
			// The null and isShowing checks let cancel run safely even if a row click has already
			// dismissed the dialog.
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listViewDialogFilter != null
							&& listViewDialogFilter.isShowing()) {
						listViewDialogFilter.dismiss();
					}
				}
			});
			Utils.setBackgroundColor(mContext, cancelButton);

			ListView menuListView = (ListView) window
					.findViewById(R.id.menuListView);

			AreaListAdapter listadapter =new AreaListAdapter(mContext,mainAreas,subAreas);

			menuListView.setAdapter(listadapter);
			listViewDialogFilter.show();

			listViewDialogFilter.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});

		}
	}


	/**
	 * Adapter with one row per main area. Each row has a clickable title and, below it, a
	 * container holding one clickable view per sub area whose parent matches that main area's id.
	 */
	public class AreaListAdapter extends ArrayAdapter<AreasObject> {
		Context mContext;
		LayoutInflater mInflater;
		ArrayList<AreasObject> mList;
		ArrayList<AreasObject> subAreaList;
		/**
		 * Maps a main area id to its sub areas. Only main areas with at least one child get an
		 * entry, so a missing key means "no children".
		 */
		HashMap<String, ArrayList<AreasObject>> subAreahashmap=new HashMap<String, ArrayList<AreasObject>>();
		int heightInPx;

		/**
		 * The base adapter is given no items; getCount and getView work from mList directly.
		 */
		public AreaListAdapter(Context context, ArrayList<AreasObject> list, ArrayList<AreasObject> sublist) {
			super(context, 1);
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mList = list;
			this.subAreaList=sublist;
			// Converts 40dp to pixels and truncates the result, for example 40 × 1.33 = 53.2,
			// which becomes 53.
			heightInPx = (int) (40.0F * mContext.getResources()
					.getDisplayMetrics().density);

			// group the sub areas by the id of their parent main area
			for(AreasObject mainAreaobj:mList){
				ArrayList<AreasObject> ifContainSubAreaobjList=new ArrayList<AreasObject>();
				String areaid = mainAreaobj.getOursurat_area_id();
				for(AreasObject subAreaobj:subAreaList){

					String parentId= subAreaobj.getParent();
					if(areaid.equalsIgnoreCase(parentId)){
						ifContainSubAreaobjList.add(subAreaobj);
					}
				}
				if(ifContainSubAreaobjList.size()>0)
				subAreahashmap.put(areaid, ifContainSubAreaobjList);
				
			}
			Log.d("EEEE", subAreahashmap.toString()+" ");
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call without using convertView, so sub area views are
			// never added twice to the same container.
			View view = mInflater.inflate(R.layout.adapter_area_list, null);
			TextView textView = (TextView) view
					.findViewById(R.id.areatextView1);
	     	LinearLayout linear=(LinearLayout)view.findViewById(R.id.linear);

			final AreasObject areaObj = mList.get(position);

			textView.setText(areaObj.getArea());
			Utils.setLightBackgroundStateColor(mContext, textView);

			// Clicking the main area title selects that area together with all of its sub areas.
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					currentAreaName = areaObj.getArea();
					areaSelectionButton.setText(currentAreaName);
					// comma separated ids of the main area and all of its sub areas
					String subAreaId="";
					// The id is built with a leading comma and then trimmed. For example, main id
					// "5" with children "12" and "13" gives ",5,12,13", and substring(1) turns
					// that into "5,12,13". A main area with no children gives just "5".
					subAreaId=subAreaId+","+areaObj.getOursurat_area_id();

					for(AreasObject subAreaobj:subAreaList){
						String parentId= areaObj.getOursurat_area_id();
						if(parentId.equalsIgnoreCase(subAreaobj.getParent())){
							subAreaId=subAreaId+","+subAreaobj.getOursurat_area_id();
						}
					}

					int lenght=subAreaId.length();
					subAreaId=subAreaId.substring(1, lenght);  
					currentAreaNameFilterId=subAreaId;
					areaListener.onAreaChanged(currentAreaName, currentAreaNameFilterId);				

					selectedAreaForFilter = areaObj;
					if (listViewDialogFilter != null
							&& listViewDialogFilter.isShowing()) {
						listViewDialogFilter.dismiss();
					}
				}
			});
			// Looks up the children grouped in the constructor. A null result hides the sub area
			// container.
			String areaid = areaObj.getOursurat_area_id();
			ArrayList<AreasObject> ifContainSubAreaobjList=subAreahashmap.get(areaid);

			// When the list is non-null it always has at least one element, because the
			// constructor stores only non-empty lists.
			if(ifContainSubAreaobjList!=null){
				if(ifContainSubAreaobjList.size()>0){

					linear.setVisibility(View.VISIBLE);

					for(int i=0;i<ifContainSubAreaobjList.size();i++){

						View menuCustomView = LayoutInflater.from(mContext).inflate(
								R.layout.adapter_subarea_list, null);

						TextView titleCountTextView = (TextView) menuCustomView
								.findViewById(R.id.areatextView1);
						final AreasObject childobj=ifContainSubAreaobjList.get(i);
						titleCountTextView.setText(childobj.getArea());
						Utils.setListViewBackgroundColor(mContext, menuCustomView);
						linear.addView(menuCustomView);
						// Picking a sub area uses its own id alone as the filter id, not a list.
						menuCustomView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								currentAreaName = childobj.getArea();
								areaSelectionButton.setText(currentAreaName);
								currentAreaNameFilterId =childobj.getOursurat_area_id();
								areaListener.onAreaChanged(currentAreaName, currentAreaNameFilterId);				

								selectedAreaForFilter = childobj;
								if (listViewDialogFilter != null
										&& listViewDialogFilter.isShowing()) {
									listViewDialogFilter.dismiss();
								}
							}
						});
					}
				}
			} else {
				linear.setVisibility(View.GONE);
			}
			return view;
		}
	}

	/**
	 * Replaces the callback the Apply button uses. A dialog that is already built picks up the new
	 * value, because the click handler reads the field when it is clicked.
	 */
	public View.OnClickListener getApplyOnclickListener() {
		return applyOnclickListener;
	}

	public void setApplyOnclickListener(View.OnClickListener applyOnclickListener) {
		this.applyOnclickListener = applyOnclickListener;
	}

}
