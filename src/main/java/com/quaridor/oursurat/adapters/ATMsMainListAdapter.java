/*
 * Shows ATMObject entries as list rows, each giving the ATM's address and the card networks it
 * accepts. getView inflates a row once, hides its location image and address line, colours it, and
 * stores its text views in a ViewHolder tag. When the list hands back a recycled row, only the
 * text is refilled.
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

import com.quaridor.oursurat.objects.ATMObject;
import com.quaridor.oursurat.utils.OurSuratDatabaseManager;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;

public class ATMsMainListAdapter extends  BaseAdapter {
	
	Context context;
	ArrayList<ATMObject> itemsArray;
	LayoutInflater inflater;
	
	
	/**
	 * Sets no fields. getCount and getView read itemsArray and inflater, which only the
	 * two-argument constructor sets.
	 */
	public ATMsMainListAdapter(){
		
	}

	public ATMsMainListAdapter(Context context, ArrayList<ATMObject> items) {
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
		// indexOf returns the first element equal to the one at this position, so a duplicate item
		// gets the id of its first copy.
		return itemsArray.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null itemView means there is no row to recycle. Setup done in this branch stays on the
		// row when it is reused.
		if (itemView == null) {
			itemView = inflater.inflate(
					R.layout.list_adapter_activity_petrol_pumps_new, null);

			viewHolder = new ViewHolder();

			viewHolder.itemNameTextView = (TextView) itemView
					.findViewById(R.id.itemNameTextView);
			viewHolder.itemDescriptionTextView = (TextView) itemView
					.findViewById(R.id.itemDescriptionTextView);
			viewHolder.itemCompanyTextView = (TextView) itemView
					.findViewById(R.id.itemCompanyTextView);
			
			ImageView imageView = (ImageView) itemView.findViewById(R.id.locationImageView);
			imageView.setVisibility(View.GONE);
			TextView addressTv = (TextView) itemView.findViewById(R.id.itemAddressTextView);
			addressTv.setVisibility(View.GONE);
			itemView.setTag(viewHolder);
			
			Utils.setTextColor(context, viewHolder.itemDescriptionTextView);
			Utils.setListViewBackgroundColor(context, itemView);
			
			viewHolder.itemDescriptionTextView.setPadding(0, 5, 0, 0);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}

		ATMObject atmObject = itemsArray.get(position);
		OurSuratDatabaseManager.getAreaByAreaId(context,atmObject.getArea());
		
		viewHolder.itemNameTextView.setText(atmObject.getAddress());
		
		// Code 1 becomes "Master card" and code 2 becomes "Visa card", joined with ", ", so [2, 1]
		// gives "Visa card, Master card". Any other code adds no name, but the separator before it
		// is still added.
		ArrayList<Integer> integers = atmObject.getCardType();
		String text = "";
		for(int i=0;i<integers.size();i++){
			int cardIndex = integers.get(i);
			if(i!=0){
				text += ", ";
			}
			if(cardIndex == 1){
				text +=  "Master card";
			}else if(cardIndex == 2){
				text +=  "Visa card";
			}
		}
		viewHolder.itemDescriptionTextView.setText(text);
		
		
		return itemView;
	}
	private class ViewHolder{
		TextView itemNameTextView;
		TextView itemDescriptionTextView;
		TextView itemCompanyTextView;
		
	}

}
