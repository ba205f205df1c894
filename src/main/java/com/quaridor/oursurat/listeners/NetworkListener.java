/*
 * Callback pair fired when internet connectivity is gained or lost.
 */
package com.quaridor.oursurat.listeners;

public interface NetworkListener {
	public void onInternetConnected();
	public void onInternetDisconnected();
}
