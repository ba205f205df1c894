/*
 * Lists phone numbers, with Call and SMS buttons on each row. The buttons hand the number to the
 * dialler through ACTION_DIAL with a tel: URI, or to messaging through ACTION_SENDTO with an
 * smsto: URI. getView reuses row views but rebinds the text and both listeners on every call.
 */
package com.quaridor.oursurat.adapters;

import quaridor.oursurat.R;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;

/**
 * One row a number, with a button to call it and one to send it an SMS.
 */
public class CallSMSListAdapter extends BaseAdapter {
	Context context;
	ArrayList<String> contactsArray;

	public CallSMSListAdapter(Context context, ArrayList<String> contactsArray) {
		this.context = context;
		this.contactsArray = contactsArray;
	}

	@Override
	public int getCount() {
		return contactsArray.size();
	}

	@Override
	public Object getItem(int position) {
		return contactsArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_adapter_call_sms, null);
		}
		// The number is final so the click listeners capture it. Because both listeners are
		// replaced on each bind, a recycled row never acts on the number it showed before.
		final String number = contactsArray.get(position);
		((TextView) convertView.findViewById(R.id.itemNameTextView)).setText(number);
		Button callButton = (Button) convertView.findViewById(R.id.callButton);
		Utils.setTextColor(context, callButton);
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialler with the number filled in; the user still
				// places the call.
				context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
			}
		});
		Button smsButton = (Button) convertView.findViewById(R.id.smsButton);
		Utils.setTextColor(context, smsButton);
		smsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number goes into the URI unchanged, so whatever text the list holds is what
				// the messaging app receives.
				context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
			}
		});
		return convertView;
	}
}
