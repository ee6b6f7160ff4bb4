/*
 * Shows the stored alarms in a list fed by a CursorLoader over AlarmContract.CONTENT_URI, and each
 * finished load swaps its cursor into AlarmListAdapter. Tapping a row opens
 * MainAlertPreferencesActivity with that alarm's URI. The add menu item opens the same activity
 * with no data. The delete item starts an action mode driven by AlarmListActionModeCallback, and
 * while that mode is stored in actionMode, row taps open nothing.
 */
package de.galvedex.smsflatrate.smsalert;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.galvedex.smsflatrate.R;

public class AlarmListFragment extends SherlockListFragment implements LoaderCallbacks, OnItemClickListener {

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    listView = getListView();
    Drawable divider = getResources().getDrawable( R.drawable.divider_horizontal_blue_opaque);
    listView.setDivider(divider);
    // The adapter starts with a null cursor until the loader delivers its first result.
    adapter = new AlarmListAdapter(getActivity(), null, 1);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    // Loader id 1 on the activity's loader manager: if a loader with this id already exists, it is
    // reused and its last cursor is delivered again instead of a new query.
    getSherlockActivity().getSupportLoaderManager().initLoader(1, null, this);

  }


  @Override
  public Loader onCreateLoader(int id, Bundle args) {
    CursorLoader result = new CursorLoader(getActivity());
    // With a null projection the provider returns every column in its projection map.
    result.setProjection(null);
    result.setUri( AlarmContract.CONTENT_URI);
    return result;
  }


  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    getSherlockActivity().getSupportMenuInflater().inflate(R.menu.activity_alarm_maker, menu);
  }



  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.activity_alarm_maker, null);
  }


  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {

    // actionMode is set when the delete item is chosen, so taps during deletion don't open the
    // editor.
    if( actionMode == null ) {

      Intent intent = new Intent();
      intent.setClass(getActivity(), MainAlertPreferencesActivity.class);
      // The list row id is the cursor's _id, so a row with _id 7 opens CONTENT_URI/7.
      Uri uri = ContentUris.withAppendedId(AlarmContract.CONTENT_URI, id);
      intent.setData(uri);
      startActivity(intent);

    }

  }


  @Override
  public void onLoaderReset(Loader loader) {

  }


  @Override
  public void onLoadFinished(Loader loader, Object data) {
    // Each new cursor from AlertProvider replaces the shown one; provider changes trigger reloads
    // through the cursor's notification URI.
    updateCursor(loader, (Cursor) data);
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch( item.getItemId() ) {
      case R.id.menu_add: {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MainAlertPreferencesActivity.class);
        startActivity(intent);

      }
        break;
      case R.id.menu_delete: {

        actionMode = getSherlockActivity().startActionMode(actionModeCallback);
        actionMode.setTitle(R.string.delete);
      }
        break;
      default:
        break;
    }

    // Returns false even for the handled items.
    return false;
  }

  public void updateCursor(Loader loader, Cursor data) {
    // changeCursor also closes the previous cursor.
    adapter.changeCursor(data);
  }



  AlarmListAdapter adapter;
  ActionMode actionMode;
  private ActionMode.Callback actionModeCallback = new AlarmListActionModeCallback(this);
  ListView listView;
}
