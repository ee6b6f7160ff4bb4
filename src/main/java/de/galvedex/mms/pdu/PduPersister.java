package de.galvedex.mms.pdu;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony.Mms;

import de.galvedex.mms.MmsException;
import de.galvedex.smsflatrate.utils.SmsProviderHelper;

import java.nio.charset.Charset;

/**
 * Stores parsed PDUs as rows of the telephony provider's MMS table.
 */
public class PduPersister {

	private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");

	private static PduPersister instance;

	private final Context context;

	private PduPersister(Context context) {
		this.context = context;
	}

	public static PduPersister getInstance(Context context) {
		if (instance == null) {
			instance = new PduPersister(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Inserts the PDU's header values as one MMS row into the box (only the
	 * inbox, msg_box 1, is written here) and returns the row's uri. A
	 * notification is put into the thread of its sender; dates are in seconds,
	 * as the MMS table keeps them.
	 */
	public Uri persist(GenericPdu pdu, Uri uri) throws MmsException {
		if (!MmsBox.INBOX.equals(uri)) {
			throw new MmsException("Cannot store an MMS in " + uri);
		}
		ContentValues values = new ContentValues();
		values.put("m_type", pdu.getMessageType());
		values.put("v", pdu.getMmsVersion());
		values.put("msg_box", Mms.MESSAGE_BOX_INBOX);
		values.put("read", 0);
		values.put("seen", 0);
		if (pdu.getTransactionId() != null) {
			values.put("tr_id", new String(pdu.getTransactionId(), ISO_8859_1));
		}
		if (pdu.getMessageId() != null) {
			values.put("m_id", pdu.getMessageId());
		}

		long date = System.currentTimeMillis() / 1000;
		switch (pdu.getMessageType()) {
		case GenericPdu.MESSAGE_TYPE_NOTIFICATION_IND:
			NotificationInd notification = (NotificationInd) pdu;
			values.put("ct_l", new String(notification.getContentLocation(), ISO_8859_1));
			values.put("m_cls", notification.getMessageClass());
			values.put("m_size", notification.getMessageSize());
			values.put("exp", notification.getExpiry());
			if (notification.getSubject() != null) {
				values.put("sub", notification.getSubject());
			}
			if (pdu.getFrom() != null) {
				values.put("thread_id", SmsProviderHelper.getThreadIdForAddress(
						context, plainAddress(pdu.getFrom())));
			}
			break;
		case GenericPdu.MESSAGE_TYPE_DELIVERY_IND:
			date = ((ReportInd) pdu).getDate();
			values.put("st", ((ReportInd) pdu).getStatus());
			break;
		case GenericPdu.MESSAGE_TYPE_READ_ORIG_IND:
			date = ((ReportInd) pdu).getDate();
			values.put("read_status", ((ReportInd) pdu).getStatus());
			break;
		}
		values.put("date", date);

		Uri inserted = context.getContentResolver().insert(uri, values);
		if (inserted == null) {
			throw new MmsException("Failed to store the MMS in " + uri);
		}
		return inserted;
	}

	/** The phone number of an address such as "+491701234567/TYPE=PLMN". */
	private static String plainAddress(String address) {
		int typeStart = address.indexOf("/TYPE=");
		return typeStart < 0 ? address : address.substring(0, typeStart);
	}
}
