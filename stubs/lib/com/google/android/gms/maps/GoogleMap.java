// Stand-in for Google Maps' GoogleMap (Google Maps is a renderer and a Google service, not rebuilt here): plain state
// and a text view instead of a rendered map; only the members this app calls.
package com.google.android.gms.maps;

import java.util.Locale;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/** The map of a SupportMapFragment. Its view shows the marker's position as text. */
public final class GoogleMap {

	private final TextView positionView;

	GoogleMap(TextView positionView) {
		this.positionView = positionView;
	}

	/** Switches the my-location layer on or off; a plain view has none. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		LatLng position = marker.getPosition();
		positionView.setText(String.format(Locale.US, "%.6f, %.6f", position.latitude, position.longitude));
		return marker;
	}

	/** Moves the camera; a plain view has none. */
	public void moveCamera(CameraUpdate update) {
	}
}
