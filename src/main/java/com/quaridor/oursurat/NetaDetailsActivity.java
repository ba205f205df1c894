/*
 * Shows the full profile of one candidate passed in from the list screen. The intent's serialized
 * basics object supplies the id, which is used to find the matching detail record in
 * NetaDetails.json and the matching rows in three asset and liability JSON files, all bundled as
 * app assets. When a detail record is found, the views are filled and the criminal case, assets
 * and liabilities buttons are shown or hidden, each launching a further screen keyed by the same
 * id. Buttons disable themselves when tapped and are re-enabled in onResume.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaridor.oursurat.objects.NetaAssetsObject;
import com.quaridor.oursurat.objects.NetaBasicsObject;
import com.quaridor.oursurat.objects.NetaDetailsObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NetaDetailsActivity extends Activity {

	/**
	 * Comes from the starting intent; its id drives every lookup below.
	 */
	NetaBasicsObject netaBasicsObject;
	Button showCriminalCaseDetailsButton, showAssetsButton, showLiabiltiesButton;
	/**
	 * Stays null unless a detail record with the same id is found, and every view is filled only
	 * when it is non-null.
	 */
	NetaDetailsObject objectDetails;

	/**
	 * Each list holds only the rows whose id matches this candidate, filled once during creation.
	 */
	ArrayList<NetaAssetsObject> liabiltiesArrayList, movableAssetsArrayList,
			immovableArrayList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_neta_details);
		initializeUserInterfaceAndFontSettings();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The buttons are assigned only inside the branch that runs when a detail record was
			// found, so they can be null here; the resulting exception is caught and ignored.
			showCriminalCaseDetailsButton.setEnabled(true);
			showAssetsButton.setEnabled(true);
			showLiabiltiesButton.setEnabled(true);
		} catch (Exception e) {
		}
	}

	/**
	 * Treats the tapped text as one contact number per line and offers call or SMS options for
	 * them.
	 */
	private OnClickListener CallClickListner = new OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView clickedTextView = (TextView) v;
			String value = clickedTextView.getText().toString();

			ArrayList<String> contactNumbers = new ArrayList<String>();
			// split always returns at least one element, so "111\n222" gives two numbers and empty
			// text gives one empty entry; the dialog is therefore offered for any text.
			contactNumbers.addAll(Arrays.asList(value.split("\n")));

			if (contactNumbers != null && contactNumbers.size() > 0) {
				Utils.showCallSMSOptionsDialog(NetaDetailsActivity.this,
						contactNumbers);
			}
		}
	};

	/**
	 * It calls for initializing user interface and font settings of labels.
	 */
	private void initializeUserInterfaceAndFontSettings() {

		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		TextView companyTextView = (TextView) findViewById(R.id.itemDescriptionTextView);

		Utils.setTitleBackgroundColor(this);
		Utils.setListViewBackgroundColor(this, findViewById(R.id.mainLayout));

		Utils.setTextColor(this, companyTextView,
				(TextView) findViewById(R.id.addressTitleTextView),
				(TextView) findViewById(R.id.phoneTitleTextView),
				(TextView) findViewById(R.id.educationTitleTextView),
				(TextView) findViewById(R.id.emailTitleTextView),
				(TextView) findViewById(R.id.criminalCasesTitleTextView),
				(TextView) findViewById(R.id.assestsTitleTextView),
				(TextView) findViewById(R.id.liabilitiesTitleTextView),
				(TextView) findViewById(R.id.ageTitleTextView),
				(TextView) findViewById(R.id.nameEnrolledTitleTextView),
				(TextView) findViewById(R.id.selfProfessionTitleTextView),
				(TextView) findViewById(R.id.spouseProfessionTitleTextView));

		titleTextView.setText("Neta Details");

		Bundle extras = getIntent().getExtras();
		// The detail lookup reads netaBasicsObject's id, so it must be assigned before
		// getNetaDetailsObject and the three asset loads run.
		if (extras != null && extras.containsKey("objectDetails")) {
			netaBasicsObject = (NetaBasicsObject) extras
					.getSerializable("objectDetails");
			getNetaDetailsObject();
			liabiltiesArrayList = getAssetsArray(this,"NetaILiabilities.json",netaBasicsObject.getNetaId());
			movableAssetsArrayList = getAssetsArray(this,"NetaMovableAssets.json",netaBasicsObject.getNetaId());
			immovableArrayList = getAssetsArray(this,"NetaImmovableAssets.json",netaBasicsObject.getNetaId());
		}
		// With no extras or no matching detail record, the layout stays as inflated and no button
		// listeners are attached.
		if (objectDetails != null) {
			((TextView) findViewById(R.id.nameTextView)).setText(netaBasicsObject.getName());
			((TextView) findViewById(R.id.partNameTextView)).setText(netaBasicsObject.getPartyName());
			((TextView) findViewById(R.id.addressValueTextView)).setText(objectDetails.getAddress());
			((TextView) findViewById(R.id.assetsValueTextView)).setText(netaBasicsObject.getAssets());
			((TextView) findViewById(R.id.assestsValueTextView)).setText(netaBasicsObject.getAssets());
			((TextView) findViewById(R.id.allianceValueTextView)).setText(netaBasicsObject.getAlliance());
			((TextView) findViewById(R.id.educationValueTextView)).setText(objectDetails.getEducation());
			((TextView) findViewById(R.id.emailValueTextView)).setText(objectDetails.getEmail());
			((TextView) findViewById(R.id.criminalCasesValueTextView)).setText(netaBasicsObject.getTotalCriminalCases());
			((TextView) findViewById(R.id.liabilitiesValueTextView)).setText(objectDetails.getLiabilities());
			((TextView) findViewById(R.id.ageValueTextView)).setText(netaBasicsObject.getAge());
			((TextView) findViewById(R.id.nameEnrolledValueTextView)).setText(objectDetails.getNameEnrolled());
			((TextView) findViewById(R.id.selfProfessionValueTextView)).setText(objectDetails.getSelfProfession());
			((TextView) findViewById(R.id.spouseProfessionValueTextView)).setText(objectDetails.getSpouseProfession());
		
			showCriminalCaseDetailsButton = (Button) findViewById(R.id.showCriminalCaseDetailsButton);
			showAssetsButton = (Button) findViewById(R.id.showAssetsButton);
			showLiabiltiesButton = (Button) findViewById(R.id.showLiabiltiesButton);
				
			// The count string must parse as an integer: "0" hides the button, while "5" leaves it
			// as laid out.
			if(Integer.parseInt(netaBasicsObject.getTotalCriminalCases())<=0){
				showCriminalCaseDetailsButton.setVisibility(View.GONE);
			}
			// Liabilities need matching rows and a summary that is not exactly "Nil"; the
			// comparison is case-sensitive.
			if(liabiltiesArrayList !=null && liabiltiesArrayList.size() > 0 && !objectDetails.getLiabilities().equals("Nil")){
				showLiabiltiesButton.setVisibility(View.VISIBLE);
			}else{
				showLiabiltiesButton.setVisibility(View.GONE);
			}
			// One non-empty list, movable or immovable, is enough to offer the assets screen.
			if((immovableArrayList !=null && immovableArrayList.size() > 0) || (movableAssetsArrayList !=null && movableAssetsArrayList.size() > 0)){
				showAssetsButton.setVisibility(View.VISIBLE);
			}else{
				showAssetsButton.setVisibility(View.GONE);
			}
			showCriminalCaseDetailsButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// Disabling before starting the activity stops a second tap from launching
					// another copy; onResume re-enables it.
					showCriminalCaseDetailsButton.setEnabled(false);
					Intent intent = new Intent(NetaDetailsActivity.this,
							NetaCriminalCasesActivity.class);
					intent.putExtra("netaId", objectDetails.getNetaId());
					startActivity(intent);

				}
			});
			
			showAssetsButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					showAssetsButton.setEnabled(false);
					Intent intent = new Intent(NetaDetailsActivity.this,
							NetaAssetsActivity.class);
					intent.putExtra("netaId", objectDetails.getNetaId());
					// The assets and liabilities buttons start the same activity, and this boolean
					// extra is the only difference between the two launches.
					intent.putExtra("LIABILITES", false);
					startActivity(intent);

				}
			});
			
			showLiabiltiesButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					showLiabiltiesButton.setEnabled(false);
					Intent intent = new Intent(NetaDetailsActivity.this,
							NetaAssetsActivity.class);
					intent.putExtra("netaId", objectDetails.getNetaId());
					intent.putExtra("LIABILITES", true);
					startActivity(intent);

				}
			});
			Utils.setBackgroundStateColor(this, showAssetsButton);			
			Utils.setBackgroundStateColor(this, showCriminalCaseDetailsButton);
			Utils.setBackgroundStateColor(this, showLiabiltiesButton);
			TextView phoneValueTextView = (TextView)findViewById(R.id.phoneValueTextView); 
			Utils.setLightBackgroundStateColor(this, phoneValueTextView);
			phoneValueTextView.setText(objectDetails.getContactNumber());
			phoneValueTextView.setOnClickListener(CallClickListner);
			
			try{
				// The drawable is found by name from the id. getIdentifier returns 0 when no
				// resource has that name, so getDrawable throws and the catch keeps the layout's
				// default image.
				Drawable netaDrawable = getResources().getDrawable(getResources().getIdentifier("neta_image_"+netaBasicsObject.getNetaId(), "drawable", getPackageName()));
				if(netaDrawable !=null){
					((ImageView)findViewById(R.id.picImageView)).setImageDrawable(netaDrawable);
				}
			}catch(Exception e){
			}
			
			try{
				// The party icon name is also built from the candidate id. When it is missing, the
				// icon is made INVISIBLE, so it keeps its space in the layout.
				Drawable partyDrawable = getResources().getDrawable(getResources().getIdentifier("party_image_"+netaBasicsObject.getNetaId(), "drawable", getPackageName()));
				if(partyDrawable !=null){
					((ImageView)findViewById(R.id.partyIconImageView)).setImageDrawable(partyDrawable);
					((ImageView)findViewById(R.id.partyIconImageView)).setVisibility(View.VISIBLE);
				}
			}catch(Exception e){
				((ImageView)findViewById(R.id.partyIconImageView)).setVisibility(View.INVISIBLE);
			}
			
		}
	}

	/**
	 * It calls for getting object of neta.
	 */
	void getNetaDetailsObject() {

		Debugger.logE("getNetaDetails");
		try {
			// Reads the whole asset into one buffer sized by available() and decodes it with the
			// platform default charset before Gson parses it into a list.
			InputStream is = getAssets().open("NetaDetails.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String bufferString = new String(buffer);
			JsonElement json = new JsonParser().parse(bufferString);
			Type type = new TypeToken<List<NetaDetailsObject>>() {
			}.getType();
			ArrayList<NetaDetailsObject> netaArrayList = new Gson().fromJson(
					json, type);
			Debugger.logD("Searching Neta... " + netaBasicsObject.getNetaId());
			// Linear search; the first record with an equal id wins. If nothing matches or
			// anything throws, objectDetails keeps its previous value.
			for (NetaDetailsObject netaDetailsObject : netaArrayList) {
				if (netaDetailsObject.getNetaId().equals(
						netaBasicsObject.getNetaId())) {
					objectDetails = netaDetailsObject;
					Debugger.logE("Neta Found..");
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * It returns an arraylist of assets in which netaId is equals to netaIdToSearch
	 * 
	 * @param context -- Application context
	 * @param netaIdToSearch -- netaId which we have to search
	 * @return -- Array list who's netaId is equals to netaIdToSearch.
	 */
	public static ArrayList<NetaAssetsObject> getAssetsArray(Context context,String jsonFileName ,String netaIdToSearch){
		// Unlike the detail lookup, this collects every matching row in file order. For example,
		// ids "1", "2", "1" searched for "1" give two rows.
		Debugger.logE("getAssestsDetails");
		// The list is created before the try, so the caller never gets null: a read or parse
		// failure yields an empty list, and a later exception yields the rows gathered so far.
		ArrayList<NetaAssetsObject> resultArrayList = new ArrayList<NetaAssetsObject>();
		try {
			InputStream is = context.getAssets().open(jsonFileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String bufferString = new String(buffer);
            JsonElement json = new JsonParser().parse(bufferString);
            Type type = new TypeToken<List<NetaAssetsObject>>(){}.getType();
            ArrayList<NetaAssetsObject> assestsArrayList = new Gson().fromJson(json, type);
            for(NetaAssetsObject assetsObject : assestsArrayList){
            	// A row with a null id would throw here, ending the scan with a partial result.
            	if(assetsObject.getNetaId().equals(netaIdToSearch))
            		resultArrayList.add(assetsObject);
            }
        } catch (IOException e) {
        	e.printStackTrace();
        } catch(Exception e){
        	e.printStackTrace();        	
        }
		return resultArrayList;
	}

}
