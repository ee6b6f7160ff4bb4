/*
 * Dialog button handler that only closes the preferences activity through finishWithoutCheck and
 * deletes nothing.
 */
package de.galvedex.smsflatrate.smsalert;

import android.content.DialogInterface;

class KeepAlertListener implements DialogInterface.OnClickListener {
    final MainAlertPreferencesActivity activity;

    KeepAlertListener(MainAlertPreferencesActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.finishWithoutCheck();
    }
}
