/*
 * Shows a multi-select list of either the phone's contacts or the stored groups, chosen by the
 * "cursor" argument, and hands the checked ids back to the hosting activity. onActivityCreated
 * starts loader 11 (phone numbers) or 12 (groups) and shows a placeholder until onCreateLoader's
 * query finishes. onLoadFinished then passes the cursor to populateList, which installs a
 * ContactSelectAdapter. For loaders 11 and 12, that adapter shares the checkedItems SparseArray
 * with onItemClick. Item clicks toggle entries in that array. The OK button turns the adapter's
 * checked ids into the activity result, and either button finishes the activity.
 */
package de.galvedex.smsflatrate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.galvedex.smsflatrate.adapter.ContactSelectAdapter;
import de.galvedex.smsflatrate.adapter.ContactViewHolder;
import de.galvedex.smsflatrate.adapter.PlaceholderAdapter;
import de.galvedex.smsflatrate.provider.GroupColumns;
import de.galvedex.smsflatrate.utils.GroupSyncTask;

public class ContactListFragment
        extends SherlockListFragment
        implements LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Matches the id that onActivityCreated and onCreateLoader use for the phone-contacts loader.
     */
    private final int loaderId = 11;

    /**
     * Keys are row ids narrowed to int, with the value true while a row is checked; a missing key
     * means unchecked. It is replaced by a new, empty array on each load of loader 11 or 12.
     */
    private SparseArray checkedItems;

    private Bundle savedState;


    /**
     * The loader id picks the branch. listPosition comes from the arguments, defaults to 0, and
     * scrolls the new list for loaders 11 and 12. Any other id leaves the current adapter in
     * place.
     */
    public void populateList(Loader loader, Cursor cursor) {
        int listPosition = getArguments().getInt("listPosition",0);
        ContactSelectAdapter adapter = null;
        switch (loader.getId()) {
            case 11:
                // Building a fresh SparseArray here means checks made before a reload are dropped.
                adapter = new ContactSelectAdapter(getActivity(), cursor, true);
                checkedItems = new SparseArray();
                adapter.setCheckedStates(checkedItems);
                this.setListAdapter(adapter);
                this.getListView().setSelection(listPosition);
                break;
            case 12:
                adapter = new ContactSelectAdapter(getActivity(), cursor, true);
                checkedItems = new SparseArray();
                adapter.setCheckedStates(checkedItems);
                this.setListAdapter(adapter);
                this.getListView().setSelection(listPosition);
                break;
            // In this branch the adapter gets its own new SparseArray rather than checkedItems,
            // and no list position is applied.
            case 0:
                adapter = new ContactSelectAdapter(getActivity(), cursor, true);
                adapter.setCheckedStates(new SparseArray());
                this.setListAdapter(adapter);

                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // Without this call, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);

        // Cursor 1 loads the phone contacts, anything else loads the groups
        if (getArguments().getInt("cursor") == 1) {
            // initLoader reuses an existing loader with the same id after a configuration change;
            // otherwise it calls onCreateLoader.
            getLoaderManager().initLoader(11, null, this);
        }
        else {
            getLoaderManager().initLoader(12, null, this);
            // The button is looked up in the activity's layout, so that layout must already be
            // set; it is made visible only in groups mode.
            final Button updateGroups = ((Button)getActivity().findViewById(R.id.updateGroups));

            updateGroups.setVisibility(View.VISIBLE);
            updateGroups.setText(R.string.updateGroups);
            updateGroups.setOnClickListener(new UpdateGroupsClickListener(this));
        }
        ContactSelectAdapter adapter = new ContactSelectAdapter(getActivity(), null, true);
        checkedItems = new SparseArray();
        adapter.setCheckedStates(checkedItems);

        // The placeholder stays until onLoadFinished replaces it through populateList.
        this.setListAdapter(new PlaceholderAdapter());

        this.getListView().setFastScrollEnabled(true);
        this.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Clicks go to onItemClick, which keeps checkedItems and the row checkbox in step.
        this.getListView().setOnItemClickListener(this);

        // Both buttons share onClick, which tells them apart by view id.
        getActivity().findViewById(R.id.contactlistok).setOnClickListener(this);
        getActivity().findViewById(R.id.contactlistcancel).setOnClickListener(this);

        if (savedState != null) {
            // Reads "position" from the incoming state bundle and defaults to 0 when it is absent.
            final int position = state.getInt("position", 0);
            getListView().setSelection(position);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the OK button can produce RESULT_OK; any other view cancels.
        if (view.getId() == R.id.contactlistok) {
            final Intent data = new Intent();
            // Until the loader delivers, the placeholder shows and nothing can be checked.
            final long[] ids = getListAdapter() instanceof ContactSelectAdapter
                    ? ((ContactSelectAdapter)getListAdapter()).getCheckedIds() : new long[0];
            // Echoed into the result so the caller can tell which list the ids came from.
            final int cursor = getArguments().getInt("cursor");

            // Zero checked rows is reported as a cancel, with no data intent.
            if (ids.length == 0) {
                getActivity().setResult(Activity.RESULT_CANCELED);
            }
            else {
                data.putExtra("selected", ids);
                data.putExtra("cursor", cursor);
                getActivity().setResult(Activity.RESULT_OK, data);
            }
        }
        else
            getActivity().setResult(Activity.RESULT_CANCELED);

        // Every click, OK or cancel, closes the hosting activity.
        getActivity().finish();
    }

    @SuppressWarnings("rawtypes")
    @SuppressLint("InlinedApi")
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader cl = null;
        // A null selection returns every row.
        final String where = null;
        switch (id) {
            case 11: // Regular Contact List
                final String order = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " asc";
                // The phone data URI returns one row per phone number, so a contact with two
                // numbers yields two rows, each with its own _ID.
                final String cols[] = new String[] { ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE };
                final Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

                cl = new CursorLoader(getActivity(), uri, cols, where, null, order);
                break;
            case 12:
                // Queries the app's own groups provider, naming its columns literally and sorting
                // by display_name.
                final String order1 = "display_name asc";
                final String[] projection = new String[] { "_id", "display_name",
                        "_count", "data1" };
                cl = new CursorLoader(getActivity(), GroupColumns.CONTENT_URI, projection, where,
                        null, order1);
                break;
            case 0: // The smsflatrateGroups
                // onActivityCreated never starts this id; it only initializes 11 or 12.
                cl = new GroupLoader(getActivity());

                break;
            default:
                // For an unknown id the method returns null.
                cl = null;
                break;
        }
        return cl;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu's updateGroups item is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.smsflatrategroups, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        // With a null parent the root's layout params are not applied; the fragment framework
        // attaches the returned view itself.
        return inflater.inflate(R.layout.contactlist_fragment, null);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // This is a toggle. If id 42 is absent, the first click stores 42 → true and checks the
        // box; a second click deletes 42 and unchecks it. Row ids are narrowed to int keys, so
        // values beyond int range keep only their low 32 bits. The row's tag must be the
        // ContactViewHolder set by the adapter.
        if (checkedItems.get((int)id) == null) {
            checkedItems.put((int)id, true);
            ((ContactViewHolder)view.getTag()).checkBox.setChecked(true);
        }
        else {
            checkedItems.delete((int)id);
            ((ContactViewHolder)view.getTag()).checkBox.setChecked(false);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        // The loader result is expected to be a Cursor for every loader id this fragment creates.
        populateList(loader, (Cursor)cursor);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the item handled here and otherwise returns what the superclass
        // returns.
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.updateGroups:
                // A new task is built on every tap because an AsyncTask instance can be executed
                // only once.
                final GroupSyncTask gst = new GroupSyncTask(getActivity());
                gst.execute("");
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

}
