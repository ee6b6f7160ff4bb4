/*
 * Contextual action mode callback for multi-select on the thread list. The deletethread menu's
 * delete item opens the fragment's delete dialog and ends the mode. Select all and deselect all
 * check or uncheck every row. Ending the mode sets the adapter to mode 2, turns off choice mode,
 * redraws the rows, clears the choices and drops the fragment's actionMode reference.
 */
package de.galvedex.smsflatrate;

import android.widget.AbsListView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

class ThreadActionModeCallback implements ActionMode.Callback {

	final SMSListFragment fragment;

	ThreadActionModeCallback(SMSListFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.delete: {
			fragment.showDeleteDialog();
			mode.finish();
			result = true;
			break;
		}
		case R.id.selectAll: {
			for (int i = 0; i < fragment.getListView().getCount(); i++) {
				fragment.getListView().setItemChecked(i, true);
			}
			result = true;
			break;
		}
		case R.id.deselectall: {
			for (int i = 0; i < fragment.getListView().getCount(); i++) {
				fragment.getListView().setItemChecked(i, false);
			}
			result = true;
			break;
		}
		}
		// Unknown items return false, so they are left to other handlers.
		return result;
	}

	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Inflate a menu resource providing context menu items
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.deletethread, menu);
		return true;
	}

	public void onDestroyActionMode(ActionMode mode) {

		((de.galvedex.smsflatrate.adapter.MessageAdapter) fragment.getListAdapter())
				.setMode(2);
		fragment.getListView().setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		fragment.getListView().invalidateViews();
		fragment.getListView().clearChoices();
		fragment.actionMode = null;
	}

	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false reports that the menu was not changed here.
		return false;
	}

}
