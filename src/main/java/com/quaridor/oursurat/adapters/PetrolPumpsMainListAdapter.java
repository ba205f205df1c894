/*
 * Binds PetrolPumpsObject items to rows of list_adapter_activity_petrol_pumps_new, with each row
 * showing a name, the company in the description field, an optional address and rating details.
 * getView inflates and styles a row only when no recycled row is passed in. It caches the child
 * views in a ViewHolder kept as the row's tag, then rebinds every field from the item at that
 * position. The no-argument constructor leaves the list and the inflater unset.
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

import com.quaridor.oursurat.objects.PetrolPumpsObject;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class PetrolPumpsMainListAdapter extends BaseAdapter {
	Context context;
	ArrayList<PetrolPumpsObject> itemsArray;
	LayoutInflater inflater;

	public PetrolPumpsMainListAdapter() {
	}

	public PetrolPumpsMainListAdapter(Context context,
			ArrayList<PetrolPumpsObject> news) {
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
		// Gives the index of the first equal element, which is position itself unless an equal
		// item comes earlier.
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
			viewHolder.itemDescriptionTextView = (TextView) convertView
					.findViewById(R.id.itemDescriptionTextView);
			viewHolder.itemAddressTextView = (TextView) convertView
					.findViewById(R.id.itemAddressTextView);
			// Styling and visibility set here run once per inflated row; later rebinds of a
			// recycled row do not repeat them.
			viewHolder.itemDescriptionTextView.setVisibility(View.VISIBLE);
			viewHolder.locationImageView = (ImageView) convertView
					.findViewById(R.id.locationImageView);
			viewHolder.locationImageView.setVisibility(View.VISIBLE);

			Utils.setListViewBackgroundColor(context, convertView);
			Utils.setTextColor(context, viewHolder.itemDescriptionTextView);
			Utils.setImageViewColor(context, viewHolder.locationImageView);
			convertView.setTag(viewHolder);
			Utils.setListViewBackgroundColor(context, convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PetrolPumpsObject item = itemsArray.get(position);
		// Lowercasing with Locale.ENGLISH keeps the device locale from changing letters, and each
		// word is then capitalised, so "INDIAN OIL PUMP" becomes "Indian Oil Pump"; a null name
		// would throw here.
		String itemString = StringUtils.capitaliseAllWords(item.getName().toLowerCase(Locale.ENGLISH));
		viewHolder.itemNameTextView.setText(itemString);
		
		// Both branches set visibility because a recycled row may carry the state of the item it
		// showed before; a null, empty or whitespace-only address hides the line.
		if(item.getAddress() != null && !item.getAddress().trim().equalsIgnoreCase("")){
			viewHolder.itemAddressTextView.setText(item.getAddress());
			viewHolder.itemAddressTextView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.itemAddressTextView.setVisibility(View.GONE);
		}
		viewHolder.itemDescriptionTextView.setText(item.getCompany());
		// Receives the whole row view together with the item's rating count and average, and fills
		// in the rating display.
		Utils.setRatingsDetails(convertView, item.getTotalRatingCount(),
				item.getAverageRating());
		return convertView;
	}

	/**
	 * Caches the row's child views so that rebinding skips the view lookups.
	 */
	private class ViewHolder {
		TextView itemNameTextView;
		TextView itemDescriptionTextView;
		TextView itemAddressTextView;
		TextView averageRatingTextView;
		TextView totalRatingCountTextView;
		ImageView locationImageView;
	}
}
