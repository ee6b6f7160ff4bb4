package de.galvedex.mms.pdu;

/**
 * m-delivery-ind or m-read-orig-ind: the delivery or read report of a sent MMS (by its
 * Message-ID).
 */
class ReportInd extends GenericPdu {

	private long date;
	private int status;

	ReportInd(int messageType) {
		super(messageType);
	}

	/** In seconds since 1970. */
	public long getDate() {
		return date;
	}

	void setDate(long date) {
		this.date = date;
	}

	/**
	 * The X-Mms-Status octet of a delivery report (e.g. 0x81 retrieved), or the
	 * X-Mms-Read-Status octet of a read report (0x80 read, 0x81 deleted without being read).
	 */
	public int getStatus() {
		return status;
	}

	void setStatus(int status) {
		this.status = status;
	}
}
