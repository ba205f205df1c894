/*
 * Shows a fixed list of role titles, each paired with a name, in a ListView, and reports to its
 * caller how the screen was left. onCreate builds the views once. onKeyDown records the last key
 * pressed in keyCode, and onStop reads that value together with isNavigated to choose a result
 * code and finish the activity. onResume resets isNavigated each time the screen returns to the
 * foreground.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quaridor.oursurat.adapters.MeetTeamAdapter;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;

public class MeetTeamActivity extends Activity 
{
	/**
	 * Holds the last key code passed to onKeyDown. It stays 0 until a key is pressed, and onStop
	 * treats 0 like any key other than Back.
	 */
	int keyCode = 0;
	boolean isNavigated = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// This call has to come before setContentView, because Android rejects window feature
		// requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_meet_team);
		setScreenViews();
	}


	private void setScreenViews() 
	{
		Utils.setTitleBackgroundColor(this);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getText(R.string.meet_team));
		
		ListView menuListView = (ListView) findViewById(R.id.menuListView);
		Button okButton = (Button) findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Utils.setBackgroundColor(this, okButton);
		
		// The two lists are matched by index, so entry i of designationArray labels entry i of
		// personNameArray. Both lists therefore need the same order and length, which is 9 entries
		// each here.
		ArrayList<String> designationArray = new ArrayList<String>();
		ArrayList<String> personNameArray = new ArrayList<String>();
		
		designationArray.add("Concept");
		designationArray.add("PR/Evangelist");
		designationArray.add("Captain/Geek");
		designationArray.add("The Geek");
		designationArray.add("The Geek");
		designationArray.add("Visuals/Designs");
		designationArray.add("Referee");
		designationArray.add("Referee");
		designationArray.add("Referee");
		
		personNameArray.add("Ravi Shah");
		personNameArray.add("Neha Joshi");
		personNameArray.add("Amit Verma");
		personNameArray.add("Pooja Rao");
		personNameArray.add("Karan Iyer");
		personNameArray.add("Ravi Shah");
		personNameArray.add("Suresh Nair");
		personNameArray.add("Vikram Das");
		personNameArray.add("Anil Kumar");
		
		MeetTeamAdapter adapter = new MeetTeamAdapter(this, designationArray, personNameArray);
		menuListView.setAdapter(adapter);
	}


	@Override
	protected void onResume() {
		super.onResume();
		isNavigated = false;
	}
	
	@Override
	protected void onStop() {
		// Each branch calls finish once the screen is no longer visible. If isNavigated is true
		// and the last key was not Back, neither branch runs and the activity stays alive.
		Debugger.logE("meetteam onStop");
		super.onStop();
		// Leaving via Home reports RESULT_OK, leaving via Back reports RESULT_CANCELED
		if(!isNavigated && this.keyCode != KeyEvent.KEYCODE_BACK)
		{
			Debugger.logD("meetteam Home button pressed");
			Intent dataIntent = new Intent();
			setResult(RESULT_OK, dataIntent);
			finish();
		}
		else if(this.keyCode == KeyEvent.KEYCODE_BACK) {
			Debugger.logD("meetteam back button pressed");
			Intent dataIntent = new Intent();
			setResult(RESULT_CANCELED, dataIntent);
			finish();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is stored before delegating, so that onStop can tell a Back exit (KEYCODE_BACK)
		// from leaving the screen in any other way.
		this.keyCode = keyCode;
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		System.gc();
	}
}
