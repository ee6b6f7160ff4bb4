/*
 * Handles a click on the preference by asking the system to make this package the default SMS app,
 * started with request code 0 so MyPreferenceActivity.onActivityResult can react to the answer.
 */
package de.galvedex.smsflatrate.preferences;

import android.content.Intent;
import android.preference.Preference;
import android.provider.Telephony;

class ChangeDefaultAppListener implements android.preference.Preference.OnPreferenceClickListener {

	
	final MyPreferenceActivity activity;
	
	ChangeDefaultAppListener(MyPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		 String packageName = activity.getPackageName();
         Intent intent =new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
         intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
         activity.startActivityForResult(intent,0);
		// Returning false leaves the click unconsumed.
		return false;
	}

}
