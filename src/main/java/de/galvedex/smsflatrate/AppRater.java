package de.galvedex.smsflatrate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Launch hook of StartActivity: counts the launches in the default preferences and, from
 * LAUNCHES_UNTIL_RATE_PROMPT on, asks for a rating until "dontshowagain" is set.
 */
public class AppRater {

	/**
	 * Number of launches after which the rate dialog is shown.
	 */
	static final int LAUNCHES_UNTIL_RATE_PROMPT = 5;

	/**
	 * context must be an activity, since the dialog is shown on it.
	 */
	public static void start(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		int launchCount = prefs.getInt("launchcount", 0) + 1;
		editor.putInt("launchcount", launchCount);
		editor.commit();
		if (launchCount >= LAUNCHES_UNTIL_RATE_PROMPT) {
			// "Later" leaves the flag unset, so the dialog comes back on the next launch.
			new AlertDialog.Builder(context)
					.setTitle(R.string.rateDialogTitle)
					.setMessage(R.string.rateDialogMessage)
					.setPositiveButton(R.string.rateDialogRate,
							new MarketRateClickListener(context, editor))
					.setNeutralButton(R.string.rateDialogLater, new NoOpClickListener())
					.setNegativeButton(R.string.rateDialogNever,
							new DontShowAgainClickListener(editor))
					.show();
		}
	}

}
