/*
 * Saves a reminder from the picker dialog. The day wheel gives an offset in days from now, and the
 * hour and minute wheels give the time of day. Contact, thread id, body and message id come from
 * the "REMINDERDIALOG" bundle and are inserted with the resulting timestamp through
 * ReminderColumns.insertReminder.
 */
package de.galvedex.smsflatrate;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import de.galvedex.smsflatrate.provider.ReminderColumns;

import java.util.Calendar;
import java.util.TimeZone;

import kankan.wheel.widget.WheelView;

class ReminderSaveClickListener implements DialogInterface.OnClickListener {
	final MyAlertFragments fragment;

	private final WheelView hourWheel;
	private final WheelView minuteWheel;
	private final WheelView dayWheel;

	/**
	 * The parameter order is minute, hour, day, which differs from the field order.
	 */
	ReminderSaveClickListener(MyAlertFragments fragment, WheelView minute,
			WheelView hour, WheelView day) {
		this.fragment = fragment;
		this.hourWheel = hour;
		this.minuteWheel = minute;
		this.dayWheel = day;
	}

	public void onClick(DialogInterface dialog, int whichButton) {

		int hour = hourWheel.getCurrentItem();
		int minute = minuteWheel.getCurrentItem();
		int day = dayWheel.getCurrentItem();

		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getDefault());
		// Example: day 2, hour 9 and minute 30 give the date two days ahead at 09:30. Seconds and
		// milliseconds keep the current clock values.
		cal.add(Calendar.DATE, day);

		cal.set(Calendar.HOUR_OF_DAY, hour);// set the alarms time
		cal.set(Calendar.MINUTE, minute);// set the alarms time

		Bundle b = this.fragment.getArguments().getBundle(
				"REMINDERDIALOG");

		Intent mIntent = new Intent();
		mIntent.setClass(fragment.getActivity(), ReminderIntent.class);
		mIntent.putExtras(fragment.getArguments().getBundle(
				"REMINDERDIALOG"));

		ContentValues values = new ContentValues();
		values.put("contact", b.getString("contact"));
		values.put("date", cal.getTimeInMillis());
		values.put("thread_id",
				b.getLong("thread_id"));
		values.put("body", b.getString("message"));
		values.put("m_id",
				b.getLong("message_id"));
		ReminderColumns.insertReminder(fragment.getActivity(), values);

	}

}
