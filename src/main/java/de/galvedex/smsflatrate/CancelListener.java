package de.galvedex.smsflatrate;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears any scheduled date, just as the clear button does.
 */
class CancelListener implements DialogInterface.OnCancelListener {
    final MyAlertFragments fragment;

    CancelListener(MyAlertFragments aFragment) {
        super();
        fragment = aFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        MyAlertFragments.conversationList.setScheduledDate(null);
    }
}
