package de.galvedex.smsflatrate.utils;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.widget.Toast;

import de.galvedex.smsflatrate.R;
import de.galvedex.smsflatrate.preferences.Settings;
import de.galvedex.smsflatrate.provider.SmsColumns;

import java.util.ArrayList;

/**
 * Receives the result of a send from SmsSendThread (explicit intents) with
 * the outbox rows of the message (urisKey) and the gateway's answer ("answer").
 * <p>
 * The gateway's success answer is "100 &lt;messageid&gt;": the code 100, one
 * space, then the gateway's id of the message, e.g. "100 4711". The id is the
 * text after the first space, trimmed; the status check asks for it later.
 * <p>
 * sendDone / sendDone_timed: the outbox rows become sent and pending, and one
 * row per message goes into the app's own sms table. sendError: the rows
 * become failed. In every case SENDDONE is then sent to this package.
 */
public class SendingDoneReceiver extends BroadcastReceiver {

	public static String messageKey = "message";
	public static String urisKey = "uris";

	private static final String ACTION_DONE = "de.galvedex.smsflatrate.sendDone";
	private static final String ACTION_DONE_TIMED = "de.galvedex.smsflatrate.sendDone_timed";
	private static final String ACTION_ERROR = "de.galvedex.smsflatrate.sendError";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(urisKey);

		if (ACTION_DONE.equals(action) || ACTION_DONE_TIMED.equals(action)) {
			Uri[] uris = uriList.toArray(new Uri[uriList.size()]);
			SmsProviderHelper.updateStatus(context, uris, Sms.STATUS_PENDING);

			boolean timed = ACTION_DONE_TIMED.equals(action);
			String answer = intent.getStringExtra("answer");
			String gatewayId = answer.substring(answer.indexOf(' ') + 1).trim();
			// the timed result carries no send mode: it is the one set now
			int sendMode = intent.getIntExtra("sendmode",
					Integer.parseInt(Settings.getSendMode(context)));

			for (Uri uri : uris) {
				ContentValues values = new ContentValues();
				values.put(SmsColumns.MID, Long.parseLong(uri.getLastPathSegment()));
				values.put(SmsColumns.SMSFLARATE_MESSAGE_ID, gatewayId);
				values.put(SmsColumns.SENDMODE, sendMode);
				if (timed) {
					values.put(SmsColumns.TIMED, 1);
					values.put(SmsColumns.DATE2, intent.getLongExtra("time", 0));
				}
				context.getContentResolver().insert(SmsColumns.CONTENT_URI, values);
			}
		} else if (ACTION_ERROR.equals(action)) {
			SmsProviderHelper.updateStatus(context,
					uriList.toArray(new Uri[uriList.size()]), Sms.STATUS_FAILED);
			Toast.makeText(context, R.string.sendErrorToast, Toast.LENGTH_LONG).show();
		}

		Intent doneIntent = new Intent("de.galvedex.smsflatrate.SENDDONE");
		doneIntent.setPackage(context.getPackageName());
		context.sendBroadcast(doneIntent);
	}
}
