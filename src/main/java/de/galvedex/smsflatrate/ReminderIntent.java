/*
 * Shows a reminder over the lock screen. It reads a stored reminder's text and contact number,
 * titles the window with the contact's display name or the raw number, wakes the screen, disables
 * the keyguard and starts ReminderService. onStop stops the service and releases the wake lock,
 * and onDestroy re-enables the keyguard disabled in onCreate. The button handlers and the update
 * thread receive this activity.
 */
package de.galvedex.smsflatrate;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import de.galvedex.smsflatrate.provider.ReminderColumns;

public class ReminderIntent extends Activity {

	private PowerManager.WakeLock wakeLock;
	private KeyguardManager.KeyguardLock lock;
	long pendingId;
    private long threadId;
	/**
	 * Indices used below: 1 is the contact number and 2 is the body.
	 */
	private String[] projection= new String[] {"_id", "contact", "body",
	  		   "date", "m_id", "thread_id"};
	private String wakeLockTag = "mywakelock";

	final Context asContext() {
		return this;
	}
	final void launchThreadView() {
		      Intent intent = new Intent(this, StartActivity.class);
			intent.setAction("action_view_thread");
			// CLEAR_TOP reuses an existing StartActivity instance by removing the activities above
			// it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		      intent.putExtra("_id",threadId);
		      startActivity(intent);
		      
		    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.reminder_dialog);
			this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,  WindowManager.LayoutParams.WRAP_CONTENT);
		threadId=this.getIntent().getExtras().getLong("thread_id");
		pendingId=this.getIntent().getExtras().getLong("_id");
		

		TextView text = (TextView) this.findViewById(R.id.content);

		// There is no selection or sort order, so the first row returned supplies the text and
		// contact, and the table must hold at least one row.
		Cursor c = getContentResolver().query(ReminderColumns.CONTENT_URI, projection,
				null, null, null);
		c.moveToFirst();
		text.setText(c.getString(2));
		
		
		String number = c.getString(1);
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
				
		c.close();
		String[] lookup = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
				// PhoneLookup matches the number against contacts; if nothing matches, the number
				// itself becomes the title.
				c= getContentResolver().query(uri, lookup, null, null, null);
		
		if (c.moveToFirst()) {
		
			
			setTitle(c.getString(0));
		} else {
			setTitle(number);
		}
		c.close();

		Button button = (Button) findViewById(R.id.button2);
		Button cancelButton = (Button) findViewById(R.id.button1);

		button.setOnClickListener(new ReminderDismissClickListener(this));
		cancelButton.setOnClickListener(new ReminderCancelClickListener(this));
		new ReminderUpdateThread(this).start();
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

		lock = keyguardManager.newKeyguardLock("keyguard");
                // Stays disabled until onDestroy re-enables it.
                lock.disableKeyguard();

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, wakeLockTag);

		wakeLock.acquire();

		Intent intent = new Intent();
		intent.setClass(this, ReminderService.class);
		this.startService(intent);
	}

	@Override
	protected void onStop() {
		// TODO: Muss ich mir merken bei wem das wake lock drin ist
		super.onStop();
		this.stopService(new Intent(this, ReminderService.class));
		// the wake lock is only acquired in onCreate, so a later onStop must not release it again
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	protected void onDestroy() {
		lock.reenableKeyguard();
		super.onDestroy();
	}
	
	
}
