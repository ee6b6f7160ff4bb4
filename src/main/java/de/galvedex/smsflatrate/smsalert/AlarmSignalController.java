/*
 * Blinks the camera flash by passing what-11 messages between scheduleFlashStep and SignalHandler;
 * each step sets the flash and posts the next one after twice its delay. The handler exists only
 * when the camera opened, which hasFlash reports.
 */
package de.galvedex.smsflatrate.smsalert;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class AlarmSignalController {
    int shortPulse, longPulse;
    private Handler handler;
    private FlashlightController flashlight;

    public AlarmSignalController(Context context) {
        shortPulse = 50;
        longPulse = 250;
        flashlight = FlashlightController.getInstance();
        flashlight.openCamera();
        if (flashlight.isCameraOpen()) {
            flashlight.setFlash(false);
            handler = new SignalHandler(this);
        }
    }

    /**
     * Delay 0 sets the flash once and ends the chain, which keeps the torch on for
     * startPattern(0); startPattern(1) toggles every 400 ms and startPattern(2) every 200 ms.
     */
    final void scheduleFlashStep(int delay, boolean flash, int pattern) {
        if (delay == 0) {
            flashlight.setFlash(flash);
            return;
        }
        if (pattern != 2) {
            flashlight.setFlash(flash);
            Message message = handler.obtainMessage(11, delay, flash ? 0 : 1);
            handler.sendMessageDelayed(message, delay * 2);
            return;
        }
        flashlight.setFlash(flash);

        int arg2;

        // In two-pulse mode, after turning off comes arg2 3 (on, 50 ms pulse) and after turning on
        // comes 2 (off, 250 ms), so startPattern(3) gives off 500 ms, then on 100 ms.
        if (!flash) {
            arg2 = 3;
        } else {
            arg2 = 2;
        }

        Message message = handler.obtainMessage(11, delay, arg2);
        handler.sendMessageDelayed(message, delay * 2);
    }

    public void stop() {
        flashlight.setFlash(false);
        handler.removeMessages(11);
        flashlight.getCamera().release();
    }

    public void startPattern(int pattern) {
        switch (pattern) {
            case 0:
                handler.obtainMessage(11, 0, 1).sendToTarget();
                break;
            case 1:
                handler.obtainMessage(11, 200, 1).sendToTarget();
                break;
            case 2:
                handler.obtainMessage(11, 100, 1).sendToTarget();
                break;
            case 3:
                handler.obtainMessage(11, 100, 2).sendToTarget();
                break;
        }
    }

    public boolean hasFlash() {
        return flashlight.isCameraOpen();
    }
}
