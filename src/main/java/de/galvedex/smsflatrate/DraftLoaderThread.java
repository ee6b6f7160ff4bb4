/*
 * Background thread that queries the drafts for the fragment's threadId. It posts the body of the
 * first draft row to uiHandler. When there is no draft and a signature is enabled, it posts the
 * signature text instead.
 */
package de.galvedex.smsflatrate;

import android.database.Cursor;
import android.os.Message;

import de.galvedex.smsflatrate.preferences.Settings;
import de.galvedex.smsflatrate.utils.SmsProviderHelper;

/**
 * Untersucht ob ein Entwurf der Konversation besteht und übergibt diesen, sonst
 * die eigene Signatur, wenn konfiguriert, an den Handler.
 */

class DraftLoaderThread extends Thread {

	final ConversationListFragment conversationFragment;

	DraftLoaderThread(ConversationListFragment conversationFragment) {
		super();
		this.conversationFragment = conversationFragment;
	}

	public void run() {
        // The threadId is passed as the selection argument for thread_id=?.
        Cursor draftCursor = conversationFragment.getActivity().getContentResolver().query(SmsProviderHelper.smsDraftUri, null,
        										"thread_id=?", 
        										new String[]{ String.valueOf(conversationFragment.threadId) }, null);
        
        // If the thread has several drafts, only the first row returned is used.
        if (draftCursor.moveToFirst()) {       	
        	Message msg = ConversationListFragment.uiHandler.obtainMessage();
			msg.what = 1;
			msg.obj = draftCursor.getString(draftCursor.getColumnIndex("body"));
			ConversationListFragment.uiHandler.sendMessage(msg);
        } else {
        	// With no draft and the signature disabled, no message is sent at all.
        	if (Settings.isSignatureEnabled(conversationFragment.getActivity())) {
        		Message msg = ConversationListFragment.uiHandler.obtainMessage();
        		msg.what = ConversationListFragment.MSG_SET_TEXT;
        		msg.obj = Settings.getSignatureText(conversationFragment.getActivity());
        		ConversationListFragment.uiHandler.sendMessage(msg);
        	}
        }        
        
		// The body string was already read into the message, so closing the cursor here does not
		// affect it.
		if(draftCursor != null && !draftCursor.isClosed()) draftCursor.close();
	}
}
