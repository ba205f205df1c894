/*
 * Shows the government authority screen, setting the shared title bar colour and the title text
 * from a string resource, with the rest of the content coming from the layout.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.quaridor.oursurat.utils.Utils;

public class GovernmentAuthorityActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_government_authority);

		Utils.setTitleBackgroundColor(this);

		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.surat_government_authority));

		loadCultureAndFestivalsDetails();
	}

	private void loadCultureAndFestivalsDetails() {

	}
	
	/**
	 * Returns the activity itself as a Context.
	 */
	private Context getContext() {
		return this;
	}
}
