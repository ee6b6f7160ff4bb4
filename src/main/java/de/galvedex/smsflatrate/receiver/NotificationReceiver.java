/*
 * Turns the app's forwarded SMS broadcast into a status-bar notification. onReceive accepts only
 * the receivedSmsAction that SmsReceiver sends, takes the raw PDUs from the extras and passes them
 * to showSmsNotification. That method asks SmsProviderHelper for the unread count and builds
 * either a summary notification or one that names the sender of the first PDU. It then posts the
 * result under a fixed id, so each new message replaces the notification already shown.
 */
package de.galvedex.smsflatrate.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsMessage;

import de.galvedex.smsflatrate.R;
import de.galvedex.smsflatrate.StartActivity;
import de.galvedex.smsflatrate.utils.SmsProviderHelper;

import java.util.HashSet;

public class NotificationReceiver extends BroadcastReceiver {

	/**
	 * With more than one unread message, the notification only counts them and opens
	 * StartActivity; otherwise it shows the sender and text and opens that sender's conversation.
	 * For example, an unread count of 3 gives the plural title for 3 and badge number 3, while a
	 * count of 0 or 1 takes the single-message path.
	 */
	private void showSmsNotification(Object[] pdus, Context context) {
		NotificationManager notMgr = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		int unreadCount = SmsProviderHelper.getUnreadCount(context);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		if (unreadCount > 1) {
			Intent notificationIntent = new Intent();
			notificationIntent.setAction(Intent.ACTION_MAIN);

			notificationIntent.setClass(context, StartActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

			notificationBuilder
				.setContentTitle(context.getResources().getQuantityString(R.plurals.neueNachrichten, unreadCount, unreadCount))
				.setContentText(context.getText(R.string.neueNachricht))
				.setSmallIcon(R.drawable.noticon_ebene)
				.setNumber(unreadCount)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pendingIntent);
		} else if (unreadCount <= 1) {

			// Only the first PDU is decoded, so the text shown is the first part of the incoming
			// message.
			SmsMessage myMessage[] = new SmsMessage[1];
			myMessage[0] = SmsMessage.createFromPdu((byte[]) pdus[0]);
			String body = myMessage[0].getDisplayMessageBody();
			String address = myMessage[0].getDisplayOriginatingAddress();

			/* Create intent to show the new messages when user selects notification*/
			//get or create threadid
			HashSet<String> addresses = new HashSet<String>();
			addresses.add(address);
			// This thread id becomes the last segment of the conversation URI below, so tapping
			// the notification opens that thread.
			long threadId = SmsProviderHelper.getOrCreateThreadId(context, addresses);

			Intent notificationIntent = new Intent();
			notificationIntent.setClass(context, StartActivity.class);
			notificationIntent.setAction(Intent.ACTION_VIEW);
			notificationIntent.setDataAndType(Uri.withAppendedPath(SmsProviderHelper.conversationsUri, String.valueOf(threadId)), "vnd.android-dir/mms-sms");
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// The raw address stays as the title unless the contacts lookup returns a row; column
			// 0 is DISPLAY_NAME from the projection.
			String displayName = address;
			//Lets check if the number is associated with a name in the contacts list
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
			Cursor c = context.getContentResolver().query(uri, new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER}, null, null, null);
			if (c.moveToFirst()) {
				displayName = c.getString(0);
			}
			c.close();

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

			notificationBuilder
				.setContentTitle(displayName)
				.setContentText(body)
				.setSmallIcon(R.drawable.noticon_ebene)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pendingIntent);
		}


		notificationBuilder.setNumber(unreadCount);
		notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
		notificationBuilder.setAutoCancel(true);
		// The pattern is in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
		notificationBuilder.setVibrate(new long[] {0, 100, 200, 300});
		// The green LED is on for 300 ms and off for 1000 ms.
		notificationBuilder.setLights(Color.GREEN, 300, 1000);

		// Both branches share id 1, so a new notification replaces the one already shown rather
		// than stacking.
		notMgr.notify(1, notificationBuilder.getNotification());

	}

	@Override
	public void onReceive(final Context context, Intent intent) {

		if (intent.getAction().equals(SmsReceiver.receivedSmsAction)) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				//---retrieve the SMS message received---
				Object[] pdus = (Object[]) bundle.get("pdus");
				//send new sms notification
				showSmsNotification(pdus, context);
			}
		}

	}
}
