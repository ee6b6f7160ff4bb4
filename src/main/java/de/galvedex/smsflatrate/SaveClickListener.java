package de.galvedex.smsflatrate;

import android.content.DialogInterface;

/**
 * Appends the dialog text to the shared static conversationList.
 */
class SaveClickListener implements DialogInterface.OnClickListener {
    final MyAlertFragments fragment;

    SaveClickListener(MyAlertFragments aFragment) {
        super();
        fragment = aFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MyAlertFragments.conversationList.appendText(fragment.dialogEditText.getEditableText()
                .toString());
    }
}
