/*
 * Shows banks as list rows. A bank's row either has a branch-count line or, when the adapter is
 * built for the ATM screen, only the name. Each row is inflated once with its image, address,
 * separator and ratings views hidden, colours and padding applied, and its text views kept in a
 * ViewHolder tag. The isForATM flag is fixed at construction and is read both when a row is set up
 * and each time a row is filled.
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

import com.quaridor.oursurat.objects.BanksObject;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;

public class BanksMainListAdapter extends  BaseAdapter {
	
	Context context;
	ArrayList<BanksObject> itemsArray;
	LayoutInflater inflater;
	
	
	/**
	 * Set only by the three-argument constructor. When true, it hides the description line and
	 * skips the branch-count text.
	 */
	boolean isForATM = false;
	
	/**
	 * Sets no fields, so isForATM stays false and itemsArray and inflater stay null.
	 */
	public BanksMainListAdapter(){
		
	}

	public BanksMainListAdapter(Context context, ArrayList<BanksObject> items,boolean isForATM) {
		this.context = context;
		this.isForATM = isForATM;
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
		// Returns the first index of an equal element, so duplicates share the id of their first
		// copy.
		return itemsArray.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (itemView == null) {
			itemView = inflater.inflate(
					R.layout.list_adapter_activity_petrol_pumps_new, null);

			viewHolder = new ViewHolder();

			viewHolder.itemNameTextView = (TextView) itemView
					.findViewById(R.id.itemNameTextView);
			viewHolder.itemDescriptionTextView = (TextView) itemView
					.findViewById(R.id.itemDescriptionTextView);
			if(isForATM){
				viewHolder.itemDescriptionTextView.setVisibility(View.GONE);
			}
			
			ImageView imageView = (ImageView) itemView.findViewById(R.id.locationImageView);
			imageView.setVisibility(View.GONE);
			TextView addressTv = (TextView) itemView.findViewById(R.id.itemAddressTextView);
			addressTv.setVisibility(View.GONE);
			
			View separatorView = itemView.findViewById(R.id.separatorView);
			separatorView.setVisibility(View.GONE);
			
			View ratingsView = itemView.findViewById(R.id.overallRatingsLayout);
			ratingsView.setVisibility(View.GONE);
			
			Utils.setTextColor(context, viewHolder.itemDescriptionTextView);
			Utils.setListViewBackgroundColor(context, itemView);
			
			itemView.setTag(viewHolder);
			// setPadding takes pixels, so the row gets 7 px on top and 10 px on the right and
			// bottom at any screen density.
			itemView.setPadding(0, 7, 10, 10);
			viewHolder.itemDescriptionTextView.setPadding(0, 5, 0, 0);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}

		BanksObject banksObject = itemsArray.get(position);

		String bankName = banksObject.getName();

		viewHolder.itemNameTextView.setText(bankName);
		if(!isForATM){
			int branchesCount = banksObject.getTotalBranches();
			// A count of 0 shows "No Branch", 1 shows "1 Branch", and 3 shows "3 Branches". A
			// negative count matches no case and leaves whatever text the row already held.
			if(branchesCount==0){
				viewHolder.itemDescriptionTextView.setText("No Branch");
			}else if(branchesCount==1){
				viewHolder.itemDescriptionTextView.setText((branchesCount+"")+" Branch");
			}else if(branchesCount>1){
				
				viewHolder.itemDescriptionTextView.setText((branchesCount+"")+" Branches");
			}
		}
		
		return itemView;
	}
	private class ViewHolder{
		TextView itemNameTextView;
		TextView itemDescriptionTextView;
		
	}

}
