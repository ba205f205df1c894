package com.quaridor.oursurat.adapters;

import android.content.Context;

import com.quaridor.oursurat.objects.CorporatorWardsObject.CorporatorDetailsObject;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * One row per corporator of a ward, showing the title-cased name as the details screen does.
 */
public class CorporatorsMainListAdapter extends ActivityListAdapter {

	public CorporatorsMainListAdapter(Context context, ArrayList<CorporatorDetailsObject> itemsArray) {
		super(context, itemsArray);
	}

	@Override
	protected String getItemName(int position) {
		return StringUtils.capitaliseAllWords(((CorporatorDetailsObject) itemsArray.get(position))
				.getName().toLowerCase(Locale.ENGLISH));
	}
}
