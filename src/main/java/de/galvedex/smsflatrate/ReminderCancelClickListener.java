/*
 * Finishes the ReminderIntent activity when the view is clicked, with no other action.
 */
package de.galvedex.smsflatrate;

import android.view.View;
import android.view.View.OnClickListener;

class ReminderCancelClickListener implements OnClickListener {

	final ReminderIntent reminder;

	ReminderCancelClickListener(ReminderIntent reminder) {
		this.reminder = reminder;
	}

	public void onClick(View v) {
		reminder.finish();
	}

}
