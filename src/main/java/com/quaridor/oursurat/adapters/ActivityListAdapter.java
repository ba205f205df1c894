package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;

/**
 * A list of names, one row each: the menu lists of screen names, whose hosting screen maps each
 * position to the screen it opens, and (through getItemName) the lists of named objects.
 */
public class ActivityListAdapter extends BaseAdapter {
	Context context;
	ArrayList<?> itemsArray;

	public ActivityListAdapter(Context context, ArrayList<?> itemsArray) {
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
				.setText(getItemName(position));
		return convertView;
	}

	/**
	 * The text of a row.
	 */
	protected String getItemName(int position) {
		return (String) itemsArray.get(position);
	}
}
