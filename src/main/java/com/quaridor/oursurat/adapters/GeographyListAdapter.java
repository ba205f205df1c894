/*
 * Shows a list of facts, where each item is a map whose "title" and "description" entries fill the
 * two text views of a row. Rows are inflated once and reused for other positions.
 */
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
import java.util.HashMap;

/**
 * One row a fact: the item's "title" above its "description".
 */
public class GeographyListAdapter extends BaseAdapter {
	Context context;
	ArrayList<HashMap<String, String>> itemsArray;

	public GeographyListAdapter(Context context, ArrayList<HashMap<String, String>> itemsArray) {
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
					R.layout.list_adapter_geography, null);
			// The title colour is set here rather than per bind, so it runs once for each inflated
			// row and recycled rows keep it.
			Utils.setTextColor(context, convertView.findViewById(R.id.itemNameTextView));
		}
		// A map that lacks either key yields null, and that text view is then shown empty.
		HashMap<String, String> item = itemsArray.get(position);
		((TextView) convertView.findViewById(R.id.itemNameTextView)).setText(item.get("title"));
		((TextView) convertView.findViewById(R.id.itemDescriptionTextView)).setText(item.get("description"));
		return convertView;
	}
}
