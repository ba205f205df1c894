/*
 * Feeds an expandable list in which each group is a how-to subcategory and each child is one of
 * its procedures. The group row shows the subcategory title and description with an expand arrow,
 * and the child row shows the procedure title. Text comes from the getEn or getGj variant
 * according to the language code, and rows are recycled through view holders stored as view tags.
 * getChildrenCount reads the size of each group's procedures list, so the children shown always
 * follow that list.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaridor.oursurat.objects.HowToAllDetailsObject;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;

public class HowToSubCategoriesListAdapter extends BaseExpandableListAdapter {
	Context context;
	int selectedLanguage;
	/**
	 * Groups in display order; each entry's getProcedures list supplies that group's children,
	 * indexed by childPosition.
	 */
	public ArrayList<HowToAllDetailsObject.SubCategories> subCategoriesArray;
	public LayoutInflater minflater;
	public Activity activity;

	Typeface typeFaceShruti;

	public HowToSubCategoriesListAdapter(Context context,
			ArrayList<HowToAllDetailsObject.SubCategories> subCategories,
			int language) {
		this.context = context;
		this.subCategoriesArray = subCategories;
		this.selectedLanguage = language;

		typeFaceShruti = Typeface.createFromAsset(context.getAssets(),
				"shruti.ttf");
	}

	/**
	 * Stores an inflater and an activity in public fields; the view methods here fetch their own
	 * inflater from context.
	 */
	public void setInflater(LayoutInflater mInflater, Activity act) {
		this.minflater = mInflater;
		activity = act;
	}

	/**
	 * getChild and getGroup return null and all ids are 0, so callers handling clicks must look
	 * items up in subCategoriesArray by position.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolderChild holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.exp_list_adapter_how_tos_sub_categories_child,
					null);

			holder = new ViewHolderChild();

			holder.childTextView = (TextView) convertView
					.findViewById(R.id.childNameTextView);

			if (selectedLanguage == 2) {
				holder.childTextView.setTypeface(typeFaceShruti);
			}

			convertView.setTag(holder);
			Utils.setBackgroundColorLight(context, convertView);
		} else {
			holder = (ViewHolderChild) convertView.getTag();
		}

		// A missing language variant, or a childPosition beyond the procedures list, is logged and
		// shows an empty row instead of ending the app.
		try {
			HowToAllDetailsObject.SubCategories subCategoryObject = subCategoriesArray
					.get(groupPosition);

			HowToAllDetailsObject.Procedures object = (HowToAllDetailsObject.Procedures) subCategoryObject
					.getProcedures().get(childPosition);

			HowToAllDetailsObject.Procedures.ProceduresInLanguage proceduresDetails = null;
			if (selectedLanguage == 1) {
				proceduresDetails = object.getEn();
			} else {
				proceduresDetails = object.getGj();
			}

			String description = proceduresDetails.getProcedureTitle();

			holder.childTextView.setText(description);
		} catch (Exception e) {
			e.printStackTrace();
			holder.childTextView.setText("");
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// An empty procedures list gives 0 children, so that group expands to nothing.
		HowToAllDetailsObject.SubCategories object = subCategoriesArray
				.get(groupPosition);

		return object.getProcedures().size();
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

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolderParent holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.exp_list_adapter_how_tos_sub_categories_parent,
					null);

			holder = new ViewHolderParent();

			holder.parentTitleTextView = (TextView) convertView
					.findViewById(R.id.parentTitleTextView);

			holder.parentDescriptionTextView = (TextView) convertView
					.findViewById(R.id.parentDescriptionTextView);

			// Turning off horizontal scrolling lets long titles and descriptions wrap onto several
			// lines.
			holder.parentTitleTextView.setHorizontallyScrolling(false);
			holder.parentDescriptionTextView.setHorizontallyScrolling(false);

			holder.arrowImageView = (ImageView) convertView
					.findViewById(R.id.arrowIndicatorImageview);

			if (selectedLanguage == 2) {
				holder.parentTitleTextView.setTypeface(typeFaceShruti);

				holder.parentDescriptionTextView.setTypeface(typeFaceShruti);
			}

			// Text colour is applied only when the row is inflated; recycled rows keep it.
			Utils.setTextColor(context, holder.parentTitleTextView,
					holder.parentDescriptionTextView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolderParent) convertView.getTag();
		}

		HowToAllDetailsObject.SubCategories subCategoryObject = subCategoriesArray
				.get(groupPosition);

		HowToAllDetailsObject.HowToCategoriesInLanguage subCategoryDetails = null;
		if (selectedLanguage == 1) {
			subCategoryDetails = subCategoryObject.getEn();
		} else {
			subCategoryDetails = subCategoryObject.getGj();
		}

		String title = subCategoryDetails.getCategoryTitle();

		String description = subCategoryDetails.getCategoryDescription();

		// The arrow's visibility and image are set on every bind so a recycled row never shows a
		// stale state.
		holder.arrowImageView.setVisibility(View.VISIBLE);

		holder.parentTitleTextView.setText(title);
		holder.parentDescriptionTextView.setText(description);

		holder.arrowImageView
				.setImageResource(isExpanded ? R.drawable.down_arrow
						: R.drawable.right_arrow);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Procedure rows accept clicks, so a child click listener on the list is told which
		// procedure was chosen.
		return true;
	}

	private class ViewHolderChild {
		TextView childTextView;

	}

	private class ViewHolderParent {
		TextView parentTitleTextView, parentDescriptionTextView;

		ImageView arrowImageView;
	}
}
