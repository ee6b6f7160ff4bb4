package de.galvedex.smsflatrate.preferences;

import android.content.DialogInterface;

/**
 * Required by AlertDialog.Builder.setAdapter but does nothing.
 */
class ListDialogClickListener implements android.content.DialogInterface.OnClickListener {

	
	final MyListPref preference;
	
	ListDialogClickListener(MyListPref preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// item clicks are handled by the adapter's row listeners
	}

}
