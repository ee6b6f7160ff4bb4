package de.galvedex.smsflatrate;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.provider.Settings;

class ActivateGpsClickListener implements OnClickListener {

	final MyAlertFragments fragment;

	ActivateGpsClickListener(MyAlertFragments fragment) {
		this.fragment = fragment;
	}

	/**
	 * Opens the system's location settings, where the user can switch a location provider on.
	 */
	public void onClick(DialogInterface dialog, int whichButton) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		fragment.getActivity().startActivity(intent);
	}

}
