// Stand-in for Google Maps' CameraUpdate (Google Maps is a renderer and a Google service, not rebuilt here): plain
// state, made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Where the camera is to look: a target and a zoom level. */
public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
