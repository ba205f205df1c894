/*
 * Binds ShoppingMallsObject items to rows of the shared list_adapter_activity_petrol_pumps_new
 * layout, showing only name, address and rating details. The constructor initialises the global
 * ImageLoader singleton with in-memory and on-disc caching as its default display options. getView
 * then inflates each row once, caches its views in a ViewHolder tag and refills the text on every
 * bind.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaridor.oursurat.objects.ShoppingMallsObject;
import com.quaridor.oursurat.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.apache.commons.lang.WordUtils;

public class ShoppingMallsMainListAdapter extends BaseAdapter {

	private class ViewHolder {
		TextView itemNameTextView, itemAddressTextView;
		ImageView imageView;
	}

	Context context;
	ArrayList<ShoppingMallsObject> itemsArray;
	LayoutInflater inflater;
	/**
	 * Cache options handed to ImageLoader as its defaults in the constructor.
	 */
	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisc(true).build();

	public ShoppingMallsMainListAdapter() {
	}

	public ShoppingMallsMainListAdapter(Context context, ArrayList<ShoppingMallsObject> itemsArray) {
		this.context = context;
		this.itemsArray = itemsArray;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(defaultOptions).build();
		// ImageLoader.getInstance() is process-wide, so this configuration reaches beyond this
		// adapter.
		ImageLoader.getInstance().init(config);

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
		// indexOf gives the first equal element's index, so equal duplicates share an id.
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
			holder.imageView = (ImageView) view.findViewById(R.id.imageView);

			Utils.setMainLayoutColor(context, view);

			view.setTag(holder);

			TextView itemDescriptionTextView = (TextView) view
					.findViewById(R.id.itemDescriptionTextView);
			// The description line is hidden only when a row is first inflated, and recycled rows
			// keep that state.
			itemDescriptionTextView.setVisibility(View.GONE);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		ShoppingMallsObject object = itemsArray.get(position);

		// WordUtils.capitalize upper-cases the first letter of each whitespace-separated word and
		// leaves the rest unchanged, so "city MALL" becomes "City MALL".
		String itemString = WordUtils.capitalize(object.getName());
		holder.itemNameTextView.setText(itemString);
		holder.itemAddressTextView.setText(WordUtils.capitalize(object.getAddress()));

		Utils.setRatingsDetails(view,
				object.getTotalRatingCount(),
				object.getAverageRating());

		return view;
	}

}
