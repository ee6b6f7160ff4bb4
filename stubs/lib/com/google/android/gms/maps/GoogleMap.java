// Stand-in for Google Maps' GoogleMap (Google Maps is a renderer and a Google service, not rebuilt here): plain state
// and a text view instead of a rendered map; only the members this app calls, under the obfuscated names a(boolean)
// and a(CameraUpdate) the app uses.
package com.google.android.gms.maps;

import java.util.Locale;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map of a SupportMapFragment. Its view shows the marker's position as text; a tap moves a
 * draggable marker to the tapped place, worked out from the camera's target and zoom.
 */
public final class GoogleMap {

	/** Width of the whole world in dp at zoom 0. */
	private static final double WORLD_SIZE = 256;

	private final TextView positionView;
	private boolean myLocationEnabled;
	private Marker marker;
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom;

	GoogleMap(TextView positionView) {
		this.positionView = positionView;
	}

	/** Switches the my-location layer on or off. */
	public void a(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public Marker addMarker(MarkerOptions options) {
		marker = new Marker(options);
		showPosition();
		return marker;
	}

	/** Moves the camera. */
	public void a(CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
	}

	/** A tap dx, dy pixels away from the view's centre, where the camera's target is. */
	void tap(float dx, float dy) {
		if (marker == null) {
			return;
		}
		float density = positionView.getResources().getDisplayMetrics().density;
		double degreesPerPixel = 360 / (WORLD_SIZE * Math.pow(2, cameraZoom) * density);
		marker.dragTo(new LatLng(cameraTarget.latitude - dy * degreesPerPixel,
				cameraTarget.longitude + dx * degreesPerPixel));
		showPosition();
	}

	private void showPosition() {
		LatLng position = marker.getPosition();
		positionView.setText(String.format(Locale.US, "%.6f, %.6f", position.latitude,
				position.longitude));
	}
}
