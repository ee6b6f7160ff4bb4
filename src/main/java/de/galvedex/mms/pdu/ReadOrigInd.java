package de.galvedex.mms.pdu;

/**
 * m-read-orig-ind: the read report of a sent MMS (by its Message-ID).
 */
public class ReadOrigInd extends GenericPdu {

	private String to;
	private long date;
	private int readStatus;

	ReadOrigInd() {
		super(MESSAGE_TYPE_READ_ORIG_IND);
	}

	/** The original sender, whom the report goes to. */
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

	/** The X-Mms-Read-Status octet: 0x80 read, 0x81 deleted without being read. */
	public int getReadStatus() {
		return readStatus;
	}

	void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}
}
