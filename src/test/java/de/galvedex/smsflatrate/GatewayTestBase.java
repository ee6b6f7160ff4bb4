package de.galvedex.smsflatrate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowDialog;

import standin.GatewayServer;

/** Helpers of the gateway tests (issue 8): compose, open a thread, send and read what the app shows and stores. */
public abstract class GatewayTestBase extends AppTestBase {

	/** Opens "new message" from the list's menu and adds each number as typed into the recipient field. */
	StartActivity newMessage(String... numbers) {
		StartActivity activity = start(null);
		menu(activity, R.id.newsms);
		TextView contacts = (TextView) activity.findViewById(R.id.contacts);
		for (String number : numbers) {
			contacts.requestFocus();
			contacts.setText(number);
			activity.findViewById(R.id.smsedittext).requestFocus();
		}
		settle();
		return activity;
	}

	/** Starts the app on the thread of a message received from the number. */
	StartActivity openThread(String number) {
		Cursor c = resolver.query(addSms("inbox", number, "Hallo"), new String[] { "thread_id" }, null, null, null);
		c.moveToFirst();
		return start(new Intent(Intent.ACTION_VIEW, Uri.parse("content://mms-sms/conversations/" + c.getLong(0))));
	}

	/** Types the text, taps send and waits until the gateway answered and SendingDoneReceiver ran. */
	EditText send(Activity activity, String text) throws Exception {
		EditText input = (EditText) activity.findViewById(R.id.smsedittext);
		input.setText(text);
		final int before = GatewayServer.requests().size();
		activity.findViewById(R.id.messagebox_send).performClick();
		waitFor(() -> GatewayServer.requests().size() > before && count("content://sms/outbox") == 0);
		return input;
	}

	static Map<String, String> last(List<Map<String, String>> list) {
		return list.get(list.size() - 1);
	}

	/** The position in the open conversation of the message with the text. */
	static int position(Activity activity, String text) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.smsLineCon)).getText().toString().trim().equals(text))
				return list.getFirstVisiblePosition() + i;
		throw new AssertionError("no row " + text);
	}

	/** The envelope resource shown at the message with the text. */
	static int envelope(Activity activity, String text) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		View row = list.getChildAt(position(activity, text) - list.getFirstVisiblePosition());
		return shadowOf(((TextView) row.findViewById(R.id.time)).getCompoundDrawables()[0]).getCreatedFromResId();
	}

	/** Taps the message with the text, then the message menu's (dialog 2) item with that label. */
	void messageMenu(Activity activity, String text, int label) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		int position = position(activity, text);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		settle();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (items.getAdapter().getItem(i).equals(label)) {
				items.performItemClick(null, i, i);
				settle();
				return;
			}
		throw new AssertionError("no item " + activity.getString(label));
	}

	/** The first row of a query as "a|b|...". */
	String row(Uri uri, String[] columns, String where) {
		Cursor c = resolver.query(uri, columns, where, null, null);
		try {
			if (!c.moveToFirst())
				return null;
			StringBuilder s = new StringBuilder(c.getString(0));
			for (int i = 1; i < columns.length; i++)
				s.append('|').append(c.getString(i));
			return s.toString();
		} finally {
			c.close();
		}
	}

}
