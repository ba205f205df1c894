/*
 * Shows PostOfficesObject items as rows of the petrol pump list layout, with the description line
 * hidden, so each row shows a name, an address and rating details. getView inflates and colours a
 * row only when it gets no recycled one, keeps the name and address views in a ViewHolder stored
 * as the row's tag, and rebinds them each time. The no-argument constructor leaves the list and
 * the inflater unset.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaridor.oursurat.objects.PostOfficesObject;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class PostOfficesMainListAdapter extends BaseAdapter {
	Context context;
	ArrayList<PostOfficesObject> itemsArray;
	LayoutInflater inflater;

	public PostOfficesMainListAdapter() {
	}

	public PostOfficesMainListAdapter(Context context,
			ArrayList<PostOfficesObject> itemsArray) {
		this.context = context;
		this.itemsArray = itemsArray;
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
		// Index of the first element equal to the item at position; this differs from position
		// only when an equal item appears earlier.
		return itemsArray.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.list_adapter_activity_petrol_pumps_new, null);
			viewHolder = new ViewHolder();
			viewHolder.itemNameTextView = (TextView) convertView
					.findViewById(R.id.itemNameTextView);
			viewHolder.itemAddressTextView = (TextView) convertView
					.findViewById(R.id.itemAddressTextView);

			convertView.setTag(viewHolder);
			// Colouring and hiding the description happen only at inflation; recycled rows keep
			// these settings, so rebinding does not repeat them.
			Utils.setMainLayoutColor(context, convertView);
			View hiddenView = (TextView) convertView
					.findViewById(R.id.itemDescriptionTextView);
			hiddenView.setVisibility(View.GONE);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The name is lowercased in Locale.ENGLISH and then capitalised word by word, so "MAIN
		// POST OFFICE" shows as "Main Post Office".
		String itemString = StringUtils.capitaliseAllWords(itemsArray.get(position).getName().toLowerCase(Locale.ENGLISH));
		viewHolder.itemNameTextView.setText(itemString);
		// The address is set as is, with no check for empty text, so an empty address leaves a
		// blank line in the row.
		viewHolder.itemAddressTextView.setText(itemsArray.get(position)
				.getAddress());
		Utils.setRatingsDetails(convertView, itemsArray.get(position)
				.getTotalRatingCount(), itemsArray.get(position)
				.getAverageRating());
		return convertView;
	}

	/**
	 * Caches only the two views that change per item; the description view is reached once, at
	 * inflation, to hide it.
	 */
	private class ViewHolder {
		TextView itemNameTextView;
		TextView itemAddressTextView;
	}
}
