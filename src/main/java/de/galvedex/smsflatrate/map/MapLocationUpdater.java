/*
 * Sets up the map for MapIntent once its fragment can supply a GoogleMap, retrying every 500 ms
 * until then. It writes the map, the draggable marker and the start location back into the
 * activity's fields. With no enabled location provider it shows an alert dialog instead of placing
 * a marker; otherwise it centres on the last known position, or on 0,0 when none exists.
 */
package de.galvedex.smsflatrate.map;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.galvedex.smsflatrate.MyAlertFragments;
import de.galvedex.smsflatrate.R;

class MapLocationUpdater implements Runnable {
	final MapIntent intent;

	MapLocationUpdater(MapIntent intent) {
		this.intent = intent;
	}

	@Override
	public void run() {
		intent.map = ((TransparentSupportMapFragment) intent
				.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		if (intent.map != null) {
			// Get GoogleMap
			intent.map = ((TransparentSupportMapFragment) intent
					.getSupportFragmentManager().findFragmentById(R.id.map))
					.getMap();
			intent.map.setMyLocationEnabled(true);
			LocationManager locManger = (LocationManager) intent
					.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			// The true flag limits the choice to enabled providers, so null means none is enabled.
			String prov = locManger.getBestProvider(criteria, true);
			if (prov == null) {
				Bundle bundle = new Bundle();
				bundle.putInt("DIALOGTYPE", 14);
				android.support.v4.app.DialogFragment dialog = MyAlertFragments
						.withArguments(0, bundle);
				dialog.show(intent.getSupportFragmentManager(), "");
			} else {
				Location loc = locManger.getLastKnownLocation(prov);
				if (loc != null) {
					double lat = loc.getLatitude();
					double lon = loc.getLongitude();
					intent.location = new LatLng(lat, lon);
				}
				// The marker is draggable; MapIntent reads its final position when OK is pressed.
				intent.marker = intent.map.addMarker(new MarkerOptions().position(
						intent.location).draggable(true));
				intent.map.moveCamera(CameraUpdateFactory.newLatLngZoom(intent.location, 20));
			}

		} else {
			// map not ready yet, try again later
			intent.handler.postDelayed(this, 500);
		}
	}
}
