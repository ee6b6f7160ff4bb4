/*
 * Content provider for the smsalert table in AlarmDatabaseHelper's database. It accepts two URI
 * forms, "smsalert" for the whole table and "smsalert/#" for one row, whose id is combined with
 * any caller selection in query, update and delete. Inserts fill in defaults for activ and name
 * and store numberfilter reformatted. Each change notifies observers of the given URI, and query
 * cursors watch the URI they were made for, so loaders reload after edits.
 */
package de.galvedex.smsflatrate.smsalert;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import de.galvedex.smsflatrate.R;

import java.util.HashMap;

public class AlertProvider
  extends ContentProvider {
  private static final String AUTHORITY = "de.galvedex.smsflatrate.smsalert";
  private static final int SMSALERT = 1;
  private static final int SMSALERTID = SMSALERT + 1;
  private static final UriMatcher uriMatcher;
  /**
   * Maps each exposed column to itself. SQLiteQueryBuilder rejects requested columns that are not
   * in the map and uses all of them for a null projection.
   */
  private static HashMap projectionMap;
  static {
    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    uriMatcher.addURI(AUTHORITY, "smsalert", SMSALERT);
    uriMatcher.addURI(AUTHORITY, "smsalert/#", SMSALERTID);
    projectionMap = new HashMap();
    projectionMap.put("_id", "_id");
    projectionMap.put("name", "name");
    projectionMap.put("activ", "activ");
    projectionMap.put("ringtone_activ",
      "ringtone_activ");
    projectionMap.put("ringtone_selected",
      "ringtone_selected");
    projectionMap.put("vibrate_active",
      "vibrate_active");
    projectionMap.put("vibrate_patter",
      "vibrate_patter");
    projectionMap.put("flashligt_active",
      "flashligt_active");
    projectionMap.put("flashlight_pattern",
      "flashlight_pattern");
    projectionMap.put("days_filter_active",
      "days_filter_active");
    projectionMap.put("numberfilter_activ",
      "numberfilter_activ");
    projectionMap.put("numberfilter",
      "numberfilter");
    projectionMap.put("wordfilter",
      "wordfilter");
    projectionMap.put("wordfilter_active",
      "wordfilter_active");
    projectionMap.put("days", "days");
    projectionMap.put("time_start",
      "time_start");
    projectionMap.put("time_end",
      "time_end");
  }
  private AlarmDatabaseHelper dbHelper;

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int count;
    switch( uriMatcher.match(uri) ) {
      case SMSALERT:
        count = db.delete("smsalert", selection, selectionArgs);
        break;
      case SMSALERTID:
        // For "smsalert/5" the segments are "smsalert" and "5", so the id is "5".
        String id = uri.getPathSegments().get(1);
        // With selection "activ=1" the clause becomes "_id=5 AND (activ=1)"; without a selection
        // it is just "_id=5".
        count = db.delete(
          "smsalert",
          "_id"
            + "="
            + id
            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
        break;
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
    // Observers are notified even when no row was deleted.
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues initialValues) {
    // Only the table URI accepts inserts; a row URI throws.
    if( uriMatcher.match(uri) != SMSALERT ) {
      throw new SQLException("Failed to insert row into " + uri);
    }
    ContentValues values;
    if( initialValues != null ) {
      // Works on a copy, so the caller's ContentValues stay unchanged.
      values = new ContentValues(initialValues);
    } else {
      values = new ContentValues();
    }
    if( values.containsKey("activ") == false ) {
      values.put("activ", true);
    }
    if( values.containsKey("name") == false ) {
      values.put("name",
        getContext().getString(R.string.unbenannt));
    }
    if( values.containsKey("activ") == false ) {
      values.put("activ", true);
    }
    if( values.containsKey("name") == false ) {
      values.put("name", "");
    }
    if( values.containsKey("numberfilter") ) {
      String orgNumberfilter = values.getAsString("numberfilter");
      values.remove("numberfilter");
      // The filter is stored in the form PhoneNumberUtils.formatNumber returns, not as the caller
      // typed it.
      String formattedNumber = PhoneNumberUtils.formatNumber(orgNumberfilter);
      values.put("numberfilter", formattedNumber);
    }
    long rowId = dbHelper.getWritableDatabase().insert("smsalert",
      "name", values);
    // SQLiteDatabase.insert returns -1 on failure, and row ids start at 1, so only a positive id
    // counts as success.
    if( rowId > 0 ) {
      Uri alertUri = ContentUris.withAppendedId(AlarmContract.CONTENT_URI, rowId);
      getContext().getContentResolver().notifyChange(alertUri, null);
      return alertUri;
    }
    throw new SQLException("Failed to insert row into " + uri);
  }

  @Override
  public boolean onCreate() {
    dbHelper = new AlarmDatabaseHelper(getContext());
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
    String sortOrder) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    switch( uriMatcher.match(uri) ) {
      case SMSALERT:
        qb.setTables("smsalert");
        qb.setProjectionMap(projectionMap);
        break;
      case SMSALERTID:
        qb.setTables("smsalert");
        qb.setProjectionMap(projectionMap);
        // The row restriction goes through appendWhere, and the builder ANDs the caller's
        // selection with it.
        qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
        break;
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
    String orderBy;
    if( TextUtils.isEmpty(sortOrder) ) {
      // With no sort order given, rows come in ascending _id order.
      orderBy = "_id" + " ASC";
    } else {
      orderBy = sortOrder;
    }
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
    // The cursor watches the queried URI, so notifyChange calls on it or on its descendants make
    // loaders reload.
    c.setNotificationUri(getContext().getContentResolver(), uri);
    return c;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int count;
    switch( uriMatcher.match(uri) ) {
      case SMSALERT:
        count = db.update("smsalert", values, selection, selectionArgs);
        break;
      case SMSALERTID:
        String id = uri.getPathSegments().get(1);
        count = db.update(
          "smsalert",
          values,
          "_id"
            + "="
            + id
            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
        break;
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }
}
