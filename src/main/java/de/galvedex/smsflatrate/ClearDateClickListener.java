package de.galvedex.smsflatrate;

import android.content.DialogInterface;

/**
 * Clears the scheduled date of the shared conversationList.
 */
class ClearDateClickListener implements DialogInterface.OnClickListener {
    final MyAlertFragments fragment;

    ClearDateClickListener(MyAlertFragments aFragment) {
        super();
        fragment = aFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MyAlertFragments.conversationList.setScheduledDate(null);
    }
}
