/*
 * Pairs a fixed SendingDoneReceiver with a mutable message text and sent time.
 */
package de.galvedex.smsflatrate.utils;

class SendState {

	final SendingDoneReceiver receiver;
	String text;
	long sentTime;
	SendState(SendingDoneReceiver receiver) {
		super();
		this.receiver = receiver;
	}

}
