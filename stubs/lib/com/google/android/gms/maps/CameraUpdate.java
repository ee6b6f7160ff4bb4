// Stand-in for Google Maps' CameraUpdate (Google Maps is a renderer and a Google service, not rebuilt here): no
// state, made by CameraUpdateFactory.
package com.google.android.gms.maps;

/** Where the camera is to look; a plain view has no camera, so it keeps nothing. */
public final class CameraUpdate {

	CameraUpdate() {
	}
}
