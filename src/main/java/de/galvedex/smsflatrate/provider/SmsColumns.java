package de.galvedex.smsflatrate.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/** SMS table */
public final class SmsColumns implements BaseColumns {

	/** The content:// style URL for this table */
	public static final Uri CONTENT_URI = Uri.parse("content://de.galvedex.smsflatrate.provider/sms");

	/** The prefix content:// style URI for this table */
	public static final Uri SMS_PREFIX_URI = Uri.parse("content://de.galvedex.smsflatrate.provider/sms/");

	/**
	 * The content URI pattern for a single sms.
	 */
	public static final Uri SMS_ID_URI_PATTERN = Uri.parse("content://de.galvedex.smsflatrate.provider/sms//#");

	/**
	 * The MIME type of {@link #CONTENT_URI} providing a directory of SMS.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/de.galvedex.sms";

	/**
	 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single SMS.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/de.galvedex.sms";

	/**
	 * The default sort order, by id ascending.
	 */
	public static String SORT_ORDER_DEFAULT = _ID + " ASC";

	/**
	 * The sms table name
	 * <P>
	 * Type: TEXT
	 * </P>
	 */
	public static final String SMS_TABLE_NAME = "sms";

	/**
	 * The message id <P>Type: INTEGER</P>
	 */
	public static final String MID = "m_id";

	/**
	 * The count <P>Type: INTEGER</P>
	 */
	public static final String COUNT = "_count";

	/**
	 * The status. <P>Type: INTEGER</P>
	 */
	public static final String STATUS = "status";

	/**
	 * The date <P>Type:
	 * INTEGER (long from System.curentTimeMillis())</P>
	 */
	public static final String DATE = "date";

	/**
	 * The MessageID <P>Type: TEXT</P>
	 */
	public static final String SMSFLARATE_MESSAGE_ID = "smsflarate_m_id";

	/**
	 * The SendMode <P> Type: INTEGER</P>
	 */
	public static final String SENDMODE = "sendmode";

	/** Whether the SMS is timed. <P>Type: INTEGER</P> */
	public static final String TIMED = "timed";

	/**
	 * The GroupID <P> Type: INTEGER</P>
	 */
	public static final String TOGROUP = "to_group";

	/**
	 * The second date <P>Type: INTEGER</P>
	 */
	public static final String DATE2 = "date2";

	/**
	 * The third date <P>Type: INTEGER</P>
	 */
	public static final String DATE3 = "date3";

}
