/*
 * Robolectric tests of the thread list. Messages are filed into threads through the content
 * resolver, the app is started, and once the list has drawn its rows each row is found by matching
 * its address text against a regular expression. One test checks row contents built from a contact
 * with photo, a two-number thread, groups and smiley spans. The other selects two threads by long
 * click and tap, deletes them through the action mode and its confirm dialog, and then checks the
 * remaining conversation in the provider.
 */
package de.galvedex.smsflatrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The conversation list (job 1) and deleting whole threads from it (job 3, mode 2). */
public class ConversationListTest extends AppTestBase {

	/** A message in the thread of exactly these recipients, as the host files it. */
	private void addToThread(String body, String... recipients) {
		// The threadID URI takes one recipient parameter per address and yields a cursor whose
		// first column is the id of the thread for exactly that set.
		Uri.Builder b = Uri.parse("content://mms-sms/threadID").buildUpon();
		for (String r : recipients)
			b.appendQueryParameter("recipient", r);
		Cursor c = resolver.query(b.build(), null, null, null, null);
		c.moveToFirst();
		ContentValues values = new ContentValues();
		values.put("thread_id", c.getLong(0));
		values.put("address", recipients[0]);
		values.put("body", body);
		c.close();
		// The message goes into the sent box under that thread id, with the first recipient as its
		// address.
		resolver.insert(Uri.parse("content://sms/sent"), values);
	}

	private ListView list(StartActivity activity) {
		return ((SMSListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
				.getListView();
	}

	/** The row whose address matches this pattern. */
	private View row(ListView list, String address) {
		// Uses String.matches, so address must match the whole text as a regular expression, not
		// just a prefix.
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.message_address)).getText().toString().matches(address))
				return list.getChildAt(i);
		throw new AssertionError("no row " + address);
	}

	@Test
	public void listShowsEveryThread() throws Exception {
		// An 8 by 8 red PNG becomes the contact's photo, so the row's image can be checked by a
		// pixel colour.
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues contact = new ContentValues();
		contact.put("display_name", "Anna Berger");
		contact.put("photo", png.toByteArray());
		ContentValues phone = new ContentValues();
		phone.put("contact_id", ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact)));
		// The number is stored with a space while the messages use 01701234567, and the Anna
		// Berger rows below show that the contact is still found for the unspaced address.
		phone.put("data1", "0170 1234567");
		resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
		addSms("inbox", "01701234567", "Hallo :-)");
		addToThread("An beide", "01701234567", "01605555555");
		addToThread("Treffen", "<smsflatrategroup Familie/>", "<smsflatrategroup Verein/>");
		StartActivity activity = start(null);
		final ListView list = list(activity);
		// Three threads are expected: Anna alone, Anna with a second number, and the two groups.
		waitFor(() -> list.getChildCount() == 3);
		View annaRow = row(list, "Anna Berger");
		TextView snippet = annaRow.findViewById(R.id.message_snippet);
		// The snippet gets a trailing space and one ImageSpan for the smiley.
		assertEquals("Hallo :-) ", snippet.getText().toString());
		assertEquals(1, ((Spanned) snippet.getText()).getSpans(0, 9, ImageSpan.class).length);
		assertEquals(Typeface.BOLD, ((TextView) annaRow.findViewById(R.id.message_address)).getTypeface().getStyle());
		assertEquals("(1)", ((TextView) annaRow.findViewById(R.id.message_count)).getText().toString());
		assertEquals(Color.RED, ((BitmapDrawable) ((ImageView) annaRow.findViewById(R.id.message_photo)).getDrawable()).getBitmap().getPixel(3, 3));
		row(list, "Anna Berger, 01605555555");
		// The pattern allows an optional leading space and one or more spaces before the second
		// group name.
		row(list, " ?Familie, +Verein"); // the group names, not the recipient ids
	}

	@Test
	public void deleteThreadsFromList() throws Exception {
		addSms("inbox", "0111", "eins");
		addSms("inbox", "0222", "zwei");
		addSms("inbox", "0333", "drei");
		StartActivity activity = start(null);
		final ListView list = list(activity);
		waitFor(() -> list.getChildCount() == 3);
		row(list, "0111").performLongClick();
		settle();
		int drei = list.indexOfChild(row(list, "0333"));
		// With the action mode on after the long click, a plain item click adds the 0333 thread to
		// the selection.
		list.performItemClick(list.getChildAt(drei), drei, list.getItemIdAtPosition(drei));
		settle();
		activity.getWindow().getDecorView().findViewById(R.id.delete).performClick();
		settle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getCount() == 1);
		Cursor c = resolver.query(Uri.parse("content://mms-sms/conversations?simple=true"), null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// Only the thread of zwei is left in the provider.
		assertEquals("zwei", c.getString(c.getColumnIndex("snippet")));
		c.close();
	}
}
