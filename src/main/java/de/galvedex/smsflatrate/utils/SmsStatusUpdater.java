/*
 * Maps a status reply for one stored message onto that message's status and starts background
 * status checks. requestStatusCheck starts a StatusCheckThread, which fetches the reply and calls
 * back into applyStatusReport. The callback matches the reply by substring, so the order of the
 * if-chain decides which code wins when several codes appear in one reply.
 */
package de.galvedex.smsflatrate.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony.Sms;

import de.galvedex.smsflatrate.provider.SmsColumns;

public class SmsStatusUpdater {
    
	/**
	 * Base query address; StatusCheckThread appends the message's remote id straight after id=.
	 */
	static String STATUS_URL = "http://www.textservice.example/status.php?id=";
	
	/**
	 * Replies containing none of the listed codes change nothing.
	 */
	final void applyStatusReport(Context context, String result, long messageId) {
		Uri messageToUpdateUri = ContentUris.withAppendedId(SmsProviderHelper.smsUri, messageId);
		ContentResolver resolver = context.getContentResolver();
        // Code 101 marks the message complete and stores a timestamp; substring(4) expects the
        // three-digit code, one separator and then a number read as seconds and turned into
        // milliseconds, e.g. "101 1300000000" gives 1300000000000. A non-numeric tail throws
        // NumberFormatException.
        if (result.contains("101")) {
        	ContentValues messageContent = new ContentValues();
            messageContent.put("status", Sms.STATUS_COMPLETE);
            resolver.update(messageToUpdateUri, messageContent, null, null);
            ContentValues entryContent = new ContentValues();
            entryContent.put("date3", Long.parseLong(result.substring(4))*1000);
            resolver.update(SmsColumns.SMS_PREFIX_URI, entryContent, "m_id = ?", new String[] { String.valueOf(messageId)});
        } else if (result.contains("102")) {
        	ContentValues messageContent = new ContentValues();
            messageContent.put("status", Sms.STATUS_PENDING);
            resolver.update(messageToUpdateUri, messageContent, null, null);
        } else if (result.contains("103")) {
        	ContentValues messageContent = new ContentValues();
            messageContent.put("status", Sms.STATUS_FAILED);
            resolver.update(messageToUpdateUri, messageContent, null, null);
        } else if (result.contains("104")) {
        	ContentValues messageContent = new ContentValues();
            messageContent.put("status", Sms.STATUS_FAILED);
            resolver.update(messageToUpdateUri, messageContent, null, null);
        } else if (result.contains("109")) {
        	ContentValues messageContent = new ContentValues();
            messageContent.put("status", Sms.STATUS_PENDING);
            resolver.update(messageToUpdateUri, messageContent, null, null);
            resolver.delete(SmsColumns.SMS_PREFIX_URI, "m_id = ?", new String[] { String.valueOf(messageId)});
        }
	}

	public void requestStatusCheck(Context context, long messageId) {
		new StatusCheckThread(this, context, messageId, context.getContentResolver()).start();
	}
}
