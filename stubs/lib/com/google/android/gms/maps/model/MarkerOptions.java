// Stand-in for Google Maps' MarkerOptions (Google Maps is a renderer and a Google service, not rebuilt here): only the
// members this app calls, under the obfuscated name a(boolean) the app uses.
package com.google.android.gms.maps.model;

/** What a new marker gets: its position and whether the user may move it. */
public final class MarkerOptions {

	LatLng position;
	boolean draggable;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/** Whether the user may move the marker. */
	public MarkerOptions a(boolean draggable) {
		this.draggable = draggable;
		return this;
	}
}
