package de.galvedex.smsflatrate;

import android.content.DialogInterface;

/**
 * Button handler with no action of its own; the dialog closes on the click anyway.
 */
class EditorCancelClickListener implements DialogInterface.OnClickListener {
    final MyAlertFragments fragment;

    EditorCancelClickListener(MyAlertFragments aFragment) {
        super();
        fragment = aFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
