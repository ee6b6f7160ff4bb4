/*
 * Dialog button handler that stores a false standard-app flag through Settings, using the hosting
 * dialog fragment's activity as the context.
 */
package de.galvedex.smsflatrate;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ClearFlagClickListener implements OnClickListener {

	final MyAlertFragments fragment;

	ClearFlagClickListener(MyAlertFragments fragment) {
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		de.galvedex.smsflatrate.preferences.Settings.setStandardApp(
				fragment.getActivity(), false);
	}

}
