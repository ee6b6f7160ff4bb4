/*
 * Worker thread that looks up the remote id of one local message and fetches its status reply,
 * over HTTPS or plain HTTP depending on a setting. It hands the reply to
 * SmsStatusUpdater.applyStatusReport and then stores the reply's first three characters as the
 * status of the local row.
 */
package de.galvedex.smsflatrate.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.galvedex.smsflatrate.preferences.Settings;
import de.galvedex.smsflatrate.provider.SmsColumns;

public class StatusCheckThread extends Thread {
	Context context;
	long messageId;
	private ContentResolver resolver;
	final SmsStatusUpdater owner;
	
	public StatusCheckThread(SmsStatusUpdater owner, Context context, long messageId, ContentResolver resolver) {
		super();
		this.owner = owner;
		this.context = context;
		this.messageId = messageId;
		this.resolver = resolver;
	}
	
	public void run() {
    	// Column 1 holds the remote id and column 3 the row _id used for the final update; if no
    	// row matches, nothing is fetched.
    	Cursor c = resolver.query(SmsColumns.CONTENT_URI, new String[] {"m_id", "smsflarate_m_id", "status", "_id"}, "m_id=?", 
    			new String[] {String.valueOf(messageId)}, null);
    	if (c.moveToFirst()) {
    		try {
    			String gatewayId = c.getString(1);
    			String result; 
    			if (Settings.isSafetyEnabled(context)) {
    				result = SecureHttpFetcher.fetchHttps(SmsStatusUpdater.STATUS_URL+gatewayId,context);
    			} else {
    				result = UrlFetcher.fetchUrl(SmsStatusUpdater.STATUS_URL+gatewayId);
    			}
    			owner.applyStatusReport(context, result, messageId);
    			ContentValues localStatus = new ContentValues();
    			localStatus.put("status", result.substring(0,3));
    			resolver.update(ContentUris.withAppendedId(SmsColumns.SMS_PREFIX_URI, c.getLong(3)), localStatus, null, null);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	c.close();
    }
}
