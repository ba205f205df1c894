/*
 * Shows doctors as list rows with a title-cased name and their specialities joined by commas,
 * using the restaurants row layout. A row is inflated once, its description text colour is set,
 * and its views are kept in a ViewHolder tag. Later calls for a recycled row only refill the two
 * text views.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaridor.oursurat.objects.DoctorsObject;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class DoctorsMainListAdapter extends  BaseAdapter {
	
	Context context;
	ArrayList<DoctorsObject> itemsArray;
	LayoutInflater inflater;
	int apiLevel;
	
	
	/**
	 * Sets no fields. getView and getCount need the list and inflater that the other constructor
	 * sets.
	 */
	public DoctorsMainListAdapter(){
		
	}

	public DoctorsMainListAdapter(Context context, ArrayList<DoctorsObject> items) {
		apiLevel = Build.VERSION.SDK_INT;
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
		// indexOf returns the first equal element's index, so a repeated doctor gets the id of its
		// first copy.
		return itemsArray.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (itemView == null) {
			itemView = inflater.inflate(
					R.layout.list_adapter_activity_restaurants, null);

			viewHolder = new ViewHolder();

			viewHolder.itemNameTextView = (TextView) itemView
					.findViewById(R.id.itemNameTextView);
			viewHolder.itemDescriptionTextView = (TextView) itemView
					.findViewById(R.id.itemDescriptionTextView);
			viewHolder.imageView = (ImageView) itemView
					.findViewById(R.id.imageView);

			Utils.setTextColor(context, viewHolder.itemDescriptionTextView);
			
			itemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}

		DoctorsObject doctorsObject = itemsArray.get(position);

		String doctorsName = doctorsObject.getName();
		// Lower-casing first means "DR A MEHTA" is shown as "Dr A Mehta". A null name throws
		// NullPointerException.
		doctorsName = StringUtils.capitaliseAllWords(doctorsName.toLowerCase(Locale.ENGLISH));
		
		
		viewHolder.itemNameTextView.setText(doctorsName);
		
		
		// TextUtils.join puts ", " between elements, so ["Cardiology", "ENT"] gives "Cardiology,
		// ENT" and an empty list gives "".
		viewHolder.itemDescriptionTextView.setText(TextUtils.join(", ", doctorsObject.getSpeciality()));


		return itemView;
	}
	private class ViewHolder{
		TextView itemNameTextView;
		TextView itemDescriptionTextView;
		ImageView imageView;
	}

}
