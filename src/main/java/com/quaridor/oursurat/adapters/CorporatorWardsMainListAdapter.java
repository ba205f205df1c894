/*
 * Shows corporator wards as list rows, each pairing a ward number with a title-cased ward name,
 * using its own ward row layout. A row is inflated once, with the name's text colour and the
 * number's background colour set, and its two text views are kept in a ViewHolder tag. A recycled
 * row then only gets new text.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaridor.oursurat.objects.CorporatorWardsObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class CorporatorWardsMainListAdapter extends BaseAdapter {
	
	Context context;
	ArrayList<CorporatorWardsObject> itemsArray;
	LayoutInflater inflater;
	
	/**
	 * Sets no fields. getCount and getView need the list and inflater from the other constructor.
	 */
	public CorporatorWardsMainListAdapter(){
		
	}

	public CorporatorWardsMainListAdapter(Context context, ArrayList<CorporatorWardsObject> items) {
		this.context = context;
		itemsArray = items;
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
		// Returns the first index holding an equal element, so a duplicate ward reports its first
		// copy's position.
		return itemsArray.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (itemView == null) {
			itemView = inflater.inflate(
					R.layout.list_adapter_activity_corporator_wards, null);

			viewHolder = new ViewHolder();

			viewHolder.wardNumberTextView = (TextView) itemView
					.findViewById(R.id.wardNumberTextView);
			viewHolder.wardNameTextView = (TextView) itemView
					.findViewById(R.id.wardNameTextView);
			
			Utils.setTextColor(context, viewHolder.wardNameTextView);
			// Colours are set only when a row is inflated. Reused rows keep them, so they are not
			// applied again below.
			Utils.setBackgroundViewColor(context, viewHolder.wardNumberTextView);
			
			itemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}

		CorporatorWardsObject corporatorWardsObject = itemsArray.get(position);

		String wardName = corporatorWardsObject.getName();
		// "NORTH WARD" becomes "North Ward". A null name throws NullPointerException.
		wardName = StringUtils.capitaliseAllWords(wardName.toLowerCase(Locale.ENGLISH));
		
		
		
		viewHolder.wardNameTextView.setText(wardName);
		Debugger.logE("ward no "+corporatorWardsObject.getWardNo());
		viewHolder.wardNumberTextView.setText(corporatorWardsObject.getWardNo());
		
		return itemView;
	}
	private class ViewHolder{
		TextView wardNumberTextView;
		TextView wardNameTextView;
		
	}

}
