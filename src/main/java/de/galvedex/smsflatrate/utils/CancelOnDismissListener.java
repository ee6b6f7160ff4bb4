/*
 * Cancels the owning TranslateTask, with interruption allowed, whenever the dialog it listens to
 * is dismissed.
 */
package de.galvedex.smsflatrate.utils;

import android.content.DialogInterface;

class CancelOnDismissListener implements DialogInterface.OnDismissListener {
	final TranslateTask task;
	
	CancelOnDismissListener(TranslateTask task) {
		this.task = task;
	}
    @Override
    public void onDismiss(DialogInterface dialog) {
        task.cancel(true);
    }
};
