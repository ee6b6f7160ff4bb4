/*
 * Both constructors call prepareSend. It stores outbox or stored-message URIs in a result intent,
 * sets the recipient string and the body, and then starts the thread itself, so callers must not
 * call start(). run builds the gateway URL from Settings, the formatted recipients and the encoded
 * body, and fetches it over HTTP or HTTPS according to the safety flag. It then sets the intent's
 * action from whether the reply contains 100 and whether the send is timed. Group sends pass names
 * stripped of the group markup through the togroup parameter instead of phone numbers.
 */
package de.galvedex.smsflatrate.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import de.galvedex.smsflatrate.preferences.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sends an SMS request to the gateway on its own thread and broadcasts the
 * result.
 */
public class SmsSendThread extends Thread {

	private Intent resultIntent = null;
	private String body;
	private String recipients;
	private Context context;
	private String requestUrl;
	private boolean timed;
	private long timeMillis;
	private boolean groupFlag;

	public SmsSendThread(Context context, SmsMessage message) {
		// A send is a group send only when every address contains "<". timed and timeMillis are
		// set before prepareSend because it reads them and starts the thread.
		boolean isGroup = allContainBrackets(context, message.addresses);
		timed = message.timed;
		if (timed)
			this.timeMillis = message.timestamp;
		prepareSend(context, message.addresses, message.body, false, null,
				isGroup);
	}

	/**
	 * The stored message is read through the inbox URI built from draftId, while hasGroupAddress
	 * looks up the same id under the plain sms URI.
	 */
	public SmsSendThread(Context context, boolean isResend, long draftId) {
		prepareSend(context, null, "", isResend,
				Uri.withAppendedPath(SmsProviderHelper.smsInboxUri,
						String.valueOf(draftId)), hasGroupAddress(context,
						draftId));
	}

	/**
	 * On an unsupported charset, it broadcasts the result intent with messageKey 4 and returns the
	 * text unencoded; prepareSend creates resultIntent before any call here.
	 */
	private String urlEncode(String text) {
		String encodedText = text;
		try {
			encodedText = URLEncoder.encode(text, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			resultIntent.putExtra(SendingDoneReceiver.messageKey, 4);
			context.sendBroadcast(resultIntent);
			e.printStackTrace();
		}
		return encodedText;
	}

	/**
	 * Example: ["a","b"] joined with ";" gives "a;b&bulk=1", and joined with "," gives "a,b". A
	 * single address never gets the bulk flag, and an empty array gives "".
	 */
	private String joinRecipients(String addresses[], String delim) {
		StringBuffer buffer = new StringBuffer();
		if (addresses.length > 0) {
			buffer.append(addresses[0]);
			for (int i = 1; i < addresses.length; i++) {
				buffer.append(delim);
				buffer.append(addresses[i]);
			}
		}
		if (addresses.length > 1 && delim.equals(";")) {
			buffer.append("&bulk=1");
		}
		return buffer.toString();
	}

	private void prepareSend(Context context, String addresses[], String text,
			boolean fromDraft, Uri draftUri, boolean isGroup) {
		// create result intent
		this.groupFlag = isGroup;
		this.context = context;
		resultIntent = new Intent(context, SendingDoneReceiver.class);
		if (!fromDraft) { // normal send
			if (isGroup) {
				recipients = joinRecipients(addresses, ",")
						.replaceAll("<smsflatrategroup ", "").replaceAll("/>",
								"");
			}
			ArrayList<Uri> uris = new ArrayList<Uri>();
			Uri[] insertOutboxMessages = SmsProviderHelper.insertOutboxMessages(
					context, addresses, text);
			for (Uri uri : insertOutboxMessages) {
				uris.add(uri);
			}
			resultIntent.putParcelableArrayListExtra(
					SendingDoneReceiver.urisKey, uris);
			recipients = joinRecipients(addresses, ",");
			this.body = text;
			// For a timed send, each outbox row's date is moved to the scheduled time and its
			// status is set to 96.
			if (timed) {
				for (int i = 0; i < insertOutboxMessages.length; i++) {
					Date date = new Date();
					date.setTime(timeMillis);

					ContentValues contentValues = new ContentValues();
					contentValues.put("date", date.getTime());
					contentValues.put("status", 96);

					context.getContentResolver().update(
							insertOutboxMessages[i], contentValues, null, null);
				}
			}
		} else { // resend of a stored message
			ArrayList<Uri> uris = new ArrayList<Uri>();
			uris.add(draftUri);
			resultIntent.putParcelableArrayListExtra(
					SendingDoneReceiver.urisKey, uris);

			Cursor query = context.getContentResolver().query(draftUri,
					new String[] { "_id", "body", "address" }, null, null, null);
			// The stored row is read from its first position, and the group markup is stripped
			// from its address.
			query.moveToFirst();
			this.body = query.getString(1);
			recipients = query.getString(2)
					.replace("<smsflatrategroup ", "").replace("/>", "");
			query.close();
		}
		// run can begin before the constructor returns, so every field that run reads is assigned
		// above this call.
		this.start(); // go forth!
	}

	private boolean isGroup() {
		return groupFlag;
	}

	private boolean hasGroupAddress(Context context, long draftId) {
		Uri uri = Uri.withAppendedPath(SmsProviderHelper.smsUri,
				String.valueOf(draftId));
		Cursor query = context
				.getContentResolver()
				.query(uri,
						new String[] { "_id", "thread_id", "address" }, null,
						null, null);
		boolean moveToFirst = query.moveToFirst();
		if (moveToFirst) {
			String addresses = query.getString(2);
			query.close();
			return addresses.contains("<");
		}
		query.close();
		return false;
	}

	/**
	 * Returns true for an empty array, and false at the first address without "<".
	 */
	private boolean allContainBrackets(Context context, String addresses[]) {
		boolean flag = true;
		for (int i = 0; i < addresses.length; i++) {
			flag = addresses[i].contains("<");
			if (!flag) {
				return flag;
			}
		}
		return flag;
	}

	/**
	 * A trailing comma is dropped before splitting. For phone numbers, spaces, slashes and dashes,
	 * including any that formatNumber adds, are removed and "+" becomes "00". The parts are joined
	 * with ";", and the bulk flag is added when there are several.
	 */
	private String formatRecipients(String to) {
		to = to.trim();

		if (to.charAt(to.length() - 1) == ',') {
			// strip the trailing comma
			to = to.substring(0, to.length() - 1);
		}

		String[] split = to.split(",");
		for (int i = 0; i < split.length; i++) {
			if (isGroup()) { // a group name goes as it is, encoded
				split[i] = urlEncode(split[i].replace("<smsflatrategroup ", "").replace("/>", ""));
				continue;
			}
			split[i] = PhoneNumberUtils.formatNumber(split[i]);

			split[i] = split[i].replace("<smsflatrategroup ", "")
					.replace("/>", "").replaceAll(" ", "").replaceAll("/", "")
					.replaceAll("-", "").replace("+", "00");
		}
		String joinRecipients = joinRecipients(split, ";");
		return joinRecipients;
	}

	@Override
	public void run() {

		String url;
		String sendMode = Settings.getSendMode(context);

		// Only the non-group URL carries status=1; both forms share the key, sender, text and type
		// parameters.
		if (!isGroup()) { // normal send
			url = "http://www.smsflatrate.net/appkey.php?appkey="
					+ Settings.getAppKey(context) + "&lizenz=YOUR_LICENSE_KEY&aid="
					+ Settings.shortCode + "&from=" + Settings.getSender(context)
					+ "&to=" + formatRecipients(recipients) + "&text="
					+ urlEncode(body) + "&type=" + sendMode + "&status=1";
		} else { // group send
			url = "http://www.smsflatrate.net/appkey.php?appkey="
					+ Settings.getAppKey(context) + "&lizenz=YOUR_LICENSE_KEY&aid="
					+ Settings.shortCode + "&from=" + Settings.getSender(context)
					+ "&togroup=" + formatRecipients(recipients) + "&text="
					+ urlEncode(body) + "&type=" + sendMode;
		}

		// Send mode 30 appends a voice parameter read from Settings.
		if (sendMode.equals("30")) {
			url = url.concat("&voice=" + Settings.getT2SDefault(context));
		}

		// Formats the scheduled instant as day.month.year-hour:minute in the CET zone.
		if (timed) { // add timed option if set
			SimpleDateFormat timeFormat = new SimpleDateFormat(
					"dd.MM.yyyy-HH:mm", Locale.GERMANY);
			timeFormat.setTimeZone(TimeZone.getTimeZone("CET"));
			url = url.concat("&time=" + timeFormat.format(timeMillis));
		}

		String answer = "";
		requestUrl = url;
		try {
			if (!Settings.isSafetyEnabled(context)) {
				answer = UrlFetcher.fetchUrl(url);
			} else {
				answer = SecureHttpFetcher.fetchHttps(url, context);
			}

		} catch (Exception e) {
			// A failed fetch leaves an empty answer, which takes the error branch below.
			answer = "";
			e.printStackTrace();
		}

		// Any reply containing "100" counts as success. The timed case is checked first, so a
		// timed send gets its own action and carries the scheduled time instead of the send mode.
		if (answer.contains("100") && timed) {
			resultIntent.setAction("de.galvedex.smsflatrate.sendDone_timed");
			resultIntent.putExtra("time", timeMillis);
			resultIntent.putExtra("answer", answer);
		} else if (answer.contains("100")) {
			resultIntent.setAction("de.galvedex.smsflatrate.sendDone");
			resultIntent.putExtra("answer", answer);
			resultIntent.putExtra("sendmode", Integer.parseInt(Settings
					.getSendMode(context)));
		} else {
			resultIntent.setAction("de.galvedex.smsflatrate.sendError");
			resultIntent.putExtra("answer", answer);
		}

		context.sendBroadcast(resultIntent);
	}
}
