// Stand-in for Google Maps' Marker (Google Maps is a renderer and a Google service, not rebuilt here): only the
// members this app calls.
package com.google.android.gms.maps.model;

/** A marker on the map, made by GoogleMap.addMarker. */
public final class Marker {

	private final LatLng position;

	public Marker(MarkerOptions options) {
		this.position = options.position;
	}

	public LatLng getPosition() {
		return position;
	}
}
