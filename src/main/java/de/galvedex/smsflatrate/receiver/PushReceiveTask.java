/*
 * Parses an MMS WAP push off the main thread and stores the result in the MMS provider while a
 * wake lock keeps the device awake. onPreExecute acquires the lock handed in by MMSReceiver,
 * doInBackground casts the params to intents and runs parsePush on the first one, and
 * onPostExecute releases the lock through finishPush, so acquire and release pair around one run.
 * Notification indications go to the inbox unless MMSReceiver reports a duplicate, and delivery
 * and read-origin reports are stored only when a thread is found for them.
 */
package de.galvedex.smsflatrate.receiver;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import de.galvedex.mms.MmsException;
import de.galvedex.mms.pdu.GenericPdu;
import de.galvedex.mms.pdu.MmsBox;
import de.galvedex.mms.pdu.NotificationInd;
import de.galvedex.mms.pdu.PduParser;
import de.galvedex.mms.pdu.PduPersister;
import de.galvedex.mms.util.ResolverWrapper;

class PushReceiveTask extends AsyncTask {
	final MMSReceiver receiver;
	private Context context;
	PowerManager.WakeLock wakeLock;

	public PushReceiveTask(MMSReceiver mmsreceiver, Context context, PowerManager.WakeLock wakeLock) {
		super();
		receiver = mmsreceiver;
		this.context = context;
		this.wakeLock = wakeLock;
	}

	/**
	 * Parse failures, unrecognized PDU types and storage errors are logged and not rethrown, so
	 * the method returns null and the wake lock is still released in onPostExecute.
	 */
	protected Void parsePush(Intent intentArray[]) {
		byte byteData[] = intentArray[0].getByteArrayExtra("data");
		GenericPdu genericPdu = (new PduParser(byteData)).parse();

		if (genericPdu == null) {
			Log.e("PushReceiver", "Invalid PUSH data");
		} else {

			PduPersister pduPersister = PduPersister.getInstance(context);
			ContentResolver cr = context.getContentResolver();
			int type = genericPdu.getMessageType();


			try {
				switch (type) {
					case GenericPdu.MESSAGE_TYPE_NOTIFICATION_IND: {
						NotificationInd notification = (NotificationInd) genericPdu;
						byte[] contentLocation = notification.getContentLocation();
						// A content location ending in '=' gets the transaction id appended
						if (61 == contentLocation[contentLocation.length - 1]) {
							byte[] transactionId = notification.getTransactionId();
							byte[] combined = new byte[contentLocation.length + transactionId.length];
							System.arraycopy(contentLocation, 0, combined, 0, contentLocation.length);
							System.arraycopy(transactionId, 0, combined, contentLocation.length, transactionId.length);
							notification.setContentLocation(combined);
						}
						// The duplicate check receives the notification after its location has
						// been rewritten, so it sees the completed location.
						if (!MMSReceiver.isDuplicateNotification(context, notification)) {
							pduPersister.persist(genericPdu, MmsBox.INBOX);
						}
						break;
					}

					case GenericPdu.MESSAGE_TYPE_DELIVERY_IND:
					case GenericPdu.MESSAGE_TYPE_READ_ORIG_IND: {
						// A result of -1 means no thread was found, and the report is then dropped
						// without being stored.
						long threadId = MMSReceiver.findThreadId(context, genericPdu, type);
						if (threadId != -1L) {
							// Store the message in the content provider.
							Uri uri = pduPersister.persist(genericPdu, MmsBox.INBOX);

							// Update thread ID for ReadOrigInd & DeliveryInd.
							ContentValues values = new ContentValues(1);
							// The persisted report is moved into the thread found above by
							// updating its row at the URI that persist returned.
							values.put("thread_id", Long.valueOf(threadId));
							ResolverWrapper.update(context, cr, uri, values, null, null);
						}
						break;
					}

					default: {
						Log.e("PushReceiver", "Received unrecognized PDU.");
						break;
					}
				}
			} catch (MmsException pduPersisterException) {
				Log.e("PushReceiver", "Failed to save the data from PUSH: type=" + type, pduPersisterException);
			} catch (RuntimeException rex) {
				Log.e("PushReceiver", "Unexpected RuntimeException.", rex);
			}
		}

		return null;
	}

	protected void finishPush(Void result) {
		//Always release it
		wakeLock.release();
		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return parsePush((Intent[]) params);
	}

	@Override
	protected void onPostExecute(Object param) {
		finishPush((Void) param);
	}


	@Override
	protected void onPreExecute() {
		wakeLock.acquire();
		super.onPreExecute();
	}
}
