// Stand-in for Google Play services' CameraUpdate: the camera position a move/animate goes to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	private final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}

	public CameraPosition getCameraPosition() {
		return position;
	}
}
