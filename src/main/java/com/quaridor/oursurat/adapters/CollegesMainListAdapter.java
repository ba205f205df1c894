/*
 * Shows colleges as list rows with a title-cased name, a comma-separated course list in the
 * company line, the address and a rating summary. A row is inflated once, with the company line
 * made visible, the description line hidden and the main layout colour set. Its text views are
 * kept in a ViewHolder tag for recycled rows.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaridor.oursurat.objects.CollegesObject;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class CollegesMainListAdapter extends BaseAdapter {
	
	Context context;
	ArrayList<CollegesObject> itemsArray;
	LayoutInflater inflater;
	
	
	/**
	 * Sets no fields. The list methods need the list and inflater from the other constructor.
	 */
	public CollegesMainListAdapter(){
		
	}

	public CollegesMainListAdapter(Context context, ArrayList<CollegesObject> items) {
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
		// indexOf returns the first equal element's index, so a repeated college gets the id of
		// its first copy.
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
			viewHolder.companyTextView = (TextView) itemView
					.findViewById(R.id.itemCompanyTextView);
			
			// Made visible once, when the row is created, because a recycled row keeps this
			// visibility.
			viewHolder.companyTextView.setVisibility(View.VISIBLE);
			itemView.setTag(viewHolder);
			
			TextView textView = (TextView) itemView.findViewById(R.id.itemDescriptionTextView);
			textView.setVisibility(View.GONE);
			Utils.setMainLayoutColor(context, itemView);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}

		CollegesObject parkingsObject = itemsArray.get(position);

		String parkingName = parkingsObject.getName();
		// Lower-casing and then capitalising turns "CITY ARTS COLLEGE" into "City Arts College". A
		// null name throws NullPointerException.
		parkingName = StringUtils.capitaliseAllWords(parkingName.toLowerCase(Locale.ENGLISH));
		
		
		viewHolder.itemNameTextView.setText(parkingName);

		
		ArrayList<String> courses = parkingsObject.getCourses();
		String courseString = "";
		// Courses are joined with ", ", so ["BCom", "BBA"] gives "BCom, BBA". An empty list gives
		// "", which still replaces the previous item's text on a recycled row.
		for(int i=0;i<courses.size();i++){
			if(i!=0){
				courseString += ", ";
			}
			String course = courses.get(i);
			courseString += course;
		}
		viewHolder.companyTextView.setText(courseString);
		viewHolder.itemAddressTextView.setText(parkingsObject.getAddress());
		// Called on every fill, so ratings always match the college shown in that row.
		Utils.setRatingsDetails(itemView, parkingsObject.getTotalRatingCount(),parkingsObject.getAverageRating());
		return itemView;
	}
	private class ViewHolder{
		TextView itemNameTextView;
		TextView itemAddressTextView;
		TextView companyTextView;
	}
	

}
