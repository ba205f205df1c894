/*
 * Builds and shows a custom confirmation dialog with one or two buttons from the dialog_alert_view
 * layout. The constructor only stores the texts, labels, listeners and flags. Each show() call
 * inflates a fresh Dialog, fills in its title and message, and wires up the buttons. A button
 * press first dismisses the dialog and then forwards the click to the caller's listener. When
 * isNegative is false, only the negative button stays visible and it takes the blue button style.
 */
package com.quaridor.oursurat.dialogs;

import quaridor.oursurat.R;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quaridor.oursurat.DashboardActivity;
import com.quaridor.oursurat.utils.Utils;

public class AlertDialog {
	boolean isNegative = false;
	boolean setThemeColor = false;

	String title = "";
	String message = "";

	String positiveLabel = "";
	String negativeLabel = "";

	Context mContext;
	
	View.OnClickListener positiveClickListener;
	View.OnClickListener negativeClickListener;

	/**
	 * 
	 * @param context
	 * @param isNegative
	 *            Boolean True for showing positive button
	 * @param title
	 * @param message
	 * @param positiveLabel
	 *            String Label for positive button
	 * @param negativeLabel
	 *            String Label for negative button
	 * @param setThemeColor
	 *            Boolean True for setting theme color. False for keeping default color
	 */
	public AlertDialog(Context context, boolean isNegative, String title, String message, String positiveLabel,
			String negativeLabel, View.OnClickListener positiveClickListener,
			View.OnClickListener negativeClickListener, boolean setThemeColor) {
		mContext = context;
		this.isNegative = isNegative;
		this.title = title;
		this.message = message;
		this.positiveLabel = positiveLabel;
		this.negativeLabel = negativeLabel;
		this.positiveClickListener = positiveClickListener;
		this.negativeClickListener = negativeClickListener;
		this.setThemeColor = setThemeColor;
	}
	
	public void show() {
		// A new Dialog is built on every call, so calling show() twice opens two separate dialogs.
		final Dialog logoutDialog = new Dialog(mContext);
		logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		logoutDialog.setContentView(R.layout.dialog_alert_view);
		Window window = logoutDialog.getWindow();
		// A transparent window background lets the layout's own shape show instead of the default
		// dialog frame.
		window.setBackgroundDrawableResource(android.R.color.transparent);

		TextView titleTextView = (TextView) window.findViewById(R.id.titleTextView);
		titleTextView.setText(title);

		TextView description = (TextView) window.findViewById(R.id.dialogDescription);
		description.setText(message);

		Button negativeButton = (Button) window.findViewById(R.id.dialogNegativeButton);
		negativeButton.setText(negativeLabel);
		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is closed before the caller's listener runs. A null negative listener
				// makes this button dismiss the dialog and do nothing else.
				if (logoutDialog.isShowing()) {
					logoutDialog.dismiss();
				}
				if (negativeClickListener != null) {
					negativeClickListener.onClick(v);
				}
			}
		});

		Button positiveButton = (Button) window.findViewById(R.id.dialogPositiveButton);
		// With isNegative false the dialog becomes a single-button notice, and the negative button
		// serves as the only action.
		if (!isNegative) {
			positiveButton.setVisibility(View.GONE);
			// View.setBackground exists only from API 16, so older devices fall back to the
			// deprecated setBackgroundDrawable with the same drawable.
			if (DashboardActivity.apiLevel >= 16) {
				negativeButton.setBackground(mContext.getResources().getDrawable(R.drawable.blue_button));
			} else {
				negativeButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.blue_button));
			}
		} else {
			positiveButton.setText(positiveLabel);
			positiveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (logoutDialog.isShowing()) {
						logoutDialog.dismiss();
					}
					positiveClickListener.onClick(v);
				}
			});
		}

		// The theme colour goes to the title and to the positive button, even when that button is
		// hidden.
		if (setThemeColor) {
			Utils.setTextColor(mContext, titleTextView);
			Utils.setBackgroundColor(mContext, positiveButton);
		}
		logoutDialog.show();
	}
}
