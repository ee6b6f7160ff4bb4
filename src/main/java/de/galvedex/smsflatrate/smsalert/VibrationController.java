/*
 * Repeats one of four vibration patterns until stopped: vibratePattern starts the pattern and,
 * through VibrationHandler, posts itself to run again after the pattern's total length. Vibrator,
 * handler and active are static, so all instances share them, and the last one constructed owns
 * the handler.
 */
package de.galvedex.smsflatrate.smsalert;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

public class VibrationController {
    static boolean active;
    private static Vibrator vibrator;
    private static Handler handler;

    private final static int shortVibe = 200;
    private final static int longVibe = 500;
    private final static int shortPause = 200;
    private final static int longPause = 500;

    /**
     * Each array follows Vibrator's form of an initial wait followed by alternating on and off
     * times in ms. For example, {0, 500, 500, 500, 500} is two 500 ms buzzes with 500 ms gaps,
     * lasting 2000 ms in all.
     */
    private final static long[] singlePattern = {0, longVibe};
    private final static long[] longPattern = {0, longVibe, longPause, longVibe, longPause};
    private final static long[] shortPattern = {0, shortVibe, shortPause, shortVibe, shortPause};
    private final static long[] mixedPattern = {0, longVibe, longPause, shortVibe, shortPause};

    static {
        active = false;
    }

    public VibrationController(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        handler = new VibrationHandler(this);
    }

    final void vibratePattern(long[] pattern, long time) {
        if (active) {
            // Repeat index 1 loops the pattern from its first buzz, the delayed message restarts
            // it every time ms, and stop clears both.
            vibrator.vibrate(pattern, 1);
            Message message = handler.obtainMessage(11, (int) time, 0, pattern);
            handler.sendMessageDelayed(message, time);
        }
    }

    public void stop() {
        active = false;
        vibrator.cancel();
        handler.removeMessages(11);
    }

    public void startPattern(int pattern) {
        active = true;

        switch (pattern) {
            case 0:
                vibratePattern(singlePattern, longVibe);
                break;
            case 1:
                vibratePattern(longPattern, ((long)longVibe + longPause + longVibe + longPause));
                break;
            case 2:
                vibratePattern(shortPattern, ((long) shortVibe + shortPause + shortVibe + shortPause));
                break;
            case 3:
                vibratePattern(mixedPattern, ((long)longVibe + longPause + shortVibe + shortPause));
                break;
        }
    }
}
