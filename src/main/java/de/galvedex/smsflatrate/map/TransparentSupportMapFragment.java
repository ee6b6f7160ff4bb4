/*
 * Map fragment that lays a full-size transparent FrameLayout over the map view created by the base
 * class, returning that same root view with the overlay added as its top child.
 */
package de.galvedex.smsflatrate.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class TransparentSupportMapFragment extends SupportMapFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, parent, savedInstanceState);

		// transparent overlay on top of the map view
		FrameLayout customizedLayout=new FrameLayout(getActivity());
		customizedLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

		((ViewGroup) layout).addView(customizedLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

		return layout;
	}

}
