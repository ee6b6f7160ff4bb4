/*
 * Confirms a delete dialog by starting a DeleteMessagesTask on the ids stored under "deleteArray"
 * in the dialog fragment's arguments. The "type" argument picks the task's mode: the conversation
 * type passes 2 and the message type passes 1. Any other type starts nothing.
 */
package de.galvedex.smsflatrate;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import de.galvedex.smsflatrate.utils.DeleteMessagesTask;

class DeleteConfirmClickListener implements OnClickListener {

	final MyAlertFragments fragment;

	DeleteConfirmClickListener(MyAlertFragments fragment) {
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		if (fragment.getArguments().getInt("type") == MyAlertFragments.conversationType) {
			long[] deleteArray = fragment.getArguments().getLongArray(
					"deleteArray");
			// Each confirmation builds a fresh ProgressDialog on the activity and hands it to the
			// task.
			DeleteMessagesTask task = new DeleteMessagesTask(
					fragment.getActivity(), new ProgressDialog(
							fragment.getActivity()), 2);
			task.execute(deleteArray);
		} else if (fragment.getArguments().getInt("type") == MyAlertFragments.messageType) {
			long[] deleteArray = fragment.getArguments().getLongArray(
					"deleteArray");
			DeleteMessagesTask task = new DeleteMessagesTask(
					fragment.getActivity(), new ProgressDialog(
							fragment.getActivity()), 1);
			task.execute(deleteArray);
		}
	}

}
