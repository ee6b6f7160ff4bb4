/*
 * Full-screen alarm display. It turns the screen on, keeps it on and shows itself above the lock
 * screen. It reads the alarm's name from the intent's URI and shows it next to the "body" extra.
 * If the alarm row is gone it finishes at once. Back, home or any user navigation away finishes
 * it, and its destruction stops AlarmShowerBackgroundService.
 */
package de.galvedex.smsflatrate.smsalert;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import de.galvedex.smsflatrate.R;

public class AlarmShowerActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    setContentView(R.layout.alertshower);
    final Uri alarmUri = getIntent().getData();
    String[] projection = new String[] { "name" };

    Cursor c = getContentResolver().query(alarmUri, projection, null, null, null);
    // An empty cursor means the alarm row no longer exists; the cursor is still closed below.
    if( c.moveToFirst() ) {
      String name = c.getString(0);
      ((TextView) findViewById(R.id.textView1)).setText(getResources().getString(
          R.string.ausgelosterAlarm, name));
      final String body = getIntent().getStringExtra("body");
      final Bundle bundle = getIntent().getExtras();
      ((TextView) findViewById(R.id.body)).setText(body);
      bundle.getString("body");
    } else {
      finish();
    }
    c.close();

  }

  @Override
  protected void onDestroy() {
    Intent serviceIntent = new Intent();
    // Stopping the service here ties the sound, vibration and flash to the lifetime of this
    // screen.
    serviceIntent.setClass(getApplicationContext(), AlarmShowerBackgroundService.class);
    stopService(serviceIntent);
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // Every key is consumed, so keys other than back and home do nothing here.
    if( keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME ) {
      finish();
    }

    return true;
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onUserLeaveHint() {
    // Runs when the user leaves through navigation such as the home key; finishing leads to
    // onDestroy and so stops the service.
    finish();

    super.onUserLeaveHint();
  }

}
