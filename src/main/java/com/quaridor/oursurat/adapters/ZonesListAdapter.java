package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaridor.oursurat.objects.ZoneObject;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;

/**
 * One row per zone, showing its name.
 */
public class ZonesListAdapter extends BaseAdapter {
	Context context;
	ArrayList<ZoneObject> itemsArray;

	public ZonesListAdapter(Context context, ArrayList<ZoneObject> itemsArray) {
		this.context = context;
		this.itemsArray = itemsArray;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_adapter_activity_common_list, null);
			Utils.setListViewBackgroundColor(context, convertView);
		}
		((TextView) convertView.findViewById(R.id.itemNameTextView))
				.setText(itemsArray.get(position).getName());
		return convertView;
	}
}
