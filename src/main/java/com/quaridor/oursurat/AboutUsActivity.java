/*
 * Shows a static about screen: a title from the about_us string, several text views styled through
 * Utils, and a button that opens MeetTeamActivity. No data is loaded and no results come back.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quaridor.oursurat.utils.Utils;

public class AboutUsActivity extends Activity {

	Button meetTeamButton;
	TextView appNameTextView,versionTitleTextView,copyrightTextView,
	avinashiTextView,allRightsTextView;
	
	int keyCode= 0;
	boolean isNavigated = false;
	final int START_ACTIVITY_FOR_RESULT = 113;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);

		initializeUserInterfaceAndFontSettings();
	}
	
	/**
	 * Applies the shared title colour, colours the team button's background and one text view, and
	 * wires the button to start MeetTeamActivity.
	 */
	private void initializeUserInterfaceAndFontSettings(){
		Utils.setTitleBackgroundColor(AboutUsActivity.this);
		
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.about_us));
		
		meetTeamButton = (Button)findViewById(R.id.meetTeamButton);
		Utils.setBackgroundColor(AboutUsActivity.this,meetTeamButton);
		
		appNameTextView = (TextView)findViewById(R.id.appNameTextView);
		versionTitleTextView = (TextView)findViewById(R.id.versionTitleTextView);
		avinashiTextView = (TextView)findViewById(R.id.avinashiTextView);
		copyrightTextView = (TextView)findViewById(R.id.copyrightTextView);
		allRightsTextView = (TextView)findViewById(R.id.allRightsTextView);
		// A plain startActivity, so nothing is returned to this screen.
		meetTeamButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), MeetTeamActivity.class));
			}
		});
		
		Utils.setTextColor(AboutUsActivity.this, avinashiTextView);
		
	}
	protected Context getContext() {
		return this;
	}
	@Override
	protected void finalize() throws Throwable {
		
		super.finalize();
		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();

		
	}
	@Override
	public void onStop() {

		super.onStop();
	
	}
}
