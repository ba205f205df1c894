/*
 * Sets up the economy screen with a custom title bar that shows the economy heading and the shared
 * title background color, then calls loadEconomyDetails.
 */
package com.quaridor.oursurat;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.quaridor.oursurat.utils.Utils;

public class EconomyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, since Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_economy);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.economy));
		Utils.setTitleBackgroundColor(EconomyActivity.this);
		loadEconomyDetails();
	}

	/**
	 * Load Economy Details
	 */
	private void loadEconomyDetails() {

	}

	private Context getContext() {
		return EconomyActivity.this;
	}
}
