/*
 * Shows civic centres as list rows with name, manager, address, working time and phone numbers,
 * and turns a tap on the numbers into a call or SMS choice. getView writes the numbers one per
 * line into the phone text view. The shared click listener reads that text back and splits it on
 * line breaks to rebuild the list it passes to Utils.showCallSMSOptionsDialog. So the "\n"
 * separator links how numbers are shown to the list the dialog receives.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaridor.oursurat.objects.CivicCentersObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class CivicCentersListAdapter extends  BaseAdapter{
	
	Context context;
	ArrayList<CivicCentersObject> itemsArray;
	
/**
 * Sets no fields. getView needs the context that only the two-argument constructor sets.
 */
public CivicCentersListAdapter(){
		
	}

	public CivicCentersListAdapter(Context context, ArrayList<CivicCentersObject> items) {
		this.context = context;
		itemsArray = items;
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
		// Returns the first index of an equal element, so duplicates report their first copy's
		// position.
		return itemsArray.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		ViewHolder viewHolder;
		// This adapter keeps no inflater field; it looks one up from the context on every call.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (itemView == null) {
			itemView = inflater.inflate(
					R.layout.list_adapter_civic_centers, null);

			viewHolder = new ViewHolder();

			viewHolder.itemName = (TextView) itemView
					.findViewById(R.id.itemNameTextView);
			viewHolder.phoneTextView = (TextView) itemView
					.findViewById(R.id.phoneValueTextView);
			viewHolder.managerTextView = (TextView) itemView
					.findViewById(R.id.managerNameValueTextView);
			viewHolder.addressTextView = (TextView) itemView
					.findViewById(R.id.addressValueTextView);
			viewHolder.timingTextView = (TextView) itemView
					.findViewById(R.id.workingTimeValueTextView);
			itemView.setTag(viewHolder);
			
			// Only the name view gets the background colour, while the name and the four title
			// views get the text colour. Both are applied once per inflated row.
			Utils.setListViewBackgroundColor(context, viewHolder.itemName);
			Utils.setTextColor(context, 
					viewHolder.itemName,
					(TextView)itemView.findViewById(R.id.managerNameTitleTextView),
					(TextView)itemView.findViewById(R.id.phoneTitleTextView),
					(TextView)itemView.findViewById(R.id.addressTitleTextView),
					(TextView)itemView.findViewById(R.id.workingTimeTitleTextView)
					);
			
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}

		CivicCentersObject civicCentersObject = itemsArray.get(position);
		
		String wardName = civicCentersObject.getName();
		viewHolder.itemName.setText(wardName);
		
		viewHolder.addressTextView.setText(civicCentersObject.getAddress());
		viewHolder.timingTextView.setText(civicCentersObject.getWorkingTime());
		
		viewHolder.managerTextView.setText(civicCentersObject.getManagerName());
		
		ArrayList<String> phones = civicCentersObject.getPhones();
		String phoneStrig = "";
		// Each number is trimmed and the numbers are joined with "\n", so [" 111 ", "222"] becomes
		// "111\n222". An empty list leaves the text empty.
		for(int i=0;i<phones.size();i++){
			if(i!=0){
				phoneStrig += "\n";
			}
			String phoneNumber = phones.get(i);
			phoneNumber = phoneNumber.trim();
			phoneStrig += phoneNumber;
		}
		
		viewHolder.phoneTextView.setText(phoneStrig);
		// The same listener object goes on every row. As an instance field, it is initialised
		// before the constructor body runs, so it is non-null by the time getView is called.
		viewHolder.phoneTextView.setOnClickListener(CallClickListner);
		
		return itemView;
	}
	
	 /**
	  * Reads the tapped view's own text, so the numbers offered are exactly the ones that row
	  * shows, in the same order.
	  */
	 private View.OnClickListener CallClickListner = new View.OnClickListener()
     {
           @Override
           public void onClick(View v)
           {
                  TextView tv = (TextView) v;
                  String number = tv.getText().toString();
                  ArrayList<String> numbers = new ArrayList<String>();
                  // split always returns at least one entry. Empty text yields a single empty
                  // string, so empty text is not split and the size check stops it.
                  if(number.length()>0){
                	  numbers.addAll(Arrays.asList(number.split("\n")));
                  }
                  Debugger.logD("tester "+numbers);
                  if(numbers!=null && numbers.size()>0){
                	  // Uses the adapter's context, which the anonymous listener reaches through
                	  // its enclosing instance.
                	  Utils.showCallSMSOptionsDialog(context,numbers);
                  }
           }
     };
     
     private class ViewHolder{
    	TextView itemName;
		TextView phoneTextView;
		TextView managerTextView;
		TextView addressTextView;
		TextView timingTextView;
	}

}
