/*
 * Clears StartActivity's contactPopup field when the DismissListener callback fires.
 */
package de.galvedex.smsflatrate;

import de.galvedex.smsflatrate.view.DismissListener;

class DialogDismissListener implements DismissListener {

	final StartActivity activity;

	DialogDismissListener(StartActivity activity) {
		this.activity = activity;
	}

	public void onDismiss() {
		activity.contactPopup = null;
	}

}
