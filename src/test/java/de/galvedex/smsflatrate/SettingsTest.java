/*
 * Checks the settings screen, the about and terms screens, and the rate prompt shown when the app
 * starts. openSettings opens MyPreferenceActivity through the settings menu item, and type fills
 * an edit-text preference and confirms it. The values are then read back through Settings getters
 * and through the package manager's enabled state for SmsReceiver and SmsAlertsReceiver. launch
 * starts the app and returns the rate dialog only when that start showed a new one, which drives
 * both AppRater tests.
 */
package de.galvedex.smsflatrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.galvedex.smsflatrate.preferences.About;
import de.galvedex.smsflatrate.preferences.AGB;
import de.galvedex.smsflatrate.preferences.MyPreferenceActivity;
import de.galvedex.smsflatrate.preferences.Settings;
import de.galvedex.smsflatrate.receiver.SmsReceiver;
import de.galvedex.smsflatrate.smsalert.SmsAlertsReceiver;

public class SettingsTest extends AppTestBase {

	@Test
	public void settingsScreenStoresTheValuesAndSwitchesTheReceivers() {
		MyPreferenceActivity screen = openSettings();
		type(screen, "appkey", "NEUERKEY");
		type(screen, "sender", "Max123");
		// Tapping signatur switches it on, and the stored text comes back with a leading newline.
		tap(screen, "signatur");
		type(screen, "signatur_text", "Gruss Max");
		// Each tap flips a check box: safety ends up off, the notification tap disables
		// SmsReceiver and the alertreceiver tap enables SmsAlertsReceiver. Tapping the last two
		// again reverses both.
		tap(screen, "safety");
		tap(screen, "notification");
		tap(screen, "alertreceiver");
		// Voice list row 2 is expected to store the voice read back below.
		tapRow(open(screen, "voicesT2S").getListView(), 2);
		ListView modes = open(screen, "sendmode").getListView();
		// The row's view is built from the adapter and clicked directly; row 8 is expected to set
		// send mode 30.
		modes.getAdapter().getView(8, null, modes).performClick();
		settle();

		assertEquals("NEUERKEY", Settings.getAppKey(app));
		assertEquals("Max123", Settings.getSender(app));
		assertTrue(Settings.isSignatureEnabled(app));
		assertEquals("\nGruss Max", Settings.getSignatureText(app));
		assertFalse(Settings.isSafetyEnabled(app));
		assertEquals("Petra", Settings.getT2SDefault(app));
		assertEquals("30", Settings.getSendMode(app));
		PackageManager pm = app.getPackageManager();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				pm.getComponentEnabledSetting(new ComponentName(app, SmsReceiver.class)));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				pm.getComponentEnabledSetting(new ComponentName(app, SmsAlertsReceiver.class)));
		tap(screen, "notification");
		tap(screen, "alertreceiver");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				pm.getComponentEnabledSetting(new ComponentName(app, SmsReceiver.class)));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				pm.getComponentEnabledSetting(new ComponentName(app, SmsAlertsReceiver.class)));
	}

	@Test
	public void senderTakesLettersAndDigitsOnlyAndNumbersWithCountryCode() {
		MyPreferenceActivity screen = openSettings();
		EditTextPreference sender = (EditTextPreference) tap(screen, "sender");
		Button ok = ((AlertDialog) sender.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
		// Each case pairs a typed sender with its expected toast, where null means none. A space
		// or an umlaut is refused, and a national number asks for the international form. 17
		// digits are refused, while 16 digits or letters with digits pass.
		String[][] cases = { { "Max 1", app.getString(R.string.SenderCharactersERROR) },
				{ "Mäx", app.getString(R.string.SenderCharactersERROR) },
				{ "01701234567", app.getString(R.string.internationaleBitte) },
				{ "00491701234567890", app.getString(R.string.SenderCharactersERROR) }, // 17 digits
				{ "0049170123456789", null }, { "Max1", null } };
		for (String[] c : cases) {
			// Resetting before each case keeps an old toast from hiding a case that shows none.
			ShadowToast.reset();
			sender.getEditText().setText(c[0]);
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
			// OK is clickable exactly when no error toast appeared.
			assertEquals(c[0], c[1] == null, ok.isClickable());
		}
	}

	@Test
	public void aboutOpensFromBothMenusAndItsHelpLinkOpensTheTerms() {
		StartActivity activity = start(null);
		// About opens from the start menu's about1 and, after newsms, from about2 in the
		// new-message menu.
		shadowOf(activity).clickMenuItem(R.id.about1);
		assertEquals(About.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.newsms);
		settle();
		shadowOf(activity).clickMenuItem(R.id.about2);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(About.class.getName(), intent.getComponent().getClassName());

		About about = Robolectric.buildActivity(About.class, intent).setup().get();
		about.findViewById(R.id.appHelp).performClick();
		// The help link starts AGB for a result with request code 1001; the terms screen must show
		// its title exactly once.
		ShadowActivity.IntentForResult agb = shadowOf(about).getNextStartedActivityForResult();
		assertEquals(AGB.class.getName(), agb.intent.getComponent().getClassName());
		assertEquals(1001, agb.requestCode);
		AGB terms = Robolectric.buildActivity(AGB.class, agb.intent).setup().get();
		ArrayList<View> title = new ArrayList<View>();
		terms.getWindow().getDecorView().findViewsWithText(title, app.getString(R.string.terms_title),
				View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, title.size());
	}

	@Test
	public void rateDialogAsksFromTheSetLaunchOnUntilRatedAndLaterAsksAgain() {
		// Every launch before the set count shows nothing. If the count were 5, launches 1 to 4
		// would return null and the 5th would ask.
		for (int i = 1; i < AppRater.LAUNCHES_UNTIL_RATE_PROMPT; i++)
			assertNull(launch());
		// Later lets the next launch ask again; rating opens the store page and stops the asking.
		press(launch(), AlertDialog.BUTTON_NEUTRAL); // later
		press(launch(), AlertDialog.BUTTON_POSITIVE); // rate
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=de.galvedex.smsflatrate"), market.getData());
		assertNull(launch());
	}

	@Test
	public void rateDialogNeverStopsTheAsking() {
		for (int i = 1; i < AppRater.LAUNCHES_UNTIL_RATE_PROMPT; i++)
			launch();
		// Never stops further prompts and opens nothing.
		press(launch(), AlertDialog.BUTTON_NEGATIVE); // never
		assertNull(launch());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Starts the app; returns the rate dialog when this start shows it. */
	private AlertDialog launch() {
		// The latest dialog is compared before and after the start; the same object means this
		// start showed none.
		Dialog before = ShadowDialog.getLatestDialog();
		start(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == before)
			return null;
		// Any new dialog must be the rate dialog, with its title.
		assertEquals(app.getString(R.string.rateDialogTitle), shadowOf((AlertDialog) dialog).getTitle().toString());
		return (AlertDialog) dialog;
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		settle();
	}

	private MyPreferenceActivity openSettings() {
		StartActivity activity = start(null);
		shadowOf(activity).clickMenuItem(R.id.settings);
		Intent intent = shadowOf(app).getNextStartedActivity();
		MyPreferenceActivity screen = Robolectric.buildActivity(MyPreferenceActivity.class, intent).setup().get();
		settle();
		return screen;
	}

	/** Opens the text preference, types the text and presses OK. */
	private void type(MyPreferenceActivity screen, String key, String text) {
		// tap returns the tapped preference, which here is an edit-text preference whose dialog is
		// open.
		EditTextPreference preference = (EditTextPreference) tap(screen, key);
		preference.getEditText().setText(text);
		press((AlertDialog) preference.getDialog(), AlertDialog.BUTTON_POSITIVE);
	}
}
