package de.galvedex.smsflatrate.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Telephony.Sms;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.galvedex.smsflatrate.MyAlertFragments;
import de.galvedex.smsflatrate.R;
import de.galvedex.smsflatrate.provider.SmsColumns;
import de.galvedex.smsflatrate.utils.SmsProviderHelper;
import de.galvedex.smsflatrate.utils.SmsSendThread;
import de.galvedex.smsflatrate.utils.SmsStatusUpdater;

import java.util.ArrayList;
import java.util.List;

/**
 * Items and actions of the message menu (dialog type 2). detailType: 1 pending and known to the
 * app's sms table, 2 complete or unknown, 3 failed, 4 no status (received).
 */
public class MessageDetailAdapter extends BaseAdapter implements DialogInterface.OnClickListener {

	private Context context;
	private long messageId;
	private FragmentManager fragmentManager;
	/**
	 * String ids of the items, in the order shown.
	 */
	private List<Integer> items = new ArrayList<Integer>();

	public MessageDetailAdapter(Context context, int detailType, long messageId,
			FragmentManager fragmentManager) {
		this.context = context;
		this.messageId = messageId;
		this.fragmentManager = fragmentManager;
		items.add(R.string.messageMenuDetails);
		items.add(R.string.messageMenuReminder);
		// Only outgoing messages have a send status.
		if (detailType == 1 || detailType == 2 || detailType == 3)
			items.add(R.string.messageMenuStatusInfo);
		if (detailType == 1)
			items.add(R.string.messageMenuCheckStatus);
		if (detailType == 3)
			items.add(R.string.messageMenuResend);
	}

	/**
	 * The message row from the system SMS provider: type, date, address, status, body, thread_id.
	 */
	private Cursor queryMessage() {
		return context.getContentResolver().query(
				ContentUris.withAppendedId(SmsProviderHelper.smsUri, messageId),
				new String[] { "type", "date", "address", "status", "body", "thread_id" },
				"_id=?", new String[] { String.valueOf(messageId) }, null);
	}

	private String statusText(int status) {
		switch (status) {
		case Sms.STATUS_COMPLETE:
			return context.getString(R.string.messageStatusComplete);
		case Sms.STATUS_PENDING:
			return context.getString(R.string.messageStatusPending);
		case Sms.STATUS_FAILED:
			return context.getString(R.string.messageStatusFailed);
		case Sms.STATUS_NONE:
			return context.getString(R.string.messageStatusNone);
		default:
			return String.valueOf(status);
		}
	}

	private void showDialog(Bundle args) {
		MyAlertFragments.withArguments(0, args).show(fragmentManager, "dialog");
	}

	/**
	 * Dialog type 5. The scheduled time (date2) and the gateway's message id come from the app's
	 * sms row; a message the app did not send has none, and the dialog leaves those lines out.
	 */
	private void showDetails() {
		Cursor c = queryMessage();
		if (c.moveToFirst()) {
			Bundle args = new Bundle();
			args.putInt("DIALOGTYPE", 5);
			args.putInt("type", c.getInt(0));
			args.putLong("date", c.getLong(1));
			args.putString("transport_type", "SMS");
			args.putString("address", c.getString(2));
			args.putString("status", statusText(c.getInt(3)));
			Cursor own = context.getContentResolver().query(SmsColumns.CONTENT_URI,
					new String[] { SmsColumns.DATE2, SmsColumns.SMSFLARATE_MESSAGE_ID },
					"m_id=?", new String[] { String.valueOf(messageId) }, null);
			if (own.moveToFirst()) {
				args.putLong("receiveddate", own.getLong(0));
				args.putLong("Gateway", own.getLong(1));
			}
			own.close();
			showDialog(args);
		}
		c.close();
	}

	/**
	 * Dialog type 11; ReminderSaveClickListener reads the "REMINDERDIALOG" bundle.
	 */
	private void showReminder() {
		Cursor c = queryMessage();
		if (c.moveToFirst()) {
			Bundle reminder = new Bundle();
			reminder.putString("contact", c.getString(2));
			reminder.putString("message", c.getString(4));
			reminder.putLong("thread_id", c.getLong(5));
			reminder.putLong("message_id", messageId);
			Bundle args = new Bundle();
			args.putInt("DIALOGTYPE", 11);
			args.putBundle("REMINDERDIALOG", reminder);
			showDialog(args);
		}
		c.close();
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (items.get(which)) {
		case R.string.messageMenuDetails:
			showDetails();
			break;
		case R.string.messageMenuReminder:
			showReminder();
			break;
		case R.string.messageMenuStatusInfo:
			Bundle args = new Bundle();
			args.putInt("DIALOGTYPE", 12);
			showDialog(args);
			break;
		case R.string.messageMenuCheckStatus:
			new SmsStatusUpdater().requestStatusCheck(context, messageId);
			break;
		case R.string.messageMenuResend:
			// the thread starts itself
			new SmsSendThread(context, true, messageId);
			break;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflated with the list's context, so the text follows the dialog's theme.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null)
			view = (TextView) LayoutInflater.from(parent.getContext()).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		view.setText(items.get(position));
		return view;
	}

}
