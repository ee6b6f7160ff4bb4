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

    getSupportFragmentManager()
        .beginTransaction()
        .add( R.id.fragmentholder, alarmListFragment)
        .commit();

  }



}
