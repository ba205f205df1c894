/*
 * Shows helpline entries in an expandable list, with one group row per entry and exactly one child
 * row that holds its contact details. A language code fixed at construction picks which text each
 * entry supplies: 1 selects English, any other value selects the Gujarati text, and 2 also applies
 * the Shruti typeface loaded from assets. Group rows get an alphabetical index header from the
 * first letter of the English name, decided by comparing it with the previous entry. Child rows
 * reset the visibility of every field on each bind, because a view is recycled between groups.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaridor.oursurat.objects.HelpLineNumberDetailsObject;
import com.quaridor.oursurat.utils.Debugger;

import java.util.List;
import java.util.Locale;

public class HelplineExpandedIndexedItemsListAdapter extends BaseExpandableListAdapter{

	Context context;
	List<HelpLineNumberDetailsObject> itemsArray;
	Typeface typeFaceShruti;
	/**
	 * 1 means English text and 2 means Gujarati text in the Shruti typeface; any other value shows
	 * Gujarati text without that typeface.
	 */
	int selectedLanguage;
	
	public HelplineExpandedIndexedItemsListAdapter(){}
	public HelplineExpandedIndexedItemsListAdapter(Context context, List<HelpLineNumberDetailsObject> itemsArray, int selctedLang){
		this.context = context;
		this.itemsArray = itemsArray;
		selectedLanguage = selctedLang;
		// Loaded once per adapter and shared by every row it inflates.
		typeFaceShruti = Typeface.createFromAsset(context.getAssets(), "shruti.ttf");
	}

	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Fills the single child of a group with that group's contact details; childPosition is not
	 * consulted because each group has exactly one child.
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolderChild holder; 
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(convertView==null){
			convertView = inflater.inflate(R.layout.exp_list_adapter_helpline_child, null);
			holder = new ViewHolderChild();
			
			holder.contactLandlineTextView = (TextView)convertView.findViewById(R.id.contactLandlineTextView);
			holder.contactMobileTextView = (TextView)convertView.findViewById(R.id.contactMobileTextView);
			holder.contactFaxTextView = (TextView)convertView.findViewById(R.id.contactFaxTextView);
			holder.contactTollNoTextView = (TextView)convertView.findViewById(R.id.contactTollNoTextView);
			holder.ownerNameTextView = (TextView)convertView.findViewById(R.id.managerNameTextView);
			holder.address1TextView = (TextView)convertView.findViewById(R.id.address1TextView);
			holder.address2TextView = (TextView)convertView.findViewById(R.id.address2TextView);
			holder.ownerLayout   = (LinearLayout)convertView.findViewById(R.id.ownerLayout);
			// 2 = Gujarati
			if(selectedLanguage == 2){
				holder.contactLandlineTextView.setTypeface(typeFaceShruti);
				holder.contactMobileTextView.setTypeface(typeFaceShruti);
				holder.contactFaxTextView.setTypeface(typeFaceShruti);
				holder.contactTollNoTextView.setTypeface(typeFaceShruti);
				holder.ownerNameTextView.setTypeface(typeFaceShruti);
				holder.address1TextView.setTypeface(typeFaceShruti);
				holder.address2TextView.setTypeface(typeFaceShruti);
			}
			convertView.setTag(holder);
		}else {
			holder = (ViewHolderChild) convertView.getTag();
		}

		// The child row shows the details of the entry at its group position.
		HelpLineNumberDetailsObject detailsObject = itemsArray.get(groupPosition);
		
		HelpLineNumberDetailsObject.HelplineDetailsInLanguage h;
		
		// 1 = English
		if(selectedLanguage == 1){
			h = detailsObject.getEn();
		}else{
			h = detailsObject.getGj();
		}
		
		String ownerName = h.getOwnerName();
		// The owner block is hidden by default and shown only for a non-empty owner name, so a
		// recycled view does not keep the previous entry's owner.
		holder.ownerLayout.setVisibility(View.GONE);
		holder.ownerNameTextView.setText("");
		if(ownerName != null && !ownerName.equalsIgnoreCase("")){
			holder.ownerLayout.setVisibility(View.VISIBLE);
			holder.ownerNameTextView.setText(ownerName);
		}
		
		String landline = h.getPhno();
		// Made visible again on each bind because a branch below may have hidden it for the entry
		// previously bound to this recycled view.
		holder.contactLandlineTextView.setVisibility(View.VISIBLE);
		if(landline != null && !landline.equalsIgnoreCase("")){
			String phCode = h.getPhcode();
			if(phCode != null && !phCode.equalsIgnoreCase("")){
				// A code of "22" with the number "123456" is shown as "(22) 123456"; the code is
				// only added to a non-empty number.
				landline = "(" + phCode +") "+ landline;
			}
			holder.contactLandlineTextView.setText(landline);
			
			Drawable myLogo = context.getResources().getDrawable(R.drawable.call_icon);
			holder.contactLandlineTextView.setCompoundDrawablesWithIntrinsicBounds(myLogo, null, null, null);
		}else {
			// An empty landline shows a dash with no call icon, unless a mobile, fax or toll
			// number below hides the field entirely.
			holder.contactLandlineTextView.setText("-");
			holder.contactLandlineTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
			
		String mobile = h.getMobileno();
		Debugger.logD("mobile no "+mobile);
		Debugger.logD("landline "+landline);
		// The mobile field and its icon are cleared before the check, so a recycled view that
		// showed a number does not keep it for an entry without one.
		holder.contactMobileTextView.setVisibility(View.GONE);
		holder.contactMobileTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		if(mobile != null && !mobile.equalsIgnoreCase("")){
			holder.contactMobileTextView.setVisibility(View.VISIBLE);
			holder.contactMobileTextView.setText(mobile);	
			
			Drawable myLogo = context.getResources().getDrawable(R.drawable.call_icon);
			holder.contactMobileTextView.setCompoundDrawablesWithIntrinsicBounds(myLogo, null, null, null);
			
			// When the landline is empty but a mobile number exists, the dash placeholder is
			// hidden so that only real numbers are listed.
			if(landline == null || landline.equalsIgnoreCase("")){
				holder.contactLandlineTextView.setVisibility(View.GONE);
			}
		}

		String fax = h.getFaxNo();
		holder.contactFaxTextView.setVisibility(View.GONE);
		if(fax != null && !fax.equalsIgnoreCase("")){
			holder.contactFaxTextView.setVisibility(View.VISIBLE);
			holder.contactFaxTextView.setText(fax);
			
			// Under the same rule, a fax number alone hides the empty landline placeholder; fax
			// rows get no call icon.
			if(landline == null || landline.equalsIgnoreCase("")){
				holder.contactLandlineTextView.setVisibility(View.GONE);
			}
		}
			
		String tollNo = h.getTollno();
		holder.contactTollNoTextView.setVisibility(View.GONE);
		holder.contactTollNoTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		if(tollNo != null && !tollNo.equalsIgnoreCase("")){
			holder.contactTollNoTextView.setVisibility(View.VISIBLE);
			
			Drawable myLogo = context.getResources().getDrawable(R.drawable.call_icon);
			holder.contactTollNoTextView.setCompoundDrawablesWithIntrinsicBounds(myLogo, null, null, null);
			
			holder.contactTollNoTextView.setText(tollNo);
			// Under the same rule, a toll number hides the empty landline placeholder, so the dash
			// appears only when no other number is present.
			if(landline == null || landline.equalsIgnoreCase("")){
				holder.contactLandlineTextView.setVisibility(View.GONE);
			}
		}
			
		String address1 = h.getAddress1();
		if(address1 != null&& !address1.equalsIgnoreCase("")){
			holder.address1TextView.setText(address1);
		}else{
			// The first address line always stays visible and shows a dash when it is empty, while
			// the second line below is hidden when empty.
			holder.address1TextView.setText("-");
		}
		
		String address2 = h.getAddress2();
		holder.address2TextView.setVisibility(View.GONE);
		if(address2 != null && !address2.equalsIgnoreCase("")){
			holder.address2TextView.setVisibility(View.VISIBLE);
			holder.address2TextView.setText(address2);
		}
		
		return convertView;

	}

	/**
	 * Every group has exactly one child, the details row.
	 */
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	public Object getGroup(int groupPosition) {
		return itemsArray.get(groupPosition);
	}

	public int getGroupCount() {
		return itemsArray.size();
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	/**
	 * Binds a group row: the name in the selected language, an index header when this entry starts
	 * a new section, and an arrow that reflects whether the group is expanded.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {

		ViewHolderParent holder = null; 
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(convertView==null){

			convertView = inflater.inflate(R.layout.exp_list_adapter_helpline_parent, null);
			holder = new ViewHolderParent();
			holder.itemName = (TextView)convertView.findViewById(R.id.itemNameTextView);
			holder.headerName = (TextView)convertView.findViewById(R.id.headerTextView);
			holder.arrowImageView = (ImageView)convertView.findViewById(R.id.arrowIndicatorImageview);
			
			if(selectedLanguage == 2){
				holder.itemName.setTypeface(typeFaceShruti);
			}
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolderParent)convertView.getTag();
		}

		HelpLineNumberDetailsObject detailsObject = itemsArray.get(groupPosition);
		HelpLineNumberDetailsObject.HelplineDetailsInLanguage category;
		
		if(selectedLanguage == 1){
			category = detailsObject.getEn();
		}else{
			category = detailsObject.getGj();
		}
		
		String name = category.getHelplineName();
		holder.itemName.setText(name);
		
		// The header letter always comes from the English name, whatever the selected language, so
		// index headers stay Latin. The English name must be non-empty, or charAt(0) throws.
		Character firstLatter =	detailsObject.getEn().getHelplineName().toUpperCase(Locale.ENGLISH).charAt(0);
		// Hidden first so that a recycled row loses any header it had; the branches below show it
		// only where a new section begins.
		holder.headerName.setVisibility(View.GONE);
		
		// An entry starting with a letter shows that letter as its header at position 0, or when
		// the previous entry's letter differs. For example, "Ambulance", "Army" and "Blood Bank"
		// get headers A, none and B. Entries that share a letter must be adjacent for each letter
		// to get only one header.
		if((firstLatter >= 'A' && firstLatter <= 'Z')||
				(firstLatter >= 'a' && firstLatter <= 'z')) {
			
			if(groupPosition == 0){
				holder.headerName.setVisibility(View.VISIBLE);
				holder.headerName.setText(firstLatter.toString());
			}else{
				Character previousLatter = itemsArray.get(groupPosition-1).getEn().getHelplineName().toUpperCase(Locale.ENGLISH).charAt(0);
				if(!previousLatter.equals(firstLatter)){
					holder.headerName.setVisibility(View.VISIBLE);
					holder.headerName.setText(firstLatter.toString());
				}
			}
		}else{
			// Entries that do not start with A-Z share one "#" header, shown at position 0 or
			// right after an entry that starts with a letter. For example, "108 Ambulance"
			// followed by "181 Helpline" shows "#" only on the first.
			if(groupPosition==0){
				holder.headerName.setVisibility(View.VISIBLE);
				holder.headerName.setText("#");
			}else{
				Character previousLatter = itemsArray.get(groupPosition-1).getEn().getHelplineName().toUpperCase(Locale.ENGLISH).charAt(0);
				if((previousLatter >= 'A' && previousLatter <= 'Z')||
						(previousLatter >= 'a' && previousLatter <= 'z')){
					holder.headerName.setVisibility(View.VISIBLE);
					holder.headerName.setText("#");
				}	
			}
		}
		
		// Set on every bind so that the arrow follows the expanded state, even on recycled views.
		holder.arrowImageView.setImageResource(isExpanded?R.drawable.down_arrow:R.drawable.right_arrow);
		
		return convertView;
		
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ViewHolderChild{
		
		TextView contactLandlineTextView,contactMobileTextView,contactFaxTextView,contactTollNoTextView;
		TextView ownerNameTextView;
		TextView address1TextView;
		TextView address2TextView;
		LinearLayout ownerLayout;
		
	}
	
	private class ViewHolderParent{
		ImageView arrowImageView;
		TextView itemName;
		TextView headerName;
	}


}
