// Stand-in for Google Maps' Marker (Google Maps is a renderer and a Google service, not rebuilt here): only the
// members this app calls, and the move the stand-in map makes on a tap.
package com.google.android.gms.maps.model;

/** A marker on the map, made by GoogleMap.addMarker. */
public final class Marker {

	private final boolean draggable;
	private LatLng position;

	public Marker(MarkerOptions options) {
		this.position = options.position;
		this.draggable = options.draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	/** Moves the marker to position when it is draggable (the stand-in map calls this on a tap). */
	public void dragTo(LatLng position) {
		if (draggable) {
			this.position = position;
		}
	}
}
