/*
 * Checks each received SMS against the stored alarms and, on a match, opens AlarmShowerActivity
 * and starts AlarmShowerBackgroundService for that alarm. onStartCommand queues each start intent
 * with its id to a ServiceHandler on a private HandlerThread, which calls processIncomingSms. That
 * method parses the "pdus" extra, runs the word and number filter scans over the provider, and
 * builds the alarm URI from the matching row's _id.
 */
package de.galvedex.smsflatrate.smsalert;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SmsAlertService extends Service {
    private static final String CLASS_NAME = SmsAlertService.class.getName();
    private Looper looper;
    private ServiceHandler handler;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        // Work runs on its own HandlerThread so provider queries and regex matching stay off the
        // main thread, at background priority.
        HandlerThread handlerThread = new HandlerThread(CLASS_NAME, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new ServiceHandler(this, looper);
    }

    public void onDestroy() {
        // the HandlerThread ends with the service
        looper.quit();
        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start id travels in arg1 so the handler can report this exact start as done, and the
        // method returns at once.
        Message message = this.handler.obtainMessage();
        message.arg1 = startId;
        message.obj = intent;
        this.handler.sendMessage(message);
        return START_NOT_STICKY;
    }

    /**
     * Returns the _id of the first active row with an active number filter that matches the
     * sender, or -1 when none matches or every such filter is empty.
     */
    private int matchNumberFilter(String incomingNumber) {
        int matchId = -1;
        boolean found = false;
        Cursor cursor = getContentResolver().query(AlarmContract.CONTENT_URI, new String[]{"name", "_id", "numberfilter"}, "activ = 1 AND numberfilter_activ = 1", null, null);
        // The loop stops on the first match, and rows come in the provider's default order because
        // no sort order is given.
        while (cursor.moveToNext() && !found) {
            String filter = cursor.getString(2);
            if (!TextUtils.isEmpty(filter)) {
                // strip the international prefix, the incoming number is compared without it
                if (filter.startsWith("00", 0)) {
                    // For example, "0049123" and "+49123" both become "49123".
                    filter = filter.substring(2);
                }

                if (filter.startsWith("+", 0)) {
                    filter = filter.substring(1);
                }

                // Case is ignored, and find() matches a substring, so "49123" matches a sender of
                // "+49123456".
                Matcher matcher = filterPattern(filter).matcher(incomingNumber);

                if (matcher.find()) {
                    matchId = cursor.getInt(1);
                    found = true;
                }
            }
        }
        cursor.close();

        return matchId;
    }

    /**
     * The filter as a case-insensitive regex; a filter that is no valid regex is taken as plain
     * text.
     */
    private static Pattern filterPattern(String filter) {
        try {
            return Pattern.compile(filter, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e) {
            // For example, a word filter "(urgent" does not compile as a regex, so it matches the
            // literal text "(urgent".
            return Pattern.compile(filter, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
        }
    }

    /**
     * Only the first PDU's body and sender are checked. Both the word and number results are
     * computed, and a word match wins over a number match.
     */
    void processIncomingSms(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null){
            extras.get("pdus");
            SmsMessage messages[] = getMessagesFromIntent(intent);

            int id = matchWordFilter(messages[0].getDisplayMessageBody());
            int nid = matchNumberFilter(messages[0].getDisplayOriginatingAddress());
            Intent explicitIntent = new Intent();
            Uri uri;
            explicitIntent.setClass(getApplicationContext(), AlarmShowerActivity.class);

            // For example, a word match on row 7 gives CONTENT_URI with 7 appended as the last
            // path segment.
            if(id != -1){
                uri = ContentUris.withAppendedId(AlarmContract.CONTENT_URI, id);
            }else if(nid != -1){
                uri = ContentUris.withAppendedId(AlarmContract.CONTENT_URI, nid);
            }else{
                return;
            }

            explicitIntent.putExtra("body", messages[0].getDisplayMessageBody());
            // The new-task flag is needed because the activity is started from a service context,
            // which has no task of its own.
            explicitIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            explicitIntent.setData(uri);
            startActivity(explicitIntent);

            // The copy keeps the data, the body extra and the flags; only the target class changes
            // to the background service.
            Intent intentService = new Intent(explicitIntent);
            intentService.setClass(getApplicationContext(), AlarmShowerBackgroundService.class);
            startService(intentService);
        }
    }

    /**
     * Uses the same first-match scan as matchNumberFilter, but over the message body with active
     * word filters and no prefix stripping; -1 means no match.
     */
    private int matchWordFilter(String incomingMessageText) {
        boolean foundmatch = false;
        int resultid = -1;
        Cursor cursor = getContentResolver().query(AlarmContract.CONTENT_URI, new String[]{"name", "_id", "wordfilter"}, "activ = 1 AND wordfilter_active= 1", null, null);
        while(cursor.moveToNext() && !foundmatch) {
            String filter = cursor.getString(2);
            if (TextUtils.isEmpty(filter)) continue;
            Matcher matcher = filterPattern(filter).matcher(incomingMessageText);

            if(matcher.find()){
                foundmatch = true;
                resultid = cursor.getInt(1);
            }
        }
        cursor.close();
        return resultid;
    }

    /**
     * Expects "pdus" as an array of byte[] PDUs, which forwardToService copies over, and turns
     * each PDU into one SmsMessage in the same order.
     */
    private static final SmsMessage[] getMessagesFromIntent(Intent intent) {
        Object[] intentData = (Object[])intent.getSerializableExtra("pdus");
        byte[][] pduData = new byte[intentData.length][];
        for (int index = 0; index < intentData.length; ++index)
            pduData[index] = (byte[])intentData[index];

        byte[][] pduDataClone = new byte[pduData.length][];
        int cloneLength = pduDataClone.length;
        SmsMessage[] messages = new SmsMessage[cloneLength];
        for (int index = 0; index < cloneLength; ++index){
            pduDataClone[index] = pduData[index];
            messages[index] = SmsMessage.createFromPdu(pduDataClone[index]);
        }

        return messages;
    }
}
