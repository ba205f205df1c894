package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaridor.oursurat.objects.AreaObject;

import java.util.ArrayList;

/**
 * Single-line list of area names for the area drop-down; the hosting screen handles the taps.
 */
public class AreasListAdapter extends BaseAdapter {
	Context context;
	ArrayList<AreaObject> itemsArray;

	public AreasListAdapter(Context context, ArrayList<AreaObject> itemsArray) {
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
		}
		((TextView) convertView.findViewById(R.id.itemNameTextView))
				.setText(itemsArray.get(position).getArea());
		return convertView;
	}
}
