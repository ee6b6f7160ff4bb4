/*
 * Feeds the app SMS_RECEIVED, SMS_DELIVER and WAP_PUSH_DELIVER broadcasts built from raw PDUs. It
 * checks what ends up in the SMS and MMS providers, in the conversation list and in notification
 * 1. SMS_DELIVER starts SmsReceiverService, which the tests build by hand from the recorded
 * service intent. They wait until stopSelfResult has received their start id. Pushes are waited on
 * until the latest wake lock is released. mmsPdu and notificationInd assemble MMS octets, and
 * bodies and mms read the providers back.
 */
package de.galvedex.smsflatrate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import de.galvedex.smsflatrate.preferences.MyPreferenceActivity;
import de.galvedex.smsflatrate.receiver.SmsReceiver;
import de.galvedex.smsflatrate.receiver.SmsReceiverService;

/** Incoming SMS and MMS as the system delivers them, and the notification they raise. */
public class IncomingTest extends AppTestBase {

	/**
	 * The contact's number as well, so the notification can show a name.
	 */
	static final String ANNA = "01701234567";

	private static Intent sms(String action, byte[]... pdus) {
		// The pdus extra must be an Object[] of byte arrays, hence the cast.
		return new Intent("android.provider.Telephony." + action).putExtra("pdus", (Object[]) pdus).putExtra("format", "3gpp");
	}

	private Notification notification() {
		// Only notification id 1 is read, which is null when none was posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private long threadOf(Uri message) {
		// Assumes that the URI names an existing row.
		Cursor c = resolver.query(message, new String[] { "thread_id" }, null, null, null);
		c.moveToFirst();
		long id = c.getLong(0);
		c.close();
		return id;
	}

	private static ConversationListFragment conversation(StartActivity activity) {
		return (ConversationListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	@Test
	public void smsReceivedPostsNotification() throws Exception {
		start(null);
		addContact("Anna Berger", ANNA);
		long thread = threadOf(addSms("inbox", ANNA, "Hallo Tester"));
		// The inbox row is written before the broadcast. The notification then opens the thread of
		// that stored message.
		systemBroadcast(sms("SMS_RECEIVED", smsPdu(ANNA, "Hallo Tester")));
		Notification n = notification();
		assertEquals("Anna Berger", shadowOf(n).getContentTitle());
		assertEquals("Hallo Tester", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("content://mms-sms/conversations/" + thread, open.getDataString());

		// A second sender makes two unread messages. The title becomes a count, and the tap opens
		// StartActivity's main entry instead of one thread.
		addSms("inbox", "0301234", "Noch eine");
		systemBroadcast(sms("SMS_RECEIVED", smsPdu("0301234", "Noch eine")));
		n = notification();
		assertEquals("2 neue Nachrichten", shadowOf(n).getContentTitle());
		open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_MAIN, open.getAction());
		assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void openConversationTakesItsSms() throws Exception {
		long thread = threadOf(addSms("inbox", ANNA, "Erste"));
		StartActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("content://mms-sms/conversations/" + thread)));
		addSms("inbox", ANNA, "Zweite");
		systemBroadcast(sms("SMS_RECEIVED", smsPdu(ANNA, "Zweite")));
		// While the sender's thread is open, no notification is posted, and the screen marks both
		// messages as read.
		assertNull(notification());
		waitFor(() -> {
			Cursor c = resolver.query(Uri.parse("content://sms/inbox"), null, "read = 0", null, null);
			int unread = c.getCount();
			c.close();
			return unread == 0;
		});
		ListView list = conversation(activity).getListView();
		assertEquals(2, list.getCount());
		assertEquals(1, list.getSelectedItemPosition()); // scrolled to the end
	}

	@Test
	public void smsDeliverStoresJoinedParts() throws Exception {
		StartActivity activity = start(null);
		// Two parts of one message, which must be stored as a single joined body.
		systemBroadcast(sms("SMS_DELIVER", smsPdu(ANNA, 0, 7, 1, 2, "Hallo, "), smsPdu(ANNA, 0, 7, 2, 2, "wie geht's?")));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SmsReceiverService.class.getName(), started.getComponent().getClassName());
		// Start id 3 lets the wait recognise this run by stopSelfResult(3).
		ServiceController<SmsReceiverService> service = Robolectric.buildService(SmsReceiverService.class, started).create().startCommand(0, 3);
		waitFor(() -> shadowOf(service.get()).getStopSelfResultId() == 3);
		// The wake lock must be released by the time the service has stopped.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("Hallo, wie geht's?;", bodies());
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Hallo, wie geht's?", ((TextView) row.findViewById(R.id.message_snippet)).getText().toString().trim());
	}

	@Test
	public void notificationSettingOffPostsNothing() throws Exception {
		// The preference is found by identity in the settings adapter and tapped, which switches
		// it off.
		MyPreferenceActivity settings = openSettings(start(null));
		Preference pref = settings.findPreference("notification");
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == pref)
				list.performItemClick(null, i, i);
		// Turning notifications off disables SmsReceiver as a component, so the later SMS_RECEIVED
		// raises nothing.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app, SmsReceiver.class)));
		addSms("inbox", ANNA, "Hallo");
		systemBroadcast(sms("SMS_RECEIVED", smsPdu(ANNA, "Hallo")));
		assertNull(notification());
	}

	/** Stores an SMS_DELIVER through the service, as the system runs it. */
	private void deliver(byte[]... pdus) throws Exception {
		systemBroadcast(sms("SMS_DELIVER", pdus));
		// Start id 1 is what the wait expects from stopSelfResult.
		SmsReceiverService service = Robolectric.buildService(SmsReceiverService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).getStopSelfResultId() == 1);
	}

	private String bodies() {
		// Sorted by _id, so bodies come in insertion order, and a replaced message keeps its
		// place.
		Cursor c = resolver.query(Uri.parse("content://sms"), new String[] { "body" }, null, null, "_id");
		StringBuilder all = new StringBuilder();
		while (c.moveToNext())
			all.append(c.getString(0)).append(';');
		c.close();
		return all.toString();
	}

	@Test
	public void replaceTypeUpdatesEarlierMessageOfSenderAndProtocol() throws Exception {
		// Only the fifth PDU shares both the sender and the leading 0x41 with an earlier row, so
		// it overwrites 'Stand 1' in place. The same sender with 0x00 or 0x42, or another sender
		// with 0x41, each add a row.
		deliver(smsPdu(ANNA, 0x41, 0, 1, 1, "Stand 1"));
		deliver(smsPdu(ANNA, 0x00, 0, 1, 1, "Normal"));
		deliver(smsPdu("0301234", 0x41, 0, 1, 1, "Andere"));
		deliver(smsPdu(ANNA, 0x42, 0, 1, 1, "Typ 2"));
		deliver(smsPdu(ANNA, 0x41, 0, 1, 1, "Stand 2"));
		assertEquals("Stand 2;Normal;Andere;Typ 2;", bodies());
	}

	/** An MMS PDU in the OMA MMS encapsulation: octets as given, each String a text string ending in 0x00. */
	private static byte[] mmsPdu(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			if (part instanceof String) {
				// Text is written as ISO-8859-1 bytes plus a terminating 0. Each Integer becomes
				// one octet, because write keeps only its low 8 bits.
				byte[] text = ((String) part).getBytes(StandardCharsets.ISO_8859_1);
				out.write(text, 0, text.length);
				out.write(0);
			} else
				out.write((Integer) part);
		}
		return out.toByteArray();
	}

	/** m-notification-ind (0x82) from the number: transaction id, version 1.2, From, class personal, size, expiry, location. */
	private static byte[] notificationInd(String from, String location) {
		String address = from + "/TYPE=PLMN";
		// The length octet counts the 0x80 before the address, the address and its terminating 0,
		// hence address.length() + 2.
		return mmsPdu(0x8C, 0x82, 0x98, "T42", 0x8D, 0x92, 0x89, address.length() + 2, 0x80, address, 0x8A, 0x80,
				0x8E, 0x02, 0x30, 0x00, 0x88, 0x05, 0x81, 0x03, 0x01, 0x51, 0x80, 0x83, location);
	}

	/** Pushes the PDU and waits until PushReceiveTask has released its wake lock. */
	private void push(byte[] pdu) throws Exception {
		systemBroadcast(new Intent("android.provider.Telephony.WAP_PUSH_DELIVER").setType("application/vnd.wap.mms-message")
				.putExtra("data", pdu));
		// The wait ends once the latest wake lock is no longer held.
		waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	private Cursor mms(String selection) {
		return resolver.query(Uri.parse("content://mms"), new String[] { "thread_id", "ct_l" }, selection, null, null);
	}

	@Test
	public void mmsNotificationShowsInSendersThread() throws Exception {
		long thread = threadOf(addSms("inbox", ANNA, "Schau mal"));
		push(notificationInd(ANNA, "http://mmsc.example/get?id="));
		Cursor c = mms(null);
		assertTrue(c.moveToFirst());
		assertEquals(thread, c.getLong(0));
		// The stored location is the given one with the transaction id T42 appended. The row joins
		// the thread of the earlier SMS from the same sender.
		assertEquals("http://mmsc.example/get?id=T42", c.getString(1));
		c.close();
		StartActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("content://mms-sms/conversations/" + thread)));
		ListView list = conversation(activity).getListView();
		String texts = "";
		for (int i = 0; i < list.getCount(); i++)
			texts += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.smsLineCon)).getText() + ";";
		// The MMS row shows the nomms text in the thread, next to the SMS.
		assertTrue(texts, texts.contains(app.getString(R.string.nomms)) && texts.contains("Schau mal"));
	}

	@Test
	public void mmsPushRules() throws Exception {
		byte[] notification = notificationInd(ANNA, "http://mmsc.example/m1");
		push(notification);
		push(notification);
		// The second, identical push adds no row.
		assertEquals(1, mms(null).getCount());
		// the delivery report of a sent MMS goes into that MMS's thread; one of an unknown MMS and no PDU are dropped
		ContentValues sent = new ContentValues();
		sent.put("m_type", 0x80);
		sent.put("m_id", "MID1");
		sent.put("address", "0309999");
		// A sent MMS with message id MID1 gives the thread that the report must land in.
		long thread = threadOf(resolver.insert(Uri.parse("content://mms/sent"), sent));
		for (String id : new String[] { "MID1", "MID9" })
			push(mmsPdu(0x8C, 0x86, 0x8D, 0x92, 0x8B, id, 0x97, "0309999/TYPE=PLMN", 0x85, 0x04, 0x67, 0x00, 0x00, 0x00,
					0x95, 0x81));
		// Three bytes that do not form an MMS PDU.
		push(new byte[] { 0x01, 0x02, 0x03 });
		Cursor c = mms("m_type = 134");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(thread, c.getLong(0));
		c.close();
		// Three rows: the notification, the sent MMS and the MID1 report. Neither MID9 nor the
		// three bytes added anything.
		assertEquals(3, mms(null).getCount());
		assertTrue(ShadowLog.getLogsForTag("PushReceiver").get(0).msg.contains("Invalid PUSH data"));
	}
}
