/*
 * Re-runs the pattern carried in each message, with arg1 as its length in ms, but only while
 * VibrationController.active is still set.
 */
package de.galvedex.smsflatrate.smsalert;

import android.os.Handler;
import android.os.Message;

public class VibrationHandler extends Handler {
    final VibrationController controller;

    public VibrationHandler(VibrationController controller) {
        this.controller = controller;
    }

    public void handleMessage(Message message) {
        if (VibrationController.active) {
            controller.vibratePattern((long[])message.obj, message.arg1);
        }
    }
}
