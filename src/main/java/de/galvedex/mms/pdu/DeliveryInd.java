package de.galvedex.mms.pdu;

/**
 * m-delivery-ind: the delivery report of a sent MMS (by its Message-ID).
 */
public class DeliveryInd extends GenericPdu {

	private String to;
	private long date;
	private int status;

	DeliveryInd() {
		super(MESSAGE_TYPE_DELIVERY_IND);
	}

	/** The recipient the report is about. */
	public String getTo() {
		return to;
	}

	void setTo(String to) {
		this.to = to;
	}

	/** In seconds since 1970. */
	public long getDate() {
		return date;
	}

	void setDate(long date) {
		this.date = date;
	}

	/** The X-Mms-Status octet, e.g. 0x81 retrieved. */
	public int getStatus() {
		return status;
	}

	void setStatus(int status) {
		this.status = status;
	}
}
