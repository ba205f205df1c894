/*
 * Shows one library's details and hosts its rating and review section. The item arrives as a
 * Serializable intent extra and is kept in the static libraryDetails, which the list screen reads
 * back to replace its entry after a rating change. onCreate builds the UI before creating
 * ReviewDetails, because the UI step is where libraryDetails is read from the intent. Results with
 * request code 707 go to ReviewDetails, and on success the static object is replaced with its
 * updated copy.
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

import com.quaridor.oursurat.objects.LibrariesObject;
import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.Utils;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class LibraryDetailsActivity extends Activity {

	/**
	 * Shared with LibrariesMainListActivity; if this screen starts without the extra, the value
	 * left from earlier is used.
	 */
	public static LibrariesObject libraryDetails;
	ReviewDetails reviewDetails;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_library_details);
		// Must run before ReviewDetails is built, because it loads libraryDetails from the intent.
		initializeUserInterfaceAndFontSettings();
		reviewDetails = new ReviewDetails(
				this,
				libraryDetails.getOursurat_library_id(),
				libraryDetails.getName(),
				libraryDetails.getAverageRating(),
				libraryDetails.getTotalRatingCount(),"oursurat.libraries");
	}

	private Context getContext() {
		return this;
	}

	private void initializeUserInterfaceAndFontSettings() {
		Utils.setTitleBackgroundColor(this);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		Utils.setTextColor(this,
				(TextView) findViewById(R.id.workingTimeTitleTextView),
				(TextView) findViewById(R.id.itemDescriptionTextView));

		Utils.setMainLayoutColor(this);
		((TextView) findViewById(R.id.itemNameTextView))
				.setVisibility(View.GONE);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("objectDetails")) {
			libraryDetails = (LibrariesObject) extras
					.getSerializable("objectDetails");
		}

		if (libraryDetails != null) {
			// The name is lowercased and then each word capitalised, so an all-capitals name shows
			// with initial capitals only.
			titleTextView.setText(StringUtils.capitaliseAllWords(libraryDetails
					.getName().toLowerCase(Locale.ENGLISH)));
			((TextView) findViewById(R.id.itemDescriptionTextView))
					.setText(libraryDetails.getZone());
			// A missing or blank address leaves the text view as the layout sets it.
			if (libraryDetails.getAddress() != null && !libraryDetails.getAddress().trim().equalsIgnoreCase("")) {
				((TextView) findViewById(R.id.itemAddressTextView))
						.setText(libraryDetails.getAddress());
			}
			String workingTime = libraryDetails.getTimings();
			Debugger.logE("working time " + workingTime);

			// The timings hold two parts joined by a two-character sequence
			// starting with a backslash; show them on separate lines.
			int index = workingTime.indexOf('\\');

			// For timings "10-13" followed by a backslash, an n and "16-20", index is 5, so start
			// is "10-13", end skips the two characters to "16-20", and the text shows the two
			// parts on separate lines; without a backslash the timings are shown unchanged.
			String workingTimeStart = index < 0 ? workingTime : workingTime.substring(0, index);

			String workingTimeEnd = index < 0 ? "" : workingTime.substring(index + 2,
					workingTime.length());

			String workingTimeText = new StringBuilder().append(
					workingTimeStart).append(index < 0 ? "" : "\n").append(workingTimeEnd)
					.toString();
			Debugger.logE("string1 " + workingTimeStart);
			Debugger.logE("string2 " + workingTimeEnd);
			Debugger.logE("string3 " + workingTimeText);

			Debugger.logE("working time " + workingTime);
			TextView workingTimeTextView = ((TextView) findViewById(R.id.workingTimeValueTextView));
			// Blank timings hide the whole working-time row instead of showing an empty value.
			if (workingTimeText != null
					&& !workingTimeText.trim().equalsIgnoreCase("")) {
				workingTimeTextView.setText(workingTimeText);
			} else {
				((LinearLayout) findViewById(R.id.workingTimeLayout))
						.setVisibility(View.GONE);
			}
			workingTimeTextView.setSingleLine(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debugger.logE("onResult requestCode " + requestCode + " resultCode "
				+ resultCode + " data " + data);
		super.onActivityResult(requestCode, resultCode, data);
		// Results for request code 707 go to ReviewDetails first, so it handles them before the
		// updated object is taken.
		if (requestCode == 707) {

			reviewDetails.onActivityResult(requestCode, resultCode, data);

			if (resultCode == RESULT_OK) {
				// Only a successful result replaces libraryDetails, which the list screen later
				// copies into its list.
				libraryDetails = (LibrariesObject) reviewDetails.getUpdatedObject(libraryDetails);
			}

		}
	}

}
