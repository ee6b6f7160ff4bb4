// Stand-in for Google Maps' SupportMapFragment (Google Maps is a renderer and a Google service, not rebuilt here): a
// plain view instead of a rendered map; only the members this app calls.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Its view is a light FrameLayout with a TextView that shows the marker's position.
 */
public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(getActivity());
		layout.setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xDF));
		TextView positionView = new TextView(getActivity());
		positionView.setGravity(Gravity.CENTER);
		positionView.setTextColor(Color.DKGRAY);
		layout.addView(positionView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		map = new GoogleMap(positionView);
		return layout;
	}

	/** The map, once the view exists; null before. */
	public GoogleMap getMap() {
		return map;
	}
}
