/*
 * Binds a list of NetaBasicsObject items to rows built from list_adapter_know_your_neta. getView
 * inflates a row only when it gets no recycled one, keeps the row's child views in a ViewHolder
 * stored as the row's tag, and then fills them from the item at that position. The text comes
 * straight from the item's getters. The picture and party icon are looked up as drawable resources
 * whose names are built from the item's getNetaId.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaridor.oursurat.objects.NetaBasicsObject;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;

public class NetaListAdapter extends BaseAdapter {
	/**
	 * The constructor fetches the inflater once, and every new row reuses it; context serves the
	 * resource lookups and the Utils styling calls.
	 */
	Context context;
	ArrayList<NetaBasicsObject> itemsArray;
	LayoutInflater inflater;

	public NetaListAdapter(Context context,
			ArrayList<NetaBasicsObject> tutoringCenters) {
		this.context = context;
		this.itemsArray = tutoringCenters;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return itemsArray.size();
	}

	@Override
	public Object getItem(int position) {
		return itemsArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the index of the first element equal to the item at this position, so it matches
		// position unless an equal item appears earlier in the list.
		return itemsArray.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A null convertView means there is no recycled row, so one is inflated and its lookups
		// cached; otherwise the holder saved in the tag is reused and the findViewById calls are
		// skipped.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_adapter_know_your_neta,
					null);
			viewHolder = new ViewHolder();
			viewHolder.picImageView = (ImageView) convertView
					.findViewById(R.id.picImageView);
			viewHolder.partyIconImageView = (ImageView) convertView
					.findViewById(R.id.partyIconImageView);
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.nameTextView);
			viewHolder.partNameTextView = (TextView) convertView
					.findViewById(R.id.partNameTextView);
			viewHolder.allianceValueTextView = (TextView) convertView
					.findViewById(R.id.allianceValueTextView);
			viewHolder.totalCriminalCasesValueTextView = (TextView) convertView
					.findViewById(R.id.totalCriminalCasesValueTextView);
			viewHolder.assetsValueTextView = (TextView) convertView
					.findViewById(R.id.assetsValueTextView);
			viewHolder.educationValueTextView = (TextView) convertView
					.findViewById(R.id.educationValueTextView);
			Utils.setListViewBackgroundColor(context, convertView);
			Utils.setTextColor(context, viewHolder.partNameTextView);
			convertView.setTag(viewHolder);
			Utils.setListViewBackgroundColor(context, convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		NetaBasicsObject item = itemsArray.get(position);
		viewHolder.nameTextView.setText(item.getName());
		viewHolder.partNameTextView.setText(item.getPartyName());
		viewHolder.allianceValueTextView.setText(item.getAlliance());
		viewHolder.totalCriminalCasesValueTextView.setText(item
				.getTotalCriminalCases());
		viewHolder.assetsValueTextView.setText(item.getAssets());
		viewHolder.educationValueTextView.setText(item.getEducation());

		// For a getNetaId of 12 this gives "neta_image_12", which is looked up among the drawables
		// of the app's own package.
		String uri = "neta_image_" + item.getNetaId();
		int imageResource = context.getResources().getIdentifier(uri,
				"drawable", context.getPackageName());
		// getIdentifier returns 0 when no drawable has that name; then no drawable is loaded and
		// the picture view is not touched.
		Drawable drawable = imageResource != 0 ? context.getResources()
				.getDrawable(imageResource) : null;
		if (drawable != null) {
			viewHolder.picImageView.setImageDrawable(drawable);
		}

		// getDrawable throws Resources.NotFoundException for identifier 0, so a missing party
		// drawable lands in the catch and hides the icon instead of failing the row.
		try {
			String partyUri = "party_image_" + item.getNetaId();
			int partyImageResource = context.getResources().getIdentifier(
					partyUri, "drawable", context.getPackageName());
			Drawable partyDrawable = context.getResources().getDrawable(
					partyImageResource);
			if (partyDrawable != null) {
				viewHolder.partyIconImageView.setImageDrawable(partyDrawable);
				viewHolder.partyIconImageView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			viewHolder.partyIconImageView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Holds one row's child views so that rebinding a recycled row needs no further findViewById
	 * calls.
	 */
	private class ViewHolder {
		ImageView picImageView;
		ImageView partyIconImageView;
		TextView nameTextView;
		TextView partNameTextView;
		TextView allianceValueTextView;
		TextView totalCriminalCasesValueTextView;
		TextView assetsValueTextView;
		TextView educationValueTextView;
	}
}
