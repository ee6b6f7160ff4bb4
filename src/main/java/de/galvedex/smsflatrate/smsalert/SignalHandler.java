/*
 * Turns each what-11 message from AlarmSignalController into its next scheduleFlashStep call,
 * which keeps the blink chain going.
 */
package de.galvedex.smsflatrate.smsalert;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class SignalHandler extends Handler {
    final AlarmSignalController controller;

    public SignalHandler(AlarmSignalController controller) {
        this.controller = controller;
    }

    public void handleMessage(Message message) {
        // An arg2 of 2 turns the flash off and waits 500 ms, and 3 turns it on and waits 100 ms.
        // Otherwise arg1 is the delay and an arg2 of 1 means the flash goes on.
        if (message.arg2 == 2 || message.arg2 == 3) {
            if (message.arg2 == 2) {
                controller.scheduleFlashStep(controller.longPulse, message.arg2 == 3, 2);
                Log.d("LOGVIBRATE", "vibrate");
                return;
            } else if (message.arg2 == 3) {
                controller.scheduleFlashStep(controller.shortPulse, message.arg2 == 3, 2);
                Log.d("LOGVIBRATE", "vibrate");
                return;
            } else {
                return;
            }
        }

        controller.scheduleFlashStep(message.arg1, message.arg2 == 1, 1);
        Log.d("LOGVIBRATE", "vibrate");
    }
}
