package de.galvedex.smsflatrate.utils;

class SendState {

	final SendingDoneReceiver receiver;
	String text;
	long sentTime;
	SendState(SendingDoneReceiver autoAckSMSDroidReceiver) {
		super();
		this.receiver = autoAckSMSDroidReceiver;
	}

}
