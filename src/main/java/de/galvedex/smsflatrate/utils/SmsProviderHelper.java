/*
 * Holds the content URIs of the system SMS and MMS providers, plus static helpers that query and
 * write them through a ContentResolver. Thread ids come from the threadID URI with one recipient
 * parameter per address, and recipient ids come from the simple conversations view.
 * resolveAddresses turns those ids into addresses through the canonical-address URI. On the write
 * side, insertOutboxMessages adds one outbox row per recipient under a shared thread, and
 * updateStatus later stamps those rows as sent with a status.
 */
package de.galvedex.smsflatrate.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony.Sms;
import android.text.format.Time;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class SmsProviderHelper {
	public static final Uri mmsSmsUri = Uri.parse("content://mms-sms/");
	public static final Uri conversationsUri = Uri.withAppendedPath(mmsSmsUri,
			"conversations");

	public static final Uri mmsUri = Uri.parse("content://mms");
	public static final Uri mmsInboxUri = Uri.withAppendedPath(mmsUri, "inbox");
	/**
	 * Parses "Name <address>": group 1 is the quoted or unquoted display name, and group 2 is the
	 * text inside the angle brackets.
	 */
	public static final Pattern addressPattern = Pattern
			.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");
	public static Uri mmsPduUri = Uri.withAppendedPath(mmsUri, "pdu");
	/**
	 * Evaluated once when the class loads; true below platform API level 5.
	 */
	public static boolean legacyMms = getSdkVersion() < 5;
	public static final Pattern quotedPattern = Pattern
			.compile("\\s*\"([^\"]*)\"\\s*");
	public static final Uri simpleConversationsUri = Uri
			.parse("content://mms-sms/conversations?simple=true");

	/*** SMS ***/
	public static final Uri smsUri = Uri.parse("content://sms");

	public static final Uri smsInboxUri = Uri.withAppendedPath(smsUri, "inbox");
	public static final Uri smsDraftUri = Uri.withAppendedPath(smsUri, "draft");
	public static Uri canonicalAddressUri = Uri
			.parse("content://mms-sms/canonical-address");
	public static Uri canonicalAddressesUri = Uri
			.parse("content://mms-sms/canonical-addresses");

	public static final Uri threadIdUri = Uri.withAppendedPath(mmsSmsUri,
			"threadID");
	public static final Uri smsInboxPathUri = Uri.parse("content://sms/inbox");

	public static int getSdkVersion() {
		int sdk;
		try {
			sdk = Build.VERSION.SDK_INT;
		} catch (NumberFormatException ex) {
			sdk = 0;
		}
		return sdk;
	}

	public static int getUnreadCount(Context context) {
		String[] projection = new String[] { "_id", "body" };

		ContentResolver cr = context.getContentResolver();
		// Only the row count is used, so the projection and the sort order have no effect on the
		// result.
		Cursor smsCursor = cr.query(smsInboxUri, projection, "read=0", null,
				"date DESC");

		if (smsCursor != null) {
			try {
				return smsCursor.getCount();
			} finally {
				smsCursor.close();
			}
		}
		return 0;
	}

	/*
	 * Looks up the thread id for the given recipients, allocating one if
	 * needed.
	 */
	public static long getOrCreateThreadId(Context context, Set recipients) {

		Uri.Builder uriBuilder = threadIdUri.buildUpon();

		// Each recipient becomes its own recipient query parameter. The first column of the first
		// row is taken as the id, and a null or empty cursor throws IllegalArgumentException.
		for (String recipient : (Set<String>) recipients) {
			uriBuilder.appendQueryParameter("recipient", recipient);
		}

		Uri uri = uriBuilder.build();
		Cursor cursor = context.getContentResolver().query(uri, null, null,
				null, null);

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					return cursor.getLong(0);
				}
			} finally {
				cursor.close();
			}
		}

		throw new IllegalArgumentException(
				"Unable to find or allocate a thread ID.");
	}

	/**
	 * Returns the thread's recipient_ids column, or null when the cursor is null or has no
	 * matching row.
	 */
	public static String getRecipientIds(Context context, long threadId) {
		// Given the thread id, construct a query to find the recipient id for
		// the message.
		String recipientIds = null;
		String[] columns = { "_id", "recipient_ids" };
		Cursor cursor = context.getContentResolver().query(
				simpleConversationsUri, columns, "_id=?",
				new String[] { String.valueOf(threadId) }, null);

		if (cursor != null && cursor.moveToFirst()) {
			recipientIds = cursor.getString(1);
		}
		if (cursor != null)
			cursor.close();

		return recipientIds;
	}

	/**
	 * Each URI gets the given status and the sent message type in a separate update.
	 */
	public static void updateStatus(Context context, Uri[] uris, int status) {
		int count = 0;

		for (int i = 0; i < uris.length; i++) {
			// set the given status and mark the message as sent
			ContentValues values = new ContentValues(2);
			values.put("status", status);
			values.put("type", Sms.MESSAGE_TYPE_SENT);
			count += context.getContentResolver().update(uris[i], values, null,
					null);
		}
	}

	/**
	 * The thread id is computed once from the deduplicated set. Each array entry still gets its
	 * own outbox row, duplicates included, and the returned URIs line up by index with recipients.
	 */
	public static Uri[] insertOutboxMessages(Context context,
			String[] recipients, String body) {

		Set recipientSet = new HashSet();

		for (int i = 0; i < recipients.length; i++) {
			recipientSet.add(recipients[i]);
		}

		long threadId = getOrCreateThreadId(context, recipientSet);
		Uri[] outboxUris = new Uri[recipients.length];
		for (int i = 0; i < recipients.length; i++) {
			ContentValues values = new ContentValues(5);
			values.put("thread_id", (int) threadId);
			values.put("address", recipients[i]);
			values.put("body", body);
			Time time = new Time();
			time.setToNow();
			// Stores the current time in epoch milliseconds, with toMillis(true) ignoring daylight
			// saving.
			values.put("date", time.toMillis(true));

			outboxUris[i] = context.getContentResolver().insert(
					Uri.parse("content://sms/outbox"), values);
		}
		return outboxUris;
	}

	public static String[] resolveAddresses(Context context, String conversation) {

		Uri builtUri = null;

		// Example: recipient_ids "3 7" gives ids 3 and 7, and each one is replaced by its
		// canonical address when a row is found and kept as the id otherwise. An unknown thread
		// yields the single entry "-1".
		String[] numbers = lookupRecipientIds(context, conversation).split(" ");

		for (int i = 0; i < numbers.length; i++) {

			builtUri = Uri.withAppendedPath(canonicalAddressUri, numbers[i]);

			Cursor addressCursor = context.getContentResolver().query(builtUri,
					null, null, null, null);
			if (addressCursor.moveToFirst()) {
				numbers[i] = addressCursor.getString(0);
			}
			addressCursor.close();
		}

		return numbers;
	}

	/**
	 * Falls back to "-1" when no conversation row has this id.
	 */
	public static String lookupRecipientIds(Context context, String threadId) {
		// Lookup the recipient ids by thread id.
		Cursor threadCursor = context.getContentResolver().query(
				simpleConversationsUri,
				new String[] { "_id", "recipient_ids" },
				"_id=?", new String[] { threadId },
				"_id asc");

		String recipientIds = "-1";

		threadCursor.moveToFirst();
		if (threadCursor.moveToFirst()) {
			// column 1 holds the recipient ids
			recipientIds = threadCursor.getString(1);
		}
		threadCursor.close();
		return recipientIds;
	}

	/*
	 * Mark all the messages in a conversation as read.
	 */
	public static void markAsRead(Context context, long threadId) {
		// Non-positive ids are ignored, and any exception from the update is swallowed.
		if (threadId > 0) {
			ContentValues values = new ContentValues(1);
			values.put("read", 1);
			final ContentResolver resolver = context.getContentResolver();
			try {
				resolver.update(ContentUris.withAppendedId(conversationsUri,
						threadId), values, null, null);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Single-recipient form of getOrCreateThreadId; it throws the same exception when no id comes
	 * back.
	 */
	public static Long getThreadIdForAddress(Context context, String address) {

		Uri.Builder uriBuilder = threadIdUri.buildUpon();
		uriBuilder.appendQueryParameter("recipient", address);

		Uri uri = uriBuilder.build();
		Cursor cursor = context.getContentResolver().query(uri, null, null,
				null, null);

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					return cursor.getLong(0);
				}
			} finally {
				cursor.close();
			}
		}

		throw new IllegalArgumentException(
				"Unable to find or allocate a thread ID.");
	}

}
