// Stand-in for Google Play services' BitmapDescriptor: records the default-marker hue it stands for; nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}

	public float getHue() {
		return hue;
	}
}
