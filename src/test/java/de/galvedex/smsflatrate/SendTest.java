/*
 * Tests sending SMS through the gateway server from the app's screens. For each send, the test
 * compares what the server recorded (requests() holds the raw request fields, messages() the
 * messages it accepted) with the rows the app wrote into the system SMS provider and into its own
 * SmsColumns table. Helpers from GatewayTestBase open a new message or a thread and send text.
 * newMessageToGroup adds a row to the app's groups table and hands it to ConversationListFragment
 * as a picker result. Cases cover one, several, group and duplicate recipients, send modes,
 * scheduled sending, missing or wrong credentials, the http/https setting and the
 * respond-via-message service.
 */
package de.galvedex.smsflatrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.galvedex.smsflatrate.provider.GroupColumns;
import de.galvedex.smsflatrate.provider.SmsColumns;
import de.galvedex.smsflatrate.services.DenySMSService;

import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.GatewayServer;

/** Sending through the gateway: jobs 1-5, 7, 8 and 12 of issue 8. */
public class SendTest extends GatewayTestBase {

	@Test
	public void newMessageIsSentAndShownInItsThread() throws Exception {
		StartActivity activity = newMessage("01701112223");
		EditText input = send(activity, "Hallo Welt");

		Map<String, String> message = last(GatewayServer.messages());
		// Fields are joined with "|" so one assertion compares recipient, text and type together.
		assertEquals("01701112223|Hallo Welt|1", message.get("recipients") + "|" + message.get("text") + "|" + message.get("type"));
		// The system provider's row for the sent message: address, type and status in one string.
		assertEquals("01701112223|2|32", row(Uri.parse("content://sms"), new String[] { "address", "type", "status" }, null));
		// The app's own row for the first message keeps the id the gateway gave the message, which
		// links the two.
		assertEquals(message.get("id"), row(SmsColumns.CONTENT_URI, new String[] { "smsflarate_m_id" }, "m_id=1"));
		long date = Long.parseLong(row(Uri.parse("content://sms"), new String[] { "date" }, null));
		// 60000 ms is one minute of tolerance.
		assertTrue(Math.abs(System.currentTimeMillis() - date) < 60000); // dated now, by the phone's clock
		// After sending, the new-message view is hidden and the title shows the recipient.
		assertEquals(View.GONE, activity.findViewById(R.id.newsmsView).getVisibility());
		assertEquals("01701112223", ((TextView) activity.findViewById(R.id.confragname)).getText().toString());
		position(activity, "Hallo Welt"); // the thread's message list shows it
		assertEquals("", input.getText().toString());
	}

	@Test
	public void sendInThreadClearsInputOnSendDone() throws Exception {
		StartActivity activity = openThread("01702223334");
		EditText input = (EditText) activity.findViewById(R.id.smsedittext);
		input.setText("Antwort");
		final int before = GatewayServer.messages().size();
		activity.findViewById(R.id.messagebox_send).performClick();
		// Right after the click the text is still in the field; it is cleared only once sending is
		// done, which waitFor waits for.
		assertEquals("Antwort", input.getText().toString());
		waitFor(() -> GatewayServer.messages().size() > before && input.length() == 0);
		assertEquals("01702223334|Antwort", last(GatewayServer.messages()).get("recipients") + "|"
				+ last(GatewayServer.messages()).get("text"));
		// A sent message gets the white envelope; a refused one gets the red envelope.
		assertEquals(R.drawable.custom_envelope_white, envelope(activity, "Antwort"));
	}

	@Test
	public void severalNumbersGoInOneRequestAndAGroupAsTogroup() throws Exception {
		StartActivity activity = newMessage("01701112223", "01709998887");
		send(activity, "An beide");
		Map<String, String> request = last(GatewayServer.requests());
		// Two numbers go in one request, joined by ";" with bulk set to 1, and each still gets its
		// own row in the sent box.
		assertEquals("01701112223;01709998887|1", request.get("to") + "|" + request.get("bulk"));
		assertEquals(2, count("content://sms/sent"));

		send(newMessageToGroup("Familie"), "An die Familie");
		request = last(GatewayServer.requests());
		// A group goes out as togroup with the group's name and no to field; the accepted message
		// lists the group's two members.
		assertEquals("Familie|null", request.get("togroup") + "|" + request.get("to"));
		assertEquals("00491711234567;00491727654321", last(GatewayServer.messages()).get("recipients"));

		// a group name with a space and an ampersand goes whole
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("appkey", "CHORKEY").commit();
		send(newMessageToGroup("Chor & Band"), "An den Chor");
		// The name, with its space and ampersand, must reach the server unchanged as togroup.
		assertEquals("Chor & Band|00491761234567;00491779876543", last(GatewayServer.requests()).get("togroup") + "|"
				+ last(GatewayServer.messages()).get("recipients"));
	}

	/** Opens a new message and picks the group of the app's groups table. */
	private StartActivity newMessageToGroup(String name) {
		ContentValues group = new ContentValues();
		group.put("display_name", name);
		group.put("_count", 2);
		// _count gives the group two members; the new row's id is taken from the last path segment
		// of the returned URI.
		long groupId = Long.parseLong(resolver.insert(GroupColumns.GROUPS_PREFIX_URI, group).getLastPathSegment());
		// The selected extra carries the new group's id as a one-element long array.
		StartActivity activity = newMessage();
		ConversationListFragment fragment = (ConversationListFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		// the picker's answer (groups tab) as the system hands it back
		fragment.onActivityResult(22, Activity.RESULT_OK, new Intent().putExtra("cursor", 2)
				.putExtra("selected", new long[] { groupId }));
		return activity;
	}

	@Test
	public void aDraftToAGroupIsSentToTheGroupWhenReopened() throws Exception {
		StartActivity activity = newMessageToGroup("Familie");
		((EditText) activity.findViewById(R.id.smsedittext)).setText("Essen um acht");
		// Back leaves the thread with typed text, which is kept as a draft in the list's first
		// row; reopening that row and sending must still address the group.
		activity.onBackPressed();
		settle();
		shadowOf((ListView) activity.findViewById(android.R.id.list)).performItemClick(0);
		settle();
		send(activity, "Essen um acht");
		Map<String, String> request = last(GatewayServer.requests());
		assertEquals("Familie|null", request.get("togroup") + "|" + request.get("to"));
	}

	@Test
	public void aNumberAddedTwiceIsSentWithoutLosingARow() throws Exception {
		StartActivity activity = newMessage("01701112223", "01701112223");
		// The same number twice yields two sent rows and leaves nothing behind in the outbox.
		send(activity, "Doppelt");
		assertEquals("01701112223;01701112223", last(GatewayServer.requests()).get("to"));
		assertEquals(2, count("content://sms/sent"));
		assertEquals(0, count("content://sms/outbox"));
	}

	@Test
	public void sendModeFromTheMenuGoesIntoTypeAndVoiceMode() throws Exception {
		StartActivity activity = openThread("00491702223334");
		// Menu item smstype20 sends with type 20 and no voice; smstype30 sends with type 30 and
		// the default voice string.
		menu(activity, R.id.smstype20);
		send(activity, "Blitz");
		assertEquals("20|null", last(GatewayServer.requests()).get("type") + "|" + last(GatewayServer.requests()).get("voice"));
		menu(activity, R.id.smstype30);
		send(activity, "Vorlesen");
		Map<String, String> request = last(GatewayServer.requests());
		assertEquals("30", request.get("type"));
		assertEquals(app.getString(R.string.T2S_Deault), request.get("voice"));
	}

	@Test
	public void scheduledMessageCarriesTimeAndIsKeptTimed() throws Exception {
		StartActivity activity = openThread("01702223334");
		// Whole minutes since the epoch plus 2 * 24 * 60 = 2880 minutes, back in milliseconds. For
		// example, 90,061,000 ms gives 1501 minutes, which becomes 4381 minutes, or 262,860,000
		// ms, cut to the minute.
		long time = (System.currentTimeMillis() / 60000 + 2 * 24 * 60) * 60000; // in two days, on the minute
		((ConversationListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
				.setScheduledDate(new Date(time));
		send(activity, "Später");
		Map<String, String> message = last(GatewayServer.messages());
		// A scheduled message is sent with timed=1, the chosen time and status 102.
		assertEquals("1|" + time + "|102", message.get("timed") + "|" + message.get("time") + "|" + message.get("status"));
		// The app's row keeps the scheduled time in date2 and the gateway id, flagged timed=1.
		assertEquals(time + "|" + message.get("id"), row(SmsColumns.CONTENT_URI,
				new String[] { "date2", "smsflarate_m_id" }, "timed=1"));
		// The system's sent row is dated with the scheduled time, not with the moment of sending.
		assertEquals(time + "|32", row(Uri.parse("content://sms/sent"), new String[] { "date", "status" }, null));
	}

	@Test
	public void noAppkeyOrSenderSendsNothingAndARefusedSendIsMarkedFailed() throws Exception {
		StartActivity activity = openThread("01702223334");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sender", "").commit();
		// Requests show whether anything was sent at all; accepted messages show whether the
		// refused send was taken.
		int before = GatewayServer.requests().size(), accepted = GatewayServer.messages().size();
		// With an empty sender, the send only shows the AppkeyOrAbsender toast and no request
		// reaches the server.
		activity.findViewById(R.id.messagebox_send).performClick();
		settle();
		assertEquals(app.getString(R.string.AppkeyOrAbsender), ShadowToast.getTextOfLatestToast());
		assertEquals(before, GatewayServer.requests().size());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sender", "Tester")
				.putString("appkey", "FALSCH").commit();
		// A wrong appkey reaches the server but is refused: no message is accepted, the sent row
		// carries status 64, an error toast and the red envelope show, and no app row is written.
		send(activity, "Abgelehnt");
		assertEquals(accepted, GatewayServer.messages().size());
		assertEquals("2|64", row(Uri.parse("content://sms/sent"), new String[] { "type", "status" }, "body='Abgelehnt'"));
		assertEquals(app.getString(R.string.sendErrorToast), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.custom_envelope_red, envelope(activity, "Abgelehnt"));
		// row returns null when the query finds no row.
		assertNull(row(SmsColumns.CONTENT_URI, new String[] { "_id" }, null));
	}

	@Test
	public void safetyOffSendsOverHttpAndOnOverHttpsWithTheTextUnchanged() throws Exception {
		StartActivity activity = openThread("01702223334");
		// With safety off the request goes over http; with it on, over https. A text holding URLs
		// must arrive unchanged either way.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("safety", false).commit();
		send(activity, "Ohne TLS");
		assertEquals("http|Ohne TLS", last(GatewayServer.requests()).get("scheme") + "|" + last(GatewayServer.messages()).get("text"));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("safety", true).commit();
		String text = "Siehe http://a.example und https://b.example";
		send(activity, text);
		assertEquals("https|" + text, last(GatewayServer.requests()).get("scheme") + "|" + last(GatewayServer.messages()).get("text"));
	}

	@Test
	public void respondViaMessageSendsTheText() throws Exception {
		start(null);
		final int before = GatewayServer.messages().size();
		Intent intent = new Intent("android.intent.action.RESPOND_VIA_MESSAGE", Uri.parse("smsto:01703334445"))
				.putExtra(Intent.EXTRA_TEXT, "Kann gerade nicht");
		// The service is built directly from a respond-via-message intent whose smsto: URI holds
		// the number, then receives one start command.
		Robolectric.buildService(DenySMSService.class, intent).create().startCommand(0, 1);
		// Done once the server has the message and the outbox is empty again; the row then has
		// type 2.
		waitFor(() -> GatewayServer.messages().size() > before && count("content://sms/outbox") == 0);
		assertEquals("01703334445|Kann gerade nicht", last(GatewayServer.messages()).get("recipients") + "|"
				+ last(GatewayServer.messages()).get("text"));
		assertEquals("2|32", row(Uri.parse("content://sms"), new String[] { "type", "status" }, "address='01703334445'"));
	}
}
