/*
 * Content URIs for the alarm table; BaseColumns supplies the _id and _count names the table also
 * defines.
 */
package de.galvedex.smsflatrate.smsalert;

import android.net.Uri;
import android.provider.BaseColumns;

public class AlarmContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://de.galvedex.smsflatrate.smsalert/smsalert");
    public static final Uri CONTENT_ID_URI = Uri.parse("content://de.galvedex.smsflatrate.smsalert/smsalert//#");
}
