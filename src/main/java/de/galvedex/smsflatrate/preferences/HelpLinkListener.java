package de.galvedex.smsflatrate.preferences;

import android.content.Intent;
import android.view.View;

/**
 * The help link of the About screen: opens the terms screen.
 */
class HelpLinkListener implements View.OnClickListener {

	final About activity;

	HelpLinkListener(About activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivityForResult(new Intent(activity, AGB.class),
				activity.requestCode);
	}
}
