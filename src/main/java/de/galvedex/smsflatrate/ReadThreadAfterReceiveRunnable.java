/*
 * Marks the open thread as read through SmsProviderHelper.markAsRead. It reaches the fragment and
 * its threadId through the receiver that started it.
 */
package de.galvedex.smsflatrate;

import de.galvedex.smsflatrate.utils.SmsProviderHelper;

class ReadThreadAfterReceiveRunnable implements Runnable {

	final IncomingSmsReceiver receiver;

	ReadThreadAfterReceiveRunnable(IncomingSmsReceiver receiver) {
		this.receiver = receiver;
	}

	public void run() {
		SmsProviderHelper.markAsRead(receiver.conversationFragment.getActivity(), receiver.conversationFragment.threadId);
	}
}
