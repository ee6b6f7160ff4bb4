/*
 * Launches StartActivity with a share intent, an SMS send-to intent and the app's own thread-view
 * action, then checks which fragment fills the container, its thread id, the prefilled text and
 * the header title. One test delivers a VIEW intent to an activity that is already running,
 * through newIntent with single-top. The last drives the back key: the first press closes the
 * credit popup, and the second, with text but no recipient, asks about the draft before going to
 * the message list.
 */
package de.galvedex.smsflatrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The intents StartActivity takes (job 4) and the back key (job 5). */
public class StartIntentsTest extends AppTestBase {

	private static Fragment shown(StartActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/**
	 * Queries the mms-sms threadID URI with one recipient parameter per number and reads the first
	 * column of the first row, so the expected id comes from the same provider the app asks. A
	 * null or empty cursor makes this throw.
	 */
	private long threadOf(String... recipients) {
		Uri.Builder b = Uri.parse("content://mms-sms/threadID").buildUpon();
		for (String r : recipients)
			b.appendQueryParameter("recipient", r);
		Cursor c = resolver.query(b.build(), null, null, null, null);
		c.moveToFirst();
		long id = c.getLong(0);
		c.close();
		return id;
	}

	/**
	 * The title is the confragname text inside the action bar's custom view.
	 */
	private static String headerTitle(StartActivity activity) {
		return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.confragname)).getText().toString();
	}

	@Test
	public void intentsOpenMessages() throws Exception {
		StartActivity share = start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Schau mal"));
		ConversationListFragment compose = (ConversationListFragment) shown(share);
		// A share without recipients opens the compose view with no thread, marked by threadId -1.
		assertEquals(-1, compose.threadId);
		assertEquals(View.VISIBLE, share.findViewById(R.id.newsmsView).getVisibility());
		assertEquals("Schau mal", ConversationListFragment.messageInput.getText().toString());

		// The smsto URI is split at ';', and both numbers must land in the single thread for that
		// pair.
		StartActivity sendTo = start(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:0111;0222")).putExtra(Intent.EXTRA_TEXT, "An beide"));
		assertEquals(threadOf("0111", "0222"), ((ConversationListFragment) shown(sendTo)).threadId);
		assertEquals("An beide", ConversationListFragment.messageInput.getText().toString());

		addContact("Anna Berger", "01701234567");
		addSms("inbox", "01701234567", "Hallo");
		long anna = threadOf("01701234567");
		StartActivity thread = start(new Intent("action_view_thread").putExtra("_id", anna));
		assertEquals(anna, ((ConversationListFragment) shown(thread)).threadId);
		// The header shows the contact's name because the thread's number was added as a contact
		// before launch.
		assertEquals("Anna Berger", headerTitle(thread));
	}

	@Test
	public void viewIntentWhileInFront() throws Exception {
		addSms("inbox", "0111", "Neu");
		long thread = threadOf("0111");
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class,
				new Intent(Intent.ACTION_MAIN).setClass(app, StartActivity.class)).setup();
		settle();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://mms-sms/conversations/" + thread))
				.setClass(app, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		settle();
		assertEquals(thread, ((ConversationListFragment) shown(controller.get())).threadId);
		// No contact exists for this number, so the header shows the number itself.
		assertEquals("0111", headerTitle(controller.get()));
	}

	@Test
	public void backClosesPopupThenAsksForUnaddressedText() throws Exception {
		StartActivity activity = start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Entwurf"));
		activity.getWindow().getDecorView().findViewById(R.id.menu_credit).performClick();
		settle();
		assertTrue(activity.isPopupShowing());
		activity.onBackPressed();
		settle();
		assertFalse(activity.isPopupShowing());
		assertTrue(shown(activity) instanceof ConversationListFragment);
		activity.onBackPressed();
		settle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.draftDialogTitle), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(shown(activity) instanceof SMSListFragment);
	}
}
