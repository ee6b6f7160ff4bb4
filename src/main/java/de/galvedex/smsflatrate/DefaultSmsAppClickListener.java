package de.galvedex.smsflatrate;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.provider.Telephony;

import de.galvedex.smsflatrate.utils.SmsPackageUtils;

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
			// Started on the activity, so request code 1234 reaches StartActivity.onActivityResult.
			SmsPackageUtils.requestDefaultSmsApp(myPackageName, fragment.getActivity());
		}
	}

}
