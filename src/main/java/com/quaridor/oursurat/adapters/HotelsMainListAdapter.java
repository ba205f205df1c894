/*
 * Binds hotel records to list rows that show a capitalised name, the address and rating details,
 * using the same row layout and setup as the other place lists. The constructor keeps the list and
 * an inflater. getView inflates a row only when no recycled one is given, stores the name and
 * address views in a holder tag, and rewrites them and the ratings on every call.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaridor.oursurat.objects.HotelsObject;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class HotelsMainListAdapter extends BaseAdapter{

	Context context;
	LayoutInflater inflater;
	
	ArrayList<HotelsObject> itemsArray;
	
	/**
	 * This constructor leaves the list and inflater null, so the list methods depend on the other
	 * constructor.
	 */
	public HotelsMainListAdapter(){}
	
	public HotelsMainListAdapter(Context context,
			ArrayList<HotelsObject> hotels) {
		this.context = context;
		this.itemsArray = hotels;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Returns the first index of an equal element, so duplicate entries share the id of their
		// first occurrence.
		return itemsArray.indexOf(getItem(position));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView==null){
			convertView = inflater.inflate(R.layout.list_adapter_activity_petrol_pumps_new, null);
			holder = new ViewHolder();
			holder.itemNameTextView = (TextView)convertView.findViewById(R.id.itemNameTextView);
			holder.addressTextView = (TextView)convertView.findViewById(R.id.itemAddressTextView);
			convertView.setTag(holder);
			
			Utils.setMainLayoutColor(context, convertView);
			
			TextView ratingsTextView = (TextView)convertView.findViewById(R.id.itemDescriptionTextView);
			// Hidden once at inflation because this list shows no description; recycled rows keep
			// it hidden.
			ratingsTextView.setVisibility(View.GONE);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		HotelsObject hotel = itemsArray.get(position);
		
		// For example, "GRAND PALACE" is lowercased and then capitalised to "Grand Palace".
		String itemString = StringUtils.capitaliseAllWords(hotel.getName().toLowerCase(Locale.ENGLISH));
		holder.itemNameTextView.setText(itemString);
		holder.addressTextView.setText(hotel.getAddress());
		
		// Ratings are rewritten on every call so that a recycled row shows the current hotel's
		// count and average.
		Utils.setRatingsDetails(convertView,itemsArray.get(position).getTotalRatingCount(),itemsArray.get(position).getAverageRating());
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView itemNameTextView;
		TextView addressTextView;
	}

}
