/*
 * Shows bank branches as list rows with a title-cased branch name, its address and a rating
 * summary. A row is inflated once, with its description line hidden and the main layout colour
 * applied. Its two text views are kept in a ViewHolder tag, so recycled rows only get new text and
 * ratings.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaridor.oursurat.objects.BankBranchesObject;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class BankBranchesMainListAdapter extends BaseAdapter {
	
	Context context;
	ArrayList<BankBranchesObject> itemsArray;
	LayoutInflater inflater;
	
	
	/**
	 * Sets no fields. The list methods need the context, list and inflater that the other
	 * constructor sets.
	 */
	public BankBranchesMainListAdapter(){
		
	}

	public BankBranchesMainListAdapter(Context context, ArrayList<BankBranchesObject> items) {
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
		// Returns the first index holding an equal element, so a duplicate item reports the
		// position of its first copy.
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
			viewHolder.itemAddressTextView = (TextView) itemView
					.findViewById(R.id.itemAddressTextView);
			
			Utils.setMainLayoutColor(context, itemView);
			
			TextView descriptionTextView = (TextView) itemView.findViewById(R.id.itemDescriptionTextView);
			descriptionTextView.setVisibility(View.GONE);
			itemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}

		BankBranchesObject bankBranchesObject = itemsArray.get(position);

		String bankName = bankBranchesObject.getName();
		// Lower-casing first lets capitaliseAllWords turn "STATE BANK OF INDIA" into "State Bank
		// Of India". A null name throws NullPointerException here.
		bankName = StringUtils.capitaliseAllWords(bankName.toLowerCase(Locale.ENGLISH));
		
		
		viewHolder.itemNameTextView.setText(bankName);
		viewHolder.itemAddressTextView.setText(bankBranchesObject.getAddress());
		
		// Runs on every call, not only for new rows, because each item has its own rating count
		// and average.
		Utils.setRatingsDetails(itemView, bankBranchesObject.getTotalRatingCount(),bankBranchesObject.getAverageRating());
		
		return itemView;
	}
	private class ViewHolder{
		TextView itemNameTextView;
		TextView itemAddressTextView;
		
	}

}
