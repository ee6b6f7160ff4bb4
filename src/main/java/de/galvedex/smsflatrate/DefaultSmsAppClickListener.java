package de.galvedex.smsflatrate;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.provider.Telephony;

class DefaultSmsAppClickListener implements OnClickListener {

	final MyAlertFragments fragment;

	DefaultSmsAppClickListener(MyAlertFragments fragment) {
		this.fragment = fragment;
	}

	/**
	 * Records the choice first, so it is stored even when this app is already the default and no
	 * prompt opens.
	 */
	public void onClick(DialogInterface dialog, int whichButton) {
		de.galvedex.smsflatrate.preferences.Settings.setStandardApp(
				fragment.getActivity(), true);

		final String myPackageName = fragment.getActivity().getPackageName();
		// the default package may be null when no SMS app is set
		if (!myPackageName.equals(Telephony.Sms
				.getDefaultSmsPackage(fragment.getActivity()))) {
			Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
			intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
					myPackageName);
			// Request code 1234 comes back to the fragment's onActivityResult.
			fragment.startActivityForResult(intent, 1234);
		}
	}

}
