/*
 * Exercises message reminders end to end: the test adds a contact with two inbox messages, opens
 * the thread, and sets a reminder on each message through its menu and the hour, minute and day
 * wheels. It then checks the stored reminder rows and the one scheduled alarm, and fires that
 * alarm twice. Each firing shows the reminder screen and its sound, and the test checks the
 * lock-screen handling and both buttons. remind drives the dialogs, fire turns the next scheduled
 * alarm into a running ReminderIntent, and spin, rows and listOf move and read the widgets.
 */
package de.galvedex.smsflatrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager.ShadowKeyguardLock;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.galvedex.smsflatrate.provider.ReminderColumns;

public class ReminderTest extends AppTestBase {

	@Test
	public void reminderIsStoredFiresOpensTheThreadAndSchedulesTheNext() throws Exception {
		// both reminders are set for 23:58 and 23:59 in 40 days (past a month end, whatever the day)
		Calendar due40 = Calendar.getInstance();
		due40.add(Calendar.DATE, 40);
		addContact("Anna Berger", "01701234567");
		long first = Long.parseLong(addSms("inbox", "01701234567", "Ruf mich an").getLastPathSegment());
		addSms("inbox", "01701234567", "Bring Brot mit");
		StartActivity activity = start(null);
		waitFor(() -> rows(activity) == 1);
		tapRow(listOf(activity), 0);
		waitFor(() -> rows(activity) == 2);
		ListView messages = listOf(activity);
		// The later reminder (23:59, second message) is saved first, so the checks below show that
		// the earlier 23:58 one is the one that gets scheduled, whatever the order of saving.
		remind(messages, 1, 59);
		remind(messages, 0, 58);

		Cursor row = resolver.query(ReminderColumns.CONTENT_URI, null, null, null, null);
		// Both reminders are stored; the first row returned is expected to be the one for the
		// first message, which sits at list position 0.
		assertEquals(2, row.getCount());
		row.moveToFirst();
		assertEquals("01701234567", row.getString(row.getColumnIndex("contact")));
		assertEquals("Ruf mich an", row.getString(row.getColumnIndex("body")));
		assertEquals(first, row.getLong(row.getColumnIndex("m_id")));
		long threadId = row.getLong(row.getColumnIndex("thread_id"));
		long date = row.getLong(row.getColumnIndex("date"));
		row.close();
		Calendar due = Calendar.getInstance();
		due.setTimeInMillis(date);
		assertEquals(due40.get(Calendar.DAY_OF_YEAR), due.get(Calendar.DAY_OF_YEAR));
		// Compares minutes since midnight: 23 * 60 + 58 = 1438.
		assertEquals(23 * 60 + 58, due.get(Calendar.HOUR_OF_DAY) * 60 + due.get(Calendar.MINUTE));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Two reminders are stored but only one alarm is set, at the earliest due time read from
		// the row.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(date, alarms.peekNextScheduledAlarm().triggerAtTime);

		// the system's notification sound
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The media info registered just above gives the default notification sound a 1000 ms
		// length so the player can be prepared. The one-element array lets the create listener
		// hand the player out, since a lambda may only capture effectively final locals.
		final MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
		ActivityController<ReminderIntent> reminder = fire(alarms);
		assertEquals("Anna Berger", reminder.get().getTitle().toString());
		assertEquals("Ruf mich an", ((TextView) reminder.get().findViewById(R.id.content)).getText().toString());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ReminderService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(ReminderService.class, service).create();
		// The reminder screen starts ReminderService; the service is built from that intent and
		// created, and its player is then expected to be playing.
		settle();
		assertTrue(player[0].isPlaying());
		// the fired reminder is gone, the next one is set
		waitFor(() -> alarms.peekNextScheduledAlarm() != null);
		assertEquals(1, count(ReminderColumns.CONTENT_URI));
		assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > date);

		// button2 must start the view-thread action with the thread id from the reminder row and
		// finish the screen.
		reminder.get().findViewById(R.id.button2).performClick(); // open
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("action_view_thread", open.getAction());
		assertEquals(threadId, open.getLongExtra("_id", -1));
		assertTrue(reminder.get().isFinishing());
		// Stopping the reminder screen is expected to stop ReminderService, which ends the sound.
		reminder.pause().stop();
		assertEquals(new ComponentName(app, ReminderService.class), shadowOf(app).getNextStoppedService().getComponent());
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		ShadowKeyguardLock lock = Shadow.extract(keyguard.newKeyguardLock("test"));
		// While the reminder screen lives, the keyguard lock is disabled so it shows over the lock
		// screen; destroying the screen re-enables it.
		assertFalse(lock.isEnabled()); // shown over the lock screen
		reminder.destroy();
		assertTrue(lock.isEnabled());
		// The intent from the open button, given to StartActivity, must land in the conversation
		// fragment showing both messages of the thread.
		StartActivity thread = start(open);
		assertTrue(thread.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ConversationListFragment);
		waitFor(() -> rows(thread) == 2);

		// The second firing is for the remaining reminder, on the second message.
		reminder = fire(alarms);
		assertEquals("Bring Brot mit", ((TextView) reminder.get().findViewById(R.id.content)).getText().toString());
		// button1 only closes: no activity is started, the last row is deleted and no alarm is
		// left.
		reminder.get().findViewById(R.id.button1).performClick(); // close
		assertTrue(reminder.get().isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		waitFor(() -> count(ReminderColumns.CONTENT_URI) == 0);
		assertNull(alarms.peekNextScheduledAlarm());
	}

	/**
	 * Fires the next scheduled alarm and builds the activity from the intent the alarm started;
	 * getNextStartedActivity consumes that intent, so later checks see only newer ones.
	 */
	private ActivityController<ReminderIntent> fire(ShadowAlarmManager alarms) {
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ActivityController<ReminderIntent> reminder = Robolectric.buildActivity(ReminderIntent.class,
				shadowOf(app).getNextStartedActivity()).setup();
		settle();
		return reminder;
	}

	/** Taps the message, picks "Reminder" in its menu, sets 23:minute in 40 days on the wheels and saves. */
	private void remind(ListView messages, int position, int minute) {
		// A tap on a message opens its menu dialog, and menu row 1 opens the time wheels dialog.
		tapRow(messages, position);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		tapRow(menu.getListView(), 1);
		AlertDialog wheels = (AlertDialog) ShadowDialog.getLatestDialog();
		spin((WheelView) wheels.findViewById(R.id.hour), 23);
		spin((WheelView) wheels.findViewById(R.id.mins), minute);
		// The day wheel's index is the number of days ahead, so 40 matches the due40 date the test
		// computed.
		spin((WheelView) wheels.findViewById(R.id.day), 40);
		wheels.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Taps the lower half of the wheel until it shows the value. */
	private static void spin(WheelView wheel, int value) {
		// Each touch-up at y = 10000 lands below the wheel's centre and moves it one item on; the
		// loop ends only once the wheel shows the value.
		while (wheel.getCurrentItem() != value)
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 10000, 0));
	}

	/**
	 * Counts 0 while the list has no adapter yet, so waitFor can poll before the data has loaded.
	 */
	private static int rows(StartActivity activity) {
		ListView list = listOf(activity);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/**
	 * The thread list and the message list both live in fragment_container as a support
	 * ListFragment, so one helper reads either.
	 */
	private static ListView listOf(StartActivity activity) {
		return ((android.support.v4.app.ListFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container)).getListView();
	}
}
