package de.galvedex.smsflatrate.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Creates and versions smsflatrate.db for the provider. There is no migration; any version change
 * rebuilds all tables empty.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Changing the version 3 passed here runs onUpgrade or onDowngrade on existing installs, and
	 * both drop all data.
	 */
	DatabaseHelper(Context context) {

		// calls the super constructor, requesting the default cursor factory.
		super(context, "smsflatrate.db", null, 3);
	}

	/**
	 * Creates the groups, sms, iternationalnumbers and reminder tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// display_name is UNIQUE, so two groups with the same name, including two empty names,
		// cannot coexist.
		db.execSQL("CREATE TABLE " + GroupColumns.GROUP_TABLE_NAME + " (" +
		// Primary key is the id.
				GroupColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				// count, group name, send mode and timestamps.
				GroupColumns.COUNT + " INTEGER, " + GroupColumns.DISPLAY_NAME + " TEXT UNIQUE, " + GroupColumns.SENDMODE + " TEXT, " + GroupColumns.CREATED_DATE + " INTEGER, " + GroupColumns.MODIFIED_DATE + " INTEGER" + ");");

		db.execSQL("CREATE TABLE " + SmsColumns.SMS_TABLE_NAME + " (" + SmsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + SmsColumns.SENDMODE + " INTEGER, " + SmsColumns.MID + " INTEGER, " + SmsColumns.SMSFLARATE_MESSAGE_ID + " TEXT NOT NULL, "
				+ SmsColumns.TOGROUP + " INTEGER, " + SmsColumns.STATUS + " INTEGER, " + SmsColumns.DATE + " INTEGER, " + SmsColumns.TIMED + " INTEGER, " + SmsColumns.DATE2 + " INTEGER, " + SmsColumns.DATE3 + " INTEGER );");

		db.execSQL("CREATE TABLE " + NumberColumns.NUMBER_TABLE_NAME + " (" +
		// Primary key is the id.
				NumberColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + NumberColumns.NUMBER + " TEXT NOT NULL, " + NumberColumns.AREA_CODE + " TEXT NOT NULL);");

		// "Long" is not a standard SQLite type. It gets NUMERIC affinity, and whole-number
		// millisecond values are still stored as integers.
		db.execSQL("CREATE TABLE " + ReminderColumns.REMINDER_TABLE_NAME + " (" +
		// Primary key is the id.
				ReminderColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ReminderColumns.REMINDER_NAME + " TEXT, " + ReminderColumns.REMINDER_DATE + " Long, " + ReminderColumns.REMINDER_MESSAGE + " TEXT, " + ReminderColumns.REMINDER_MID + " Long, " + ReminderColumns.REMINDER_THREAD_ID
				+ " Long);");
	}

	/**
	 * Downgrades the existing database. This drops the old tables and creates new ones.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.w("Provider", "DownGrade database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

		db.execSQL("DROP TABLE IF EXISTS " + "groups");
		db.execSQL("DROP TABLE IF EXISTS " + "sms");
		db.execSQL("DROP TABLE IF EXISTS " + "iternationalnumbers");
		db.execSQL("DROP TABLE IF EXISTS " + "reminder");
		// alarms is dropped if present, though onCreate does not create it.
		db.execSQL("DROP TABLE IF EXISTS " + "alarms");
        
        // Rebuilds the current schema, so the empty database matches the version being opened.
        onCreate(db);
	}
	/**
	 * Upgrades the existing database. This drops the old tables and creates new ones.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.w("Provider", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

		db.execSQL("DROP TABLE IF EXISTS " + "groups");
		db.execSQL("DROP TABLE IF EXISTS " + "iternationalnumbers");
		db.execSQL("DROP TABLE IF EXISTS " + "reminder");
        db.execSQL("DROP TABLE IF EXISTS " + "sms");
        db.execSQL("DROP TABLE IF EXISTS " + "alarms");
        
        onCreate(db);
	}
}
