package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaridor.oursurat.objects.CorporatorWardsObject.CorporatorDetailsObject;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * One row per corporator of a ward, showing the title-cased name as the details screen does.
 */
public class CorporatorsMainListAdapter extends BaseAdapter {
	Context context;
	ArrayList<CorporatorDetailsObject> itemsArray;

	public CorporatorsMainListAdapter(Context context, ArrayList<CorporatorDetailsObject> items) {
		this.context = context;
		itemsArray = items;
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
		String name = itemsArray.get(position).getName();
		((TextView) convertView.findViewById(R.id.itemNameTextView))
				.setText(StringUtils.capitaliseAllWords(name.toLowerCase(Locale.ENGLISH)));
		return convertView;
	}
}
