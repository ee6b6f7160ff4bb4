/*
 * When clicked, calls launchThreadView on the ReminderIntent activity and then finishes it.
 */
package de.galvedex.smsflatrate;

import android.view.View;
import android.view.View.OnClickListener;

class ReminderDismissClickListener implements OnClickListener {

	final ReminderIntent reminder;

	ReminderDismissClickListener(ReminderIntent reminder) {
		this.reminder = reminder;
	}

	public void onClick(View v) {
		reminder.launchThreadView();
		reminder.finish();
	}

}
