/*
 * Marks the fragment's thread as read through SmsProviderHelper. threadId is read when run
 * executes, not when the runnable is built.
 */
package de.galvedex.smsflatrate;

import de.galvedex.smsflatrate.utils.SmsProviderHelper;

class ReadThreadRunnable implements Runnable {

	final ConversationListFragment conversationFragment;

	ReadThreadRunnable(ConversationListFragment conversationFragment) {
		this.conversationFragment = conversationFragment;
	}

	public void run() {
		SmsProviderHelper.markAsRead(conversationFragment.getActivity(), conversationFragment.threadId);
	}
}
