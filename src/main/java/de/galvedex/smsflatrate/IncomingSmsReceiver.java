/*
 * Receives incoming SMS broadcasts on behalf of the open ConversationListFragment. It resolves the
 * sender's thread id. When that id equals the fragment's threadId, it scrolls the list to its end,
 * aborts the broadcast and marks the thread read on a new thread through
 * ReadThreadAfterReceiveRunnable. Messages for other threads pass on untouched.
 */
package de.galvedex.smsflatrate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import de.galvedex.smsflatrate.utils.SmsProviderHelper;

// Fängt eingehende SMS der geöffneten Konversation ab und markiert sie als gelesen.

class IncomingSmsReceiver extends BroadcastReceiver {

	final ConversationListFragment conversationFragment;

	IncomingSmsReceiver(ConversationListFragment conversationFragment) {
		super();
		this.conversationFragment = conversationFragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.w("de.galvedex.smsflatrate.Receiver", "receiver_active");
		
		String newNum;
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			Object[] pdusObj = (Object[]) bundle.get("pdus");
			// Only the first PDU is parsed. It is enough to learn the sender.
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdusObj[0]);
			newNum = message.getDisplayOriginatingAddress();

			Set<String> senders = new HashSet<String>();
			senders.add(newNum);
			// A one-element sender set maps to the thread of that single number.
			long id = SmsProviderHelper.getOrCreateThreadId(context, senders);

			if (conversationFragment.threadId == id) {
				conversationFragment.getListView().setSelection(
						conversationFragment.getListAdapter().getCount() - 1);
				conversationFragment.getListView().setStackFromBottom(true);

				// abortBroadcast stops the ordered broadcast from reaching lower-priority
				// receivers, and it only takes effect for ordered broadcasts.
				abortBroadcast();

				// The provider write runs on its own thread, outside onReceive.
				new Thread(new ReadThreadAfterReceiveRunnable(this)).start();
			}
		}
		Log.w("de.galvedex.smsflatrate.Receiver", "receiver_active");
	}
}
