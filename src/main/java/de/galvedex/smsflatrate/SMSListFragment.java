package de.galvedex.smsflatrate;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.MenuInflater;

import de.galvedex.smsflatrate.adapter.MessageAdapter;
import de.galvedex.smsflatrate.preferences.About;
import de.galvedex.smsflatrate.preferences.MyPreferenceActivity;
import de.galvedex.smsflatrate.preferences.Settings;
import de.galvedex.smsflatrate.smsalert.AlarmActivity;
import de.galvedex.smsflatrate.utils.SmsProviderHelper;

/**
 * Shows the conversation list from loader 12. A tap hands the row to the host's
 * ItemActionListener, and a long press starts a multi-select action mode for deletion.
 */
public class SMSListFragment extends SherlockListFragment implements
        LoaderManager.LoaderCallbacks,
        AdapterView.OnItemLongClickListener {

   
    /**
     * Bundle key under which the recipient_ids string of a row travels. StartActivity uses the
     * same keys because it passes these bundles on unchanged.
     */
    public static String recipientIdsKey = "cid";
    public static String idColumn = "_id";

    ActionMode actionMode;
  
    String[] projection;

    private ActionMode.Callback actionModeCallback = new ThreadActionModeCallback(
            this);

   

  

    public SMSListFragment() {
        super();
        projection = new String[] {
                "_id",
                "recipient_ids",
                "snippet",
                "date",
                "read",
                "has_attachment",
                "message_count",
                "type"

        };
        // Without this the options menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Returns the recipient_ids of the row at aPosition, or null when there is no cursor yet or
     * the position is outside the cursor.
     */
    private String getRecipientIds(int aPosition) {
        String returnString = null;
        Cursor cursor = ((CursorAdapter) getListAdapter()).getCursor();
        if (cursor != null) {
            if (cursor.moveToPosition(aPosition)) {

                // Index 1 is recipient_ids in the loader projection; reordering that projection
                // changes what is read here.
                returnString = cursor.getString(1);

            }
        }
        return returnString;
    }

    private void setSmsType(int type) {
        Settings.setSendMode(getActivity(), type);
    }

    /**
     * getCheckedItemIds only reports rows while the list is in multiple-choice mode. In
     * CHOICE_MODE_NONE the array is empty.
     */
    void showDeleteDialog() {
        MyAlertFragments.forDeletion(
                R.string.delete, getListView().getCheckedItemIds(),
                1, MyAlertFragments.conversationType)
                .show(getActivity().getSupportFragmentManager(), "dialog");
    }
    /**
     * swapCursor leaves the old cursor open, because the loader owns and closes the cursors it
     * delivers.
     */
    public void setCursor(Loader loader,Cursor data) {
        ((CursorAdapter) getListAdapter()).swapCursor(data);
        
    }
  
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.allNachrichten);
        // The adapter starts without a cursor; rows arrive through onLoadFinished.
        MessageAdapter mailAdapter = new MessageAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        setListAdapter(mailAdapter);
        // Dropping loader 12 here means the initLoader call in onResume builds a new loader and
        // queries again, instead of re-delivering an old result.
        getSherlockActivity().getSupportLoaderManager().destroyLoader(12);
        getListView().setOnItemLongClickListener(this);
        // Normal taps open a conversation; multiple choice is switched on only by a long press.
        getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        
        getListView().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_main));
     
       

    }

 
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            listener = (ItemActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ItemActionListener");
        }
    }

    /**
     * Only id 12 is handled; any other id yields null.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch (id) {
            case 12: {
                // The column order is relied on by index: 1 is recipient_ids (getRecipientIds) and
                // 6 is message_count (onListItemClick).
                String[] projection = new String[] {
                        "_id",
                        "recipient_ids",
                        "snippet",
                        "date",
                        "read",
                        "has_attachment",
                        "message_count",
                        "type"
                     
                        
                };
                // Conversations with an empty recipient list are left out, and the newest come
                // first.
                String selection = "recipient_ids !=''";
                loader = new CursorLoader(getActivity(),
                        SmsProviderHelper.simpleConversationsUri,
                        projection, selection, null, " date desc");
                break;
            }
        }

        return loader;
    }

    @Override
    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu aMenu,
            MenuInflater inflater) {
        inflater.inflate(R.menu.firstthread, aMenu);
        // R.menu.firstthread must give menu_credit an ImageButton action view, or this cast fails.
        ImageButton button = (ImageButton) aMenu.findItem(R.id.menu_credit)
                .getActionView();
        button.setImageResource(R.drawable.ic_menu_eurosymbol);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(new ListPricesClickListener(this));

        super.onCreateOptionsMenu(aMenu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ListView listView = (ListView) view.findViewById(android.R.id.list);

        listView.setDivider(getResources().getDrawable(
                R.drawable.divider_horizontal_blue_opaque));
        listView.setDividerHeight(1);
        listView.setBackgroundResource(android.R.color.white);
        // the spinner stands in for the list until the loader delivers rows
        ProgressBar loadingProgressView = new ProgressBar(view.getContext());
        loadingProgressView.setIndeterminate(true);
        listView.setEmptyView(loadingProgressView);
        listView.setDividerHeight(1);        

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * While an action mode is running, further long presses are consumed and ignored.
     */
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position,
            long id) {
        if (actionMode != null) {
            return true;
        }
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        actionMode = getSherlockActivity().startActionMode(actionModeCallback);
        actionMode.setTitle(R.string.delete);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ((MessageAdapter)getListAdapter()).setMode(1);
        getListView().invalidateViews();
        getListView().setItemChecked(position, true);
        return false;
    }
    private ItemActionListener listener;
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // While the action mode is active, taps are left to selection and do not open the
        // conversation.
        if (actionMode == null) {            
            Cursor cursor = ((CursorAdapter) getListAdapter()).getCursor();
            cursor.moveToPosition(position);
            // Column 6 is message_count. It is passed both as "count" and as an argument to the
            // listener.
            long messageCount = cursor.getLong(6);
            Bundle bundle = new Bundle();
            bundle.putLong(idColumn, id);
            bundle.putLong("count", messageCount);
            bundle.putString(recipientIdsKey, getRecipientIds(position));
            listener.onItemAction(id,position,v,messageCount,bundle);
        }

    }
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        setCursor(loader, (Cursor) data);       
    }
    /**
     * Drops the adapter's reference before the loader closes the cursor.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        ((CursorAdapter) getListAdapter()).swapCursor(null);        
    }

    /**
     * Each smstype item stores its number as the send mode. Every branch still falls through to
     * the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(
            com.actionbarsherlock.view.MenuItem item) {

        switch (item.getItemId()) {
            case R.id.settings:
                startActivity(new Intent(getActivity(),
                        MyPreferenceActivity.class));
                break;
            case R.id.smstype1:
                setSmsType(1);
                break;

            case R.id.smstype2:
                setSmsType(2);
                break;
            case R.id.smstype3:
                setSmsType(3);
                break;
            case R.id.smstype4:
                setSmsType(4);
                break;
            case R.id.smstype10:
                setSmsType(10);
                break;
            case R.id.smstype11:
                setSmsType(11);
                break;

            case R.id.smstype20:
                setSmsType(20);
                break;
            case R.id.smstype21:
                setSmsType(21);
                break;
            case R.id.smstype30:
                setSmsType(30);
                break;
            case R.id.sms_alarm:
                Intent alarmIntent = new Intent();
                alarmIntent.setClass(getActivity(), AlarmActivity.class);
                startActivity(alarmIntent);
                break;

            case R.id.about1:
                Intent intent = new Intent();
                intent.setClass(getActivity(), About.class);
                startActivity(intent); 
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Runs on every resume. For an existing loader, initLoader re-delivers the last result
        // rather than querying again.
        getSherlockActivity().getSupportLoaderManager().initLoader(12, null, this);      
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(android.os.Bundle outState) {

        super.onSaveInstanceState(outState);
    }

}
