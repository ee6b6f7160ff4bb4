package de.galvedex.smsflatrate.smsalert;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.galvedex.smsflatrate.R;

public class AlarmActivity extends SherlockFragmentActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView( R.layout.alertfragmentholder);

    AlarmListFragment alarmListFragment = new AlarmListFragment();
    alarmListFragment.setHasOptionsMenu(true);

    // replace: after a rotation this list takes the place of the one the activity restored
    getSupportFragmentManager()
        .beginTransaction()
        .replace( R.id.fragmentholder, alarmListFragment)
        .commit();

  }



}
