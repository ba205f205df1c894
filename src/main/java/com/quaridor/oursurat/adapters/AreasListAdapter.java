package com.quaridor.oursurat.adapters;

import android.content.Context;

import com.quaridor.oursurat.objects.AreaObject;

import java.util.ArrayList;

/**
 * One row per area of the drop-down, showing its name.
 */
public class AreasListAdapter extends ActivityListAdapter {

	public AreasListAdapter(Context context, ArrayList<AreaObject> itemsArray) {
		super(context, itemsArray);
	}

	@Override
	protected String getItemName(int position) {
		return ((AreaObject) itemsArray.get(position)).getArea();
	}
}
