/*
 * Shows team members from two parallel lists, where row n pairs designationArray[n] with
 * personNameArray[n]. The row count comes from the designations, so the names list has to be at
 * least as long. getItem returns the name, not the designation.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Team list: each row shows a designation and the name of the person at the same position.
 */
public class MeetTeamAdapter extends BaseAdapter {
	Context context;
	ArrayList<String> designationArray;
	ArrayList<String> personNameArray;

	public MeetTeamAdapter(Context context, ArrayList<String> designationArray,
			ArrayList<String> personNameArray) {
		this.context = context;
		this.designationArray = designationArray;
		this.personNameArray = personNameArray;
	}

	@Override
	public int getCount() {
		// With 5 designations and 4 names, drawing position 4 reads past the end of the names list
		// and throws IndexOutOfBoundsException.
		return designationArray.size();
	}

	@Override
	public Object getItem(int position) {
		return personNameArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_adapter_meet_team, null);
		}
		((TextView) convertView.findViewById(R.id.designationTextView))
				.setText(designationArray.get(position));
		((TextView) convertView.findViewById(R.id.nameTextView))
				.setText(personNameArray.get(position));
		return convertView;
	}
}
