// Stand-in for Android's contacts provider (authority com.android.contacts), which Robolectric does not have: contacts
// with a display name and an optional photo, their numbers with a type, kept in an in-memory SQLite database; only the
// URIs this app uses (phone rows, phone lookup, the contact photo) and inserts of contacts and numbers.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

public class ContactsProvider extends ContentProvider {

	static final String[] SCHEMA = {
		"CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, photo BLOB)",
		// data1 number, data2 type, data3 label; min_match: see minMatch
		"CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT, data2 INTEGER,"
			+ " data3 TEXT, min_match TEXT)",
		// the photo's id is its contact's id (one photo per contact)
		"CREATE VIEW phone_view AS SELECT p._id AS _id, p.contact_id AS contact_id, c.display_name AS display_name,"
			+ " p.data1 AS data1, p.data2 AS data2, p.data3 AS data3,"
			+ " CASE WHEN c.photo IS NULL THEN NULL ELSE c._id END AS photo_id, p.min_match AS min_match"
			+ " FROM phones p JOIN contacts c ON c._id = p.contact_id",
		"CREATE VIEW lookup_view AS SELECT contact_id AS _id, contact_id AS lookup, display_name, data1 AS number, data2 AS type, data3 AS label,"
			+ " photo_id, min_match FROM phone_view",
	};

	SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = TelephonyProvider.inMemory(getContext(), SCHEMA);
		return true;
	}

	/**
	 * Two numbers match when their last 7 digits are equal (all their digits when they have fewer than 7); other
	 * characters do not count, so "+49 151 1234567", "0049151/1234567" and "0151 1234567" match. No digits match nothing.
	 */
	static String minMatch(String number) {
		String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
		return digits.length() > 7 ? digits.substring(digits.length() - 7) : digits;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<String> path = uri.getPathSegments();
		Cursor c;
		if (path.get(0).equals("data")) { // data/phones[/#]
			String where = selection;
			String[] args = selectionArgs;
			if (path.size() > 2) {
				where = TelephonyProvider.and("_id = ?", selection);
				args = TelephonyProvider.args(path.get(2), selectionArgs);
			}
			c = db.query("phone_view", projection, where, args, null, null, sortOrder);
		} else if (path.get(0).equals("phone_lookup")) { // phone_lookup/<number>
			c = db.query("lookup_view", projection, TelephonyProvider.and("min_match = ? AND min_match <> ''", selection),
					TelephonyProvider.args(minMatch(path.size() > 1 ? path.get(1) : ""), selectionArgs), null, null, sortOrder);
		} else if (path.get(0).equals("contacts") && path.size() == 3 && path.get(2).equals("photo")) { // contacts/#/photo
			c = db.query("(SELECT _id, photo AS " + ContactsContract.CommonDataKinds.Photo.PHOTO + " FROM contacts)", projection,
					TelephonyProvider.and("_id = ?", selection), TelephonyProvider.args(path.get(1), selectionArgs), null, null,
					sortOrder);
		} else {
			throw new IllegalArgumentException("unknown uri " + uri);
		}
		c.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return c;
	}

	/** Contacts.CONTENT_URI: display_name, photo (blob, optional); Phone.CONTENT_URI: contact_id, data1, data2, data3. */
	@Override
	public Uri insert(Uri uri, ContentValues initial) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues(initial);
		String table;
		if (uri.getPathSegments().get(0).equals("contacts")) {
			table = "contacts";
		} else {
			table = "phones";
			values.put("min_match", minMatch(values.getAsString("data1")));
		}
		long id = db.insertOrThrow(table, null, values);
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the contacts stand-in takes inserts only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the contacts stand-in takes inserts only");
	}
}
