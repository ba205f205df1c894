/*
 * Shows the culture and festivals screen: it hides the window title, sets the layout, colours the
 * title bar and sets the header text from resources, then calls loadCultureAndFestivalsDetails.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.quaridor.oursurat.utils.Utils;

public class CultureAndFestivalsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features once the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_culture_and_festivals);
		Utils.setTitleBackgroundColor(CultureAndFestivalsActivity.this);
		
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.culture_and_festival));
		
		loadCultureAndFestivalsDetails();
		
	}
	
	private void loadCultureAndFestivalsDetails(){
		
	}
	
	
	private Context getContext(){
		return this;
	}

}
