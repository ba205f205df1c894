/*
 * Binds TemplesObject items to rows of the shared list_adapter_activity_petrol_pumps_new layout,
 * showing name, address and rating details. The constructor sets up the global ImageLoader with
 * in-memory and on-disc caching defaults. getView inflates each row once, hides the unused
 * description line and stores a ViewHolder in the tag. On every bind it refills the text and
 * passes the rating count and average to Utils.setRatingsDetails.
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

import com.quaridor.oursurat.objects.TemplesObject;
import com.quaridor.oursurat.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class TemplesMainListAdapter extends BaseAdapter {

	private class ViewHolder {
		TextView itemNameTextView, itemAddressTextView;
		ImageView imageView;
	}

	Context context;
	ArrayList<TemplesObject> itemsArray;
	LayoutInflater inflater;
	/**
	 * Cache options handed to ImageLoader as its defaults in the constructor.
	 */
	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisc(true).build();

	public TemplesMainListAdapter() {
	}

	public TemplesMainListAdapter(Context context, ArrayList<TemplesObject> itemsArray) {
		this.context = context;
		this.itemsArray = itemsArray;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(defaultOptions).build();
		// ImageLoader.getInstance() is a process-wide singleton, so this configuration applies to
		// the whole app.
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
			// Hidden only when the row is first inflated; recycled rows keep it hidden.
			itemDescriptionTextView.setVisibility(View.GONE);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		TemplesObject object = itemsArray.get(position);

		// Lowercasing in Locale.ENGLISH before capitaliseAllWords gives title case whatever the
		// input casing, e.g. "SHREE RAM MANDIR" becomes "Shree Ram Mandir". The address, by
		// contrast, is shown unchanged.
		String itemString = StringUtils.capitaliseAllWords(object.getName().toLowerCase(
				Locale.ENGLISH));
		holder.itemNameTextView.setText(itemString);
		holder.itemAddressTextView.setText(object.getAddress());

		Utils.setRatingsDetails(view,
				object.getTotalRatingCount(),
				object.getAverageRating());

		return view;
	}

}
