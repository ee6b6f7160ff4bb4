package de.galvedex.mms.pdu;

/**
 * m-notification-ind: tells of an MMS waiting at the content location.
 */
public class NotificationInd extends GenericPdu {

	private byte[] contentLocation;
	private String subject;
	private String messageClass;
	private long messageSize;
	private long expiry;

	NotificationInd() {
		super(MESSAGE_TYPE_NOTIFICATION_IND);
	}

	public byte[] getContentLocation() {
		return contentLocation;
	}

	public void setContentLocation(byte[] contentLocation) {
		this.contentLocation = contentLocation;
	}

	/** null when the notification has no subject. */
	String getSubject() {
		return subject;
	}

	void setSubject(String subject) {
		this.subject = subject;
	}

	/** "personal", "advertisement", "informational", "auto" or a class token text. */
	String getMessageClass() {
		return messageClass;
	}

	void setMessageClass(String messageClass) {
		this.messageClass = messageClass;
	}

	/** The size of the waiting message in octets. */
	long getMessageSize() {
		return messageSize;
	}

	void setMessageSize(long messageSize) {
		this.messageSize = messageSize;
	}

	/** When the message expires at the relay, in seconds since 1970. */
	long getExpiry() {
		return expiry;
	}

	void setExpiry(long expiry) {
		this.expiry = expiry;
	}
}
