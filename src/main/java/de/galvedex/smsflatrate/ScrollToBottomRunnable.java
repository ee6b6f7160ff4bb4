/*
 * Scrolls the fragment's list toward its end by selecting the position equal to the adapter's item
 * count. It does nothing while there is no adapter.
 */
package de.galvedex.smsflatrate;

import android.widget.ListAdapter;

class ScrollToBottomRunnable implements Runnable {

	final ConversationListFragment fragment;

	ScrollToBottomRunnable(ConversationListFragment fragment) {
		this.fragment = fragment;
	}

	public void run() {
		ListAdapter adapter = fragment.getListAdapter();
		if (adapter != null) {
			fragment.setSelection(adapter.getCount());
		}
	}

}
