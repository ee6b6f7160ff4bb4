// Stand-in for Android's telephony provider (authorities sms, mms and mms-sms), which Robolectric does not have: only the
// URIs, columns and selections this app uses, kept in an in-memory SQLite database; every answer is computed from it.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TelephonyProvider extends ContentProvider {

	static final Uri SMS = Uri.parse("content://sms");
	static final Uri MMS = Uri.parse("content://mms");
	static final Uri MMS_SMS = Uri.parse("content://mms-sms/");

	static final List<String> BOXES = Arrays.asList("inbox", "sent", "draft", "outbox"); // index + 1 = sms type / msg_box

	static final String[] SCHEMA = {
		"CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)",
		// recipient_ids: the ids of the thread's canonical addresses, ascending, separated by one space; date: its creation
		"CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient_ids TEXT, date INTEGER)",
		"CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER,"
			+ " date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
			+ " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT,"
			+ " service_center TEXT, error_code INTEGER DEFAULT 0, locked INTEGER DEFAULT 0)",
		// mms date is in seconds
		"CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER, msg_box INTEGER,"
			+ " read INTEGER DEFAULT 0, m_type INTEGER, tr_id TEXT, ct_l TEXT, m_id TEXT, m_cls TEXT, m_size INTEGER,"
			+ " exp INTEGER, sub TEXT, d_tm INTEGER, st INTEGER, v INTEGER, address TEXT)",
		// sms and mms rows in one shape; normalized_date in milliseconds
		"CREATE VIEW messages AS"
			+ " SELECT _id, thread_id, address, body, date AS normalized_date, date, type, status, type AS msg_box, read,"
			+ " 'sms' AS transport_type FROM sms"
			+ " UNION ALL SELECT _id, thread_id, address, sub, date * 1000, date, msg_box, -1, msg_box, read, 'mms' FROM pdu",
		// as the host's threads table: every thread, also one without messages; snippet and date follow every row written
		// (drafts too), message_count leaves drafts out (msg_box 3), as does the conversation's message list
		"CREATE VIEW conversations AS SELECT t._id AS _id, t.recipient_ids AS recipient_ids,"
			+ " (SELECT body FROM messages WHERE thread_id = t._id ORDER BY normalized_date DESC, _id DESC LIMIT 1) AS snippet,"
			+ " COALESCE((SELECT MAX(normalized_date) FROM messages WHERE thread_id = t._id), t.date) AS date,"
			+ " NOT EXISTS (SELECT 1 FROM messages WHERE thread_id = t._id AND type = 1 AND read = 0) AS read,"
			+ " 0 AS has_attachment,"
			+ " (SELECT COUNT(*) FROM messages WHERE thread_id = t._id AND msg_box <> 3) AS message_count,"
			+ " (SELECT type FROM messages WHERE thread_id = t._id ORDER BY normalized_date DESC, _id DESC LIMIT 1) AS type,"
			+ " 0 AS error FROM threads t",
	};

	SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = inMemory(getContext(), SCHEMA);
		return true;
	}

	/** An in-memory SQLite database made from the schema. */
	static SQLiteOpenHelper inMemory(Context context, final String[] schema) {
		return new SQLiteOpenHelper(context, null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : schema) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getWritableDatabase();
		List<String> path = uri.getPathSegments();
		String first = path.isEmpty() ? "" : path.get(0);
		Cursor c;
		Uri notify = MMS_SMS;
		if (!"mms-sms".equals(uri.getAuthority())) {
			Row row = new Row(uri, selection, selectionArgs);
			c = db.query(row.table, projection, row.where, row.args, null, null, sortOrder == null ? "date DESC" : sortOrder);
			notify = row.table.equals("sms") ? SMS : MMS;
		} else if (first.equals("threadID")) {
			c = db.rawQuery("SELECT _id FROM threads WHERE _id = ?",
					new String[] { String.valueOf(threadId(db, uri.getQueryParameters("recipient"))) });
		} else if (first.equals("canonical-address")) {
			c = db.query("canonical_addresses", projection == null ? new String[] { "address", "_id" } : projection,
					and("_id = ?", selection), args(path.get(1), selectionArgs), null, null, sortOrder);
		} else if (first.equals("conversations") && path.size() == 1) {
			c = db.query("conversations", projection, selection, selectionArgs, null, null, sortOrder);
		} else if (first.equals("conversations")) { // the thread's messages without its drafts
			String sql = "SELECT m.*, t.recipient_ids AS recipient_ids FROM messages m LEFT JOIN threads t ON t._id = m.thread_id"
					+ " WHERE m.thread_id = CAST(? AS INTEGER) AND m.msg_box <> 3";
			c = db.query("(" + sql + ")", projection, selection, args(path.get(1), selectionArgs), null, null, sortOrder);
		} else {
			throw new IllegalArgumentException("unknown uri " + uri);
		}
		c.setNotificationUri(getContext().getContentResolver(), notify);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initial) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues(initial);
		Row row = new Row(uri, null, null);
		String typeColumn = row.table.equals("sms") ? "type" : "msg_box";
		if (row.box > 0) {
			values.put(typeColumn, row.box);
		} else if (row.table.equals("sms") && !values.containsKey("type")) {
			values.put("type", 1);
		}
		if (!values.containsKey("date")) {
			long now = System.currentTimeMillis();
			values.put("date", row.table.equals("sms") ? now : now / 1000);
		}
		if (!values.containsKey("thread_id") && values.getAsString("address") != null) {
			values.put("thread_id", threadId(db, Arrays.asList(values.getAsString("address"))));
		}
		if (row.table.equals("pdu")) {
			addMissingColumns(db, values);
		}
		long id = db.insertOrThrow(row.table, null, values);
		notifyWrite();
		return ContentUris.withAppendedId(row.table.equals("sms") ? SMS : MMS, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int count;
		if ("mms-sms".equals(uri.getAuthority())) { // conversations/<tid>: both tables' rows of the thread
			String where = and("thread_id = ?", selection);
			String[] args = args(uri.getPathSegments().get(1), selectionArgs);
			count = db.update("sms", values, where, args) + db.update("pdu", values, where, args);
		} else {
			Row row = new Row(uri, selection, selectionArgs);
			if (row.table.equals("pdu")) {
				addMissingColumns(db, values);
			}
			count = db.update(row.table, values, row.where, row.args);
		}
		notifyWrite();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int count;
		if ("mms-sms".equals(uri.getAuthority())) { // conversations/<tid>: the thread's messages and the thread
			String tid = uri.getPathSegments().get(1);
			String where = and("thread_id = ?", selection);
			String[] args = args(tid, selectionArgs);
			count = db.delete("sms", where, args) + db.delete("pdu", where, args);
		} else {
			Row row = new Row(uri, selection, selectionArgs);
			count = db.delete(row.table, row.where, row.args);
		}
		// as the host does after deleting messages: threads left without any row are removed
		db.delete("threads", "_id NOT IN (SELECT thread_id FROM sms WHERE thread_id NOT NULL"
				+ " UNION SELECT thread_id FROM pdu WHERE thread_id NOT NULL)", null);
		notifyWrite();
		return count;
	}

	/** The thread of exactly this set of recipients, created with its canonical addresses when new. */
	static long threadId(SQLiteDatabase db, List<String> recipients) {
		Set<Long> ids = new TreeSet<Long>();
		for (String address : new HashSet<String>(recipients)) {
			long id = find(db, "SELECT _id FROM canonical_addresses WHERE address = ?", address);
			if (id < 0 && Patterns.PHONE.matcher(address).matches()) // as the host, a phone number matches as one
				id = findNumber(db, address);
			if (id < 0) {
				ContentValues values = new ContentValues();
				values.put("address", address);
				id = db.insertOrThrow("canonical_addresses", null, values);
			}
			ids.add(id);
		}
		String recipientIds = TextUtils.join(" ", ids);
		long thread = find(db, "SELECT _id FROM threads WHERE recipient_ids = ?", recipientIds);
		if (thread < 0) {
			ContentValues values = new ContentValues();
			values.put("recipient_ids", recipientIds);
			values.put("date", System.currentTimeMillis());
			thread = db.insertOrThrow("threads", null, values);
		}
		return thread;
	}

	/** The canonical address that PhoneNumberUtils.compare finds equal to this number (as the host's PHONE_NUMBERS_EQUAL), or -1. */
	static long findNumber(SQLiteDatabase db, String number) {
		Cursor c = db.rawQuery("SELECT _id, address FROM canonical_addresses", null);
		try {
			while (c.moveToNext())
				if (PhoneNumberUtils.compare(c.getString(1), number))
					return c.getLong(0);
			return -1;
		} finally {
			c.close();
		}
	}

	static long find(SQLiteDatabase db, String sql, String arg) {
		Cursor c = db.rawQuery(sql, new String[] { arg });
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	/** Keys the MMS code sends that the pdu table lacks become TEXT columns. */
	static void addMissingColumns(SQLiteDatabase db, ContentValues values) {
		Set<String> columns = new HashSet<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(pdu)", null);
		while (c.moveToNext()) {
			columns.add(c.getString(1).toLowerCase());
		}
		c.close();
		for (String key : values.keySet()) {
			if (!columns.contains(key.toLowerCase())) {
				db.execSQL("ALTER TABLE pdu ADD COLUMN \"" + key.replace("\"", "\"\"") + "\" TEXT");
			}
		}
	}

	void notifyWrite() {
		getContext().getContentResolver().notifyChange(SMS, null);
		getContext().getContentResolver().notifyChange(MMS, null);
		getContext().getContentResolver().notifyChange(MMS_SMS, null);
	}

	static String and(String a, String b) {
		return TextUtils.isEmpty(b) ? a : a + " AND (" + b + ")";
	}

	static String[] args(String first, String[] more) {
		String[] all = new String[1 + (more == null ? 0 : more.length)];
		all[0] = first;
		if (more != null) {
			System.arraycopy(more, 0, all, 1, more.length);
		}
		return all;
	}

	/**
	 * content://sms[/box][/#] and content://mms[/box][/#]: the table, the box (0 for none) and the rows meant. A row
	 * URI names its row whatever box it is written with; a box URI without an id means that box's rows.
	 */
	static class Row {
		String table;
		int box;
		String where;
		String[] args;

		Row(Uri uri, String selection, String[] selectionArgs) {
			table = "sms".equals(uri.getAuthority()) ? "sms" : "pdu";
			String id = null;
			for (String segment : uri.getPathSegments()) {
				if (TextUtils.isDigitsOnly(segment)) {
					id = segment;
				} else {
					box = BOXES.indexOf(segment) + 1;
				}
			}
			where = selection;
			args = selectionArgs;
			if (id != null) {
				where = and("_id = ?", selection);
				args = args(id, selectionArgs);
			} else if (box > 0) {
				where = and((table.equals("sms") ? "type" : "msg_box") + " = ?", selection);
				args = args(String.valueOf(box), selectionArgs);
			}
		}
	}
}
