package de.galvedex.smsflatrate;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import de.galvedex.smsflatrate.preferences.MyPreferenceActivity;
import standin.GatewayServer;
import standin.PlatformAsyncQueryHandler;
import standin.Host;

/** Shared setup of the tests: the host stand-ins, an account at the gateway, and helpers to start and wait. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformAsyncQueryHandler.class)
public abstract class AppTestBase {
	protected Application app;
	protected ContentResolver resolver;
	/** The lifecycle of the activity the last start made, to pause and resume it as the system does. */
	protected ActivityController<StartActivity> controller;

	@Before
	public void installHost() {
		Host.install();
		GatewayServer.start();
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("appkey", "TESTAPPKEY")
				.putString("sender", "Tester").commit();
	}

	/** Starts the app as the launcher does, or with the given intent. */
	protected StartActivity start(Intent intent) {
		if (intent == null)
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(app, StartActivity.class);
		controller = Robolectric.buildActivity(StartActivity.class, intent).setup();
		StartActivity activity = controller.get();
		settle();
		return activity;
	}

	/** Runs the main looper while background threads (loaders, lookups, the gateway) finish their work. */
	protected void settle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(30);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (at most 10 seconds). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached");
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
		settle();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected long addContact(String name, String number) {
		ContentValues contact = new ContentValues();
		contact.put("display_name", name);
		long id = Long.parseLong(resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact).getLastPathSegment());
		ContentValues phone = new ContentValues();
		phone.put("contact_id", id);
		phone.put("data1", number);
		phone.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
		return id;
	}

	/** Puts a message into the phone's SMS store; box is inbox, sent, outbox or draft. */
	protected Uri addSms(String box, String address, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		return resolver.insert(Uri.parse("content://sms/" + box), values);
	}

	/** A GSM SMS-DELIVER PDU (no SMSC, 7-bit default alphabet, ASCII text) from the given number. */
	protected static byte[] smsPdu(String from, String text) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		out.write(0x00); // no service centre address
		out.write(0x04); // SMS-DELIVER, no more messages to send
		String digits = from.replace("+", "");
		out.write(digits.length());
		out.write(from.startsWith("+") ? 0x91 : 0x81);
		String padded = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < padded.length(); i += 2)
			out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
		out.write(0x00); // protocol identifier
		out.write(0x00); // data coding: default alphabet
		byte[] timestamp = { 0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x40 }; // 26-12-16 12:00:00 +01:00
		out.write(timestamp, 0, timestamp.length);
		out.write(text.length());
		int bits = 0, value = 0;
		for (char c : text.toCharArray()) {
			value |= (c & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				out.write(value & 0xFF);
				value >>= 8;
				bits -= 8;
			}
		}
		if (bits > 0)
			out.write(value & 0xFF);
		return out.toByteArray();
	}

	/** Like smsPdu, in UCS-2, with protocol identifier pid; with parts > 1 it is part `part` of concatenated message ref. */
	protected static byte[] smsPdu(String from, int pid, int ref, int part, int parts, String text) {
		byte[] head = smsPdu(from, "");
		head[1] |= parts > 1 ? 0x40 : 0; // user data header present
		head[head.length - 10] = (byte) pid;
		head[head.length - 9] = 0x08; // data coding: UCS-2
		byte[] udh = parts > 1 ? new byte[] { 5, 0, 3, (byte) ref, (byte) parts, (byte) part } : new byte[0];
		byte[] body = text.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
		byte[] pdu = java.util.Arrays.copyOf(head, head.length + udh.length + body.length);
		pdu[head.length - 1] = (byte) (udh.length + body.length);
		System.arraycopy(udh, 0, pdu, head.length, udh.length);
		System.arraycopy(body, 0, pdu, head.length + udh.length, body.length);
		return pdu;
	}

	/** Selects an options menu item as ActionBarSherlock dispatches it: the activity, then its fragments. */
	protected void menu(com.actionbarsherlock.app.SherlockFragmentActivity activity, int id) {
		activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL,
				new com.actionbarsherlock.internal.view.menu.ActionMenuItem(activity, 0, id, 0, 0, ""));
		settle();
	}

	/** Delivers a system broadcast as the system does: to each enabled receiver the package manager resolves for it. */
	protected void systemBroadcast(Intent intent) throws Exception {
		for (android.content.pm.ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0))
			((android.content.BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
		settle();
	}

	/** Opens the settings screen from the activity's options menu. */
	protected MyPreferenceActivity openSettings(StartActivity activity) {
		menu(activity, R.id.settings);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(MyPreferenceActivity.class, intent).setup().get();
	}

	/** Taps the preference's row in the settings list. */
	@SuppressWarnings("deprecation")
	protected Preference tap(MyPreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				tapRow(list, i);
				return (Preference) item;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	protected AlertDialog open(MyPreferenceActivity screen, String key) {
		return (AlertDialog) ((DialogPreference) tap(screen, key)).getDialog();
	}

	/** Taps the row of the list (a conversation, a message, a dialog item, a preference). */
	protected void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
		settle();
	}

	/** The number of rows at the uri. */
	protected int count(Object uri) {
		android.database.Cursor c = resolver.query(Uri.parse(uri.toString()), null, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
}
