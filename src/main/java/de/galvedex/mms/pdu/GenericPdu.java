package de.galvedex.mms.pdu;

/**
 * The header values all MMS PDUs share: X-Mms-Message-Type, X-Mms-Transaction-Id,
 * X-Mms-MMS-Version, From and Message-ID (each PDU type uses the ones it carries;
 * the others stay null, or -1 for the version).
 */
public class GenericPdu {

	/** m-send-req */
	public static final int MESSAGE_TYPE_SEND_REQ = 0x80;
	/** m-notification-ind */
	public static final int MESSAGE_TYPE_NOTIFICATION_IND = 0x82;
	/** m-delivery-ind */
	public static final int MESSAGE_TYPE_DELIVERY_IND = 0x86;
	/** m-read-orig-ind */
	public static final int MESSAGE_TYPE_READ_ORIG_IND = 0x88;

	private final int messageType;
	private byte[] transactionId;
	private int mmsVersion = -1;
	private String from;
	private String messageId;

	GenericPdu(int messageType) {
		this.messageType = messageType;
	}

	/** The message type octet, e.g. 130 for a notification. */
	public int getMessageType() {
		return messageType;
	}

	public byte[] getTransactionId() {
		return transactionId;
	}

	void setTransactionId(byte[] transactionId) {
		this.transactionId = transactionId;
	}

	/** The version as encoded: major in bits 4-6, minor in bits 0-3 (0x12 = 1.2). */
	int getMmsVersion() {
		return mmsVersion;
	}

	void setMmsVersion(int mmsVersion) {
		this.mmsVersion = mmsVersion;
	}

	/** The sender's address as encoded, e.g. "+491701234567/TYPE=PLMN"; null when not given. */
	String getFrom() {
		return from;
	}

	void setFrom(String from) {
		this.from = from;
	}

	public String getMessageId() {
		return messageId;
	}

	void setMessageId(String messageId) {
		this.messageId = messageId;
	}
}
