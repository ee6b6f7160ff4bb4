/*
 * Listens for the system SMS_RECEIVED broadcast and resends its extras as an ordered broadcast
 * with receivedSmsAction. setPackage limits delivery to this app's package, where
 * NotificationReceiver picks it up. The original intent's flags are copied onto the new one.
 */
package de.galvedex.smsflatrate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SmsReceiver extends BroadcastReceiver {
	public static String updateNotificationAction = "udpateNotification";
	public static String receivedSmsAction = "de.galvedex.smsfaltrate.Receiver.RECEIVED_SMS";


	private void forwardSms(Context pContext, Intent pIntent) {
		Bundle bundle = pIntent.getExtras();

		Intent intentReceivedSMS = new Intent();
		intentReceivedSMS.putExtras(bundle);
		intentReceivedSMS.setAction(receivedSmsAction);
		intentReceivedSMS.setPackage(pContext.getPackageName());
		intentReceivedSMS.setFlags(pIntent.getFlags());
		pContext.sendOrderedBroadcast(intentReceivedSMS, null);
	}

	@Override
	public void onReceive(final Context context, Intent intent) {


		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			//forward the received sms as our own ordered broadcast
			forwardSms(context, intent);
		}
	}

}
