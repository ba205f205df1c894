/*
 * Binds a list of how-to main categories to rows showing a title, a description and an image,
 * using English or getGj text according to the language code given at construction. getView
 * inflates a row only when no recycled view is passed, keeps its child views in a ViewHolder
 * stored as the row's tag, and then fills the row from itemsArray at that position. Language 2
 * also gives both texts the typeface loaded from the shruti.ttf asset.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaridor.oursurat.objects.HowToMainCategoriesObject;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class HowToMainCategoriesListAdapter extends BaseAdapter {
	Context context;
	/**
	 * Language code: 1 selects getEn text, any other value selects getGj, and 2 also applies the
	 * shruti typeface.
	 */
	int selectedLanguage;

	Typeface typeFaceShruti;
	ArrayList<HowToMainCategoriesObject> itemsArray;

	public HowToMainCategoriesListAdapter() {

	}

	public HowToMainCategoriesListAdapter(Context context,
			ArrayList<HowToMainCategoriesObject> itemsArray, int language) {
		this.context = context;
		this.itemsArray = itemsArray;
		this.selectedLanguage = language;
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
		// Returns the index of the first element equal to the item at position, which is the
		// position itself when the list holds no equal elements.
		return itemsArray.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder = null;

		if (convertView == null) {

			convertView = inflater.inflate(
					R.layout.list_adapter_activity_how_to_main_categories, null);

			holder = new ViewHolder();
			holder.itemName = (TextView) convertView
					.findViewById(R.id.itemNameTextView);

			holder.itemDescription = (TextView) convertView
					.findViewById(R.id.itemDescriptionTextView);

			holder.itemImageView = (ImageView) convertView
					.findViewById(R.id.itemImageView);

			Utils.setListViewBackgroundColor(context, convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The typeface is set on every bind, so a recycled row also gets it when the language is
		// 2.
		if (selectedLanguage == 2) {
			holder.itemName.setTypeface(typeFaceShruti);
			holder.itemDescription.setTypeface(typeFaceShruti);
		}

		HowToMainCategoriesObject object = itemsArray.get(position);

		HowToMainCategoriesObject.HowTosInLanguage howToDetails = null;
		if (selectedLanguage == 1) {
			howToDetails = object.getEn();
		} else {
			howToDetails = object.getGj();
		}

		holder.itemName.setText(howToDetails.getCategoryTitle());
		holder.itemDescription.setText(howToDetails.getCategoryDescription());

		Drawable image = null;

		// Drop the file extension to get the drawable resource name
		String imageName = object
				.getCategoryImage()
				.toLowerCase(Locale.ENGLISH)
				.substring(0,
						object.getCategoryImage().length() - 4);

		// The name is lowercased and its last four characters are cut off, so "Temple.PNG" becomes
		// "temple". That name is then looked up as a drawable at run time, and getIdentifier
		// yields 0 when no drawable of that name exists.
		int resourceId = context.getResources().getIdentifier(imageName,
				"drawable", context.getPackageName());

		image = context.getResources().getDrawable(resourceId);

		// setBackground exists only from API 16 (JELLY_BEAN), so older devices get the same
		// drawable through setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			holder.itemImageView.setBackground(image);
		}

		else {
			holder.itemImageView.setBackgroundDrawable(image);
		}

		return convertView;
	}

	/**
	 * Keeps the row's child views so that recycled rows skip findViewById.
	 */
	private class ViewHolder {

		TextView itemName, itemDescription;
		ImageView itemImageView;
	}
}
