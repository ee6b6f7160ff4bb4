package de.galvedex.smsflatrate.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import de.galvedex.smsflatrate.preferences.Settings;

import java.util.HashMap;

/**
 * Provides access to the groups, SMS, international numbers and reminder
 * tables of the database.
 */
public class SmsFlatrateProvider extends ContentProvider {

    /**
     * Match codes returned by URI_MATCHER. Each table has a directory code and a single-row code
     * ending in _ID. Any other URI yields UriMatcher.NO_MATCH, which no switch below handles, so
     * it always ends in an exception.
     */
    private static final int GROUPS = 1;
    private static final int GROUPS_ID = 2;
    private static final int SMS = 3;
    private static final int SMS_ID = 4;
    private static final int NUMBERS = 5;
    private static final int NUMBERS_ID = 6;
    private static final int REMINDER = 7;
    private static final int REMINDER_ID = 8;
    /**
     * Filled once in the static block at the end of the class. Every pattern uses the authority
     * de.galvedex.smsflatrate.provider, which must stay equal to the authority in the CONTENT_URI
     * constants of the column classes, or those URIs stop matching.
     */
    private static final UriMatcher URI_MATCHER;

    /**
     * Maps that hold column names. They are initialized in a static block.
     */
    private static HashMap<String, String> GROUPS_PROJECTION_MAP;
    /**
     * Each map goes from the column name a client asks for to the SQL column returned for it. For
     * a null projection SQLiteQueryBuilder returns every mapped column. A requested column that is
     * not a key is rejected.
     */
    private static HashMap<String, String> SMS_PROJECTION_MAP;
    private static HashMap<String, String> NUMBERS_PROJECTION_MAP;
    private static HashMap<String, String> REMINDER_PROJECTION_MAP;

    // Handle to a new DatabaseHelper.
    private DatabaseHelper dbHelper;

    /**
     * Initializes the provider by creating a new DatabaseHelper. onCreate() is
     * called automatically when Android creates the provider in response to a
     * resolver request from a client.
     */
    @Override
    public boolean onCreate() {
        // Creates a new helper object. Note that the database itself isn't
        // opened until
        // something tries to access it, and it's only created if it doesn't
        // already exist.
        dbHelper = new DatabaseHelper(getContext());

        // Assumes that any failures will be reported by a thrown exception.
        return true;
    }

    /**
     * This method is called when a client calls
     * {@link ContentResolver#query(android.net.Uri, String[], String, String[], String)}.
     * Queries the database and returns a cursor containing the results.
     * 
     * @return A cursor containing the results of the query. The cursor exists
     *         but is empty if the query returns no results.
     * @throws IllegalArgumentException
     *             if the incoming URI pattern is invalid.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // The code only picks the table branch; each branch matches the URI again in its own
        // switch. A URI that fits no branch reaches the exception at the end of the method.
        int id = URI_MATCHER.match(uri);
        Cursor c = null;
        if (id == GROUPS || id == GROUPS_ID) {

            // Constructs a new query builder and sets its table name
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            // The outer test already limits the code to GROUPS or GROUPS_ID, so the default case
            // here is never reached. The same holds for the switches in the other three branches.
            switch (URI_MATCHER.match(uri)) {
            // If the incoming URI is for a single group identified by its ID,
            // appends "_id = <groupID>" to the where clause, so that it
            // selects that single group
            case GROUPS_ID:
                qb.setTables("groups");
                qb.setProjectionMap(GROUPS_PROJECTION_MAP);
                qb.appendWhere(GroupColumns._ID + "=" + uri.getPathSegments().get(1));
                break;
            // If the incoming URI is for groups, chooses the group projection
            case GROUPS:
                qb.setTables("groups");
                qb.setProjectionMap(GROUPS_PROJECTION_MAP);
                break;
            // If the incoming pattern is invalid, throws an exception.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }

            /*
             * Choose the sort order if it hasn't been specified.
             */
            String orderBy;
            // A null or empty sortOrder lists groups by "modified DESC", the most recently changed
            // first.
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = GroupColumns.SORT_ORDER_DEFAULT;
            } else {
                orderBy = sortOrder;
            }
            // Opens the database object in "read" mode, since no writes need to
            // be done.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            /*
             * Blocking variant. Uses the parameter values to build a SQL
             * query, then sends it to the db.
             */
            c = qb.query(db, // The SQLiteDatabase object.
                    projection, // The projection from which to select.
                    selection, // The selection for the WHERE clause.
                    selectionArgs, // The arguments for the where clause.
                    null, // Don't group the rows.
                    null, // Don't filter the row groups.
                    orderBy);

            // Tells the Cursor what URI to watch, so it knows when its source
            // data changes
            c.setNotificationUri(getContext().getContentResolver(), uri);
            // The cursor watches the request URI. A notifyChange on a descendant, such as the
            // single-row URI that insert reports, also reaches a cursor opened on the directory
            // URI.
            return c;
        } else if (id == SMS || id == SMS_ID) {

            // Constructs a new query builder and sets its table name
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            switch (URI_MATCHER.match(uri)) {
            // If the incoming URI is for a single SMS identified by its ID,
            // appends "_id = <smsID>" to the where clause, so that it
            // selects that single SMS
            case SMS_ID:
                qb.setTables("sms");
                qb.setProjectionMap(SMS_PROJECTION_MAP);
                // Same ID restriction as for groups: the digits-only segment becomes "_id=<id>"
                // and is ANDed with the caller's selection.
                qb.appendWhere(SmsColumns._ID + "=" + uri.getPathSegments().get(1));
                break;
            // If the incoming URI is for SMS, chooses the SMS projection
            case SMS:
                qb.setTables("sms");
                qb.setProjectionMap(SMS_PROJECTION_MAP);
                break;
            // If the incoming pattern is invalid, throws an exception.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }

            /*
             * Choose the sort order if it hasn't been specified.
             */
            String orderBy;
            if (TextUtils.isEmpty(sortOrder)) {
                // Without a sort order, SMS come newest first by their date column.
                orderBy = "date DESC";
            } else {
                orderBy = sortOrder;
            }
            // Opens the database object in "read" mode, since no writes need to
            // be done.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            /*
             * Blocking variant. Uses the parameter values to build a SQL
             * query, then sends it to the db.
             */
            c = qb.query(db, // The SQLiteDatabase object.
                    projection, // The projection from which to select.
                    selection, // The selection for the WHERE clause.
                    selectionArgs, // The arguments for the where clause.
                    null, // Don't group the rows.
                    null, // Don't filter the row groups.
                    orderBy);

            // Tells the Cursor what URI to watch, so it knows when its source
            // data changes
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        } else if (id == NUMBERS || id == NUMBERS_ID) {

            // Constructs a new query builder and sets its table name
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            switch (URI_MATCHER.match(uri)) {
            // If the incoming URI is for a single number identified by its ID,
            // appends "_id = <numberID>" to the where clause, so that it
            // selects that single number
            case NUMBERS_ID:
                // The table name must be spelled exactly as in NumberColumns.NUMBER_TABLE_NAME and
                // in the CREATE TABLE in DatabaseHelper.
                qb.setTables("iternationalnumbers");
                qb.setProjectionMap(NUMBERS_PROJECTION_MAP);
                qb.appendWhere(NumberColumns._ID + "=" + uri.getPathSegments().get(1));
                break;
            // If the incoming URI is for numbers, chooses the number projection
            case NUMBERS:
                qb.setTables("iternationalnumbers");
                qb.setProjectionMap(NUMBERS_PROJECTION_MAP);
                break;
            // If the incoming pattern is invalid, throws an exception.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }

            /*
             * Choose the sort order if it hasn't been specified.
             */
            String orderBy;
            if (TextUtils.isEmpty(sortOrder)) {
                // SmsColumns.SORT_ORDER_DEFAULT is "_id ASC". It works for this table too because
                // every table here has an AUTOINCREMENT _id, so numbers come back in insertion
                // order.
                orderBy = SmsColumns.SORT_ORDER_DEFAULT;
            } else {
                orderBy = sortOrder;
            }
            // Opens the database object in "read" mode, since no writes need to
            // be done.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            /*
             * Blocking variant. Uses the parameter values to build a SQL
             * query, then sends it to the db.
             */
            c = qb.query(db, // The SQLiteDatabase object.
                    projection, // The projection from which to select.
                    selection, // The selection for the WHERE clause.
                    selectionArgs, // The arguments for the where clause.
                    null, // Don't group the rows.
                    null, // Don't filter the row groups.
                    orderBy);

            // Tells the Cursor what URI to watch, so it knows when its source
            // data changes
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        } else if (id == REMINDER || id == REMINDER_ID) {

            // Constructs a new query builder and sets its table name
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

            switch (URI_MATCHER.match(uri)) {
            // If the incoming URI is for a single reminder identified by its ID,
            // appends "_id = <reminderID>" to the where clause, so that it
            // selects that single reminder
            case REMINDER_ID:
                qb.setTables("reminder");
                qb.setProjectionMap(REMINDER_PROJECTION_MAP);
                // Same ID restriction as for groups: "_id=<id>" ANDed with the caller's selection.
                qb.appendWhere(ReminderColumns._ID + "=" + uri.getPathSegments().get(1));
                break;
            // If the incoming URI is for reminders, chooses the reminder projection
            case REMINDER:
                qb.setTables("reminder");
                qb.setProjectionMap(REMINDER_PROJECTION_MAP);
                break;
            // If the incoming pattern is invalid, throws an exception.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }

            /*
             * Choose the sort order if it hasn't been specified.
             */
            String orderBy;
            if (TextUtils.isEmpty(sortOrder)) {
                // Reminders default to earliest due date first.
                // ReminderColumns.scheduleFirstReminder queries without a sort order and takes the
                // first row as the next reminder to schedule, so changing this default changes
                // which alarm is set.
                orderBy = "DATE ASC";
            } else {
                orderBy = sortOrder;
            }
            // Opens the database object in "read" mode, since no writes need to
            // be done.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            /*
             * Blocking variant. Uses the parameter values to build a SQL
             * query, then sends it to the db.
             */
            c = qb.query(db, // The SQLiteDatabase object.
                    projection, // The projection from which to select.
                    selection, // The selection for the WHERE clause.
                    selectionArgs, // The arguments for the where clause.
                    null, // Don't group the rows.
                    null, // Don't filter the row groups.
                    orderBy);

            // Tells the Cursor what URI to watch, so it knows when its source
            // data changes
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }
        // If the URI doesn't match any of the known patterns, throw an
        // exception.
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /**
     * This is called when a client calls
     * {@link ContentResolver#insert(Uri, ContentValues)}. Inserts a new row
     * into the database. This method sets up default values for any columns
     * that are not included in the incoming map. If rows were inserted, then
     * listeners are notified of the change.
     * 
     * @return The URI of the inserted row.
     * @throws SQLException
     *             if the insertion fails.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Validates the incoming URI. Only the full provider URI is allowed for
        // inserts.
        Uri insertedUri = null;
        // Only the four directory URIs accept inserts. A single-row URI such as .../groups/3, or
        // any unknown URI, falls to the last else and throws SQLException, not the
        // IllegalArgumentException that query throws.
        if (URI_MATCHER.match(uri) == GROUPS) {
            // A map to hold the new record's values.
            ContentValues values;

            // If the incoming values map is not null, uses it for the new
            // values.
            if (initialValues != null) {
                // Defaults are added to a copy, so the caller's map is not changed. Every branch
                // below makes the same copy.
                values = new ContentValues(initialValues);

            } else {
                // Otherwise, create a new value map
                values = new ContentValues();
            }

            // Gets the current system time in milliseconds
            Long now = Long.valueOf(System.currentTimeMillis());

            // If the values map doesn't contain the creation date, sets the
            // value to the current time.
            if (values.containsKey(GroupColumns.CREATED_DATE) == false) {
                // Both date defaults use the same now, so a group inserted without dates gets
                // equal created and modified values.
                values.put(GroupColumns.CREATED_DATE, now);
            }

            // If the values map doesn't contain the modification date, sets the
            // value to the current
            // time.
            if (values.containsKey(GroupColumns.MODIFIED_DATE) == false) {
                values.put(GroupColumns.MODIFIED_DATE, now);
            }

            // If the values map doesn't contain a group name, sets the value to
            // an empty string.
            if (values.containsKey(GroupColumns.DISPLAY_NAME) == false) {
                // display_name is declared TEXT UNIQUE, so only one group can hold this empty
                // default. A second unnamed insert violates the constraint, insert returns -1 and
                // the SQLException below is thrown.
                values.put(GroupColumns.DISPLAY_NAME, "");
            }

            // Opens the database object in "write" mode.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Performs the insert and returns the ID of the new row.
            long rowId = db.insert(GroupColumns.GROUP_TABLE_NAME, // The table
                                                                  // to insert
                                                                  // into.
                    GroupColumns.DISPLAY_NAME, // A hack, SQLite sets this
                                               // column value to null
                                               // if values is empty.
                    values // A map of column names, and the values to insert
                    // into the columns.
                    );

            // If the insert succeeded, the row ID exists.
            if (rowId > 0) {
                // Creates a URI with the new row ID appended to it.
                insertedUri = ContentUris.withAppendedId(GroupColumns.CONTENT_URI, rowId);

                // Notifies observers registered against this provider that the
                // data changed.
                getContext().getContentResolver().notifyChange(insertedUri, null);

            } else {
                // If the insert didn't succeed, then the rowID is <= 0. Throws
                // an exception.
                throw new SQLException("Failed to insert row into " + uri);
            }
        } else if (URI_MATCHER.match(uri) == SMS) {
            // A map to hold the new record's values.
            ContentValues values;

            // If the incoming values map is not null, uses it for the new
            // values.
            if (initialValues != null) {
                values = new ContentValues(initialValues);

            } else {
                // Otherwise, create a new value map
                values = new ContentValues();
            }

            // Gets the current system time in milliseconds
            Long now = Long.valueOf(System.currentTimeMillis());

            // If the values map doesn't contain the date, sets the
            // value to the current time.
            if (values.containsKey(SmsColumns.DATE) == false) {
                // The SMS date defaults to the insert time. The default query order "date DESC"
                // then lists the new row first.
                values.put(SmsColumns.DATE, now);
            }

            // If the values map doesn't contain "timed", set value to false.
            if (values.containsKey(SmsColumns.TIMED) == false) {
                // SQLite has no boolean type; false is kept as 0 in the INTEGER column.
                values.put(SmsColumns.TIMED, false );
            }
            
            // If the values map doesn't contain "sendmode", set value to default from settings.
            if (values.containsKey(SmsColumns.SENDMODE) == false) {
                // The send mode default is read from the settings on every insert, so a changed
                // setting only affects rows inserted afterwards.
                values.put(SmsColumns.SENDMODE, Settings.getSendMode(getContext()));
            }
            
            // If the values map doesn't contain "date2", set value to 0.
            if (values.containsKey(SmsColumns.DATE2) == false) {
                // When they are missing, date2 and to_group are stored as 0 rather than NULL for
                // rows inserted here.
                values.put(SmsColumns.DATE2, 0);
            }
            
            // If the values map doesn't contain "to_group", set value to 0.
            if (values.containsKey(SmsColumns.TOGROUP) == false) {
                values.put(SmsColumns.TOGROUP, 0);
            } 

            // Opens the database object in "write" mode.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Performs the insert and returns the ID of the new row.
            long rowId = db.insert(SmsColumns.SMS_TABLE_NAME, // The table to
                                                              // insert into.
                    SmsColumns.SMSFLARATE_MESSAGE_ID, // A hack, SQLite sets
                                                      // this column value to
                                                      // null if values is
                                                      // empty.
                    values // A map of column names, and the values to insert
                    // into the columns.
                    );

            // If the insert succeeded, the row ID exists.
            if (rowId > 0) {
                // Creates a URI with the new row ID appended to it.
                insertedUri = ContentUris.withAppendedId(SmsColumns.CONTENT_URI, rowId);

                // Notifies observers registered against this provider that the
                // data changed.
                getContext().getContentResolver().notifyChange(insertedUri, null);

            } else {
                // If the insert didn't succeed, then the rowID is <= 0. Throws
                // an exception.
                throw new SQLException("Failed to insert row into " + uri);
            }
        } else if (URI_MATCHER.match(uri) == NUMBERS) {
            // A map to hold the new record's values.
            ContentValues values;

            // If the incoming values map is not null, uses it for the new
            // values.
            if (initialValues != null) {
                // No defaults are filled in for numbers. address and areacode are NOT NULL, so a
                // map missing either one makes insert return -1 and ends in the SQLException
                // below.
                values = new ContentValues(initialValues);

            } else {
                // Otherwise, create a new value map
                values = new ContentValues();
            }

            // Opens the database object in "write" mode.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Performs the insert and returns the ID of the new row.
            long rowId = db.insert(NumberColumns.NUMBER_TABLE_NAME, // The table
                                                                    // to insert
                                                                    // into.
                    null, // No null column hack.
                    values // A map of column names, and the values to insert
                    // into the columns.
                    );

            // If the insert succeeded, the row ID exists.
            if (rowId > 0) {
                // Creates a URI with the new row ID appended to it.
                insertedUri = ContentUris.withAppendedId(NumberColumns.CONTENT_URI, rowId);

                // Notifies observers registered against this provider that the
                // data changed.
                getContext().getContentResolver().notifyChange(insertedUri, null);

            } else {
                // If the insert didn't succeed, then the rowID is <= 0. Throws
                // an exception.
                throw new SQLException("Failed to insert row into " + uri);
            }
        } else if (URI_MATCHER.match(uri) == REMINDER) {
            // A map to hold the new record's values.
            ContentValues values;

            // If the incoming values map is not null, uses it for the new
            // values.
            if (initialValues != null) {
                values = new ContentValues(initialValues);

            } else {
                // Otherwise, create a new value map
                values = new ContentValues();
            }

            // Gets the current system time in milliseconds
            Long now = Long.valueOf(System.currentTimeMillis());

            // If the values map doesn't contain the date, sets the
            // value to the current time.
            if (values.containsKey(ReminderColumns.REMINDER_DATE) == false) {
                // A reminder without a date gets the current time and is therefore already due
                // when stored.
                values.put(ReminderColumns.REMINDER_DATE, now);
            }

            // Opens the database object in "write" mode.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Performs the insert and returns the ID of the new row.
            long rowId = db.insert(ReminderColumns.REMINDER_TABLE_NAME, // The
                                                                        // table
                                                                        // to
                                                                        // insert
                                                                        // into.
                    ReminderColumns.REMINDER_DATE, // A hack, SQLite sets this
                                                   // column value to null if
                                                   // values is empty.
                    values // A map of column names, and the values to insert
                    // into the columns.
                    );

            // If the insert succeeded, the row ID exists.
            if (rowId > 0) {
                // Creates a URI with the new row ID appended to it.
                insertedUri = ContentUris.withAppendedId(ReminderColumns.CONTENT_URI, rowId);

                // Notifies observers registered against this provider that the
                // data changed.
                getContext().getContentResolver().notifyChange(insertedUri, null);

            } else {
                // If the insert didn't succeed, then the rowID is <= 0. Throws
                // an exception.
                throw new SQLException("Failed to insert row into " + uri);
            }
        } else {

            // If the URI pattern doesn't match any permitted patterns, throws
            // an exception.
            throw new SQLException("Failed to insert row into " + uri);
        }
        // Every branch above either sets insertedUri or throws, so the URI returned here is never
        // null.
        return insertedUri;
    }

    /**
     * This is called when a client calls
     * {@link ContentResolver#delete(Uri, String, String[])}. Deletes records
     * from the database. If the incoming URI matches an ID URI pattern,
     * this method deletes the one record specified by the ID in the URI.
     * Otherwise, it deletes a set of records. Listeners are notified of
     * the change.
     * 
     * @return The number of rows deleted.
     * @throws IllegalArgumentException
     *             if the incoming URI pattern is invalid.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

        // Opens the database object in "write" mode.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String finalWhere;

        int count;

        // Deletes are routed for groups, SMS and reminders. Numbers URIs reach the default case and
        // throw IllegalArgumentException.
        switch (URI_MATCHER.match(uri)) {
        // With a null where clause every group row is deleted.
        case GROUPS:
            // Does the delete based on the incoming where clause and arguments.
            count = db.delete(GroupColumns.GROUP_TABLE_NAME, // The database
                                                             // table name
                    where, // The incoming where clause column names
                    whereArgs // The incoming where clause values
                    );
            break;
        // The caller's where is wrapped in parentheses before being ANDed with the ID, so an OR in
        // it cannot widen the delete. For example, where "a=1 OR b=2" on .../groups/5 becomes
        // "_id=5 AND (a=1 OR b=2)". whereArgs still fill the caller's "?" placeholders, because
        // the ID is written in literally.
        case GROUPS_ID:
            // Gets group ID from the incoming URI.
            String groupId = uri.getPathSegments().get(1);

            // Does the delete. The where clause is the incoming "where" argument,
            // anded to the specific group ID.
            finalWhere = GroupColumns._ID + "=" + groupId +
            // If there were additional selection criteria, append them to the final
            // WHERE clause
                    (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

            // Performs the delete.
            count = db.delete(GroupColumns.GROUP_TABLE_NAME, // The database table name.
                    finalWhere, // The final WHERE clause.
                    whereArgs // The incoming where clause values.
                    );

            break;
        case SMS:
            count = db.delete(SmsColumns.SMS_TABLE_NAME, where, whereArgs);
            break;
        // With a null where clause every reminder is deleted.
        case REMINDER:
            // Does the delete based on the incoming where clause and arguments.
            count = db.delete(ReminderColumns.REMINDER_TABLE_NAME, // The database
                                                                   // table name
                    where, // The incoming where clause column names
                    whereArgs // The incoming where clause values
                    );
            break;
        // Besides the requested row, this also removes every reminder whose date is before now,
        // and the returned count includes both. For example, deleting a future reminder 4 while
        // two reminders are overdue returns 3.
        case REMINDER_ID:
            // Gets reminder ID from the incoming URI.
            String reminderId = uri.getPathSegments().get(1);

            finalWhere = ReminderColumns._ID + "=" + reminderId +
            // If there were additional selection criteria, append them to the final
            // WHERE clause
                    (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

            // Performs the delete.
            count = db.delete(ReminderColumns.REMINDER_TABLE_NAME, // The database table name.
                    finalWhere, // The final WHERE clause.
                    whereArgs // The incoming where clause values.
                    );

            // delete old reminders, that would pop up
            count += db.delete(ReminderColumns.REMINDER_TABLE_NAME, // The database table name.
                    "date <  ?", // The final WHERE clause.
                    new String[] { String.valueOf(System.currentTimeMillis()) } // The incoming where clause values.
                    );

            break;
        default:
            // If the incoming pattern is invalid, throws an exception.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        /* Gets a handle to the content resolver object for the current context, and notifies it
         * that the incoming URI changed. The object passes this along to the resolver framework,
         * and observers that have registered themselves for the provider are notified.
         */
        getContext().getContentResolver().notifyChange(uri, null);

        // Returns the number of rows deleted.
        return count;
    }

    /**
     * This is called when a client calls {@link ContentResolver#getType(Uri)}.
     * Returns the MIME data type of the URI given as a parameter.
     * 
     * @param uri
     *            The URI whose MIME type is desired.
     * @return The MIME type of the URI.
     * @throws IllegalArgumentException
     *             if the incoming URI pattern is invalid.
     */
    @Override
    public String getType(Uri uri) {

        // Chooses the MIME type based on the incoming URI pattern
        switch (URI_MATCHER.match(uri)) {

        // Only groups and SMS have MIME types. Numbers and reminder URIs fall to the default case
        // and throw IllegalArgumentException.
        case GROUPS:

            // If the pattern is for groups, returns the general content type.
            return GroupColumns.CONTENT_TYPE;

        case GROUPS_ID:

            // If the pattern is for a single group, returns the item content type.
            return GroupColumns.CONTENT_ITEM_TYPE;
        case SMS:

            // If the pattern is for SMS, returns the general content type.
            return SmsColumns.CONTENT_TYPE;

        case SMS_ID:

            // If the pattern is for a single SMS, returns the item content type.
            return SmsColumns.CONTENT_ITEM_TYPE;

        default:

            // If the URI pattern doesn't match any permitted patterns, throws an exception.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * This is called when a client calls
     * {@link ContentResolver#update(Uri,ContentValues,String,String[])}.
     * Updates records in the database. The column names specified by the keys
     * in the values map are updated with new data specified by the values in
     * the map. If the incoming URI matches an ID URI pattern, then the
     * method updates the one record specified by the ID in the URI; otherwise,
     * it updates a set of records. The record or records must match the input
     * selection criteria specified by where and whereArgs. Listeners are
     * notified of the change.
     * 
     * @param uri
     *            The URI pattern to match and update.
     * @param values
     *            A map of column names (keys) and new values (values).
     * @param where
     *            An SQL "WHERE" clause that selects records based on their
     *            column values. If this is null, then all records that match
     *            the URI pattern are selected.
     * @param whereArgs
     *            An array of selection criteria. If the "where" param contains
     *            value placeholders ("?"), then each placeholder is replaced by
     *            the corresponding element in the array.
     * @return The number of rows updated.
     * @throws IllegalArgumentException
     *             if the incoming URI pattern is invalid.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;

        // Does the update based on the incoming criteria.
        switch (URI_MATCHER.match(uri)) {
        // Updates are routed for groups, SMS and reminders. Numbers URIs reach the default case
        // and throw IllegalArgumentException. A null where on a directory URI updates every row of
        // that table.
        case GROUPS:
            count = db.update(GroupColumns.GROUP_TABLE_NAME, // The
                                                             // database
                                                             // table
                                                             // name.
                    values, // A map of column names and new values to use.
                    where, // The where clause column names.
                    whereArgs // The where clause column values to select on.
                    );
            break;

        // The ID is concatenated as digits and adds no "?" placeholder, so whereArgs keep lining
        // up with the placeholders in the caller's parenthesised clause.
        case GROUPS_ID:

            // From the incoming URI, get the group ID
            String groupId = uri.getPathSegments().get(1);

            /* Starts creating the final WHERE clause by restricting it to the incoming group ID.
             */
            where = GroupColumns._ID + "=" + groupId +
            // If there were additional selection criteria, append them to the final WHERE
            // clause
                    (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

            // Does the update and returns the number of rows updated.
            count = db.update(GroupColumns.GROUP_TABLE_NAME, // The
                                                             // database
                                                             // table
                                                             // name.
                    values, // A map of column names and new values to use.
                    where, // The final WHERE clause to use
                    // placeholders for whereArgs
                    whereArgs // The where clause column values to select on, or
                    // null if the values are in the where argument.
                    );
            break;
        case SMS:
            count = db.update(SmsColumns.SMS_TABLE_NAME, // The
                                                         // database
                                                         // table
                                                         // name.
                    values, // A map of column names and new values to use.
                    where, // The where clause column names.
                    whereArgs // The where clause column values to select on.
                    );
            break;
        // Same ID restriction as for groups: "_id=<id>" ANDed with the parenthesised caller
        // clause.
        case SMS_ID:

            // From the incoming URI, get the SMS ID
            String smsId = uri.getPathSegments().get(1);

            /* Starts creating the final WHERE clause by restricting it to the incoming SMS ID.
             */
            where = SmsColumns._ID + "=" + smsId +
            // If there were additional selection criteria, append them to the final WHERE
            // clause
                    (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

            // Does the update and returns the number of rows updated.
            count = db.update(SmsColumns.SMS_TABLE_NAME, // The
                    // database
                    // table
                    // name.
                    values, // A map of column names and new values to use.
                    where, // The final WHERE clause to use
                    // placeholders for whereArgs
                    whereArgs // The where clause column values to select on, or
                    // null if the values are in the where argument.
                    );
            break;
        case REMINDER:
            count = db.update(ReminderColumns.REMINDER_TABLE_NAME, // The
                                                                   // database
                                                                   // table
                                                                   // name.
                    values, // A map of column names and new values to use.
                    where, // The where clause column names.
                    whereArgs // The where clause column values to select on.
                    );
            break;

        // Same ID restriction as for groups: "_id=<id>" ANDed with the parenthesised caller
        // clause.
        case REMINDER_ID:

            // From the incoming URI, get the reminder ID
            String reminderId = uri.getPathSegments().get(1);

            where = ReminderColumns._ID + "=" + reminderId +
            // If there were additional selection criteria, append them to the final WHERE
            // clause
                    (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

            // Does the update and returns the number of rows updated.
            count = db.update(ReminderColumns.REMINDER_TABLE_NAME, // The
                                                                   // database
                                                                   // table
                                                                   // name.
                    values, // A map of column names and new values to use.
                    where, // The final WHERE clause to use
                    // placeholders for whereArgs
                    whereArgs // The where clause column values to select on, or
                    // null if the values are in the where argument.
                    );
            break;
        default:

            // If the incoming URI is not a known URI pattern, throw an exception.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        /*Gets a handle to the content resolver object for the current context, and notifies it
         * that the incoming URI changed. The object passes this along to the resolver framework, 
         * and observers that have registered themselves for the provider are notified.
         */
        getContext().getContentResolver().notifyChange(uri, null);

        // Returns the number of rows updated.
        return count;
    }

    /**
     * A block that instantiates and sets static objects
     */
    static {

        /* Creates and initializes the URI matcher
         */
        // Create a new instance
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        // Add a pattern that routes URIs terminated with "groups" to a GROUPS
        // operation
        URI_MATCHER.addURI("de.galvedex.smsflatrate.provider", "groups", GROUPS);

        // Add a pattern that routes URIs terminated with "groups" plus an
        // integer to a group ID operation
        URI_MATCHER.addURI("de.galvedex.smsflatrate.provider", "groups/#", GROUPS_ID);

        // Add a pattern that routes URIs terminated with "sms" to a SMS
        // operation
        URI_MATCHER.addURI("de.galvedex.smsflatrate.provider", "sms", SMS);

        // Add a pattern that routes URIs terminated with "sms" plus an integer
        // to a SMS ID operation
        URI_MATCHER.addURI("de.galvedex.smsflatrate.provider", "sms/#", SMS_ID);

        // Add a pattern that routes URIs terminated with "numbers" to a NUMBERS
        // operation
        URI_MATCHER.addURI("de.galvedex.smsflatrate.provider", "numbers", NUMBERS);

        // Add a pattern that routes URIs terminated with "numbers" plus an
        // integer
        // to a number ID operation
        URI_MATCHER.addURI("de.galvedex.smsflatrate.provider", "numbers/#", NUMBERS_ID);

        // Add a pattern that routes URIs terminated with "reminder" to a REMINDER
        // operation
        URI_MATCHER.addURI("de.galvedex.smsflatrate.provider", "reminder", REMINDER);

        // Add a pattern that routes URIs terminated with "reminder" plus an
        // integer
        // to a reminder ID operation
        URI_MATCHER.addURI("de.galvedex.smsflatrate.provider", "reminder/#", REMINDER_ID);

        /* Creates and initializes a projection map that returns all columns
         */
        // Creates a new projection map instance. The map returns a column name
        // given a string.
        // The two are usually equal.
        GROUPS_PROJECTION_MAP = new HashMap<String, String>();

        // Maps the string "_ID" to the column name "_ID"
        GROUPS_PROJECTION_MAP.put(GroupColumns._ID, GroupColumns._ID);

        // Maps "group" to "group". Returns the incoming group column name.
        GROUPS_PROJECTION_MAP.put(GroupColumns.DISPLAY_NAME, GroupColumns.DISPLAY_NAME);

        // Maps "count" to "count".
        GROUPS_PROJECTION_MAP.put(GroupColumns.COUNT, GroupColumns.COUNT);

        // Maps "created" to "created". Returns the incoming created column name.
        GROUPS_PROJECTION_MAP.put(GroupColumns.CREATED_DATE, GroupColumns.CREATED_DATE);

        // Maps "modified" to "modified". Returns the incoming modified column name.
        GROUPS_PROJECTION_MAP.put(GroupColumns.MODIFIED_DATE, GroupColumns.MODIFIED_DATE);

        //credit_base_group
        GROUPS_PROJECTION_MAP.put(GroupColumns.CREDIT_BASE_GROUP, GroupColumns.CREDIT_BASE_GROUP);
        
        //sendmode
        GROUPS_PROJECTION_MAP.put(GroupColumns.SENDMODE, GroupColumns.SENDMODE);
        
        // Creates an initializes a projection map for handling Cursors
        SMS_PROJECTION_MAP = new HashMap<String, String>();
        // These are the only names query accepts for sms URIs. A column created in DatabaseHelper
        // but missing here cannot be requested by name.
        SMS_PROJECTION_MAP.put(SmsColumns._ID, SmsColumns._ID);
        // A client asking for m_id receives the value of the smsflarate_m_id column.
        // smsflarate_m_id is also mapped to itself, so both names return the same value.
        SMS_PROJECTION_MAP.put(SmsColumns.MID, SmsColumns.SMSFLARATE_MESSAGE_ID);
        SMS_PROJECTION_MAP.put(SmsColumns.COUNT, SmsColumns.COUNT);
        SMS_PROJECTION_MAP.put(SmsColumns.STATUS, SmsColumns.STATUS);
        SMS_PROJECTION_MAP.put(SmsColumns.DATE, SmsColumns.DATE);
        SMS_PROJECTION_MAP.put(SmsColumns.SMSFLARATE_MESSAGE_ID, SmsColumns.SMSFLARATE_MESSAGE_ID);
        SMS_PROJECTION_MAP.put(SmsColumns.SENDMODE, SmsColumns.SENDMODE);
        SMS_PROJECTION_MAP.put(SmsColumns.TOGROUP, SmsColumns.TOGROUP);
        SMS_PROJECTION_MAP.put(SmsColumns.DATE2, SmsColumns.DATE2);
        SMS_PROJECTION_MAP.put(SmsColumns.DATE3, SmsColumns.DATE3);

        // Creates an initializes a projection map for handling Cursors
        NUMBERS_PROJECTION_MAP = new HashMap<String, String>();
        // Numbers can only be queried by _id, address and areacode.
        NUMBERS_PROJECTION_MAP.put(NumberColumns._ID, NumberColumns._ID);
        NUMBERS_PROJECTION_MAP.put(NumberColumns.NUMBER, NumberColumns.NUMBER);
        NUMBERS_PROJECTION_MAP.put(NumberColumns.AREA_CODE, NumberColumns.AREA_CODE);

        // Creates an initializes a projection map for handling Cursors
        REMINDER_PROJECTION_MAP = new HashMap<String, String>();

        // ReminderColumns.scheduleFirstReminder reads all six of these columns through a null
        // projection. Removing one from this map makes its getColumnIndex return -1 there.
        REMINDER_PROJECTION_MAP.put(ReminderColumns._ID, ReminderColumns._ID);
        REMINDER_PROJECTION_MAP.put(ReminderColumns.REMINDER_NAME, ReminderColumns.REMINDER_NAME);
        REMINDER_PROJECTION_MAP.put(ReminderColumns.REMINDER_DATE, ReminderColumns.REMINDER_DATE);
        REMINDER_PROJECTION_MAP.put(ReminderColumns.REMINDER_MESSAGE, ReminderColumns.REMINDER_MESSAGE);
        REMINDER_PROJECTION_MAP.put(ReminderColumns.REMINDER_MID, ReminderColumns.REMINDER_MID);
        REMINDER_PROJECTION_MAP.put(ReminderColumns.REMINDER_THREAD_ID, ReminderColumns.REMINDER_THREAD_ID);

    }
}
