package de.galvedex.smsflatrate.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.Telephony;

public class SmsPackageUtils {

	/**
	 * Asks the user to make the given package the default SMS app. The answer
	 * comes back to the activity's onActivityResult with request code 1234.
	 */
	public static void requestDefaultSmsApp(String packageName, Activity activity) {
		Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
		intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
		activity.startActivityForResult(intent, 1234);
	}
}
