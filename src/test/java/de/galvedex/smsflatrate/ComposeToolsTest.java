/*
 * Robolectric tests of three compose tools, each run on a new message. The schedule dialog's day
 * wheel is stepped by simulated taps, and its result is read back through getScheduledDate and the
 * send button's icon. The map activity is started for a result and fed a last known GPS location,
 * whose link is appended to the text. The translation dialog's result goes into the text only on
 * OK. The map tests build MapIntent by hand from the intent the app started and advance the main
 * looper 500 ms so its delayed lookup runs.
 */
package de.galvedex.smsflatrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.galvedex.smsflatrate.map.MapIntent;

/** The tools of the message box: schedule, map link and translation. */
public class ComposeToolsTest extends ComposeTestBase {

	/**
	 * Gives the resource id the send button's drawable was created from, which tells the scheduled
	 * icon from the normal one.
	 */
	private int sendIcon() {
		return shadowOf(((ImageButton) activity.findViewById(R.id.messagebox_send)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theScheduleAddsTheDaysAheadAndCancelClearsIt() {
		ConversationListFragment screen = newMessage();
		Calendar expected = Calendar.getInstance();
		expected.add(Calendar.DAY_OF_YEAR, 40); // past a month end, whatever the day

		activity.findViewById(R.id.feature_schedule).performClick();
		settle();
		AlertDialog wheels = ShadowAlertDialog.getLatestAlertDialog();
		WheelView days = (WheelView) wheels.findViewById(R.id.day);
		// Each tap on the wheel's lower edge moves one day ahead, so 40 taps reach the expected
		// day.
		for (int i = 0; i < 40; i++)
			tap(days, 0, days.getHeight()); // a tap on the lower half steps to the next day
		// Both labels are compared with the same patterns in the default locale, so the check
		// holds whatever month the 40 days end in.
		assertEquals(new SimpleDateFormat("EEE").format(expected.getTime()),
				((TextView) days.findViewById(R.id.time2_weekday)).getText().toString());
		assertEquals(new SimpleDateFormat("MMM d").format(expected.getTime()),
				((TextView) days.findViewById(R.id.time2_monthday)).getText().toString());
		wheels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Calendar scheduled = Calendar.getInstance();
		scheduled.setTime(screen.getScheduledDate());
		// Only year and day of year are compared, since the hour wheels are not touched and the
		// time of day may differ.
		assertEquals(expected.get(Calendar.YEAR), scheduled.get(Calendar.YEAR));
		assertEquals(expected.get(Calendar.DAY_OF_YEAR), scheduled.get(Calendar.DAY_OF_YEAR));
		// A set schedule swaps the send button to the time-send icon and shows a toast starting
		// with "Time: ".
		assertEquals(R.drawable.ic_menu_time_send, sendIcon());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Time: "));

		activity.findViewById(R.id.feature_schedule).performClick(); // reopened, the wheel shows and keeps the day
		settle();
		wheels = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(new SimpleDateFormat("MMM d").format(expected.getTime()),
				((TextView) wheels.findViewById(R.id.time2_monthday)).getText().toString());
		wheels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		scheduled.setTime(screen.getScheduledDate());
		assertEquals(expected.get(Calendar.DAY_OF_YEAR), scheduled.get(Calendar.DAY_OF_YEAR));

		activity.findViewById(R.id.feature_schedule).performClick();
		settle();
		// Cancel in the dialog clears the schedule, and the normal send icon returns.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertNull(screen.getScheduledDate());
		assertEquals(R.drawable.ic_menu_send, sendIcon());
	}

	@Test
	public void theMapAppendsTheLinkOfTheLastKnownLocation() {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(52.52);
		here.setLongitude(13.405);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The GPS provider is enabled and given a last known location of 52.52, 13.405, the values
		// that must come back in the link.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		newMessage();
		ConversationListFragment.messageInput.setText("Hier: ");

		activity.findViewById(R.id.feature_map).performClick();
		Intent started = startedForResult(MapIntent.class);
		MapIntent map = Robolectric.buildActivity(MapIntent.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the map is looked for after 500 ms
		// button1 of the map activity accepts the location, and its result is then handed back to
		// the compose screen.
		map.findViewById(android.R.id.button1).performClick();
		returnResult(started, map);
		// The link is appended directly after the existing text, with latitude and longitude
		// joined by a comma.
		assertEquals("Hier: http://maps.google.com/maps?q=52.52,13.405",
				ConversationListFragment.messageInput.getText().toString());
	}

	@Test
	public void withoutALocationProviderTheOpenMapOffersTheLocationSettings() {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Location is off, so the map activity finds no provider.
		shadowOf(locations).setLocationEnabled(false);
		newMessage();

		activity.findViewById(R.id.feature_map).performClick();
		ActivityController<MapIntent> closed = Robolectric.buildActivity(MapIntent.class, startedForResult(MapIntent.class)).setup();
		closed.get().findViewById(android.R.id.button3).performClick(); // closed before the map is looked for
		closed.pause().stop().destroy();
		// The delay passes only after the activity is destroyed, and the assert below expects that
		// no dialog was shown for the closed activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		activity.findViewById(R.id.feature_map).performClick();
		MapIntent map = Robolectric.buildActivity(MapIntent.class, startedForResult(MapIntent.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// On the second try the delayed lookup shows a dialog whose positive button starts the
		// system location settings from the map activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(map).getNextStartedActivity().getAction());
	}

	@Test
	public void translateFillsTheDialogAndOkPutsItIntoTheMessageWhileCancelLeavesIt() throws Exception {
		newMessage();
		ConversationListFragment.messageInput.setText("Hello");

		AlertDialog dialog = openTranslation(); // cancelled after translating
		dialog.findViewById(R.id.TranslateCancel).performClick();
		settle();
		// Cancel leaves the message text as it was before translating.
		assertEquals("Hello", ConversationListFragment.messageInput.getText().toString());

		dialog = openTranslation();
		dialog.findViewById(R.id.TranslateOk).performClick();
		settle();
		// OK replaces the text with the translation plus a trailing space.
		assertEquals("[de] Hello ", ConversationListFragment.messageInput.getText().toString());
	}

	/** Opens the translation, translates from English (the first language) into German. */
	private AlertDialog openTranslation() throws Exception {
		activity.findViewById(R.id.feature_translate).performClick();
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Spinner target = (Spinner) dialog.findViewById(R.id.TranslateDialogSpinnerTarget);
		// The target spinner offers 9 languages; index 1 gives the [de] prefix seen in the result.
		assertEquals(9, target.getCount());
		target.setSelection(1);
		dialog.findViewById(R.id.TranslateDialogButton).performClick();
		final TextView text = (TextView) dialog.findViewById(R.id.translate_dialog_textview);
		// The translation arrives asynchronously, so the test waits until the dialog's text view
		// shows it.
		waitFor(() -> text.getText().toString().equals("[de] Hello"));
		return dialog;
	}
}
