/*
 * Lists helpline entries under alphabetical section headers and always shows the getGj name,
 * because the constructor fixes the language code at 2. Each row carries its own header view,
 * hidden by default and shown only when the row starts a new section. Sections come from the
 * uppercased first character of the English name: each letter forms its own section, and every
 * other starting character falls under a single "#" section.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaridor.oursurat.objects.HelpLineNumberDetailsObject;

import java.util.List;
import java.util.Locale;

public class IndexedItemsListAdapter extends BaseAdapter {
	Context context;
	int selectedLanguage;

	Typeface typeFaceShruti;
	List<HelpLineNumberDetailsObject> itemsArray;

	public IndexedItemsListAdapter() {

	}

	public IndexedItemsListAdapter(Context context,
			List<HelpLineNumberDetailsObject> itemsArray) {
		this.context = context;
		this.itemsArray = itemsArray;
		// Fixed at 2, so names come from getGj and every row uses the shruti typeface.
		this.selectedLanguage = 2;
		typeFaceShruti = Typeface.createFromAsset(context.getAssets(),
				"shruti.ttf");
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
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder = null;

		if (convertView == null) {

			convertView = inflater.inflate(
					R.layout.exp_list_adapter_helpline_parent, null);

			holder = new ViewHolder();
			holder.itemName = (TextView) convertView
					.findViewById(R.id.itemNameTextView);

			holder.headerName = (TextView) convertView
					.findViewById(R.id.headerTextView);

			if (selectedLanguage == 2) {
				holder.itemName.setTypeface(typeFaceShruti);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HelpLineNumberDetailsObject object = itemsArray.get(position);

		HelpLineNumberDetailsObject.HelplineDetailsInLanguage category = null;
		if (selectedLanguage == 1) {
			category = object.getEn();
		} else {
			category = object.getGj();
		}

		String name = category.getHelplineName();

		holder.itemName.setText(name);

		// Section headers are based on the English name's first letter
		Character firstLatter = object.getEn().getHelplineName()
				.toUpperCase(Locale.ENGLISH).charAt(0);

		// Hidden first because a recycled row may still show a header from an earlier position.
		holder.headerName.setVisibility(View.GONE);

		// A header appears when the row's initial differs from the previous row's, so entries must
		// be ordered by English name for each letter to appear once. For example, Ambulance, Army,
		// Bank shows "A" on row 0, nothing on row 1 and "B" on row 2.
		if ((firstLatter >= 'A' && firstLatter <= 'Z')
				|| (firstLatter >= 'a' && firstLatter <= 'z')) {
			if (position == 0) {
				holder.headerName.setVisibility(View.VISIBLE);
				holder.headerName.setText(firstLatter.toString());
			} else {
				HelpLineNumberDetailsObject previousObject = itemsArray
						.get(position - 1);

				Character previousLatter = previousObject.getEn()
						.getHelplineName().toUpperCase(Locale.ENGLISH)
						.charAt(0);

				if (!(previousLatter.equals(firstLatter))) {
					holder.headerName.setVisibility(View.VISIBLE);
					holder.headerName.setText(firstLatter.toString());
				}
			}
		} else {
			// Non-letter initials share "#", which appears at row 0 or when the previous row began
			// with a letter. For example, Bank followed by 108 and then 112 gives one "#" header,
			// above 108.
			if (position == 0) {
				holder.headerName.setVisibility(View.VISIBLE);
				holder.headerName.setText("#");
			} else {
				HelpLineNumberDetailsObject previousObject = itemsArray
						.get(position - 1);

				Character previousLatter = previousObject.getEn()
						.getHelplineName().toUpperCase(Locale.ENGLISH)
						.charAt(0);

				if ((previousLatter >= 'A' && previousLatter <= 'Z')
						|| (previousLatter >= 'a' && previousLatter <= 'z')) {

					holder.headerName.setVisibility(View.VISIBLE);
					holder.headerName.setText("#");
				}
			}
		}

		return convertView;
	}

	private class ViewHolder {

		TextView headerName, itemName;
	}
}
