/*
 * When clicked, starts a GroupSyncTask on the fragment's activity, passing one empty string as its
 * only argument.
 */
package de.galvedex.smsflatrate;

import android.view.View;
import android.view.View.OnClickListener;

import de.galvedex.smsflatrate.utils.GroupSyncTask;

class UpdateGroupsClickListener implements OnClickListener {

	final ContactListFragment fragment;

	UpdateGroupsClickListener(ContactListFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {

		GroupSyncTask task = new GroupSyncTask(fragment.getActivity());
		task.execute("");
	}

}
