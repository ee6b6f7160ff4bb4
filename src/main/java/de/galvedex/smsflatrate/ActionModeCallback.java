/*
 * Drives the contextual action bar for selecting several conversations in the fragment's list.
 * Creating the mode inflates the delete menu and caches the list view. Preparing it switches the
 * adapter into selection mode. Item clicks delete, select all or clear the selection. Destroying
 * the mode turns selection mode off, puts the list back to single choice, empties the fragment's
 * selectedItems and sets its actionMode to null. The fragment's selectedItems map is the shared
 * state: it is read on delete and cleared on destroy.
 */
package de.galvedex.smsflatrate;

import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.galvedex.smsflatrate.adapter.ConversationAdapter;

class ActionModeCallback implements ActionMode.Callback {

	/**
	 * Cached in onCreateActionMode so that onDestroyActionMode restores the same list; it is null
	 * until the mode has been created.
	 */
	private ListView listView;
	
	final ConversationListFragment conversationFragment;

	ActionModeCallback(ConversationListFragment conversationFragment) {
		this.conversationFragment = conversationFragment;
	}

	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {

            case R.id.delete:
            {
	        	// Copies the values of selectedItems in key order into a plain array. For example,
	        	// three selected rows give a three-element id array.
	        	long[] ids = new long[conversationFragment.selectedItems.size()];
	        	for (int i=0; i<ids.length; i++)
	        		ids[i] = conversationFragment.selectedItems.get(conversationFragment.selectedItems.keyAt(i));
	        	
	        	// The ids are copied and the dialog is shown before mode.finish(). Finishing runs
	        	// onDestroyActionMode, which clears selectedItems.
	        	MyAlertFragments.forDeletion(R.string.delete, ids, 1, MyAlertFragments.messageType)
	        			.show(conversationFragment.getActivity().getSupportFragmentManager(), "dialog");
            	mode.finish();
                return true;
            }
            case R.id.selectAll:
            {
            	((ConversationAdapter)conversationFragment.getListAdapter()).selectAll();
            	// Redraws the visible rows so the changed selection marks appear.
            	conversationFragment.getListView().invalidateViews();
            	return true;
            }
            case R.id.deselectall:
            {
            	((ConversationAdapter)conversationFragment.getListAdapter()).clearSelection();
            	conversationFragment.getListView().invalidateViews();
            	return true;
            }
            default:
                return false;
        }
    }

	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.deletethread, menu);
        
		listView=conversationFragment.getListView();

        return true;
    }

	public void onDestroyActionMode(ActionMode mode) {
        ConversationAdapter adapter = (ConversationAdapter) conversationFragment.getListAdapter();
	        
		// Selection mode is turned off on the list cached at creation, not on a freshly fetched
		// one.
		adapter.setSelectionMode(false, listView);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		conversationFragment.selectedItems.clear();
		
		conversationFragment.actionMode=null;
    }

	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    	((ConversationAdapter)conversationFragment.getListAdapter()).setSelectionMode(true,conversationFragment.getListView());
        return false;
    }
}
