/*
 * Hands each SMS_RECEIVED broadcast to SmsAlertService, so the filter queries run in the service
 * rather than within the receiver's brief onReceive.
 */
package de.galvedex.smsflatrate.smsalert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SmsAlertsReceiver extends BroadcastReceiver {
    public static String UPDATE_NOTIFICATION = "udpateNotification";
    static final Object lock = new Object();
    private boolean debugEnabled = false;

    public static void forwardToService(Context context, Intent intent) {
        intent.setClass(context, SmsAlertService.class);
        
        // A fresh explicit intent carries only the "pdus" extra to the service, and that extra is
        // all processIncomingSms reads.
        Intent explicitIntent = new Intent();
        explicitIntent.putExtra("pdus", intent.getSerializableExtra("pdus"));
        explicitIntent.setClass(context, SmsAlertService.class);
        context.startService(explicitIntent);
    }

    public void onReceive(Context context, Intent intent) {
        if(debugEnabled){
            Log.d("SmsAlertsReceiver", "alarm");
        }

        // Broadcasts with any other action are ignored.
        if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")){
            forwardToService(context, intent);
        }
    }
}
