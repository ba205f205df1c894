/*
 * Reuses the rows and recycling of ActivityListAdapter and overrides only getItemName, so each row
 * shows its ZoneObject's name.
 */
package com.quaridor.oursurat.adapters;

import android.content.Context;

import com.quaridor.oursurat.objects.ZoneObject;

import java.util.ArrayList;

/**
 * One row per zone, showing its name.
 */
public class ZonesListAdapter extends ActivityListAdapter {

	public ZonesListAdapter(Context context, ArrayList<ZoneObject> itemsArray) {
		super(context, itemsArray);
	}

	@Override
	protected String getItemName(int position) {
		// The cast holds because the constructor accepts only ZoneObject lists.
		return ((ZoneObject) itemsArray.get(position)).getName();
	}
}
