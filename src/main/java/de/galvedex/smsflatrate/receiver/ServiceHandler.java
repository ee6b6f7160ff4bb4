/*
 * Runs on the SmsReceiverService looper thread and handles each intent the service queues from
 * onStartCommand. Received or delivered SMS intents are stored through handleSmsReceived with the
 * errorCode extra, which is 0 when absent, and a toast is shown. Every non-null intent then passes
 * its start id to PrivilegedSmsReceiver.finishStartingService.
 */
package de.galvedex.smsflatrate.receiver;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

final class ServiceHandler extends Handler
{
    final SmsReceiverService service;

    public ServiceHandler(SmsReceiverService service, Looper looper)
    {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message message)
    {
        int startId = message.arg1;
        Intent intent = (Intent) message.obj;
        if (intent != null)
        {
            String action = intent.getAction();
            int error = intent.getIntExtra("errorCode", 0);

            if ("android.provider.Telephony.SMS_RECEIVED".equals(action) || "android.provider.Telephony.SMS_DELIVER".equals(action))
            {
                service.handleSmsReceived(intent, error);
                Toast.makeText(service.getApplicationContext(), "SMS gespeichert durch smsflatrate", Toast.LENGTH_LONG).show();
            }
            PrivilegedSmsReceiver.finishStartingService(service, startId);
        }
    }
}
