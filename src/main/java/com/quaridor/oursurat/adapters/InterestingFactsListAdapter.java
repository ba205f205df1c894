/*
 * Feeds an expandable list of interesting facts in which each fact is a group headed by its title.
 * A fact has one child holding its description, or no child when the description is null or empty.
 * The same emptiness test drives both getChildrenCount and the group view's arrow, so a fact
 * without text cannot expand and shows no arrow. Text comes from the getEn or getGj variant
 * according to the language code, and rows are recycled through view holders stored as view tags.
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

import com.quaridor.oursurat.objects.InterestingFactsObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;

public class InterestingFactsListAdapter extends BaseExpandableListAdapter {
	Context context;
	int selectedLanguage;
	/**
	 * Facts in display order, indexed by group position.
	 */
	public ArrayList<InterestingFactsObject> historyArray;
	public LayoutInflater minflater;
	public Activity activity;

	Typeface typeFaceShruti;

	public InterestingFactsListAdapter(Context context,
			ArrayList<InterestingFactsObject> historyArray, int language) {
		this.context = context;
		this.historyArray = historyArray;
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
	 * getChild and getGroup return null and every id is 0, so callers must read facts from
	 * historyArray by position.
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
					R.layout.exp_list_adapter_history_child, null);

			holder = new ViewHolderChild();

			holder.childTextView = (TextView) convertView
					.findViewById(R.id.childNameTextView);

			if (selectedLanguage == 2) {
				holder.childTextView.setTypeface(typeFaceShruti);
			}

			Utils.setBackgroundColorLight(context, convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolderChild) convertView.getTag();
		}

		// Errors while reading the fact, such as a missing language variant, are logged and leave
		// the child row empty.
		try {
			InterestingFactsObject object = historyArray.get(groupPosition);
			InterestingFactsObject.InterestingFactsInLanguage history = null;
			if (selectedLanguage == 1) {
				history = object.getEn();
			} else {
				history = object.getGj();
			}

			String description = history.getDescription();

			holder.childTextView.setText(description);
		} catch (Exception e) {
			e.printStackTrace();
			holder.childTextView.setText("");
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Repeats the view methods' language choice so that the count matches what they display.
		InterestingFactsObject object = historyArray.get(groupPosition);

		InterestingFactsObject.InterestingFactsInLanguage history = null;
		if (selectedLanguage == 1) {
			history = object.getEn();
		} else {
			history = object.getGj();
		}

		String description = history.getDescription();

		// equalsIgnoreCase("") matches only the empty string, so a description made of spaces
		// still gives one child.
		if (description == null || description.equalsIgnoreCase("")) {
			return 0;
		}

		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return historyArray.size();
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
					R.layout.exp_list_adapter_history_parent, null);

			holder = new ViewHolderParent();

			holder.parentTextView = (TextView) convertView
					.findViewById(R.id.parentTitleTextView);

			// Text colour is applied only when the row is inflated; recycled rows keep it.
			Utils.setTextColor(context, holder.parentTextView);

			holder.arrowImageView = (ImageView) convertView
					.findViewById(R.id.arrowIndicatorImageview);

			if (selectedLanguage == 2) {
				holder.parentTextView.setTypeface(typeFaceShruti);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolderParent) convertView.getTag();
		}

		InterestingFactsObject object = historyArray.get(groupPosition);

		InterestingFactsObject.InterestingFactsInLanguage history = null;
		if (selectedLanguage == 1) {
			history = object.getEn();
		} else {
			history = object.getGj();
		}

		String title = history.getTitle();
		String description = history.getDescription();

		// Logs the position and description on every group bind, null descriptions included.
		Debugger.logE("position " + groupPosition + " description "
				+ description);

		// Reset to visible on each bind because a recycled row may have had its arrow hidden for
		// an empty fact.
		holder.arrowImageView.setVisibility(View.VISIBLE);

		holder.parentTextView.setText(title);

		// This test must stay the same as the one in getChildrenCount, or a row could show an
		// arrow with nothing to expand.
		if (description == null || description.equalsIgnoreCase("")) {
			holder.arrowImageView.setVisibility(View.GONE);
		} else {
			holder.arrowImageView
					.setImageResource(isExpanded ? R.drawable.down_arrow
							: R.drawable.right_arrow);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows accept clicks, so a child click listener on the list receives them.
		return true;
	}

	private class ViewHolderChild {
		TextView childTextView;

	}

	private class ViewHolderParent {
		TextView parentTextView;

		ImageView arrowImageView;
	}
}
