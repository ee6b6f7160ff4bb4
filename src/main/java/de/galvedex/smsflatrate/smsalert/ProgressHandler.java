/*
 * Applies DeleteAlarmsTask's messages to the callback's progress dialog on this handler's looper.
 */
package de.galvedex.smsflatrate.smsalert;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
    final AlarmListActionModeCallback callback;

    ProgressHandler(AlarmListActionModeCallback alarmListActionModeCallback) {
        this.callback = alarmListActionModeCallback;
    }

    public void handleMessage(Message message) {
        // An arg1 of -1 ends the run, so the dialog is dismissed and dropped; any other arg1 is a
        // bar value from 0 to 100.
        if (message.arg1 == -1) {
            this.callback.progressDialog.dismiss();
            this.callback.progressDialog = null;
            return;
        }
        this.callback.progressDialog.setProgress(message.arg1);
    }
}
