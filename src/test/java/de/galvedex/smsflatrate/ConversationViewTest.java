/*
 * Robolectric tests of one opened conversation. openThread starts the app, waits for the single
 * thread in the list, taps it and waits for the bubbles, keeping the activity controller so a test
 * can pause and resume it. One test checks bubble sides, dates, the delivery icon, the action bar
 * header with the contact, the draft moved into the input, and the read state. The other selects
 * messages by long click and tap, including rows reused after scrolling. It then deletes them
 * through the action mode's delete button and its overflow's select-all.
 */
package de.galvedex.smsflatrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.galvedex.smsflatrate.utils.DateFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A conversation opened from the list (job 2) and deleting messages in it (job 3, mode 1). */
public class ConversationViewTest extends AppTestBase {

	/**
	 * Set by openThread so tests and helpers can reach the activity and drive its lifecycle.
	 */
	private ActivityController<StartActivity> controller;

	/** Starts the app and taps the list's only thread. */
	private ConversationListFragment openThread() throws Exception {
		controller = Robolectric.buildActivity(StartActivity.class,
				new Intent(Intent.ACTION_MAIN).setClass(app, StartActivity.class)).setup();
		settle();
		final ListView list = ((SMSListFragment) fragment()).getListView();
		// The list fills asynchronously, so the tap waits until the one thread row exists.
		waitFor(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		settle();
		final ConversationListFragment conversation = (ConversationListFragment) fragment();
		waitFor(() -> conversation.getListView().getChildCount() > 0);
		return conversation;
	}

	private Object fragment() {
		return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/**
	 * Counts inbox messages whose read flag is 0, reading the provider rather than the screen.
	 */
	private int unread() {
		Cursor c = resolver.query(Uri.parse("content://sms/inbox"), null, "read = 0", null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void tapOpensConversation() throws Exception {
		addContact("Anna Berger", "0170 1234567");
		// 86400000 ms is one day, so the incoming message is dated yesterday and its bubble shows
		// a formatted date.
		long yesterday = System.currentTimeMillis() - 86400000L;
		ContentValues in = new ContentValues();
		in.put("address", "01701234567");
		in.put("body", "Hallo :-)");
		in.put("date", yesterday);
		resolver.insert(Uri.parse("content://sms/inbox"), in);
		Uri sent = addSms("sent", "01701234567", "Bin da");
		ContentValues status = new ContentValues();
		// The sent message is given status 0, and the outgoing bubble is expected to show the
		// green envelope icon below.
		status.put("status", 0);
		resolver.update(sent, status, null, null);
		addSms("draft", "01701234567", "Entwurf");

		ConversationListFragment conversation = openThread();
		ListView list = conversation.getListView();
		assertEquals(2, list.getCount()); // the draft is no bubble, it is back in the input
		assertEquals("Entwurf", ConversationListFragment.messageInput.getText().toString());
		View incoming = list.getChildAt(0), outgoing = list.getChildAt(1);
		assertEquals(DateFormatter.formatDate(yesterday), ((TextView) incoming.findViewById(R.id.dateCon)).getText());
		assertEquals(View.VISIBLE, ((View) outgoing.findViewById(R.id.dateCon).getParent()).getVisibility());
		// The bubble's container is aligned to the parent's left for incoming messages and to its
		// right for outgoing ones.
		assertTrue(rule(incoming, RelativeLayout.ALIGN_PARENT_LEFT) && !rule(incoming, RelativeLayout.ALIGN_PARENT_RIGHT));
		assertTrue(rule(outgoing, RelativeLayout.ALIGN_PARENT_RIGHT) && !rule(outgoing, RelativeLayout.ALIGN_PARENT_LEFT));
		// Incoming bubbles carry no icon next to their time.
		assertNull(((TextView) incoming.findViewById(R.id.time)).getCompoundDrawables()[0]);
		assertEquals(R.drawable.custom_envelope_green, shadowOf(
				((TextView) outgoing.findViewById(R.id.time)).getCompoundDrawables()[0]).getCreatedFromResId());

		View header = controller.get().getSupportActionBar().getCustomView();
		assertEquals("Anna Berger", ((TextView) header.findViewById(R.id.confragname)).getText().toString());
		assertEquals("01701234567", ((TextView) header.findViewById(R.id.confragnumber)).getText().toString());
		assertNotNull(((QuickContactBadge) header.findViewById(R.id.confragImage)).getDrawable());
		// Opening the conversation marked its incoming messages read.
		assertEquals(0, unread());

		// a message that comes in while the conversation is open is read when the user returns to it
		addSms("inbox", "01701234567", "Noch da?");
		// The message added while open stays unread until pausing and resuming the activity brings
		// the count back to 0.
		controller.pause().resume();
		settle();
		assertEquals(0, unread());
	}

	/**
	 * A RelativeLayout rule counts as set when its entry in getRules() is non-zero.
	 */
	private static boolean rule(View row, int verb) {
		return ((RelativeLayout.LayoutParams) row.findViewById(R.id.smslinegravitysetup).getLayoutParams()).getRules()[verb] != 0;
	}

	@Test
	public void deleteMessages() throws Exception {
		// Twenty messages m0 to m19 go into one thread; each index divisible by 3 is incoming, so
		// m0, m3 up to m18 are the 7 incoming ones and the other 13 are outgoing.
		for (int i = 0; i < 20; i++)
			addSms(i % 3 == 0 ? "inbox" : "sent", "0111", "m" + i);
		final ListView list = openThread().getListView();
		list.getChildAt(list.getChildCount() - 1).performLongClick(); // m19
		settle();
		// Three half-height scrolls move up the list, so rows are recycled for messages of the
		// other direction.
		for (int i = 0; i < 3; i++) {
			list.scrollListBy(-list.getHeight() / 2); // the rows are reused for messages of the other side
			settle();
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			int[] rules = ((RelativeLayout.LayoutParams) list.getChildAt(i).findViewById(R.id.checkbox_sms).getLayoutParams()).getRules();
			boolean incoming = (list.getFirstVisiblePosition() + i) % 3 == 0; // the check box sits opposite the bubble
			// An incoming row has its check box aligned right only, an outgoing row aligned left
			// only.
			assertTrue((rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0) == incoming && (rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0) != incoming);
		}
		int first = list.getFirstVisiblePosition();
		// Adds the first visible row, message m<first> since position i holds mi, to the selection
		// started with m19.
		list.performItemClick(list.getChildAt(0), first, list.getItemIdAtPosition(first));
		settle();
		confirmDelete();
		// Two of twenty messages deleted leaves 18 rows, and neither body remains in the provider.
		waitFor(() -> list.getCount() == 18);
		assertEquals(0, resolver.query(Uri.parse("content://sms"), null, "body IN (?, 'm19')", new String[] { "m" + first }, null).getCount());
		list.getChildAt(0).performLongClick();
		settle();
		// Select all marks every remaining message, so deleting them empties the thread and the
		// conversation disappears from the provider.
		overflowItem(R.string.selectAll);
		confirmDelete();
		waitFor(() -> list.getCount() == 0);
		assertEquals(0, resolver.query(Uri.parse("content://mms-sms/conversations?simple=true"), null, null, null, null).getCount());
	}

	/** Delete in the action mode, OK in the dialog. */
	private void confirmDelete() {
		controller.get().getWindow().getDecorView().findViewById(R.id.delete).performClick();
		settle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Opens the action mode's overflow menu and picks the item with this title. */
	private void overflowItem(int title) {
		View decor = controller.get().getWindow().getDecorView();
		// The overflow button is found by its class's simple name among the shown touchable views
		// of the window.
		for (View v : decor.getTouchables())
			if (v.getClass().getSimpleName().equals("OverflowMenuButton") && v.isShown())
				v.performClick();
		settle();
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		String[] roots = windows.getViewRootNames();
		// The popup opened last is the newest root window, and its first child's first child is
		// the menu's ListView.
		ListView menu = (ListView) ((ViewGroup) ((ViewGroup) windows.getRootView(roots[roots.length - 1])).getChildAt(0)).getChildAt(0);
		// Clicks the entry whose title equals the text of the given string resource.
		for (int i = 0; i < menu.getCount(); i++)
			if (((MenuItem) menu.getItemAtPosition(i)).getTitle().equals(app.getString(title)))
				menu.performItemClick(null, i, i);
		settle();
	}
}
