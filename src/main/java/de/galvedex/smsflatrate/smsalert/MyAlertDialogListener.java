/*
 * Dialog button handler that calls finishWithoutCheck on the activity held in MyAlertDialog's
 * static activity field.
 */
package de.galvedex.smsflatrate.smsalert;

import android.content.DialogInterface;

class MyAlertDialogListener implements DialogInterface.OnClickListener {
    final MyAlertDialog dialog;

    MyAlertDialogListener(MyAlertDialog alertDialog) {
        dialog = alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        MyAlertDialog.activity.finishWithoutCheck();
    }
}
