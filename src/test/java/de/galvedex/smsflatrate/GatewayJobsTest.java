package de.galvedex.smsflatrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.galvedex.smsflatrate.preferences.MyPreferenceActivity;
import de.galvedex.smsflatrate.provider.NumberColumns;
import de.galvedex.smsflatrate.provider.SmsColumns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayServer;

/** Area codes, the message menu, prices and groups: jobs 6, 9, 10 and 11 of issue 8. */
public class GatewayJobsTest extends GatewayTestBase {

	/** The texts of the text views with the id under the root, in order. */
	static List<String> texts(View root, int id) {
		// Walks the tree depth-first and pre-order: the root's own text comes before its
		// children's, and the children go in index order. The list therefore follows the order of
		// rows inside a group. Any view carrying the id is cast to TextView. An id that is never
		// found gives an empty list, and then the callers' get(0) throws.
		List<String> texts = new ArrayList<String>();
		if (root.getId() == id)
			texts.add(((TextView) root).getText().toString());
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
		return texts;
	}

	@Test
	public void areaCodesAreAskedOnceThenStoredAndPrefixed() throws Exception {
		// Three recipients: one already has a country code, and two have none.
		StartActivity activity = newMessage("00491701112223", "0301234567", "301034567");
		menu(activity, R.id.smstype11);
		((TextView) activity.findViewById(R.id.smsedittext)).setText("Mit Vorwahl");
		activity.findViewById(R.id.messagebox_send).performClick();
		settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.internationaleBitte), shadowOf(dialog).getTitle());
		Spinner code = (Spinner) dialog.findViewById(R.id.internationalCodeEdittext);
		code.setSelection(18); // 0048, kept when the rows are drawn again
		settle();
		((BaseAdapter) ((ListView) code.getParent().getParent()).getAdapter()).notifyDataSetChanged();
		settle();
		// Counting the requests before the click lets waitFor tell this send's request from
		// earlier ones.
		final int before = GatewayServer.requests().size();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> GatewayServer.requests().size() > before && count("content://sms/outbox") == 0);
		// Worked out from the entries: 0301234567 loses its leading 0 and takes the chosen 0048,
		// giving 0048301234567. 301034567 is prefixed whole with 0049, giving 0049301034567.
		String to = "00491701112223;0048301234567;0049301034567";
		assertEquals(to, last(GatewayServer.requests()).get("to"));
		// The chosen prefix is stored per address in the NumberColumns table.
		assertEquals("0048301234567", row(NumberColumns.CONTENT_URI, new String[] { "areacode" }, "address='0301234567'"));

		// A second send to the same recipients opens no new dialog, since the latest one is still
		// the first. The gateway gets the numbers already prefixed.
		send(activity, "Ohne Frage");
		assertSame(dialog, ShadowDialog.getLatestDialog());
		Map<String, String> message = last(GatewayServer.messages());
		// Sorting both sides makes the check independent of the order of the recipients.
		assertEquals(new TreeSet<String>(Arrays.asList(to.split(";"))) + "|Ohne Frage",
				new TreeSet<String>(Arrays.asList(message.get("recipients").split(";"))) + "|" + message.get("text"));
	}

	@Test
	public void aNumberGivenItsAreaCodeStaysInTheOpenThread() throws Exception {
		StartActivity activity = openThread("0301112223");
		menu(activity, R.id.smstype11);
		((TextView) activity.findViewById(R.id.smsedittext)).setText("Mit Vorwahl");
		activity.findViewById(R.id.messagebox_send).performClick();
		settle();
		final int before = GatewayServer.requests().size();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> GatewayServer.requests().size() > before && count("content://sms/outbox") == 0);
		assertEquals("0049301112223", last(GatewayServer.requests()).get("to"));
		// position throws AssertionError when no row in the open list shows the text. The prefixed
		// send must therefore appear in this same thread.
		position(activity, "Mit Vorwahl"); // the open thread shows it
	}

	@Test
	public void checkStatusMarksDeliveredAndDetailsAndStatusInfoShow() throws Exception {
		StartActivity activity = openThread("01702223334");
		send(activity, "Angekommen?");
		messageMenu(activity, "Angekommen?", R.string.messageMenuCheckStatus);
		// The wait ends when the app has written status 0 into the sent row after the status
		// check.
		waitFor(() -> "0".equals(row(Uri.parse("content://sms/sent"), new String[] { "status" }, null)));
		String delivered = last(GatewayServer.messages()).get("status"); // "101 <unix seconds>"
		// The status reads '101 ' followed by seconds. substring(4) drops that four-character
		// head, and '000' turns seconds into the milliseconds kept in date3, e.g. '101 12345'
		// gives '12345000'.
		assertEquals(delivered.substring(4) + "000", row(SmsColumns.CONTENT_URI, new String[] { "date3" }, null));
		assertEquals(R.drawable.custom_envelope_green, envelope(activity, "Angekommen?"));

		messageMenu(activity, "Angekommen?", R.string.messageMenuDetails);
		String details = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
		// The details text must contain both the recipient number and the complete-status string.
		// The text itself is the failure message.
		assertTrue(details, details.contains("01702223334") && details.contains(app.getString(R.string.messageStatusComplete)));
		messageMenu(activity, "Angekommen?", R.string.messageMenuStatusInfo);
		assertEquals(app.getString(R.string.sms_status_info), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void statusOfAnIdTheGatewayDoesNotKnowDeletesTheOwnRow() throws Exception {
		// A sent SMS with status 32, plus an app row that links its _id to the gateway id 999999,
		// which the server does not know.
		Uri sent = addSms("sent", "01702223334", "Verschollen");
		ContentValues pending = new ContentValues();
		pending.put("status", 32);
		resolver.update(sent, pending, null, null);
		ContentValues own = new ContentValues();
		// MID holds the provider _id, taken from the last path segment of the inserted URI.
		own.put(SmsColumns.MID, Long.parseLong(sent.getLastPathSegment()));
		own.put(SmsColumns.SMSFLARATE_MESSAGE_ID, "999999");
		resolver.insert(SmsColumns.CONTENT_URI, own);
		StartActivity activity = start(new android.content.Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse("content://mms-sms/conversations/" + row(sent, new String[] { "thread_id" }, null))));

		messageMenu(activity, "Verschollen", R.string.messageMenuCheckStatus);
		// Done once the app's own table has no row left, that is, once the link row was deleted.
		waitFor(() -> row(SmsColumns.CONTENT_URI, new String[] { "_id" }, null) == null);
		assertEquals("/status.php|999999", last(GatewayServer.requests()).get("path") + "|" + last(GatewayServer.requests()).get("id"));
		// The system SMS row is kept, and its status stays 32.
		assertEquals("32", row(sent, new String[] { "status" }, null));
	}

	@Test
	public void failedMessageIsResentFromTheMessageMenu() throws Exception {
		StartActivity activity = openThread("01702223334");
		// The wrong appkey makes the first send fail, which the red envelope shows. The right key
		// is restored before the resend.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("appkey", "FALSCH").commit();
		send(activity, "Nochmal");
		assertEquals(R.drawable.custom_envelope_red, envelope(activity, "Nochmal"));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("appkey", "TESTAPPKEY").commit();
		final int before = GatewayServer.messages().size();
		messageMenu(activity, "Nochmal", R.string.messageMenuResend);
		waitFor(() -> GatewayServer.messages().size() > before);
		assertEquals("01702223334|Nochmal", last(GatewayServer.messages()).get("recipients") + "|"
				+ last(GatewayServer.messages()).get("text"));
		// After the resend, the row with this body carries status 32 again, and the app row holds
		// the new gateway id.
		waitFor(() -> "32".equals(row(Uri.parse("content://sms/sent"), new String[] { "status" }, "body='Nochmal'")));
		assertEquals(last(GatewayServer.messages()).get("id"), row(SmsColumns.CONTENT_URI, new String[] { "smsflarate_m_id" }, null));
		assertEquals(R.drawable.custom_envelope_white, envelope(activity, "Nochmal"));
	}

	@Test
	public void pricesShowInTheEuroPopupAndTheSendModeSetting() throws Exception {
		StartActivity activity = openThread("01702223334");
		activity.findViewById(R.id.menu_credit).performClick();
		// The credit button opens a popup window rather than a dialog. Its view root is therefore
		// found as the last one registered with WindowManagerGlobal.
		final WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		final String popup = windows.getViewRootNames()[windows.getViewRootNames().length - 1];
		// Prices arrive asynchronously, so the wait is for the first price text to be filled.
		waitFor(() -> !texts(windows.getRootView(popup), R.id.popup_price).get(0).isEmpty());
		List<String> prices = texts(windows.getRootView(popup), R.id.popup_price);
		assertEquals("7.9 ct/SMS|Flatrate (unbegrenzt)|11.9 ct/SMS|" + app.getString(R.string.variablePreis),
				prices.get(0) + "|" + prices.get(2) + "|" + prices.get(7) + "|" + prices.get(8));

		menu(activity, R.id.settings);
		// The settings activity is built from the intent that the settings menu item started.
		PreferenceActivity settings = Robolectric.buildActivity(MyPreferenceActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView preferences = settings.getListView();
		preferences.performItemClick(null, 0, 0); // the send mode
		settle();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> !texts(dialog.getWindow().getDecorView(), R.id.Price).get(0).isEmpty());
		prices = texts(dialog.getWindow().getDecorView(), R.id.Price);
		assertEquals("7.9 ct/SMS|5.5 ct/SMS|9.9 ct/SMS", prices.get(0) + "|" + prices.get(1) + "|" + prices.get(4));
		ListView rows = ((AlertDialog) dialog).getListView();
		rows.getChildAt(4).performClick(); // Premium-SMS
		settle();
		// Row 4 stores sendmode 10 and closes the dialog.
		assertEquals("10", PreferenceManager.getDefaultSharedPreferences(app).getString("sendmode", null));
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void groupsUpdatedInThePickerShowThereAndInTheSuggestions() throws Exception {
		ContactPickerIntent picker = Robolectric.buildActivity(ContactPickerIntent.class).setup().get();
		// Tab 1 of the picker holds the groups. Updating them ends with the GroupsAktualisiert
		// toast.
		picker.getSupportActionBar().getTabAt(1).select();
		settle();
		picker.findViewById(R.id.updateGroups).performClick();
		waitFor(() -> app.getString(R.string.GroupsAktualisiert).equals(ShadowToast.getTextOfLatestToast()));
		// row joins display_name and _count, so Familie has two members.
		assertEquals("Familie|2", row(de.galvedex.smsflatrate.provider.GroupColumns.CONTENT_URI,
				new String[] { "display_name", "_count" }, "display_name='Familie'"));
		ListView tab = (ListView) picker.getSupportFragmentManager().findFragmentByTag("smsflatrategroups").getView()
				.findViewById(android.R.id.list);
		assertEquals("[Familie, Verein]", texts(tab, R.id.ContactName).toString());

		StartActivity activity = newMessage();
		AutoCompleteTextView contacts = (AutoCompleteTextView) activity.findViewById(R.id.contacts);
		contacts.requestFocus();
		contacts.setText("Verein");
		// Suggestions are filtered asynchronously. Exactly one matches, and column 1 of its cursor
		// is the name.
		waitFor(() -> contacts.getAdapter().getCount() == 1);
		assertEquals("Verein", ((Cursor) contacts.getAdapter().getItem(0)).getString(1));

		// a group name with a space and an ampersand is asked for whole
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("appkey", "CHORKEY").commit();
		final int toasts = ShadowToast.shownToastCount();
		picker.findViewById(R.id.updateGroups).performClick();
		// Waits for any new toast, not for a certain text.
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		// The name parameter arrives whole, not split at the space or at the ampersand.
		assertEquals("Chor & Band", last(GatewayServer.requests()).get("name"));
	}
}
