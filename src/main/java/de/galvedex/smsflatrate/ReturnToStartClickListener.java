/*
 * Dialog button handler that calls StartActivity's superOnBackPressed. The host must be a
 * StartActivity, or the cast fails.
 */
package de.galvedex.smsflatrate;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ReturnToStartClickListener implements OnClickListener {

	final MyAlertFragments fragment;

	ReturnToStartClickListener(MyAlertFragments fragment) {
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		((StartActivity) fragment.getActivity()).superOnBackPressed();
	}
}
