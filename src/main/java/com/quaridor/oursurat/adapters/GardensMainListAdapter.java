/*
 * Binds a list of garden records to list rows, one row per record, each showing a capitalised
 * name, an address and rating details. The constructor stores the list and context, gets an
 * inflater, and initialises the shared image loader singleton with caching in memory and on disc.
 * getView inflates a row only when no recycled view is passed in, caches its child views in a
 * holder kept as the view's tag, and refills those views on every call.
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

import com.quaridor.oursurat.objects.GardensObject;
import com.quaridor.oursurat.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class GardensMainListAdapter extends BaseAdapter{

	Context context;
	LayoutInflater inflater;
	
	ArrayList<GardensObject> itemsArray;
	/**
	 * Images are cached both in memory and on disc, and these options become the defaults of the
	 * global loader configured in the constructor.
	 */
	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	
	public GardensMainListAdapter(Context context,
			ArrayList<GardensObject> pharmacies) {
		this.context = context;
		this.itemsArray = pharmacies;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(defaultOptions).build();
		ImageLoader.getInstance().init(config);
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
		// indexOf returns the index of the first equal element, so a duplicate entry gets the id
		// of its first occurrence.
		return itemsArray.indexOf(getItem(position));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// Only a freshly inflated row needs its children looked up, its colour applied and the
		// description field hidden; a recycled row already has this setup and its holder in the
		// tag.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.list_adapter_activity_petrol_pumps_new, null);
			holder = new ViewHolder();
			holder.itemNameTextView = (TextView)convertView.findViewById(R.id.itemNameTextView);
			holder.itemAddressTextView = (TextView)convertView.findViewById(R.id.itemAddressTextView);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(holder);
			
			Utils.setMainLayoutColor(context, convertView);
			TextView ratingsTextView = (TextView)convertView.findViewById(R.id.itemDescriptionTextView);
			// This list does not use the description field, so it is removed from the row layout.
			ratingsTextView.setVisibility(View.GONE);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		GardensObject restaurant = itemsArray.get(position);
		
		// Lowercasing first makes the capitalisation uniform: "CITY PARK" becomes "city park" and
		// then "City Park".
		String itemString = StringUtils.capitaliseAllWords(restaurant.getName().toLowerCase(Locale.ENGLISH));
		holder.itemNameTextView.setText(itemString);
		holder.itemAddressTextView.setText(restaurant.getAddress());
		// The rating count and average are written on every call, because a recycled row would
		// otherwise still show the previous record's values.
		Utils.setRatingsDetails(convertView, restaurant.getTotalRatingCount(), restaurant.getAverageRating());
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView itemNameTextView;
		TextView itemAddressTextView;
		ImageView imageView;
	}
	

}
