/*
 * Shows cafes as list rows with a title-cased name, an address and a rating summary. A row is
 * inflated once, with its description line hidden and the main layout colour set. Its views are
 * kept in a ViewHolder tag, so later calls only refill the text and ratings.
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

import com.quaridor.oursurat.objects.CafesObject;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class CafesMainListAdapter extends  BaseAdapter {
	
	Context context;
	ArrayList<CafesObject> itemsArray;
	LayoutInflater inflater;
	
	
	/**
	 * Sets no fields. getCount and getView rely on the list and inflater set by the other
	 * constructor.
	 */
	public CafesMainListAdapter(){
		
	}

	public CafesMainListAdapter(Context context, ArrayList<CafesObject> items) {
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
		// indexOf returns the first equal element's index, so a repeated cafe gets the id of its
		// first copy.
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
			
			viewHolder.imageView = (ImageView) itemView
					.findViewById(R.id.imageView);
			itemView.setTag(viewHolder);
			
			TextView textView = (TextView) itemView.findViewById(R.id.itemDescriptionTextView);
			textView.setVisibility(View.GONE);
			Utils.setMainLayoutColor(context, itemView);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}

		CafesObject cafesObject = itemsArray.get(position);
		String cafeName = cafesObject.getName();
		// "BLUE MOON CAFE" is lower-cased and then capitalised to "Blue Moon Cafe". A null name
		// throws NullPointerException.
		cafeName = StringUtils.capitaliseAllWords(cafeName.toLowerCase(Locale.ENGLISH));
		
		
		viewHolder.itemNameTextView.setText(cafeName);
		viewHolder.itemAddressTextView.setText(cafesObject.getAddress());
		
		// Applied to recycled rows as well, so each row shows its own item's rating count and
		// average.
		Utils.setRatingsDetails(itemView, cafesObject.getTotalRatingCount(),cafesObject.getAverageRating());
		
		return itemView;
	}
	private class ViewHolder{
		TextView itemNameTextView;
		TextView itemAddressTextView;
		ImageView imageView;
		
		
	}
}
