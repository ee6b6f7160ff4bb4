package de.galvedex.smsflatrate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.PowerManager;

import de.galvedex.mms.pdu.GenericPdu;
import de.galvedex.mms.pdu.NotificationInd;
import de.galvedex.smsflatrate.utils.SmsProviderHelper;

import java.nio.charset.Charset;

/**
 * Receives WAP_PUSH_DELIVER (application/vnd.wap.mms-message), which the
 * system sends only to the default SMS app, and parses and stores the PDU in
 * a PushReceiveTask. The task holds the wake lock while it runs.
 */
public class MMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "smsflatrate:MMSReceiver");
		new PushReceiveTask(this, context, wakeLock)
				.execute(new Intent[] { intent });
	}

	/**
	 * True when an MMS notification (m_type 130) with the same content
	 * location is already stored.
	 */
	public static boolean isDuplicateNotification(Context context,
			NotificationInd notification) {
		String contentLocation = new String(notification.getContentLocation(),
				Charset.forName("ISO-8859-1"));
		Cursor cursor = context.getContentResolver().query(
				SmsProviderHelper.mmsUri, new String[] { "_id" },
				"ct_l = ? AND m_type = ?",
				new String[] { contentLocation,
						String.valueOf(GenericPdu.MESSAGE_TYPE_NOTIFICATION_IND) }, null);
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The thread of the sent MMS (m_type 128) that a delivery report (134) or
	 * read report (136) refers to by its message id, or -1. Both report types
	 * carry the id in the same Message-ID header.
	 */
	public static long findThreadId(Context context, GenericPdu pdu, int type) {
		Cursor cursor = context.getContentResolver().query(
				SmsProviderHelper.mmsUri, new String[] { "thread_id" },
				"m_id = ? AND m_type = ?",
				new String[] { pdu.getMessageId(),
						String.valueOf(GenericPdu.MESSAGE_TYPE_SEND_REQ) }, null);
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		return -1;
	}
}
