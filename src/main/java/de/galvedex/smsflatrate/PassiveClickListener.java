/*
 * Dialog button handler with an empty onClick, for a button that only needs a listener attached.
 */
package de.galvedex.smsflatrate;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class PassiveClickListener implements OnClickListener {

	final MyAlertFragments fragment;

	PassiveClickListener(MyAlertFragments fragment) {
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int whichButton) {

	}

}
