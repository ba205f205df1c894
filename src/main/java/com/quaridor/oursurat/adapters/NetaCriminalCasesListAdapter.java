/*
 * Drives an ExpandableListView of criminal cases grouped by CriminalCaseTypes. Each group row
 * shows the type with its case count and an arrow whose image follows the expanded state. Each
 * child row shows one NetaCriminalCasesObject from that group's cases array. Children of the type
 * equal to Constants.CASE_IPC_DETAILS show only the IPC details text, while other types show IPC
 * sections and other details with their titles and separators. Both row kinds cache their views in
 * a holder stored as the view's tag and inflate through the context's inflater service.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaridor.oursurat.objects.CriminalCaseTypes;
import com.quaridor.oursurat.objects.NetaCriminalCasesObject;
import com.quaridor.oursurat.utils.Constants;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;

public class NetaCriminalCasesListAdapter extends BaseExpandableListAdapter {

	Context context;
	public ArrayList<CriminalCaseTypes> subCategoriesArray;
	public LayoutInflater minflater;
	public Activity activity;

	public NetaCriminalCasesListAdapter(Context context, ArrayList<CriminalCaseTypes> subCategories, int language) {
		this.context = context;
		// The list is held by reference and read on every count and bind, so changes to it appear
		// once the list view refreshes.
		this.subCategoriesArray = subCategories;
	}

	public void setInflater(LayoutInflater mInflater, Activity act) {
		this.minflater = mInflater;
		activity = act;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	private class ViewHolderChild {
		TextView ipcCodesTextView, otherDetailsTextView, otherDetailsTitleTextView, ipcCodesTitleTextView;
		View viewSeparator1, viewSeparator2;
	}

	/**
	 * Title colours and the light background are applied only when a child row is inflated;
	 * recycled rows keep them.
	 */
	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolderChild holder = null;

		if (convertView == null) {

			convertView = infalInflater.inflate(R.layout.exp_list_adapter_criminal_cases_child, null);

			holder = new ViewHolderChild();
			holder.otherDetailsTextView = (TextView) convertView.findViewById(R.id.otherDetailsTextView);
			holder.otherDetailsTitleTextView = (TextView) convertView.findViewById(R.id.otherDetailsTitleTextView);

			holder.ipcCodesTitleTextView = (TextView) convertView.findViewById(R.id.ipcCodesTitleTextView);
			holder.ipcCodesTextView = (TextView) convertView.findViewById(R.id.ipcCodesTextView);

			holder.viewSeparator1 = convertView.findViewById(R.id.viewSeparator1);
			holder.viewSeparator2 = convertView.findViewById(R.id.viewSeparator2);

			Utils.setTextColor(
					context, 
					holder.otherDetailsTitleTextView, 
					holder.ipcCodesTitleTextView);

			convertView.setTag(holder);

			Utils.setBackgroundColorLight(context, convertView.findViewById(R.id.mainLayout));

		} else {
			holder = (ViewHolderChild) convertView.getTag();
		}

		//set data to views..........
		try {
			// Any exception here (a bad index, a case entry that is not a NetaCriminalCasesObject,
			// a null type) is only printed, so the row is returned as it was, which for a recycled
			// view means the previous child's text.
			CriminalCaseTypes subCategoryObject = subCategoriesArray.get(groupPosition);
			NetaCriminalCasesObject procedure = (NetaCriminalCasesObject) subCategoryObject.getCasesArray().get(childPosition);

			// Every view's visibility is set in both branches, so a recycled row from the other
			// kind of group shows the right parts.
			if(subCategoryObject.getType().equals(Constants.CASE_IPC_DETAILS)){
				holder.otherDetailsTitleTextView.setVisibility(View.GONE);
				holder.ipcCodesTitleTextView.setVisibility(View.GONE);

				holder.ipcCodesTextView.setVisibility(View.GONE);
				holder.viewSeparator1.setVisibility(View.GONE);
				holder.viewSeparator2.setVisibility(View.GONE);

				holder.otherDetailsTextView.setText(procedure.getIPCDetails());
			}else{
				holder.otherDetailsTitleTextView.setVisibility(View.VISIBLE);
				holder.ipcCodesTitleTextView.setVisibility(View.VISIBLE);
				holder.viewSeparator1.setVisibility(View.VISIBLE);
				holder.viewSeparator2.setVisibility(View.VISIBLE);

				holder.ipcCodesTextView.setVisibility(View.VISIBLE);
				holder.ipcCodesTextView.setText(procedure.getIpcSections());

				String description = procedure.getOtherDetails();
				holder.otherDetailsTextView.setText(description);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		CriminalCaseTypes object = subCategoriesArray.get(groupPosition);
		// getCasesArray must be non-null for every group, because the list asks this count for
		// each group it lays out.
		return object.getCasesArray().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return subCategoriesArray.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	/**
	 * Every group and child reports id 0; hasStableIds returns false, so the list does not rely on
	 * these ids.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	private class ViewHolderParent {
		TextView parentTitleTextView;
		ImageView arrowImageView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolderParent holder = null;

		if (convertView == null) {

			convertView = infalInflater.inflate(R.layout.exp_list_adapter_criminal_cases_parent, null);

			holder = new ViewHolderParent();
			holder.parentTitleTextView = (TextView) convertView.findViewById(R.id.parentTitleTextView);

			// Turning off horizontal scrolling lets a long type name wrap instead of running off
			// one line.
			holder.parentTitleTextView.setHorizontallyScrolling(false);

			holder.arrowImageView = (ImageView) convertView.findViewById(R.id.arrowIndicatorImageview);

			Utils.setTextColor(context, holder.parentTitleTextView);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolderParent) convertView.getTag();
		}

		CriminalCaseTypes object = subCategoriesArray.get(groupPosition);

		holder.arrowImageView.setVisibility(View.VISIBLE);//need to display arrow initially before checking with number of child elements..so, put it visible initially

		// The title joins type and count, e.g. a type "Pending" with 3 cases shows "Pending (3)".
		holder.parentTitleTextView.setText(object.getType() + " (" + object.getCasesArray().size() + ")");

		if(object.getCasesArray().size() <= 0){
			// INVISIBLE, not GONE, keeps the arrow's space, so empty groups stay aligned with the
			// others.
			holder.arrowImageView.setVisibility(View.INVISIBLE);
		}

		if(object.getCasesArray().size() > 0){
			// isExpanded comes from the list on each bind, so the arrow points down while open and
			// right while closed.
			holder.arrowImageView.setImageResource(isExpanded ? R.drawable.down_arrow : R.drawable.right_arrow);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets taps on child rows reach the list's child-click listener.
		return true;
	}
}
