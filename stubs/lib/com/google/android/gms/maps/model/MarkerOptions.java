// Stand-in for Google Maps' MarkerOptions (Google Maps is a renderer and a Google service, not rebuilt here): only the
// members this app calls.
package com.google.android.gms.maps.model;

/** What a new marker gets: its position. */
public final class MarkerOptions {

	LatLng position;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/** Whether the user may move the marker; a plain view has none to move. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
