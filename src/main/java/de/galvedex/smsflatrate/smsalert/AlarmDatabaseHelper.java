/*
 * Opens the SQLite file smsalert.db and creates its single smsalert table, one row per alarm with
 * on/off flag columns and the ringtone, vibration, flashlight, day, time, word and number filter
 * settings.
 */
package de.galvedex.smsflatrate.smsalert;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlarmDatabaseHelper extends SQLiteOpenHelper {
    AlarmDatabaseHelper(Context context) {
        // Schema version is 1. Any other stored version makes onUpgrade or onDowngrade drop the
        // table and recreate it empty, so every saved alarm is removed.
        super(context, "smsalert.db", null, 1);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE smsalert (_id INTEGER PRIMARY KEY AUTOINCREMENT, _count INTEGER, name TEXT NOT NULL, activ INTEGER DEFAULT 1, ringtone_activ INTEGER DEFAULT 1, ringtone_selected TEXT, vibrate_active INTEGER DEFAULT 1, vibrate_patter INTEGER, flashligt_active INTEGER DEFAULT 1, flashlight_pattern INTEGER, days_filter_active INTEGER DEFAULT 1, days INTEGER DEFAULT 1, time_start TEXT, time_end TEXT, wordfilter_active INTEGER DEFAULT 0, wordfilter TEXT, numberfilter_activ INTEGER DEFAULT 1, numberfilter TEXT);");
    }

    public void onDowngrade(SQLiteDatabase db, int oldver, int newver) {
        db.execSQL("DROP TABLE IF EXISTS smsalert");
        onCreate(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldver, int newver) {
        db.execSQL("DROP TABLE IF EXISTS smsalert");
        onCreate(db);
    }
}
