/*
 * Lists PoliceStationAreasObject items as single-line rows of list_adapter_activity_common_list,
 * in the language chosen by a numeric code given at construction. The code fixes the typeface or
 * text size once, when a row is inflated, and on every bind it picks which of the item's two name
 * getters to show. The ViewHolder kept in the row's tag lets recycled rows skip the view lookup.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaridor.oursurat.objects.PoliceStationAreasObject;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;

public class PoliceStationSocietiesListAdapter extends BaseAdapter {
	Context context;
	ArrayList<PoliceStationAreasObject> itemsArray;
	Typeface typeFaceShruti;
	/**
	 * Language code fixed for the adapter's lifetime, so styling applied at inflation stays
	 * correct for recycled rows.
	 */
	int selectedLanguage;

	public PoliceStationSocietiesListAdapter() {
	}

	public PoliceStationSocietiesListAdapter(Context context,
			ArrayList<PoliceStationAreasObject> societies, int selectedLanguage) {
		this.context = context;
		this.itemsArray = societies;
		this.selectedLanguage = selectedLanguage;
		typeFaceShruti = Utils.getTypefaceShruti(context);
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
		return itemsArray.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// The inflater is fetched from the context on every getView call.
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.list_adapter_activity_common_list, null);
			viewHolder = new ViewHolder();
			viewHolder.itemName = (TextView) convertView
					.findViewById(R.id.itemNameTextView);
			// Code 2 gets the typeFaceShruti font at its default size; any other code keeps the
			// default font and uses the f15 dimension, read in pixels, as its size.
			if (selectedLanguage == 2) {
				viewHolder.itemName.setTypeface(typeFaceShruti);
			} else {
				viewHolder.itemName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						context.getResources().getDimension(R.dimen.f15));
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PoliceStationAreasObject item = itemsArray.get(position);
		String policeStationSocietyName = "";
		// Only code 1 shows getAreaNameEN; every other code, 2 or 3 for example, shows
		// getAreaNameGJ, so with code 3 that text appears in the default font at size f15.
		if (selectedLanguage == 1) {
			policeStationSocietyName = item.getAreaNameEN();
		} else {
			policeStationSocietyName = item.getAreaNameGJ();
		}
		viewHolder.itemName.setText(policeStationSocietyName);
		return convertView;
	}

	private class ViewHolder {
		TextView itemName;
	}
}
