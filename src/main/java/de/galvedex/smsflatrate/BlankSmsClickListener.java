package de.galvedex.smsflatrate;

import android.view.View;
import android.view.View.OnClickListener;

import de.galvedex.smsflatrate.utils.GroupSyncTask;

class BlankSmsClickListener implements OnClickListener {

	final ContactListFragment fragment;

	BlankSmsClickListener(ContactListFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {

		GroupSyncTask task = new GroupSyncTask(fragment.getActivity());
		String[] abc = { "" };
		// Starts a group sync, passing the task one empty string as its only argument.
		task.execute(abc);
	}

}
