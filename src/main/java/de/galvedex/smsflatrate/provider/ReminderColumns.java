package de.galvedex.smsflatrate.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;

import de.galvedex.smsflatrate.ReminderIntent;

/**
 * Column names of the reminder table, plus helpers that store a reminder and set the alarm for the
 * earliest one.
 */
public class ReminderColumns implements BaseColumns {
	/**
	 * The content:// style URL for this table
	 */
	public static final Uri CONTENT_URI =  Uri.parse("content://de.galvedex.smsflatrate.provider/reminder");

	/**
	 * The content URI pattern for a single reminder.
	 */
	public static final Uri REMINDER_ID_URI_PATTERN = Uri.parse("content://de.galvedex.smsflatrate.provider/reminder//#");
	
	public static final String REMINDER_TABLE_NAME = "reminder";
	
	/**
	 * The contact
	 * <P>Type: TEXT</P>
	 */
	public static final String REMINDER_NAME = "contact";

	/**
	 * The timestamp at which the reminder is due
	 * <P>Type: INTEGER (long from System.curentTimeMillis())</P>
	 */
	public static final String REMINDER_DATE = "date";

	/**
	 * The message body
	 * <P>Type: TEXT</P>
	 */
	public static final String REMINDER_MESSAGE = "body";
	
	/**
	 * The message id
	 * <P>Type: INTEGER</P>
	 */
	public static final String REMINDER_MID = "m_id";
	
	/**
	 * The thread id
	 * <P>Type: INTEGER</P>
	 */
	public static final String REMINDER_THREAD_ID = "thread_id";	

	 /** Schedules the first stored reminder */ 
	 private static void scheduleFirstReminder(Context context ) { 
       
         // No sort order is given, so the provider's default "DATE ASC" applies and the first row
         // is the reminder due soonest.
         Cursor messages = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
         
         // An empty table schedules nothing.
         if (messages.moveToFirst()) {
        	 long rowId = messages.getLong(messages.getColumnIndex(_ID));
        	 int threadId = messages.getInt(messages.getColumnIndex(REMINDER_THREAD_ID));
        	 int messageId = messages.getInt(messages.getColumnIndex(REMINDER_MID));
        	 String contact = messages.getString(messages.getColumnIndex(REMINDER_NAME));
        	 String body = messages.getString(messages.getColumnIndex(REMINDER_MESSAGE));
        	 long date = messages.getLong(messages.getColumnIndex(REMINDER_DATE));
             scheduleReminder(context, rowId, threadId, messageId, contact, body, date);
         }
         messages.close();
	 }
	
       
	 /** Schedules the reminder to be sent */ 
	 public static void scheduleReminder(Context context, long rowId, long threadId, long messageId, String address, 
				String body, long date) { 
		
		// create an intent to the reminder activity 
		Intent activity = new Intent(); 
		// Every reminder uses the same component and request code 0, so its PendingIntent equals
		// earlier ones. Setting the alarm therefore replaces any pending one, and only one
		// reminder alarm exists at a time; FLAG_UPDATE_CURRENT gives it this reminder's extras.
		activity.setClass(context, ReminderIntent.class); 

		Bundle bundle = new Bundle();
		bundle.putLong("message_id", messageId);
		bundle.putLong("thread_id", threadId);
		bundle.putString("message", body);
		bundle.putString("contact", address);
		bundle.putLong(_ID, rowId);
		
		activity.putExtras(bundle);
		
		// create a pending intent for starting the activity 
		PendingIntent sender = PendingIntent.getActivity(context, 0, activity, PendingIntent.FLAG_UPDATE_CURRENT); 

		// get the alarm service 
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 

		// set the alarm 
		am.set(AlarmManager.RTC_WAKEUP, date, sender); 
	}
	
	
    public static void insertReminder(Context context, final ContentValues values) {
    	
    	// After every insert the earliest reminder is rescheduled, so the new one only gets the
    	// alarm if it is due first.
    	context.getContentResolver().insert(CONTENT_URI, values);

    	scheduleFirstReminder(context);
    }
}
