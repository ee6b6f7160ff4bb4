/*
 * Stores incoming SMS messages in the SMS provider on a background HandlerThread. onStartCommand
 * wraps each intent and its start id in a Message for ServiceHandler, which calls
 * handleSmsReceived on that thread. getSmsMessages decodes the PDUs, and storeMessage either
 * updates a matching inbox row or inserts a new one. onCreate must run before onStartCommand
 * because it creates the handler, and onDestroy quits the looper, dropping any messages still
 * queued.
 */
package de.galvedex.smsflatrate.receiver;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.telephony.SmsMessage;
import android.util.Log;

import de.galvedex.smsflatrate.utils.SmsProviderHelper;

/**
 * Worker service that stores incoming SMS messages in the database
 * on a background thread.
 */
public class SmsReceiverService extends Service {


	private ServiceHandler serviceHandler;
	private Looper serviceLooper;
	public Handler handler = new Handler();
	private static final String SMS_ID_COL = "_id";
	private static final String SMS_ADDRESS_COL = "address";
	private static final String SMS_PROTOCOL_COL = "protocol";
	private static final String[] SMS_PROJECTION = {SMS_ID_COL, SMS_ADDRESS_COL, SMS_PROTOCOL_COL};

	/**
	 * Builds the columns shared by insert and replace: the date is the local receive time, and the
	 * message is marked unread and unseen. The subject is set only when the pseudo-subject is
	 * non-empty.
	 */
	private ContentValues buildValues(SmsMessage msg) {
		ContentValues values = new ContentValues();
		values.put("address", msg.getDisplayOriginatingAddress());
		values.put("date", Long.valueOf(System.currentTimeMillis()));
		values.put("protocol", Integer.valueOf(msg.getProtocolIdentifier()));
		values.put("read", Integer.valueOf(0));
		values.put("seen", Integer.valueOf(0));

		if (msg.getPseudoSubject().length() > 0) {
			values.put("subject", msg.getPseudoSubject());
		}
		values.put("reply_path_present", Integer.valueOf(msg.isReplyPathPresent() ? 1 : 0));
		values.put("service_Center", msg.getServiceCenterAddress());

		return values;
	}


	/**
	 * The first PDU decides the path: a replace-type message overwrites an earlier one, and any
	 * other message is inserted.
	 */
	private Uri storeMessage(Context context, SmsMessage[] msgs, int error) {
		if (msgs[0].isReplace()) {
			return replaceOrInsert(context, msgs, error);
		} else {
			return insertMessage(context, msgs, error);
		}
	}

	/**
	 * The error code from ServiceHandler is written to error_code on both store paths, and the
	 * verbose log shows the first PDU only.
	 */
	final void handleSmsReceived(Intent intent, int error) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			SmsMessage[] messages = getSmsMessages(intent);
			Uri messageUri = storeMessage(this, messages, error);
			if (Log.isLoggable("SmsReceiverService", Log.VERBOSE)) {
				SmsMessage sms = messages[0];
				Log.v("SmsReceiverService", "handleSmsReceived" + (sms.isReplace() ? "(replace)" : "") + " messageUri: "
					+ messageUri
					+ ", address: " + sms.getOriginatingAddress()
					+ ", body: " + sms.getMessageBody());
			}
		}
	}

	/**
	 * Expects a non-null "pdus" extra holding byte arrays, one per message part, and returns the
	 * decoded parts in the same order.
	 */
	public static final SmsMessage[] getSmsMessages(Intent intent) {
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
		byte[][] pduObjs = new byte[pdus.length][];
		for (int i = 0; i < pdus.length; i++) {
			pduObjs[i] = (byte[]) pdus[i];
		}
		byte[][] pdu = new byte[pduObjs.length][];
		int pduCount = pdu.length;
		SmsMessage[] msgs = new SmsMessage[pduCount];
		for (int i = 0; i < pduCount; i++) {
			pdu[i] = pduObjs[i];
			msgs[i] = SmsMessage.createFromPdu(pdu[i]);
		}
		return msgs;
	}

	private Uri replaceOrInsert(Context context, SmsMessage[] msgs, int error) {
		// Look for an existing message with the same address and protocol.
		// If one is found, update it; otherwise insert a new message.

		SmsMessage message = msgs[0];
		ContentValues values = buildValues(message);
		// The replace path stores the body of the first PDU only.
		values.put("body", message.getMessageBody());
		values.put("error_code", error);

		ContentResolver resolver = context.getContentResolver();
		int protocolIdentifier = message.getProtocolIdentifier();
		String selection = "address = ? AND protocol = ?";
		String[] selectionArgs = new String[] {message.getOriginatingAddress(), Integer
			.toString(protocolIdentifier)};

		// The match is looked up in the inbox by address and protocol, and only the first matching
		// row is updated. When the query returns null or no row, the message is inserted like any
		// other.
		Cursor existingCursor = resolver.query(SmsProviderHelper.smsInboxPathUri, SMS_PROJECTION, selection, selectionArgs, null);
		Uri messageUri = null;
		if (existingCursor != null) {
			try {
				if (existingCursor.moveToFirst()) {
					long messageId = existingCursor.getLong(0);

					messageUri = ContentUris.withAppendedId(SmsProviderHelper.smsUri, messageId);
					resolver.update(messageUri, values, null, null);
				} else {
					messageUri = insertMessage(context, msgs, error);
				}
			} finally {
				existingCursor.close();
			}
		} else {
			messageUri = insertMessage(context, msgs, error);
		}

		return messageUri;
	}

	private Uri insertMessage(Context context, SmsMessage[] msgs, int error) {
		int pduCount = msgs.length;
		// Parse the message header
		SmsMessage sms = msgs[0];
		ContentValues values = buildValues(sms);
		values.put("error_code", error);

		// Build the message body
		if (pduCount == 1) {
			// There is only one part, so grab the body directly
			values.put("body", sms.getDisplayMessageBody());
		} else {
			// Build up the body from the parts
			StringBuilder body = new StringBuilder();
			// Parts are joined in PDU order with no separator, so "Hel", "lo " and "you" become
			// "Hello you".
			for (int i = 0; i < pduCount; i++) {
				body.append(msgs[i].getDisplayMessageBody());
			}
			values.put("body", body.toString());
		}

		// buildValues never sets thread_id, so threadId starts as null and the helper lookup runs
		// whenever the address is non-null.
		Long threadId = values.getAsLong("thread_id");
		String address = values.getAsString("address");

		if (((threadId == null) || (threadId == 0)) && (address != null)) {
			threadId = Long.valueOf(SmsProviderHelper.getThreadIdForAddress(context, address));
			values.put("thread_id", threadId);
		}

		ContentResolver resolver = context.getContentResolver();
		// Returns the URI of the new row; the insert goes to the general SMS URI, not the inbox
		// path that the replace query reads.
		return resolver.insert(SmsProviderHelper.smsUri, values);
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Messages are stored off the main thread.
		HandlerThread thread = new HandlerThread("SmsReceiverService", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		this.serviceLooper = thread.getLooper();
		this.serviceHandler = new ServiceHandler(this, this.serviceLooper);
	}

	@Override
	public void onDestroy() {
		this.serviceLooper.quit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Message msg = this.serviceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		this.serviceHandler.sendMessage(msg);

		// After being killed, the service is not restarted to redeliver a
		// null intent.
		return START_NOT_STICKY;
	}
}
