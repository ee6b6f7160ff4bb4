/*
 * Dialog button handler that closes the preferences activity through finishWithoutCheck and then
 * deletes the alarm whose content URI is that activity's intent data.
 */
package de.galvedex.smsflatrate.smsalert;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final MainAlertPreferencesActivity activity;

    ConfirmDeleteListener(MainAlertPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.activity.finishWithoutCheck();
        activity.getContentResolver().delete(activity.getIntent().getData(), null, null);
    }
}
