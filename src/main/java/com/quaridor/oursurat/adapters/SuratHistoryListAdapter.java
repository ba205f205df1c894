/*
 * Feeds an expandable list of Surat history entries, where each group row shows "year : title" and
 * holds at most one child row with the description. The selectedLanguage value from the
 * constructor decides both text and font. A value of 1 reads the English fields and any other
 * value reads the Gujarati ones; only 2 switches text views to the Shruti typeface instead of the
 * font named by R.string.font_myriad_pro_regular. Group and child views are inflated once and
 * reused through holder tags. getChildrenCount and getGroupView both test the description, so an
 * entry without one has no child and no arrow.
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

import com.quaridor.oursurat.objects.SuratHistoryObject;
import com.quaridor.oursurat.objects.SuratHistoryObject.HistoryInLanguage;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;

public class SuratHistoryListAdapter extends BaseExpandableListAdapter {

	Context context;
	/**
	 * 1 picks English text, and 2 picks Gujarati text with the Shruti font; any other value gets
	 * Gujarati text with the default font.
	 */
	int selectedLanguage;

	public ArrayList<SuratHistoryObject> historyArray;
	/**
	 * setInflater stores these for callers; the view methods get their own inflater from the
	 * context.
	 */
	public LayoutInflater minflater;
	public Activity activity;
	Typeface typeFaceShruti, typeFaceProxima;

	private class ViewHolderChild {
		TextView childTextView;
	}

	private class ViewHolderParent {
		TextView parentTextView;
		ImageView arrowImageView;
	}

	public SuratHistoryListAdapter(Context context,
			ArrayList<SuratHistoryObject> historyArray, int selectedLanguage) {
		this.context = context;
		this.historyArray = historyArray;
		this.selectedLanguage = selectedLanguage;

		// Both typefaces are loaded once here from assets and shared by every row the adapter
		// builds.
		typeFaceShruti = Typeface.createFromAsset(context.getAssets(), "shruti.ttf");
		typeFaceProxima = Typeface.createFromAsset(context.getAssets(), context.getResources()
				.getString(R.string.font_myriad_pro_regular));

	}

	public void setInflater(LayoutInflater mInflater, Activity act) {
		this.minflater = mInflater;
		activity = act;
	}

	@Override
	public boolean hasStableIds() {
		// false, matching getGroupId and getChildId, which return 0 for every position.
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean
			isLastChild, View convertView, ViewGroup parent) {

		ViewHolderChild holder = null;
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.exp_list_adapter_history_child, null);

			holder = new ViewHolderChild();
			holder.childTextView = (TextView) view.findViewById(R.id.childNameTextView);

			// The typeface is chosen only at inflation; selectedLanguage does not change after
			// construction, so reused rows already carry the right font.
			if (selectedLanguage == 2) {
				holder.childTextView.setTypeface(typeFaceShruti);
			} else {
				holder.childTextView.setTypeface(typeFaceProxima);
			}

			Utils.setBackgroundColorLight(context, view);

			view.setTag(holder);

		} else {
			holder = (ViewHolderChild) view.getTag();
		}


		// Any failure reading the entry leaves the child text empty rather than showing the text
		// of a previously bound group.
		try {
			SuratHistoryObject object = historyArray.get(groupPosition);

			HistoryInLanguage historyInLanguage;
			if (selectedLanguage == 1) {
				historyInLanguage = object.getEn();
			} else {
				historyInLanguage = object.getGj();
			}

			String description = historyInLanguage.getDescription();

			holder.childTextView.setText(description);

		} catch (Exception e) {
			e.printStackTrace();
			holder.childTextView.setText("");
		}



		return view;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The view methods read historyArray directly, so the item accessors return null.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		SuratHistoryObject object = historyArray.get(groupPosition);

		HistoryInLanguage historyInLanguage;
		if (selectedLanguage == 1) {
			historyInLanguage = object.getEn();
		} else {
			historyInLanguage = object.getGj();
		}

		String description = historyInLanguage.getDescription();

		// A null or empty description gives no child, so the group has nothing to expand;
		// otherwise exactly one child carries the whole description.
		if (description == null || description.equalsIgnoreCase("")) {
			return 0;
		} else {
			return 1;
		}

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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {

		ViewHolderParent holder = null;
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.exp_list_adapter_history_parent, null);

			holder = new ViewHolderParent();
			holder.parentTextView = (TextView) view.findViewById(R.id.parentTitleTextView);
			// Turning off horizontal scrolling lets long titles wrap onto further lines.
			holder.parentTextView.setHorizontallyScrolling(false);
			holder.arrowImageView = (ImageView) view.findViewById(R.id.arrowIndicatorImageview);

			if (selectedLanguage == 2) {
				holder.parentTextView.setTypeface(typeFaceShruti);
			} else {
				holder.parentTextView.setTypeface(typeFaceProxima);
			}

			Utils.setTextColor(context, holder.parentTextView);

			view.setTag(holder);

		} else {
			holder = (ViewHolderParent) view.getTag();
		}

		SuratHistoryObject object = historyArray.get(groupPosition);

		HistoryInLanguage historyInLanguage;
		if (selectedLanguage == 1) {
			historyInLanguage = object.getEn();
		} else {
			historyInLanguage = object.getGj();
		}

		String title = historyInLanguage.getTitle();
		String year = historyInLanguage.getYear();
		String description = historyInLanguage.getDescription();

		Debugger.logE("position " + groupPosition + " year " + year + " description " + description);




		// Reset to visible on every bind, because a recycled group view may have been hidden for
		// an entry without a description.
		holder.arrowImageView.setVisibility(View.VISIBLE);
		holder.parentTextView.setText(year + " : " + title);
		
		if (description == null || description.equalsIgnoreCase("")) {
			holder.arrowImageView.setVisibility(View.GONE);
		} else {
			// The arrow points down while the group is expanded and right while it is collapsed.
			int imgId = isExpanded ? R.drawable.down_arrow : R.drawable.right_arrow;

			holder.arrowImageView.setImageResource(imgId);
		}

		return view;

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children cannot be selected, so taps on a description row do nothing.
		return false;
	}

}
