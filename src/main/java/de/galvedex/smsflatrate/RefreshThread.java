/*
 * Background thread that marks the fragment's current thread as read through SmsProviderHelper. A
 * threadId of zero or below is skipped.
 */
package de.galvedex.smsflatrate;

import de.galvedex.smsflatrate.utils.SmsProviderHelper;

class RefreshThread extends Thread {

	final ConversationListFragment fragment;

	RefreshThread(ConversationListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		super.run();
		if (fragment.threadId > 0) {
			SmsProviderHelper.markAsRead(
					fragment.getSherlockActivity().getApplicationContext(),
					fragment.threadId);
		}
	}

}
