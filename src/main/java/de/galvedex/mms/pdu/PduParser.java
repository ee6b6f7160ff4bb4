package de.galvedex.mms.pdu;

import java.nio.charset.Charset;

/**
 * Reads the header of a binary MMS PDU (OMA-MMS-ENC, with the WSP value
 * encodings of WAP-230) of the types a push brings: m-notification-ind (130),
 * m-delivery-ind (134) and m-read-orig-ind (136).
 * <p>
 * A header is a field name octet (0x80 | field number) followed by its value.
 * Values come in these forms, told apart by their first octet:
 * <ul>
 * <li>0x80-0xFF: a short integer (the value is the octet minus 0x80) or a
 * single token octet;</li>
 * <li>0x00-0x1E: a short length n followed by n octets (a long integer is a
 * length and that many big-endian octets; a value length opens a composed
 * value);</li>
 * <li>0x1F: a length quote, then the length as uintvar (7 bits per octet, high
 * bit set on all octets but the last), then that many octets;</li>
 * <li>0x20-0x7F: a text string ending in 0x00 (a first character from 0x80 on
 * is preceded by the quote 0x7F).</li>
 * </ul>
 * An encoded string is either a text string, or a value length, a charset
 * (integer, IANA MIBenum) and a text string in that charset.
 * <p>
 * The message type must be the first header. Headers this parser does not use
 * are skipped by their value form; a Content-Type header ends the header part.
 * parse() gives null for data that is not such a PDU, is cut short, or lacks a
 * header its type requires.
 */
public class PduParser {

	private static final int CONTENT_LOCATION = 0x83;
	private static final int CONTENT_TYPE = 0x84;
	private static final int DATE = 0x85;
	private static final int EXPIRY = 0x88;
	private static final int FROM = 0x89;
	private static final int MESSAGE_CLASS = 0x8A;
	private static final int MESSAGE_ID = 0x8B;
	private static final int MESSAGE_TYPE = 0x8C;
	private static final int MMS_VERSION = 0x8D;
	private static final int MESSAGE_SIZE = 0x8E;
	private static final int STATUS = 0x95;
	private static final int SUBJECT = 0x96;
	private static final int TRANSACTION_ID = 0x98;
	private static final int READ_STATUS = 0x9B;

	private static final int QUOTE = 0x7F;
	private static final int LENGTH_QUOTE = 0x1F;
	private static final int ADDRESS_PRESENT_TOKEN = 0x80;
	private static final int ABSOLUTE_TOKEN = 0x80;
	private static final int RELATIVE_TOKEN = 0x81;

	private static final String[] MESSAGE_CLASSES = { "personal",
			"advertisement", "informational", "auto" };

	private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");

	private final byte[] data;
	private int pos;

	private int messageType = -1;
	private byte[] transactionId;
	private int mmsVersion = -1;
	private String from;
	private String subject;
	private String messageClass;
	private long messageSize = -1;
	private long expiry = -1;
	private byte[] contentLocation;
	private String messageId;
	private long date = -1;
	private int status = -1;
	private int readStatus = -1;

	public PduParser(byte[] data) {
		this.data = data;
	}

	/** The PDU, or null when the data is no valid PDU of type 130, 134 or 136. */
	public GenericPdu parse() {
		if (data == null) {
			return null;
		}
		try {
			readHeaders();
		} catch (IllegalArgumentException e) {
			return null;
		}
		return buildPdu();
	}

	private void readHeaders() {
		pos = 0;
		if (next() != MESSAGE_TYPE) {
			throw new IllegalArgumentException("message type is not the first header");
		}
		messageType = next();
		while (pos < data.length) {
			int field = next();
			switch (field) {
			case TRANSACTION_ID:
				transactionId = readTextBytes();
				break;
			case MMS_VERSION:
				mmsVersion = (int) readIntegerValue();
				break;
			case FROM:
				from = readFrom();
				break;
			case SUBJECT:
				subject = readEncodedString();
				break;
			case MESSAGE_CLASS:
				messageClass = readMessageClass();
				break;
			case MESSAGE_SIZE:
				messageSize = readLongInteger();
				break;
			case EXPIRY:
				expiry = readExpiry();
				break;
			case CONTENT_LOCATION:
				contentLocation = readTextBytes();
				break;
			case MESSAGE_ID:
				messageId = readText();
				break;
			case DATE:
				date = readLongInteger();
				break;
			case STATUS:
				status = next();
				break;
			case READ_STATUS:
				readStatus = next();
				break;
			case CONTENT_TYPE:
				// the last header: a message body follows
				pos = data.length;
				break;
			default:
				if (field < 0x80) {
					// application header: a token text name, then its value
					pos--;
					readTextBytes();
				}
				skipValue();
				break;
			}
		}
		if (pos > data.length) {
			throw new IllegalArgumentException("PDU cut short");
		}
	}

	/** The PDU of the message type, when every header the type requires is there. */
	private GenericPdu buildPdu() {
		GenericPdu pdu;
		switch (messageType) {
		case GenericPdu.MESSAGE_TYPE_NOTIFICATION_IND:
			if (transactionId == null || messageClass == null || messageSize < 0
					|| expiry < 0 || contentLocation == null) {
				return null;
			}
			NotificationInd notification = new NotificationInd();
			notification.setSubject(subject);
			notification.setMessageClass(messageClass);
			notification.setMessageSize(messageSize);
			notification.setExpiry(expiry);
			notification.setContentLocation(contentLocation);
			pdu = notification;
			break;
		case GenericPdu.MESSAGE_TYPE_DELIVERY_IND:
		case GenericPdu.MESSAGE_TYPE_READ_ORIG_IND:
			int reportStatus = messageType == GenericPdu.MESSAGE_TYPE_DELIVERY_IND ? status : readStatus;
			if (messageId == null || reportStatus < 0) {
				return null;
			}
			ReportInd report = new ReportInd(messageType);
			report.setDate(date);
			report.setStatus(reportStatus);
			pdu = report;
			break;
		default:
			return null;
		}
		if (mmsVersion < 0) {
			return null;
		}
		pdu.setTransactionId(transactionId);
		pdu.setMmsVersion(mmsVersion);
		pdu.setFrom(from);
		pdu.setMessageId(messageId);
		return pdu;
	}

	private int next() {
		if (pos >= data.length) {
			throw new IllegalArgumentException("PDU cut short");
		}
		return data[pos++] & 0xFF;
	}

	private int peek() {
		if (pos >= data.length) {
			throw new IllegalArgumentException("PDU cut short");
		}
		return data[pos] & 0xFF;
	}

	private int readUintvar() {
		int value = 0;
		int octet;
		int count = 0;
		do {
			if (++count > 5) {
				throw new IllegalArgumentException("uintvar too long");
			}
			octet = next();
			value = (value << 7) | (octet & 0x7F);
		} while ((octet & 0x80) != 0);
		// every uintvar here is a length within the data
		if (value < 0 || value > data.length) {
			throw new IllegalArgumentException("length beyond the data");
		}
		return value;
	}

	/** Short length (0-30) or length quote + uintvar. */
	private int readValueLength() {
		int octet = next();
		if (octet < LENGTH_QUOTE) {
			return octet;
		}
		if (octet == LENGTH_QUOTE) {
			return readUintvar();
		}
		throw new IllegalArgumentException("no value length");
	}

	/** Short length (up to 8 here) followed by that many big-endian octets. */
	private long readLongInteger() {
		int length = next();
		if (length > 8) {
			throw new IllegalArgumentException("no long integer");
		}
		long value = 0;
		for (int i = 0; i < length; i++) {
			value = (value << 8) | next();
		}
		return value;
	}

	/** Short integer or long integer. */
	private long readIntegerValue() {
		if (peek() >= 0x80) {
			return next() & 0x7F;
		}
		return readLongInteger();
	}

	/** The octets of a text string, without quote and terminating 0x00. */
	private byte[] readTextBytes() {
		if (peek() == QUOTE) {
			pos++;
		}
		int start = pos;
		while (next() != 0) {
		}
		byte[] text = new byte[pos - 1 - start];
		System.arraycopy(data, start, text, 0, text.length);
		return text;
	}

	private String readText() {
		return new String(readTextBytes(), ISO_8859_1);
	}

	private String readEncodedString() {
		int first = peek();
		if (first == 0 || first > LENGTH_QUOTE) {
			// plain text string (0x00 alone is the empty one)
			return decode(readTextBytes(), 0);
		}
		int length = readValueLength();
		int end = pos + length;
		int charset = (int) readIntegerValue();
		String text = decode(readTextBytes(), charset);
		pos = end;
		return text;
	}

	/** Value length, then the address-present token and the address, or the insert-address token (null). */
	private String readFrom() {
		int length = readValueLength();
		int end = pos + length;
		String address = null;
		if (next() == ADDRESS_PRESENT_TOKEN) {
			address = readEncodedString();
		}
		pos = end;
		return address;
	}

	/** A class token (0x80-0x83) or a token text. */
	private String readMessageClass() {
		int first = peek();
		if (first < 0x80) {
			return readText();
		}
		pos++;
		if (first - 0x80 >= MESSAGE_CLASSES.length) {
			throw new IllegalArgumentException("unknown message class");
		}
		return MESSAGE_CLASSES[first - 0x80];
	}

	/** Value length, then an absolute date or a relative delta, both in seconds; gives the absolute time. */
	private long readExpiry() {
		int length = readValueLength();
		int end = pos + length;
		int token = next();
		long value = readIntegerValue();
		if (token == RELATIVE_TOKEN) {
			value += System.currentTimeMillis() / 1000;
		} else if (token != ABSOLUTE_TOKEN) {
			throw new IllegalArgumentException("unknown expiry token");
		}
		pos = end;
		return value;
	}

	/** Skips a value of a header this parser does not read, by its first octet. */
	private void skipValue() {
		int first = peek();
		if (first < LENGTH_QUOTE) {
			pos += 1 + first;
		} else if (first == LENGTH_QUOTE) {
			pos++;
			int length = readUintvar();
			pos += length;
		} else if (first < 0x80) {
			readTextBytes();
		} else {
			pos++;
		}
	}

	/** The text in the charset with this MIBenum; text without a charset is read as UTF-8. */
	private static String decode(byte[] text, int charset) {
		String name;
		switch (charset) {
		case 3:
			name = "US-ASCII";
			break;
		case 4:
			name = "ISO-8859-1";
			break;
		case 1000:
			name = "UTF-16BE";
			break;
		case 1015:
			name = "UTF-16";
			break;
		default:
			name = "UTF-8";
			break;
		}
		return new String(text, Charset.forName(name));
	}
}
