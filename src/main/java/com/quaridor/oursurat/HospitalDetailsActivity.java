/*
 * Shows the details of one hospital record and lets the user start a call or SMS from its phone
 * numbers. onCreate builds the layout and fills it from a HospitalsObject, which is either taken
 * from the launching Intent's "objectDetails" extra or left as already stored in the static field.
 * It then creates a ReviewDetails helper for that record. Sections whose data is blank or empty
 * are hidden, and list fields are joined with newlines. The phone click listener splits that text
 * back into separate numbers. onActivityResult passes request code 707 on to the helper and, on
 * success, swaps in the updated record.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaridor.oursurat.objects.HospitalsObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class HospitalDetailsActivity extends Activity 
{
	/**
	 * Static, so the record is shared by every instance of this screen and outlives it; a caller
	 * may set it directly instead of passing the extra, and a record from an earlier launch stays
	 * here if the next Intent carries none.
	 */
	public static HospitalsObject objectDetails;
	
	/**
	 * Image display options that cache in memory and on disc; no image loading in this class uses
	 * them.
	 */
	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisc(true).build();
	/**
	 * Created only when a record is present; onActivityResult forwards review results to it.
	 */
	ReviewDetails reviewDetails;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hospital_details);	
		
		initializeUserInterfaceAndFontSettings();
		
		// Must run after initializeUserInterfaceAndFontSettings, because that method may replace
		// objectDetails with the record from the Intent extra; the helper then receives the
		// record's id, name, average rating and rating count.
		if (objectDetails != null) {
			reviewDetails = new ReviewDetails(HospitalDetailsActivity.this, objectDetails.getOursurat_hospital_id(), objectDetails.getName(), objectDetails.getAverageRating(), objectDetails.getTotalRatingCount(), "oursurat.hospitals");
		}
	}

	/**
	 * Returns the activity itself, so the anonymous listeners below can pass it as the Context
	 * without writing HospitalDetailsActivity.this.
	 */
	private Context getContext() { return this; }			

	/**
	 * Styles the screen, loads the record and fills each section. A section is hidden when its
	 * value is null, empty or only whitespace, so the layout shows only the data that exists.
	 */
	private void initializeUserInterfaceAndFontSettings() 
	{
		Utils.setTitleBackgroundColor(this);
		final TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		final TextView areaTextView = (TextView) findViewById(R.id.areaTextView);
		final TextView enquiryPhoneTitleTextView = (TextView) findViewById(R.id.enquiryPhoneTitleTextView);
		final TextView appointmentPhoneTitleTextView = (TextView) findViewById(R.id.appointmentPhoneTitleTextView);
		final TextView emergencyPhoneTitleTextView = (TextView) findViewById(R.id.emergencyPhoneTitleTextView);
		final TextView faxTitleTextView = (TextView) findViewById(R.id.faxTitleTextView);
		final TextView websiteTitleTextView = (TextView) findViewById(R.id.websiteTitleTextView);
		final TextView specialitiesTitleTextView = (TextView) findViewById(R.id.specialitiesTitleTextView);
		final TextView servicesTitleTextView = (TextView) findViewById(R.id.servicesTitleTextView);
		final TextView workingTimeTitleTextView = (TextView) findViewById(R.id.workingTimeTitleTextView);
		final TextView billingTitleTextView = (TextView) findViewById(R.id.billingTitleTextView);	
		final TextView doctorTitleTextView = (TextView) findViewById(R.id.doctorTitleTextView);	
		final TextView aboutTitleTextView = (TextView) findViewById(R.id.aboutTitleTextView);

		Utils.setTextColor(this, areaTextView,
				enquiryPhoneTitleTextView,
				appointmentPhoneTitleTextView,
				emergencyPhoneTitleTextView,
				faxTitleTextView,
				websiteTitleTextView,
				specialitiesTitleTextView,
				servicesTitleTextView,
				workingTimeTitleTextView,
				billingTitleTextView,
				doctorTitleTextView,
				aboutTitleTextView);			
		

		Utils.setMainLayoutColor(this);
		// The generic item name and description views are always hidden here; the hospital name
		// goes into titleTextView instead.
		TextView itemDescriptionTextView = (TextView) findViewById(R.id.itemDescriptionTextView);
		itemDescriptionTextView.setVisibility(View.GONE);
		TextView itemNameTextView = (TextView) findViewById(R.id.itemNameTextView);
		itemNameTextView.setVisibility(View.GONE);
		
		// An extra named "objectDetails" overrides whatever the static field held before; without
		// one, the earlier value is used unchanged.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("objectDetails")) {
			objectDetails = (HospitalsObject) bundle.getSerializable("objectDetails");
		}

		// With no record there is nothing to fill, so every value view keeps its layout default.
		if (objectDetails == null) {
			return;
		}

		// Lower-cases with a fixed English locale, so the result does not depend on the device
		// language, then capitalises each word, e.g. "CITY GENERAL HOSPITAL" becomes "City General
		// Hospital".
		titleTextView.setText(StringUtils.capitaliseAllWords(objectDetails.getName().toLowerCase(Locale.ENGLISH)));
		
		if(objectDetails.getAddress() == null || objectDetails.getAddress().trim().equalsIgnoreCase("")) {
			View areaLayout = findViewById(R.id.itemAddressTextView);
			areaLayout.setVisibility(View.GONE);
		}
		else
		{
			TextView areaValueTextView = (TextView) findViewById(R.id.itemAddressTextView);
			areaValueTextView.setText(objectDetails.getAddress());
		}
			
		if(objectDetails.getBilling() == null || objectDetails.getBilling().trim().equalsIgnoreCase("")) {
			LinearLayout otherLayout = (LinearLayout) findViewById(R.id.billingLayout);
			otherLayout.setVisibility(View.GONE);
		}
		else
		{
			TextView billingValueTextView = (TextView) findViewById(R.id.billingValueTextView);
			billingValueTextView.setText(objectDetails.getBilling());
		}	
		
		if(objectDetails.getTimings() == null || objectDetails.getTimings().trim().equalsIgnoreCase("")) {
			LinearLayout otherLayout = (LinearLayout) findViewById(R.id.workingTimeLayout);
			otherLayout.setVisibility(View.GONE);
		}
		else
		{
			TextView workingTimeValueTextView = (TextView) findViewById(R.id.workingTimeValueTextView);
			workingTimeValueTextView.setText(objectDetails.getTimings());
		}	
		
		// The about section is hidden unconditionally; no field of the record is shown in it.
		LinearLayout aboutLayout = (LinearLayout) findViewById(R.id.aboutLayout);
		aboutLayout.setVisibility(View.GONE);
		
		if(objectDetails.getWebsite() == null || objectDetails.getWebsite().trim().equalsIgnoreCase("")) {
			LinearLayout webSiteLayout = (LinearLayout) findViewById(R.id.websiteLayout);
			webSiteLayout.setVisibility(View.GONE);
		}
		else
		{
			String websiteValue = objectDetails.getWebsite();
			TextView webSiteValueTextView = (TextView) findViewById(R.id.websiteValueTextView);
			webSiteValueTextView.setText(websiteValue);
		}
					
		// Joins the list with a newline between entries and none at the end, e.g. ["Cardiology",
		// "Neurology"] gives "Cardiology\nNeurology". An empty list gives "", which hides the
		// section below.
		ArrayList<String> specialitiesList = objectDetails.getSpecialities();
		String specialitiesValue = "";
		for(int i = 0; i < specialitiesList.size(); i++)
		{
			if(i != 0) specialitiesValue += "\n";
			specialitiesValue += specialitiesList.get(i);
		}
		
		TextView specialitiesValueTextView = (TextView) findViewById(R.id.specialitiesValueTextView);
		LinearLayout specialitiesLayout = (LinearLayout) findViewById(R.id.specialitiesLayout);
		if(specialitiesValue == null || specialitiesValue.trim().equalsIgnoreCase("")) {
			specialitiesLayout.setVisibility(View.GONE);
		}
		else
		{
			specialitiesValueTextView.setText(specialitiesValue);
		}	
		
		ArrayList<String> faxValueList = objectDetails.getFax();
		String faxValue = "";
		for(int i = 0; i < faxValueList.size(); i++)
		{
			if(i != 0) faxValue += "\n";
			faxValue += faxValueList.get(i);
		}		
		
		TextView faxValueTextView = (TextView) findViewById(R.id.faxValueTextView);
		LinearLayout faxLayout = (LinearLayout) findViewById(R.id.faxLayout);
		if(faxValue == null || faxValue.trim().equalsIgnoreCase("")) {
			faxLayout.setVisibility(View.GONE);
		}
		else
		{
			faxValueTextView.setText(faxValue);
		}	

		// Each doctor line is the doctor's id followed by the specialisation in parentheses, e.g.
		// id 12 and "Ortho" give "12(Ortho)", one doctor per line.
		ArrayList<HospitalsObject.HospitalDoctorsObject> doctorValueList = objectDetails.getDoctors();
		String doctorValue = "";
		for(int i = 0; i < doctorValueList.size(); i++)
		{
			HospitalsObject.HospitalDoctorsObject obj = doctorValueList.get(i);
			if(i != 0) doctorValue += "\n";
			doctorValue += obj.getId();
			doctorValue += "(" + obj.getSpecialisation() + ")";
		}		
		
		TextView doctorValueTextView = (TextView) findViewById(R.id.doctorValueTextView);
		LinearLayout doctorLayout = (LinearLayout) findViewById(R.id.doctorLayout);
		if(doctorValue == null || doctorValue.trim().equalsIgnoreCase("")) {
			doctorLayout.setVisibility(View.GONE);
		}
		else
		{
			doctorValueTextView.setText(doctorValue);
		}	
		
		ArrayList<String> servicesList = objectDetails.getServices();
		String servicesValue = "";
		for(int i = 0; i < servicesList.size(); i++)
		{
			if(i != 0) servicesValue += "\n";
			servicesValue += servicesList.get(i);
		}
		
		TextView specialityValueTextView = (TextView) findViewById(R.id.servicesValueTextView);
		LinearLayout servicesLayout = (LinearLayout) findViewById(R.id.servicesLayout);
		if(servicesValue == null || servicesValue.trim().equalsIgnoreCase("")) {
			servicesLayout.setVisibility(View.GONE);
		}
		else
		{
			specialityValueTextView.setText(servicesValue);
		}

		// Each number is trimmed before joining, so the newline-separated text splits back into
		// clean numbers when CallClickListner handles a click.
		ArrayList<String> appointmentPhoneNumberList = objectDetails.getAppointmentPhones();
		String appointmentPhoneNumberString = "";
		for(int i = 0; i < appointmentPhoneNumberList.size(); i++)
		{
			if(i != 0) appointmentPhoneNumberString += "\n";
			appointmentPhoneNumberString += appointmentPhoneNumberList.get(i).trim();
		}

		TextView appointmentPhoneValueTextView = (TextView) findViewById(R.id.appointmentPhoneValueTextView);
		LinearLayout appointmentPhoneLayout = (LinearLayout) findViewById(R.id.appointmentPhoneLayout);
		Utils.setLightBackgroundStateColor(getContext(), appointmentPhoneValueTextView);
		if(appointmentPhoneNumberString == null || appointmentPhoneNumberString.trim().equalsIgnoreCase("")) {
			appointmentPhoneLayout.setVisibility(View.GONE);
		}
		else
		{
			appointmentPhoneValueTextView.setText(appointmentPhoneNumberString);
		}		
		// The listener is attached even when the section is hidden, which is harmless because a
		// hidden view receives no clicks.
		appointmentPhoneValueTextView.setOnClickListener(CallClickListner);
		

		ArrayList<String> enquiryPhoneNumberList = objectDetails.getEnquiryPhones();
		String enquiryPhoneNumberString = "";
		for(int i = 0; i < enquiryPhoneNumberList.size(); i++)
		{
			if(i != 0) enquiryPhoneNumberString += "\n";
			enquiryPhoneNumberString += enquiryPhoneNumberList.get(i).trim();
		}

		TextView enquiryPhoneValueTextView = (TextView) findViewById(R.id.enquiryPhoneValueTextView);
		LinearLayout enquiryPhoneLayout = (LinearLayout) findViewById(R.id.enquiryPhoneLayout);
		Utils.setLightBackgroundStateColor(getContext(), enquiryPhoneValueTextView);
		if(enquiryPhoneNumberString == null || enquiryPhoneNumberString.trim().equalsIgnoreCase("")) {
			enquiryPhoneLayout.setVisibility(View.GONE);
		}
		else
		{
			enquiryPhoneValueTextView.setText(enquiryPhoneNumberString);
		}
		enquiryPhoneValueTextView.setOnClickListener(CallClickListner);


		ArrayList<String> emergencyPhoneNumberList = objectDetails.getEmergencyPhones();
		String emergencyPhoneNumberString = "";
		for(int i = 0; i < emergencyPhoneNumberList.size(); i++)
		{
			if(i != 0) emergencyPhoneNumberString += "\n";
			emergencyPhoneNumberString += emergencyPhoneNumberList.get(i).trim();
		}
		
		TextView emergencyPhoneValueTextView = (TextView) findViewById(R.id.emergencyPhoneValueTextView);
		LinearLayout emergencyPhoneLayout = (LinearLayout) findViewById(R.id.emergencyPhoneLayout);
		Utils.setLightBackgroundStateColor(getContext(), emergencyPhoneValueTextView);
		if(emergencyPhoneNumberString == null || emergencyPhoneNumberString.trim().equalsIgnoreCase("")) {
			emergencyPhoneLayout.setVisibility(View.GONE);
		}
		else
		{
			emergencyPhoneValueTextView.setText(emergencyPhoneNumberString);
		}
		emergencyPhoneValueTextView.setOnClickListener(CallClickListner);
	}
	
	/**
	 * Reads the clicked TextView's text, removes carriage returns and line feeds, and splits it on
	 * commas. Only the first entry goes to the email confirmation dialog, e.g. "first,second"
	 * yields "first".
	 */
	private View.OnClickListener EmailClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView temp = (TextView) v;
			// Line breaks are removed before splitting, so text wrapped across lines still forms a
			// single string.
			String emailString = temp.getText().toString().replaceAll("(\\r|\\n)", "");
			ArrayList<String> stringArray = new ArrayList<String>();
			if(emailString.contains(",")) {
				List<String> items = Arrays.asList(emailString.split(","));
				for (int i = 0; i < items.size(); i++) {
					String value = items.get(i);
					stringArray.add(value);
				}
			}else
				stringArray.add(emailString);
			Debugger.logD("dax "+stringArray);
			if(stringArray!=null && stringArray.size()>0)
				Utils.showEmailConfirmationDialog(getContext(), stringArray.get(0));
		}
	};
	
	/**
	 * Turns the clicked phone TextView's text back into a list of numbers and opens the call/SMS
	 * choice dialog with every number in it.
	 */
	private View.OnClickListener CallClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView temp = (TextView) v;
			String emailString = temp.getText().toString();
			ArrayList<String> stringArray = new ArrayList<String>();
			
			// Splitting on "\n" reverses the joining done in
			// initializeUserInterfaceAndFontSettings, e.g. "123\n456" becomes ["123", "456"]. An
			// empty text still yields one empty entry, so the size check below passes in that
			// case.
			stringArray.addAll(Arrays.asList(emailString.split("\n")));
			Debugger.logD("dax "+stringArray);
			if(stringArray!=null && stringArray.size()>0)
				Utils.showCallSMSOptionsDialog(getContext(),stringArray);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Logs every result before handling it, including results for request codes this screen
		// does not act on.
		Debugger.logE("onResult requestCode "+requestCode+" resultCode "+resultCode+" data "+data);
		super.onActivityResult(requestCode, resultCode, data);
		// request code used when the review screen is started
		if(requestCode == 707) {
			reviewDetails.onActivityResult(requestCode, resultCode, data);
			// The helper always sees the result first. The record is replaced only on RESULT_OK,
			// so a cancelled review leaves the shown record and the static field as they were.
			if(resultCode == RESULT_OK) {
				objectDetails = (HospitalsObject) reviewDetails.getUpdatedObject(objectDetails);
			}
		}
	}
}
