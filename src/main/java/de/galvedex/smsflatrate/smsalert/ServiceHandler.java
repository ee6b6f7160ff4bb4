/*
 * Runs on the service's background looper, where each message carries a start intent and its start
 * id. The intent's SMS is checked against the alarms, and then the id is passed to
 * PrivilegedSmsReceiver.finishStartingService.
 */
package de.galvedex.smsflatrate.smsalert;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.galvedex.smsflatrate.receiver.PrivilegedSmsReceiver;

@SuppressLint({"HandlerLeak"})
final class ServiceHandler extends Handler {
    final SmsAlertService service;

    public ServiceHandler(SmsAlertService smsAlertService, Looper looper) {
        super(looper);
        this.service = smsAlertService;
    }

    public void handleMessage(Message message) {
        int startId = message.arg1;
        Intent intent = (Intent) message.obj;
        // A null intent is dropped without that call.
        if (intent != null) {
            this.service.processIncomingSms(intent);
            PrivilegedSmsReceiver.finishStartingService(this.service, startId);
        }
    }
}
