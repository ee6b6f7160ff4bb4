/*
 * Drives the alarm list's multi-select action mode. Creating it switches the list to multiple
 * choice with checkable rows, and destroying it restores single choice and plain rows. The delete
 * item runs DeleteAlarmsTask on a new thread, which posts to progressHandler. That handler moves
 * and finally dismisses progressDialog on the thread that built this callback, and messageWhat and
 * progressDialog are shared with both classes.
 */
package de.galvedex.smsflatrate.smsalert;

import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.AbsListView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.galvedex.smsflatrate.R;

class AlarmListActionModeCallback implements ActionMode.Callback {
    final AlarmListFragment fragment;
    int messageWhat;
    ProgressDialog progressDialog;
    Handler progressHandler;

    AlarmListActionModeCallback(AlarmListFragment alarmListFragment) {
        this.fragment = alarmListFragment;
        this.messageWhat = 1;
        // A Handler made without a looper binds to the current thread's looper, so this callback
        // has to be built on the UI thread for the dialog updates to be legal.
        this.progressHandler = new ProgressHandler(this);
    }

    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.delete:
                // The ids are copied into an array here, so the later finish and adapter swap do
                // not change what the worker deletes.
                long[] itemIds = fragment.listView.getCheckedItemIds();
                this.progressDialog = new ProgressDialog(fragment.getActivity());
                // The horizontal bar is fed 0–100 by DeleteAlarmsTask. It is not cancelable, so it
                // stays up until the done message arrives.
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                this.progressDialog.setProgress(0);
                this.progressDialog.setIndeterminate(false);
                this.progressDialog.setCancelable(false);
                DeleteAlarmsTask deleteAlarmsTask = new DeleteAlarmsTask(this, itemIds);
                this.progressDialog.show();
                new Thread(deleteAlarmsTask).start();
                actionMode.finish();
                return true;
            default:
                return false;
        }
    }

    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.alarm_deletethread, menu);
        fragment.listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        fragment.adapter.setLayoutType(2);
        // Rows already inflated keep their layout, so a new adapter on the same cursor is set to
        // make newView inflate checkable rows.
        fragment.adapter = new AlarmListAdapter(fragment.getActivity(), fragment.adapter.getCursor(), 2);
        fragment.listView.setAdapter(fragment.adapter);
        fragment.listView.invalidateViews();
        return true;
    }

    public void onDestroyActionMode(ActionMode actionMode) {
        fragment.listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        fragment.adapter.setLayoutType(1);
        fragment.adapter = new AlarmListAdapter(fragment.getActivity(), fragment.adapter.getCursor(), 1);
        fragment.listView.setAdapter(fragment.adapter);
        fragment.listView.clearChoices();
        fragment.listView.invalidateViews();
        fragment.actionMode = null;
    }

    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }
}
