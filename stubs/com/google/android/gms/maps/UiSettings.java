// Stand-in for Google Play services' UiSettings: keeps the gesture setting this app changes.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean rotateGesturesEnabled = true;

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public boolean isRotateGesturesEnabled() {
		return rotateGesturesEnabled;
	}
}
