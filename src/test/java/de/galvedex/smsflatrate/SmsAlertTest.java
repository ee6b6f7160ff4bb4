/*
 * Covers SMS alerts: the alarm list in AlarmActivity, the per-alarm editor in
 * MainAlertPreferencesActivity, the alertreceiver switch, and the alarm an incoming SMS raises.
 * That alarm passes through SmsAlertsReceiver, SmsAlertService, AlarmShowerActivity and
 * AlarmShowerBackgroundService. addAlarm writes rows straight into the AlarmContract provider and
 * column reads them back. receiveSms plays the system's part; nextActivity and startSignal then
 * pick up the activity and service the alarm starts, and backStops ends them as Back would. The
 * @Before hook records every MediaPlayer created, so tests inspect the latest one.
 */
package de.galvedex.smsflatrate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import de.galvedex.smsflatrate.preferences.MyPreferenceActivity;
import de.galvedex.smsflatrate.smsalert.AlarmActivity;
import de.galvedex.smsflatrate.smsalert.AlarmContract;
import de.galvedex.smsflatrate.smsalert.AlarmShowerActivity;
import de.galvedex.smsflatrate.smsalert.AlarmShowerBackgroundService;
import de.galvedex.smsflatrate.smsalert.FlashlightController;
import de.galvedex.smsflatrate.smsalert.MainAlertPreferencesActivity;
import de.galvedex.smsflatrate.smsalert.SmsAlertService;
import de.galvedex.smsflatrate.smsalert.SmsAlertsReceiver;

/** SMS alerts: the alarm list, the alarm editor, the alertreceiver setting and the alarm an SMS raises. */
public class SmsAlertTest extends AppTestBase {
	/**
	 * Every player created during the test, in creation order; the last one is the newest.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/** The device's sound: a player plays any sound (a minute long) and treats misuse as a device does. */
	@Before
	public void soundDevice() {
		// Any data source reports a 60000 ms length, so any ringtone URI can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(player);
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
	}

	@Test
	public void alarmMenuListsTheAlarms() throws Exception {
		addAlarm("Chef");
		// An alarm with an empty name is listed with the noName text.
		addAlarm("");
		AlarmActivity alarms = openAlarms();
		ListView list = (ListView) alarms.findViewById(android.R.id.list);
		// Rows exist as children only after measure and layout, so getChildCount and getChildAt
		// need this.
		layout(alarms);
		assertEquals(2, list.getChildCount());
		assertEquals("Chef", rowText(list, 0));
		assertEquals(app.getString(R.string.noName), rowText(list, 1));

		StartActivity start = start(null);
		// The new-message menu's sms_alarm item must also open the alarm list.
		shadowOf(start).clickMenuItem(R.id.newsms);
		settle();
		shadowOf(start).clickMenuItem(R.id.sms_alarm);
		nextActivity(AlarmActivity.class);
	}

	@Test
	public void addCreatesAnAlarmAndEditsIt() throws Exception {
		AlarmActivity alarms = openAlarms();
		// The add item inserts a row named unbenannt and opens the editor on that row's URI.
		alarms.getWindow().getDecorView().findViewById(R.id.menu_add).performClick();
		MainAlertPreferencesActivity editor = openEditor();
		Uri row = editor.getIntent().getData();
		assertEquals(app.getString(R.string.unbenannt), column(row, "name"));
		ListView headers = editor.getListView();
		// The editor has two headers: 0 holds the filters and name, 1 the notification settings.
		assertEquals(2, headers.getCount());
		assertEquals(app.getString(R.string.alert_notification),
				((PreferenceActivity.Header) headers.getItemAtPosition(1)).getTitle(app.getResources()));

		PreferenceFragment page = openPage(editor, 0);
		assertEquals(app.getString(R.string.savelike0049), page.findPreference("number_filter").getSummary());
		// A typed word filter is written to the wordfilter column at once.
		type(page, "word_filter", "Feuer");
		assertEquals("Feuer", column(row, "wordfilter"));

		// Back returns from page 0 to the headers before page 1 is opened.
		editor.onBackPressed();
		page = openPage(editor, 1);
		// Robolectric's device has a vibrator, and a camera without a torch
		assertTrue(page.findPreference("active_vibration").isEnabled());
		assertFalse(page.findPreference("active_flashlight").isEnabled());
		// Clicking active_sound switches the sound off, stored as "0".
		click(page, "active_sound");
		assertEquals("0", column(row, "ringtone_activ"));
		click(page, "sound");
		// The sound preference starts the ringtone picker for a result; the picked URI fed back is
		// stored in ringtone_selected.
		Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(editor).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		settle();
		assertEquals(tone.toString(), column(row, "ringtone_selected"));
	}

	@Test
	public void leavingWithTheDefaultNameAsksAndAnEmptyNameIsRefused() throws Exception {
		AlarmActivity alarms = openAlarms();
		View add = alarms.getWindow().getDecorView().findViewById(R.id.menu_add);
		add.performClick();
		MainAlertPreferencesActivity kept = openEditor();
		kept.finish(); // Back finishes an activity that is not the root of its task
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming keeps the alarm under its default name; declining deletes the row, so column
		// then finds nothing and returns null.
		settle();
		assertTrue(kept.isFinishing());
		assertEquals(app.getString(R.string.unbenannt), column(kept.getIntent().getData(), "name"));

		add.performClick();
		MainAlertPreferencesActivity dropped = openEditor();
		dropped.finish();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(dropped.isFinishing());
		assertNull(column(dropped.getIntent().getData(), "name"));

		add.performClick();
		MainAlertPreferencesActivity unnamed = openEditor();
		// With an empty name, Back shows the setAlertName toast and the editor stays open.
		type(openPage(unnamed, 0), "name", "");
		unnamed.onBackPressed();
		assertEquals(app.getString(R.string.setAlertName), ShadowToast.getTextOfLatestToast());
		assertFalse(unnamed.isFinishing());
	}

	@Test
	public void rotatingKeepsOneListAndTheNewAlarmsRow() throws Exception {
		shadowOf(start(null)).clickMenuItem(R.id.sms_alarm);
		ActivityController<AlarmActivity> alarms = Robolectric.buildActivity(AlarmActivity.class, nextActivity(AlarmActivity.class)).setup();
		// recreate stands for a rotation; fragmentholder must still hold one child, so the list is
		// not added twice.
		alarms.recreate();
		settle();
		assertEquals(1, ((ViewGroup) alarms.get().findViewById(R.id.fragmentholder)).getChildCount());
		alarms.get().getWindow().getDecorView().findViewById(R.id.menu_add).performClick();
		ActivityController<MainAlertPreferencesActivity> editor = Robolectric.buildActivity(MainAlertPreferencesActivity.class,
				nextActivity(MainAlertPreferencesActivity.class)).setup();
		Uri row = editor.get().getIntent().getData();
		// Recreating the editor keeps the same row URI and inserts no second row.
		editor.recreate();
		settle();
		assertEquals(row, editor.get().getIntent().getData());
		assertEquals(1, count(AlarmContract.CONTENT_URI));
	}

	@Test
	public void tapOpensTheEditorOnThatAlarm() throws Exception {
		addAlarm("Chef");
		Uri row = addAlarm("Bank");
		AlarmActivity alarms = openAlarms();
		ListView list = (ListView) alarms.findViewById(android.R.id.list);
		layout(alarms);
		// Row 1 is the second alarm added; the editor opens on its URI and creates no row.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		MainAlertPreferencesActivity editor = openEditor();
		assertEquals(row, editor.getIntent().getData());
		assertEquals("Bank", openPage(editor, 0).findPreference("name").getSummary());
		assertEquals(2, count(AlarmContract.CONTENT_URI));
	}

	@Test
	public void deleteRemovesTheCheckedAlarms() throws Exception {
		addAlarm("A");
		addAlarm("B");
		addAlarm("C");
		AlarmActivity alarms = openAlarms();
		View decor = alarms.getWindow().getDecorView();
		// The delete item turns on checking rows; rows 0 and 2 are checked and the second layout
		// shows the checked state.
		decor.findViewById(R.id.menu_delete).performClick();
		ListView list = (ListView) alarms.findViewById(android.R.id.list);
		layout(alarms);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		layout(alarms);
		assertTrue(((Checkable) list.getChildAt(2)).isChecked());
		assertFalse(((Checkable) list.getChildAt(1)).isChecked());
		// Deleting shows a progress dialog; once it closes, only the unchecked alarm remains and
		// the list is back in single choice.
		decor.findViewById(R.id.delete).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		assertEquals(1, count(AlarmContract.CONTENT_URI));
		assertEquals(1, list.getCount());
		assertEquals("B", rowText(list, 0));
		assertEquals(ListView.CHOICE_MODE_SINGLE, list.getChoiceMode());
	}

	@Test
	public void alertreceiverSettingSwitchesTheReceiver() throws Exception {
		addAlarm("Chef", "wordfilter_active", "1", "wordfilter", "dringend");
		// The receiver starts out disabled, so a matching SMS starts nothing.
		receiveSms("+491701234567", "dringend");
		assertNull(shadowOf(app).getNextStartedActivity());

		StartActivity start = start(null);
		shadowOf(start).clickMenuItem(R.id.settings);
		MyPreferenceActivity settings = Robolectric.buildActivity(MyPreferenceActivity.class,
				nextActivity(MyPreferenceActivity.class)).setup().get();
		ListView list = settings.getListView();
		int position = 0;
		// Finds the preference's list position by identity; the loop ends only when the preference
		// is found.
		while (list.getItemAtPosition(position) != settings.findPreference("alertreceiver"))
			position++;
		// One click enables the alert receiver; the second click at the next toggle disables it
		// again.
		list.performItemClick(null, position, position);
		settle();
		ComponentName receiver = new ComponentName(app, SmsAlertsReceiver.class);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
		receiveSms("+491701234567", "dringend");
		nextActivity(AlarmShowerActivity.class);

		list.performItemClick(null, position, position);
		settle();
		receiveSms("+491701234567", "dringend");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void matchingSmsRaisesTheAlarm() throws Exception {
		// The filter in capitals matches lower-case text in the message; pattern setting 2 is
		// expected to give the vibration array below.
		addAlarm("Server", "wordfilter_active", "1", "wordfilter", "ALARM", "vibrate_patter", "2");
		enableReceiver();
		receiveSms("+491701234567", "Disk alarm on host 3");
		ActivityController<AlarmShowerActivity> alarm = Robolectric.buildActivity(AlarmShowerActivity.class,
				nextActivity(AlarmShowerActivity.class)).setup();
		ServiceController<AlarmShowerBackgroundService> signal = startSignal();
		AlarmShowerActivity shower = alarm.get();
		assertEquals(app.getString(R.string.ausgelosterAlarm, "Server"), ((TextView) shower.findViewById(R.id.textView1)).getText().toString());
		assertEquals("Disk alarm on host 3", ((TextView) shower.findViewById(R.id.body)).getText().toString());
		ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		assertTrue(vibrator.isVibrating());
		assertArrayEquals(new long[] { 0, 200, 200, 200, 200 }, vibrator.getPattern());
		// The flashlight's camera is in torch mode during the alarm and off after Back.
		Camera camera = FlashlightController.getInstance().getCamera();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		// The newest player carries the alarm sound: started, looping and set to the default alarm
		// URI, and released (END) after Back.
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertTrue(player.isLooping());
		assertEquals(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				shadowOf(player).getDataSource());

		backStops(alarm, signal);
		assertFalse(vibrator.isVibrating());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void numberFilterMatchesAndTheSoundFollowsItsSwitch() throws Exception {
		// Filter 0049170 matches a +49170 sender but not a +49171 one. With ringtone_activ at "0",
		// no player is started.
		addAlarm("Mama", "numberfilter_activ", "1", "numberfilter", "0049170", "ringtone_activ", "0");
		enableReceiver();
		receiveSms("+491719999999", "Hallo");
		assertNull(shadowOf(app).getNextStartedActivity());

		receiveSms("+491701234567", "Hallo");
		ActivityController<AlarmShowerActivity> alarm = Robolectric.buildActivity(AlarmShowerActivity.class,
				nextActivity(AlarmShowerActivity.class)).setup();
		ServiceController<AlarmShowerBackgroundService> signal = startSignal();
		for (MediaPlayer player : players)
			assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		backStops(alarm, signal);
	}

	@Test
	public void aWordFilterThatIsNoPatternIsLookedForAsText() throws Exception {
		// ":-(" is no valid regular expression (the bracket is unclosed); the message must still
		// match it as plain text.
		addAlarm("Traurig", "wordfilter_active", "1", "wordfilter", ":-(");
		enableReceiver();
		receiveSms("+491701234567", "Leider nein :-(");
		nextActivity(AlarmShowerActivity.class);
	}

	@Test
	public void aSecondMatchEndsTheFirstAlarmAndTheVolumeComesBack() throws Exception {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Music volume 5 is set before the alarm and must be 5 again after the service is
		// destroyed.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		addAlarm("Server", "wordfilter_active", "1", "wordfilter", "ALARM");
		enableReceiver();
		receiveSms("+491701234567", "ALARM");
		ServiceController<AlarmShowerBackgroundService> signal = startSignal();
		MediaPlayer first = players.get(players.size() - 1);
		Camera camera = FlashlightController.getInstance().getCamera();
		// A second start command (startId 2) ends the first player, releases the camera and starts
		// a new player.
		signal.startCommand(0, 2); // the next matching message
		settle();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
		signal.destroy();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/** A new alarm row, its columns then written as the editor writes them. */
	private Uri addAlarm(String name, String... columns) {
		// Inserting null values creates a row with its defaults; the columns are then written as
		// name and value pairs, so an odd count would overrun the array.
		Uri row = resolver.insert(AlarmContract.CONTENT_URI, null);
		ContentValues values = new ContentValues();
		values.put("name", name);
		for (int i = 0; i < columns.length; i += 2)
			values.put(columns[i], columns[i + 1]);
		resolver.update(row, values, null, null);
		return row;
	}

	private String column(Uri row, String name) {
		Cursor cursor = resolver.query(row, new String[] { name }, null, null, null);
		// Returns null when the row no longer exists.
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return value;
	}

	private AlarmActivity openAlarms() throws Exception {
		shadowOf(start(null)).clickMenuItem(R.id.sms_alarm);
		AlarmActivity alarms = Robolectric.buildActivity(AlarmActivity.class, nextActivity(AlarmActivity.class)).setup().get();
		settle();
		return alarms;
	}

	private MainAlertPreferencesActivity openEditor() throws Exception {
		MainAlertPreferencesActivity editor = Robolectric.buildActivity(MainAlertPreferencesActivity.class,
				nextActivity(MainAlertPreferencesActivity.class)).setup().get();
		settle();
		return editor;
	}

	/** Taps a header of the editor and returns the page it shows. */
	private PreferenceFragment openPage(MainAlertPreferencesActivity editor, int header) {
		// Settles before and after the tap; the page shown is the first fragment of the platform
		// fragment manager.
		settle();
		editor.getListView().performItemClick(null, header, header);
		settle();
		return (PreferenceFragment) editor.getFragmentManager().getFragments().get(0);
	}

	private void click(PreferenceFragment page, String key) {
		ListView list = (ListView) page.getView().findViewById(android.R.id.list);
		int position = 0;
		while (list.getItemAtPosition(position) != page.findPreference(key))
			position++;
		list.performItemClick(null, position, position);
		settle();
	}

	/** Opens an edit-text preference's dialog, types the text and confirms it. */
	private void type(PreferenceFragment page, String key, String text) {
		click(page, key);
		((EditTextPreference) page.findPreference(key)).getEditText().setText(text);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	private void layout(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// 480 x 800 exact measure specs, then layout, so the list creates its row views.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
	}

	private static String rowText(ListView list, int row) {
		// The child index is the visible row, valid only after layout.
		return ((TextView) list.getChildAt(row).findViewById(R.id.name)).getText().toString();
	}

	/** What the `alertreceiver` setting does (its own test goes through the settings screen). */
	private void enableReceiver() {
		app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, SmsAlertsReceiver.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * The system's part: delivers SMS_RECEIVED to each enabled manifest receiver that takes it (Robolectric's own
	 * broadcast ignores the enabled state), runs the SmsAlertService they start until it stops itself, then ends it
	 * (its thread ends with it).
	 */
	private void receiveSms(String from, String text) throws Exception {
		// One PDU with format 3gpp, the form SMS_RECEIVED intents carry.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { smsPdu(from, text) }).putExtra("format", "3gpp");
		systemBroadcast(sms);
		// The started services are drained first and then only the SmsAlertService intents are
		// run.
		List<Intent> started = new ArrayList<Intent>();
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;)
			started.add(service);
		for (Intent intent : started)
			if (intent.getComponent().getClassName().equals(SmsAlertService.class.getName())) {
				// The live alert threads are counted beforehand, and after destroy the test waits
				// for that count again, so no leftover thread affects the next step.
				int threads = alertThreads();
				ServiceController<SmsAlertService> service = Robolectric.buildService(SmsAlertService.class, intent).create().startCommand(0, 1);
				waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
				service.destroy();
				waitFor(() -> alertThreads() == threads);
			}
	}

	private static int alertThreads() {
		// Counts live threads named after SmsAlertService's class name.
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals(SmsAlertService.class.getName()) && thread.isAlive())
				count++;
		return count;
	}

	private Intent nextActivity(Class<?> type) throws Exception {
		// Waits until an activity is queued, then consumes it and checks its class.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private ServiceController<AlarmShowerBackgroundService> startSignal() {
		// The service must already be queued when this is called, since nothing waits for it;
		// create then one start command.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(AlarmShowerBackgroundService.class.getName(), intent.getComponent().getClassName());
		ServiceController<AlarmShowerBackgroundService> signal = Robolectric.buildService(AlarmShowerBackgroundService.class, intent)
				.create().startCommand(0, 1);
		settle();
		return signal;
	}

	/** Back on the alarm screen; the system then destroys the screen and the service it stops. */
	private void backStops(ActivityController<AlarmShowerActivity> alarm, ServiceController<AlarmShowerBackgroundService> signal) {
		// A Back key down must finish the screen; the lifecycle is then run to destroy, which must
		// stop the background service before it is destroyed.
		alarm.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(alarm.get().isFinishing());
		alarm.pause().stop().destroy();
		assertEquals(AlarmShowerBackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		signal.destroy();
	}
}
