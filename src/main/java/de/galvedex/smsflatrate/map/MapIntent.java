/*
 * Lets the user pick a place on a map and returns it to the caller as an activity result. onCreate
 * wires the OK and cancel buttons and schedules MapLocationUpdater, which fills the shared map,
 * marker and location fields once the map fragment is ready. onClick reads the marker's current
 * position, so a dragged marker yields the dragged coordinates, and any click reaching it ends the
 * activity.
 */
package de.galvedex.smsflatrate.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.galvedex.smsflatrate.R;

public class MapIntent extends SherlockFragmentActivity implements View.OnClickListener {

	/**
	 * Runs the delayed map setup; onDestroy clears its queue.
	 */
	Handler handler = new Handler();
	/**
	 * Starts at 0,0 and keeps that value when no last known position is found.
	 */
	LatLng location = new LatLng(0, 0);
	GoogleMap map;
	Marker marker;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case android.R.id.button1:
			// OK
			if (marker != null) {
				LatLng latlng = marker.getPosition();
				double lat = latlng.latitude;
				double lon = latlng.longitude;
				Intent i = new Intent();
				// The result extra holds a two-element array, latitude first, e.g. {52.5, 13.4}.
				i.putExtra("Geocode", new double[] { lat, lon });
				setResult(RESULT_OK, i);
				break;
			} 
		// Without a marker the OK case falls through to here, so OK then reports RESULT_CANCELED.
		case android.R.id.button3:
			// ABBRECHEN
			setResult(RESULT_CANCELED);
			break;

		default:
			break;
		}
		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapactivity);
		ActionBar actionBar=getSupportActionBar();
		actionBar.setTitle(R.string.choosePlace);
		actionBar.setDisplayHomeAsUpEnabled(false);
		// First attempt after 500 ms; the updater reposts itself until the map is available.
		handler.postDelayed(new MapLocationUpdater(MapIntent.this), 500);
		findViewById(android.R.id.button1).setOnClickListener(this);
		findViewById(android.R.id.button3).setOnClickListener(this);
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// MapLocationUpdater must not run for a closed screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	

}
