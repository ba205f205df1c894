/*
 * Shows the transportation screen with no window title, a coloured title bar and the title text
 * read from string resources.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.quaridor.oursurat.utils.Utils;

public class TransportationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must precede setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_transportation);
		Utils.setTitleBackgroundColor(this);
		// titleTextView has to exist in activity_transportation, or the cast result is null.
		TextView tv = (TextView) findViewById(R.id.titleTextView);
		tv.setText(getResources().getString(R.string.transportation));
		loadCultureAndFestivalsDetails();
	}

	private void loadCultureAndFestivalsDetails() {
	}

	private Context getContext() {
		return TransportationActivity.this;
	}

}
