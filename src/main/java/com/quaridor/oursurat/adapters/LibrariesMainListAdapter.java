/*
 * Binds a list of LibrariesObject entries to ListView rows, showing each entry's name, address and
 * rating details. The row layout is inflated only when the list supplies no reusable view, and its
 * two text views are cached in a ViewHolder stored as the view's tag, so recycled rows skip the
 * lookups. Every bind title-cases the name, sets the address and passes the row with its rating
 * count and average to Utils.setRatingsDetails.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaridor.oursurat.objects.LibrariesObject;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class LibrariesMainListAdapter extends BaseAdapter {
	
	Context context;
	ArrayList<LibrariesObject> itemsArray;
	LayoutInflater inflater;
	
	public LibrariesMainListAdapter() {
	}
	
	/**
	 * The context must be non-null, because the inflater is fetched from it here and getView
	 * relies on both fields.
	 */
	public LibrariesMainListAdapter(Context context, ArrayList<LibrariesObject> itemsArray){
		
		this.context = context;
		this.itemsArray = itemsArray;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// indexOf returns the first equal element, so two entries that are equal report the same
		// id.
		return itemsArray.indexOf(getItem(position));
	}
	
	
	private class ViewHolder {
		public TextView itemNameTextView, itemAddressTextView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// The colour setup and hiding the description view happen only when a row is inflated;
		// recycled rows already carry both.
		if (convertView == null) {

			convertView = inflater.inflate(
					R.layout.list_adapter_activity_petrol_pumps_new, null);

			holder = new ViewHolder();
			
			holder.itemNameTextView = (TextView) convertView.findViewById(R.id.itemNameTextView);
			holder.itemAddressTextView = (TextView) convertView.findViewById(R.id.itemAddressTextView);
			
			convertView.setTag(holder);
			
			Utils.setMainLayoutColor(context, convertView);
			
			((TextView)convertView.findViewById(R.id.itemDescriptionTextView)).setVisibility(View.GONE);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		//set data to views 
		
		String itemString = itemsArray.get(position).getName();
		// Lowercasing first lets capitaliseAllWords turn "CITY LIBRARY" into "City Library"
		// instead of keeping the capitals, and Locale.ENGLISH makes the result independent of the
		// device locale.
		itemString = itemString.toLowerCase(Locale.ENGLISH);
		itemString = StringUtils.capitaliseAllWords(itemString);
		holder.itemNameTextView.setText(itemString);

		holder.itemAddressTextView.setText(itemsArray.get(position).getAddress());
		
		Utils.setRatingsDetails(convertView, itemsArray.get(position).getTotalRatingCount(),	itemsArray.get(position).getAverageRating());
		
		return convertView;
	}
}
