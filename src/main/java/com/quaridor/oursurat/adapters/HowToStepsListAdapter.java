/*
 * Feeds an expandable list of how-to steps in which each step is a group with exactly one child.
 * The group row shows the step number, counted from 1, the step title and an arrow that reflects
 * expansion. The child row shows the step description. Both views take getEn or getGj text
 * according to the language code and are recycled through view holders stored as tags. The list
 * calls getGroupCount and getChildrenCount to size itself, then the two view methods to draw rows.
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

public class HowToStepsListAdapter extends BaseExpandableListAdapter {
	Context context;
	int selectedLanguage;
	/**
	 * Steps in display order; a step's index plus one is the number shown on its group row.
	 */
	public ArrayList<HowToAllDetailsObject.Steps> stepsArray;
	public LayoutInflater minflater;
	public Activity activity;

	Typeface typeFaceShruti;

	public HowToStepsListAdapter(Context context,
			ArrayList<HowToAllDetailsObject.Steps> historyArray, int language) {
		this.context = context;
		this.stepsArray = historyArray;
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
	 * getChild and getGroup return null and every id is 0, so with hasStableIds false the list has
	 * no item identity to track rows by.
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
					R.layout.exp_list_adapter_how_tos_steps_child, null);

			holder = new ViewHolderChild();

			holder.childTextView = (TextView) convertView
					.findViewById(R.id.childNameTextView);

			// The typeface is set only when a row is first inflated; a recycled row already has it
			// because one adapter's language never changes.
			if (selectedLanguage == 2) {
				holder.childTextView.setTypeface(typeFaceShruti);
			}


			Utils.setBackgroundColorLight(context, convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolderChild) convertView.getTag();
		}

		// Any failure while reading the step, such as a missing language variant, is logged and
		// leaves the child row empty instead of ending the app; the group view has no such guard.
		try {
			HowToAllDetailsObject.Steps stepsObject = stepsArray
					.get(groupPosition);
			HowToAllDetailsObject.Steps.StepsInLanguage stepsDetails = null;
			if (selectedLanguage == 1) {
				stepsDetails = stepsObject.getEn();
			} else {
				stepsDetails = stepsObject.getGj();
			}

			String description = stepsDetails.getStepDescription();

			holder.childTextView.setText(description);
		} catch (Exception e) {
			e.printStackTrace();
			holder.childTextView.setText("");
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Exactly one child per group, holding the full description.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return stepsArray.size();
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
					R.layout.exp_list_adapter_how_tos_steps_parent, null);

			holder = new ViewHolderParent();

			holder.parentTitleTextView = (TextView) convertView
					.findViewById(R.id.parentTitleTextView);

			holder.parentNumberTextView = (TextView) convertView
					.findViewById(R.id.parentNumberTextView);

			holder.parentTitleTextView.setHorizontallyScrolling(false);
			holder.parentNumberTextView.setHorizontallyScrolling(false);

			holder.arrowImageView = (ImageView) convertView
					.findViewById(R.id.arrowIndicatorImageview);

			if (selectedLanguage == 2) {
				holder.parentTitleTextView.setTypeface(typeFaceShruti);

				holder.parentNumberTextView.setTypeface(typeFaceShruti);
			}

			Utils.setTextColor(context, holder.parentTitleTextView);
			Utils.setBackgroundViewColor(context, holder.parentNumberTextView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolderParent) convertView.getTag();
		}

		HowToAllDetailsObject.Steps stepsObject = stepsArray.get(groupPosition);
		HowToAllDetailsObject.Steps.StepsInLanguage stepsDetails = null;
		if (selectedLanguage == 1) {
			stepsDetails = stepsObject.getEn();
		} else {
			stepsDetails = stepsObject.getGj();
		}

		String title = stepsDetails.getStepTitle();

		holder.arrowImageView.setVisibility(View.VISIBLE);

		holder.parentTitleTextView.setText(title);
		// Concatenating with an empty string makes the number text; setText(int) would instead
		// treat it as a string resource id.
		holder.parentNumberTextView.setText(""
				+ (groupPosition + 1));

		// The arrow image is set on every bind because a recycled group row may have been drawn in
		// the other state; down means expanded, right means collapsed.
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
		// Child rows only show text and do not take clicks.
		return false;
	}

	private class ViewHolderChild {
		TextView childTextView;

	}

	private class ViewHolderParent {
		TextView parentNumberTextView, parentTitleTextView;

		ImageView arrowImageView;
	}
}
