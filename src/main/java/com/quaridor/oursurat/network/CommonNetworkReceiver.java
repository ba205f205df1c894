/*
 * Drives an activity's offline UI from connectivity changes. The constructor adds this object to
 * NetworkChangeReceiver's static listener list and finds two views in the activity's content view:
 * a full-page offline layout and a banner. It shows the full-page layout only if the device is
 * offline at that moment. Later broadcasts call onInternetConnected or onInternetDisconnected,
 * which hide or show the full-page layout or slide the banner in or out. Call removeReceiver when
 * done, because the static list otherwise keeps a reference to this object and its context.
 */
package com.quaridor.oursurat.network;

import quaridor.oursurat.R;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quaridor.oursurat.ShoppingMallsMainListActivity;
import com.quaridor.oursurat.listeners.NetworkListener;
import com.quaridor.oursurat.utils.Utils;

public class CommonNetworkReceiver implements NetworkListener {

	/**
	 * Must be an Activity for the view lookups; onInternetDisconnected also casts it to
	 * ShoppingMallsMainListActivity.
	 */
	Context context;
	Button tapToRetryButton;

	View noInternetConnectionLinearLayout;
	View internetLayout;
	NetworkListener networkListener;

	public CommonNetworkReceiver(Context context) {
		this.context = context;
		NetworkChangeReceiver.setNetworkListener(this);
		View mainView = ((Activity) context).findViewById(android.R.id.content);

		internetLayout = mainView.findViewById(R.id.internetLayout);
		noInternetConnectionLinearLayout = mainView.findViewById(R.id.noInternetConnectionLinearLayout);
		// Sets the starting state. Only the full-page layout is set here; the banner keeps the
		// visibility its layout declares.
		if (NetworkUtil.getConnectivityStatus(context) == NetworkUtil.TYPE_NOT_CONNECTED) {
			internetLayout.setVisibility(View.VISIBLE);
		} else {
			internetLayout.setVisibility(View.GONE);
		}
		tapToRetryButton = (Button) mainView.findViewById(R.id.tapToRetryButton);
		Utils.setImageViewColor(context, (ImageView) mainView.findViewById(R.id.alertImageView));
		Utils.setLightBackgroundStateColor(context, tapToRetryButton);
		Utils.setTextColor(context, tapToRetryButton);

		// Tapping the banner slides it back up and out of view.
		noInternetConnectionLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.slideToTop(noInternetConnectionLinearLayout);
			}
		});

	}

	public void removeReceiver() {
		NetworkChangeReceiver.removeNetworkListener(this);
	}

	@Override
	public void onInternetConnected() {
		internetLayout.setVisibility(View.GONE);

		// Slides the banner out only if it is showing, so a hidden banner is not animated again.
		if (noInternetConnectionLinearLayout.getVisibility() == View.VISIBLE) {
			Utils.slideToTop(noInternetConnectionLinearLayout);
		}
	}

	@Override
	public void onInternetDisconnected() {
		ShoppingMallsMainListActivity shoppingActivity = (ShoppingMallsMainListActivity) context;
		
		// Before data has loaded, the full-page layout is shown. Once data is loaded, only the
		// banner slides in.
		if (shoppingActivity.isDataLoaded() == false) {
			internetLayout.setVisibility(View.VISIBLE);
		} else {
			Utils.slideToBottom(noInternetConnectionLinearLayout);
		}
	}
}
