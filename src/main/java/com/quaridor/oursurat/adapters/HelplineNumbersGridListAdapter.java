/*
 * Fills a grid of helpline categories, where each cell is a square holding an icon and the
 * category name in the chosen language. The cell size comes from a static pixel width on the
 * topics activity, which is read when a cell is first inflated. The icon is found by a resource
 * name derived from the category's image file name. A language code of 1 selects English names,
 * any other value selects Gujarati, and 2 also sets the Shruti typeface.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaridor.oursurat.HelpLineNumberTopicsListActivity;
import com.quaridor.oursurat.custom.SquareImageView;
import com.quaridor.oursurat.objects.HelpLineCategoriesObject;
import com.quaridor.oursurat.utils.Debugger;

import java.util.ArrayList;
import java.util.Locale;

public class HelplineNumbersGridListAdapter extends BaseAdapter {

    Typeface typeFaceShruti;
	Context mContext;
	LayoutInflater mInflater;
	ImageButton selectDeselctAllPhotos;
	ArrayList<HelpLineCategoriesObject> helplineCategoriesArray;
	int selectedLanguage;
	
	public HelplineNumbersGridListAdapter(Context c, ArrayList<HelpLineCategoriesObject> hcArr, int language) {
        mContext = c;
        helplineCategoriesArray = hcArr;
        selectedLanguage = language;
        typeFaceShruti = Typeface.createFromAsset(mContext.getAssets(), "shruti.ttf");
    }

    public int getCount() {
    	return helplineCategoriesArray.size();
    }
    
    public Object getItem(int position) {
    	return null;
    }
    
    public long getItemId(int position) {
    	// Item ids are simply the positions.
    	return position;
    }
    
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Debugger.logD("444");
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_adapter_helpline_categories, null);
			Debugger.logD("555");
			holder = new ViewHolder();
			holder.mainLayout = (RelativeLayout)convertView.findViewById(R.id.mainLayout);
			holder.iconImageView = (SquareImageView)convertView.findViewById(R.id.iconImageView);
			holder.nameTextView = (TextView)convertView.findViewById(R.id.nameTextView);
			holder.nameTextView.setEllipsize(TextUtils.TruncateAt.END);
			holder.textLayout = (LinearLayout)convertView.findViewById(R.id.textLayout);
			
			Debugger.logD("111");
			// Width and height both take the activity's itemWidthInPx, so each cell is a square of
			// that size. The value is read only when a cell is inflated, so a later change does
			// not resize recycled cells.
			holder.mainLayout
					.setLayoutParams(new RelativeLayout.LayoutParams(
							HelpLineNumberTopicsListActivity.itemWidthInPx,
							HelpLineNumberTopicsListActivity.itemWidthInPx));
			Debugger.logD("222");
			// 2 = Gujarati
			if(selectedLanguage == 2){
				holder.nameTextView.setTypeface(typeFaceShruti);
			}
			
			convertView.setTag(holder);
		}else{
    		holder = (ViewHolder)convertView.getTag();
    	}
		
		HelpLineCategoriesObject category = helplineCategoriesArray.get(position);
		HelpLineCategoriesObject.HelplineCategoryInLanguage cat;
		
		// 1 = English
		if(selectedLanguage == 1){
			cat = category.getEn();
		}else{
			cat = category.getGj();
		}
		
		holder.nameTextView.setText(cat.getCategoryName());
		

		// image name without its four-character file extension
		String imageName = category.getImgName().toLowerCase(Locale.ENGLISH).substring(0, category.getImgName().length()-4);
		Debugger.logE("position "+position+" name "+imageName);
		// getIdentifier searches the package's drawables by name and returns 0 when none matches,
		// and getDrawable then throws, so every category image name needs a matching drawable.
		Drawable drawe = mContext.getResources().getDrawable(mContext.getResources().getIdentifier(imageName, "drawable", mContext.getPackageName()));
		// setBackground exists only from API 16 (Jelly Bean); older releases fall back to
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			holder.iconImageView.setBackground(drawe);				
		}else{
			holder.iconImageView.setBackgroundDrawable(drawe);
		}
		
		Debugger.logD("333");
		return convertView;
	}
	
	class ViewHolder {
		SquareImageView iconImageView;		
		RelativeLayout mainLayout;
		LinearLayout textLayout;
		TextView nameTextView;
		TextView countTextView;
	}

}
