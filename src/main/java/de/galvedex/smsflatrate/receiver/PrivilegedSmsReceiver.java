package de.galvedex.smsflatrate.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Receives SMS_DELIVER, which the system sends only to the default SMS app,
 * and hands the message to SmsReceiverService. A partial wake lock keeps the
 * device awake from here until the service has stored the message.
 */
public class PrivilegedSmsReceiver extends BroadcastReceiver {

	private static final Object lock = new Object();
	private static PowerManager.WakeLock wakeLock;

	@Override
	public void onReceive(Context context, Intent intent) {
		beginStartingService(context, intent);
	}

	/**
	 * Takes the wake lock and starts SmsReceiverService with a copy of the
	 * intent (same action and extras).
	 */
	public static void beginStartingService(Context context, Intent intent) {
		synchronized (lock) {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"smsflatrate:SmsReceiverService");
				// one release ends any number of starts
				wakeLock.setReferenceCounted(false);
			}
			wakeLock.acquire();
			Intent serviceIntent = new Intent(intent);
			serviceIntent.setClass(context, SmsReceiverService.class);
			context.startService(serviceIntent);
		}
	}

	/**
	 * Stops the service for this start id. When that was its last start, the
	 * wake lock is released if it is held (services started without it, such
	 * as SmsAlertService, end here too).
	 */
	public static void finishStartingService(Service service, int startId) {
		synchronized (lock) {
			if (service.stopSelfResult(startId) && wakeLock != null
					&& wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}
}
