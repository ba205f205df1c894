/*
 * Binds SchoolsObject items to rows that reuse the list_adapter_activity_petrol_pumps_new layout,
 * with the description line showing the teaching media and the company line showing the boards.
 * Each row is inflated once with a ViewHolder tag and then refilled for each position. The name is
 * normalised to title case, and the integer medium and board codes become comma-separated names.
 * The row and its rating count and average are then passed to Utils.setRatingsDetails.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaridor.oursurat.objects.SchoolsObject;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class SchoolsMainListAdapter extends BaseAdapter {

	private class ViewHolder {
		TextView itemNameTextView, itemAddressTextView, itemDescriptionTextView,
				itemCompanyTextView;
	}

	Context context;
	ArrayList<SchoolsObject> itemsArray;
	LayoutInflater inflater;

	public SchoolsMainListAdapter() {
	}

	public SchoolsMainListAdapter(Context context, ArrayList<SchoolsObject> itemsArray) {
		this.context = context;
		this.itemsArray = itemsArray;

		inflater = (LayoutInflater) context 
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return itemsArray.size();
	}

	@Override
	public Object getItem(int item) {
		return itemsArray.get(item);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the first equal element's index, so equal duplicates share an id.
		return itemsArray.indexOf(getItem(position));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		View view = convertView;
		if (view == null) {

			view = inflater.inflate(R.layout.list_adapter_activity_petrol_pumps_new, null);
			holder = new ViewHolder();

			holder.itemNameTextView = (TextView) view.findViewById(R.id.itemNameTextView);
			holder.itemAddressTextView = (TextView) view.findViewById(R.id.itemAddressTextView);
			holder.itemDescriptionTextView = (TextView) view
					.findViewById(R.id.itemDescriptionTextView);
			holder.itemCompanyTextView = (TextView) view
					.findViewById(R.id.itemCompanyTextView);

			// Made visible once per inflated row; recycled rows keep it shown.
			holder.itemCompanyTextView.setVisibility(View.VISIBLE);
			Utils.setTextColor(context, holder.itemDescriptionTextView);

			Utils.setMainLayoutColor(context, view);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		SchoolsObject object = itemsArray.get(position);

		// Lowercasing in Locale.ENGLISH first lets capitaliseAllWords give title case whatever the
		// input casing, e.g. "CITY HIGH SCHOOL" becomes "City High School".
		String itemString = StringUtils.capitaliseAllWords(object.getName().toLowerCase(
				Locale.ENGLISH));
		holder.itemNameTextView.setText(itemString);
		
		ArrayList<Integer> language = object.getMedium();
		String languageString = "";

		// Maps medium codes 1, 2 and 3 to Gujarati, Hindi and English, putting ", " before every
		// entry after the first; [1, 3] gives "Gujarati, English" and an empty list gives "".
		// Codes outside 1 to 3 add no name.
		for (int i = 0; i < language.size(); i++) {
			if (i != 0) {
				languageString += ", ";
			}
			int type = language.get(i);
			if (type == 1) {
				languageString += "Gujarati";
			} else if (type == 2) {
				languageString += "Hindi";
			} else if (type == 3) {
				languageString += "English";
			}
		}
		
		holder.itemAddressTextView.setText(object.getAddress());
		holder.itemDescriptionTextView.setText(languageString);
		
		ArrayList<Integer> companyList = object.getBoards();

		String companyString = "";

		// Boards are joined the same way, with 1 as GSEB and 2 as CBSE; [2, 1] gives "CBSE, GSEB".
		for (int i = 0; i < companyList.size(); i++) {
			if (i != 0) {
				companyString += ", ";
			}
			int company = companyList.get(i);
			if (company == 1) {
				companyString += "GSEB";
			} else if (company == 2) {
				companyString += "CBSE";
			}
		}
		
		holder.itemCompanyTextView.setText(companyString);

		Utils.setRatingsDetails(view,
				object.getTotalRatingCount(),
				object.getAverageRating());

		return view;
	}

}
