/*
 * Shows RestaurantsObject items with the shared petrol pump row layout, with the description line
 * hidden. Each row gets a capitalised name, an address and rating details. getView inflates,
 * colours and hides the description only for a new row, stores the name and address views in a
 * ViewHolder set as the row's tag, and rebinds them from the item at that position on every call.
 * The no-argument constructor leaves the list and the inflater unset.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaridor.oursurat.objects.RestaurantsObject;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class RestaurantsMainListAdapter extends BaseAdapter {
	Context context;
	ArrayList<RestaurantsObject> itemsArray;
	LayoutInflater inflater;

	public RestaurantsMainListAdapter() {
	}

	public RestaurantsMainListAdapter(Context context,
			ArrayList<RestaurantsObject> news) {
		this.context = context;
		this.itemsArray = news;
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
		// Returns the position of the first equal element, which is the given position unless the
		// list holds an equal item before it.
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
			Utils.setMainLayoutColor(context, convertView);

			// Hidden only when the row is created; a recycled row already has this view gone, so
			// rebinding leaves it alone.
			View hiddenView = (TextView) convertView
					.findViewById(R.id.itemDescriptionTextView);
			hiddenView.setVisibility(View.GONE);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		RestaurantsObject item = itemsArray.get(position);
		// Lowercasing with Locale.ENGLISH and then capitalising each word turns "HOTEL SUN PALACE"
		// into "Hotel Sun Palace"; a null name throws here.
		String itemString = StringUtils.capitaliseAllWords(item.getName()
				.toLowerCase(Locale.ENGLISH));
		viewHolder.itemNameTextView.setText(itemString);
		viewHolder.itemAddressTextView.setText(item.getAddress());
		// Receives the whole row view along with the restaurant's rating count and average, and
		// fills in the rating display.
		Utils.setRatingsDetails(convertView, item.getTotalRatingCount(),
				item.getAverageRating());
		return convertView;
	}

	/**
	 * Cached per row so that rebinding a recycled row needs no further view lookups.
	 */
	private class ViewHolder {
		TextView itemNameTextView;
		TextView itemAddressTextView;
		ImageView imageView;
	}
}
