package de.galvedex.smsflatrate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On any broadcast it empties ConversationListFragment's static message input; the intent's
 * contents are not read.
 */
class ClearTextReceiver extends BroadcastReceiver {
    final ConversationListFragment fragment;

    ClearTextReceiver(ConversationListFragment aFragment) {
        super();
        fragment = aFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConversationListFragment.messageInput.setText("");
    }
}
