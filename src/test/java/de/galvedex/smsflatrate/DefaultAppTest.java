/*
 * Robolectric tests of how the app behaves while it is not the default SMS app. The shadow
 * telephony sets which package is default, the standardApp preference turns the question on, and
 * after start the dialog fragment tagged dialog is looked up. OK in that dialog starts the system
 * change-default request, whose result gives a toast, and No turns the preference off so the next
 * start asks nothing. The settings entry changeStandardApp is enabled only while another package
 * is default, and becoming default there makes the question come back once another app takes over.
 */
package de.galvedex.smsflatrate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import de.galvedex.smsflatrate.preferences.MyPreferenceActivity;

/** The default SMS app: the question on start and the settings entry. */
public class DefaultAppTest extends AppTestBase {
	private StartActivity activity;

	/** Starts the app while another app is the default and `standardApp` is on; gives dialog 13's dialog. */
	private AlertDialog startWithOtherDefault() {
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("standardApp", true).commit();
		activity = start(null);
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		// Returns the AlertDialog held by the fragment tagged dialog.
		return (AlertDialog) dialog.getDialog();
	}

	@Test
	public void okAsksToBecomeDefault() {
		startWithOtherDefault().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// The request uses code 1234 and names this package as the one to become default.
		assertEquals(1234, request.requestCode);
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, request.intent.getAction());
		assertEquals(app.getPackageName(), request.intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
		// The result picks the toast: OK gives the isStandard text, and Cancel gives the inSetup
		// text.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(app.getString(R.string.isStandard), ShadowToast.getTextOfLatestToast());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals(app.getString(R.string.inSetup), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noStopsAsking() {
		startWithOtherDefault().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		// No writes false into standardApp, so a fresh start adds no dialog fragment.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("standardApp", true));
		assertNull(start(null).getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void settingsOfferChangeOnlyWhileAnotherAppIsDefault() {
		activity = start(null);
		// Before any default package is set, the settings show no changeStandardApp entry at all.
		assertNull(openSettings(activity).findPreference("changeStandardApp"));
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
		assertTrue(openSettings(activity).findPreference("changeStandardApp").isEnabled());
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
		assertFalse(openSettings(activity).findPreference("changeStandardApp").isEnabled());
	}

	@Test
	public void becomingDefaultInTheSettingsIsStoredSoTheQuestionComesWhenAnotherAppTakesOver() {
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
		MyPreferenceActivity settings = openSettings(start(null));
		tap(settings, "changeStandardApp");
		IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, request.intent.getAction());
		// The system's switch is simulated before the OK result arrives.
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);

		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
		DialogFragment dialog = (DialogFragment) start(null).getSupportFragmentManager().findFragmentByTag("dialog");
		// A later start while another app is default shows the fragment of dialog type 13 again.
		assertEquals(13, dialog.getArguments().getInt("DIALOGTYPE"));
	}
}
