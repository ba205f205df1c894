/*
 * Shows one bank branch's name, MICR and IFSC codes, address, phones and emails, read from a
 * serialized object passed in the intent. Multi-valued phones and emails are joined into
 * newline-separated text. Empty sections hide their row, and the click listeners split the joined
 * text again to offer call/SMS or email actions. The same object seeds ReviewDetails, and a
 * successful review result replaces it with the updated copy.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaridor.oursurat.objects.BankBranchesObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class BankBranchDetailsActivity extends Activity
{

	/**
	 * Static, so it is shared by all instances and outlives the activity; if a launch carries no
	 * "objectDetails" extra, the branch from an earlier launch is shown.
	 */
	static BankBranchesObject objectDetails;
	
	ReviewDetails reviewDetails;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bank_branch_details);
		initializeUserInterfaceAndFontSettings();

		// Must come after initializeUserInterfaceAndFontSettings, which is what loads
		// objectDetails from the intent.
		reviewDetails = new ReviewDetails(this, objectDetails.getOursurat_bank_branch_id(),objectDetails.getName() , objectDetails.getAverageRating(), objectDetails.getTotalRatingCount(), "oursurat.bank_branches");
		
		
		
	}
	
	
	private Context getContext()
	{
		return this;
	}
	
	
	private void initializeUserInterfaceAndFontSettings()
	{
		Utils.setTitleBackgroundColor(this);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);

		Utils.setTextColor(	this, 
							(TextView) findViewById(R.id.nameTextView),
							(TextView) findViewById(R.id.phoneTitleTextView),
							(TextView) findViewById(R.id.addressTitleTextView),
							(TextView) findViewById(R.id.ifscCodeTitleTextView),
							(TextView) findViewById(R.id.micrCodeTitleTextView),
							(TextView) findViewById(R.id.emailTitleTextView));
		Utils.setMainLayoutColor(this);
		
		((TextView)findViewById(R.id.itemDescriptionTextView)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.itemNameTextView)).setVisibility(View.GONE);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{

			if (extras.containsKey("objectDetails"))
			{
				objectDetails = (BankBranchesObject) extras.getSerializable("objectDetails");

			}
		}

		if (objectDetails != null)
		{
			// The name is lowercased before capitalising each word, so "STATE BANK" becomes "State
			// Bank".
			titleTextView.setText(StringUtils.capitaliseAllWords(objectDetails.getName().toLowerCase(Locale.ENGLISH)));

			if (objectDetails.getMICRCode() != null && !objectDetails.getMICRCode().trim().equalsIgnoreCase(""))
			{
				TextView textview = (TextView) findViewById(R.id.micrCodeValueTextView);
				textview.setText(objectDetails.getMICRCode());
			}
			else
			{
				((LinearLayout) findViewById(R.id.micrCodeLayout)).setVisibility(View.GONE);
			}
			if (objectDetails.getIFSCCode() != null && !objectDetails.getIFSCCode().trim().equalsIgnoreCase(""))
			{
				TextView textview = (TextView) findViewById(R.id.ifscCodeValueTextView);
				textview.setText(objectDetails.getIFSCCode());
			}
			else
			{
				((LinearLayout) findViewById(R.id.ifscCodeLayout)).setVisibility(View.GONE);
			}
			if (objectDetails.getAddress() != null && !objectDetails.getAddress().trim().equalsIgnoreCase(""))
			{
				((TextView) findViewById(R.id.itemAddressTextView)).setText(objectDetails.getAddress());
			}

			ArrayList<String> phoneNumbers = objectDetails.getPhones();
			String phoneNumberString = "";
			// Joins with newlines only between items: ["111","222"] gives "111\n222", and an empty
			// list gives "", which hides the phone row.
			for (int i = 0; i < phoneNumbers.size(); i++)
			{
				if(i != 0)
				{
					phoneNumberString += "\n";
				}
				phoneNumberString += phoneNumbers.get(i);
			}
			TextView phoneValueTextView = ((TextView) findViewById(R.id.phoneValueTextView));
			Utils.setLightBackgroundStateColor(getContext(), phoneValueTextView);

			if (phoneNumberString != null && !phoneNumberString.trim().equalsIgnoreCase(""))
			{
			
				phoneValueTextView.setText(phoneNumberString);
			}
			else
			{
				((LinearLayout) findViewById(R.id.phoneLayout)).setVisibility(View.GONE);
			}
			
			
			((TextView)findViewById(R.id.phoneValueTextView)).setOnClickListener(CallClickListner);
			
			
			ArrayList<String> emails = objectDetails.getEmails();
			String emailString = "";
			for (int i = 0; i < emails.size(); i++)
			{
				if(i != 0)
				{
					emailString += "\n";
				}
				
				emailString += emails.get(i);
			}
			TextView emailValueTextView =(TextView) findViewById(R.id.emailValueTextView);
			Utils.setLightBackgroundStateColor(getContext(), emailValueTextView);

			if (emailString != null && !emailString.trim().equalsIgnoreCase(""))
			{
				emailValueTextView.setText(emailString);
			}
			else
			{
				((LinearLayout) findViewById(R.id.emailLayout)).setVisibility(View.GONE);
			}
			
			// The email icon is shown only when there is at least one address; otherwise any
			// drawable on the view is cleared.
			if (emailString != null && !emailString.trim().equalsIgnoreCase(""))
			{
				Drawable img = getResources().getDrawable( R.drawable.email_icon );
				emailValueTextView.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
			}
			else
			{
				emailValueTextView.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null);
			}
			
			
			emailValueTextView.setOnClickListener(EmailClickListner);

		}
		

	}
	
	
	/**
	 * Turns the newline-joined text back into a list by swapping line breaks for commas and
	 * splitting. "a@x\nb@y" becomes [a@x, b@y], yet only the first address is passed to the
	 * confirmation dialog.
	 */
	private View.OnClickListener EmailClickListner=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			TextView clickedTextView = (TextView)v;
			String value = clickedTextView.getText().toString().replaceAll("(\\r|\\n)", ",");
			
			ArrayList<String> emails = new ArrayList<String>();
			if(value.contains(","))
			{
				List<String> items = Arrays.asList(value.split(","));
				for(int i =0;i<items.size(); i++)
				{		
					String item = items.get(i);
					emails.add(item);
				}
			}
			else
			{
				emails.add(value);
			}
			
			Debugger.logD("dax "+emails);
			if(emails != null && emails.size() > 0)
			{
				Utils.showEmailConfirmationDialog(getContext(), emails.get(0));
			}
		}
	};
	

	/**
	 * Splits the displayed text on "\n", undoing the join above, so every listed number is offered
	 * in the call/SMS dialog. Text with no newline yields a one-element list.
	 */
	private View.OnClickListener CallClickListner = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{

			TextView clickedTextView = (TextView) v;
			String value =clickedTextView.getText().toString();
		
			ArrayList<String> contactNumbers = new ArrayList<String>();
			contactNumbers.addAll(Arrays.asList(value.split("\n")));

			Debugger.logD("dax " + contactNumbers);
			if (contactNumbers != null && contactNumbers.size() > 0)
			{
				Utils.showCallSMSOptionsDialog(getContext(), contactNumbers);
			}
		}
	};
	
	
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data)
	{

		Debugger.logE("onResult requestCode " + requestCode + " resultCode " + resultCode + " data " + data);
		
		
		super.onActivityResult(requestCode, resultCode, data);
		// request code used when a review is written
		if (requestCode == 707)
		{
		
			// Every 707 result goes to ReviewDetails first, whatever its result code.
			reviewDetails.onActivityResult(requestCode, resultCode, data);
			
			if(resultCode == Activity.RESULT_OK)
			{
				// Only a RESULT_OK review swaps in the updated object, so later reads of the
				// static field see the new rating data.
				objectDetails=(BankBranchesObject) reviewDetails.getUpdatedObject(objectDetails);
			}
		}

	}

}
