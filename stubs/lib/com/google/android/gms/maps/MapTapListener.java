// Part of the Google Maps stand-in (Google Maps is a renderer and a Google service, not rebuilt here): hands a tap on
// the map's view to its GoogleMap.
package com.google.android.gms.maps;

import android.view.MotionEvent;
import android.view.View;

class MapTapListener implements View.OnTouchListener {

	final GoogleMap map;

	MapTapListener(GoogleMap map) {
		this.map = map;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			map.tap(event.getX() - v.getWidth() / 2f, event.getY() - v.getHeight() / 2f);
		}
		return true;
	}
}
