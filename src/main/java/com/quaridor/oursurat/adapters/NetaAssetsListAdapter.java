/*
 * Renders NetaAssetsObject entries as table-like ListView rows: a description, five optional value
 * columns (self, spouse and three dependents) and a total. getView inflates the row and caches its
 * views in a ViewHolder only when no recycled view is given. On every bind it picks semibold type
 * with the dark grey colour, or regular type with the medium grey colour, depending on whether the
 * description contains "Totals". It then hides each column whose value is null or empty and
 * formats the remaining values through getSeparatedString. Both typefaces are created once in the
 * constructor and shared by all rows.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaridor.oursurat.objects.NetaAssetsObject;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;

public class NetaAssetsListAdapter extends BaseAdapter {

	Context context;
	ArrayList<NetaAssetsObject> itemsArray;
	LayoutInflater inflater;

	/**
	 * Created once here and reused on every bind, rather than being read from assets for each row.
	 */
	Typeface regularTypeface, semiboldTypeface;

	public NetaAssetsListAdapter(Context context, ArrayList<NetaAssetsObject> itemsArray) {
		this.context = context;
		this.itemsArray = itemsArray;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The asset file names come from string resources; createFromAsset fails if the named font
		// file is absent from assets.
		regularTypeface = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_myriad_pro_regular));
		semiboldTypeface = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.font_myriad_pro_semibold));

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
		// indexOf returns the first equal element, so equal entries share an id.
		return itemsArray.indexOf(getItem(position));
	}

	private class ViewHolder {
		public TextView descriptionTextView, selfValueTextView, spouseValueTextView, dependent1ValueTextView, dependent2ValueTextView, dependent3ValueTextView, totalValueTextView;
		public LinearLayout selfLayout, spouseLayout, dependent1Layout, dependent2Layout, dependent3Layout, totalLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.list_adapter_neta_assets, null);

			holder = new ViewHolder();
			holder.descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);
			holder.selfValueTextView = (TextView) convertView.findViewById(R.id.selfValueTextView);
			holder.spouseValueTextView = (TextView) convertView.findViewById(R.id.spouseValueTextView);
			holder.dependent1ValueTextView = (TextView) convertView.findViewById(R.id.dependent1ValueTextView);
			holder.dependent2ValueTextView = (TextView) convertView.findViewById(R.id.dependent2ValueTextView);
			holder.dependent3ValueTextView = (TextView) convertView.findViewById(R.id.dependent3ValueTextView);
			holder.totalValueTextView = (TextView) convertView.findViewById(R.id.totalValueTextView);

			holder.selfLayout = (LinearLayout) convertView.findViewById(R.id.selfLayout);
			holder.spouseLayout = (LinearLayout) convertView.findViewById(R.id.spouseLayout);
			holder.selfLayout = (LinearLayout) convertView.findViewById(R.id.selfLayout);
			holder.dependent1Layout = (LinearLayout) convertView.findViewById(R.id.dependent1Layout);
			holder.dependent2Layout = (LinearLayout) convertView.findViewById(R.id.dependent2Layout);
			holder.dependent3Layout = (LinearLayout) convertView.findViewById(R.id.dependent3Layout);
			holder.totalLayout = (LinearLayout) convertView.findViewById(R.id.totalLayout);

			// The column titles are coloured only on inflation because their text and colour do
			// not depend on the item.
			Utils.setListViewBackgroundColor(context, convertView);
			Utils.setTextColor(
					context, 
					(TextView) convertView.findViewById(R.id.selfTitleTextView), 
					(TextView) convertView.findViewById(R.id.spouseTitleTextView),
					(TextView) convertView.findViewById(R.id.dependent1TitleTextView), 
					(TextView) convertView.findViewById(R.id.dependent2TitleTextView),
					(TextView) convertView.findViewById(R.id.dependent3TitleTextView),
					(TextView) convertView.findViewById(R.id.totalTitleTextView));

			convertView.setTag(holder);

			Utils.setListViewBackgroundColor(context, convertView);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		NetaAssetsObject object = itemsArray.get(position);
		// This is a case-sensitive substring test: "Grand Totals" gets the bold styling and
		// "totals" does not; a null description throws here.
		if (object.getDescription().contains("Totals")) {
			setTypefaceAndColor(
					semiboldTypeface, 
					context.getResources().getColor(R.color.meracrm_gray_color_dark), 
					holder.descriptionTextView,
					holder.selfValueTextView, 
					holder.spouseValueTextView, 
					holder.dependent1ValueTextView,
					holder.dependent2ValueTextView, 
					holder.dependent3ValueTextView, 
					holder.totalValueTextView);
		} else {

			// The description and every value view are restyled on each call, because a recycled
			// row would otherwise keep the Totals styling.
			setTypefaceAndColor(
					regularTypeface, 
					context.getResources().getColor(R.color.meracrm_gray_color_medium), 
					holder.descriptionTextView,
					holder.selfValueTextView, 
					holder.spouseValueTextView,
					holder.dependent1ValueTextView, 
					holder.dependent2ValueTextView, 
					holder.dependent3ValueTextView,
					holder.totalValueTextView);
		}

		holder.descriptionTextView.setText(object.getDescription());
		// Each column is set to shown or hidden on every bind, so a recycled row never keeps a
		// column from its previous item; e.g. self = "" hides selfLayout.
		if(object.getSelf() != null && !object.getSelf().equals("")){
			holder.selfValueTextView.setText(getSeparatedString(object.getSelf()));
			holder.selfLayout.setVisibility(View.VISIBLE);
		}else{
			holder.selfLayout.setVisibility(View.GONE);
		}

		if(object.getSpouse() != null && !object.getSpouse().equals("")){
			holder.spouseValueTextView.setText(getSeparatedString(object.getSpouse()));
			holder.spouseLayout.setVisibility(View.VISIBLE);
		}else{
			holder.spouseLayout.setVisibility(View.GONE);
		}

		if(object.getDependent1() != null && !object.getDependent1().equals("")){
			holder.dependent1ValueTextView.setText(getSeparatedString(object.getDependent1()));
			holder.dependent1Layout.setVisibility(View.VISIBLE);
		}else{
			holder.dependent1Layout.setVisibility(View.GONE);
		}

		if(object.getDependent2() != null && !object.getDependent2().equals("")){
			holder.dependent2ValueTextView.setText(getSeparatedString(object.getDependent2()));
			holder.dependent2Layout.setVisibility(View.VISIBLE);
		}else{
			holder.dependent2Layout.setVisibility(View.GONE);
		}

		if(object.getDependent3() != null && !object.getDependent3().equals("")){
			holder.dependent3ValueTextView.setText(getSeparatedString(object.getDependent3()));
			holder.dependent3Layout.setVisibility(View.VISIBLE);
		}else{
			holder.dependent3Layout.setVisibility(View.GONE);
		}

		// The total column is never hidden; a missing total is shown as "---" so the row still
		// lines up.
		if(object.getTotal() != null && !object.getTotal().equals("")){
			holder.totalValueTextView.setText(getSeparatedString(object.getTotal()));
		}else{
			holder.totalValueTextView.setText("---");
		}
		return convertView;
	}


	/**
	 * Applies one typeface and one colour to any number of views, so the Totals and normal
	 * branches differ only in their arguments.
	 */
	private void setTypefaceAndColor(Typeface typeFace, int color, TextView ...textViews){
		for (TextView textview : textViews) {
			textview.setTypeface(typeFace);
			textview.setTextColor(color);
		}
	}

	// Entries are separated by "||"; an entry "a##b" is shown as "b (a)", one entry per line
	String getSeparatedString(String stringToSeparate){

		String resultString = "" ;

		// The pipes are escaped because | means alternation in a regex; split drops trailing empty
		// strings, so "||" yields an empty array and the else branch returns "", while "" yields
		// one empty entry.
		String[] strArray = stringToSeparate.trim().split("\\|\\|");
		if(strArray.length > 0 ){

			for (String string : strArray) {
				if (!resultString.equals("")) {
					resultString += "\n";
				}
				String addString;
				// "Cash##1000||Bank##5000" becomes "1000 (Cash)\n5000 (Bank)"; "##5000" has an
				// empty first part and shows just "5000"; and "Bank##" loses its empty trailing
				// part and shows "Bank".
				String[] finalArray = string.trim().split("\\#\\#");
				if (finalArray.length > 1) {
					addString = finalArray[1];
					if (!finalArray[0].equals("")) {
						addString += " (" + finalArray[0] + ")";
					}
				} else {
					addString =  finalArray[0];
				}
				resultString += addString;
			}
			return resultString;
		}else{
			return resultString;
		}
	}
}
