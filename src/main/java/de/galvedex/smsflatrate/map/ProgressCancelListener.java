/*
 * Reacts to the progress dialog being cancelled by showing a long toast in the owning fragment's
 * activity.
 */
package de.galvedex.smsflatrate.map;

import android.content.DialogInterface;
import android.widget.Toast;

class ProgressCancelListener implements DialogInterface.OnCancelListener {

	
	final MyDialogFragment_v11 fragment;
	
	ProgressCancelListener(MyDialogFragment_v11 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Toast.makeText(fragment.getActivity(), "BLBLA", Toast.LENGTH_LONG).show();
	}

}
