/*
 * Background thread that deletes the reminder row whose id is the activity's pendingId, then
 * queries the remaining reminders by ascending date. If any remain, the earliest one's id, thread,
 * message id, contact, body and date go to ReminderColumns.scheduleReminder, so only that reminder
 * is scheduled here.
 */
package de.galvedex.smsflatrate;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;

import de.galvedex.smsflatrate.provider.ReminderColumns;

class ReminderUpdateThread extends Thread {

	final ReminderIntent reminder;

	ReminderUpdateThread(ReminderIntent reminder) {
		this.reminder = reminder;
	}

	@Override
	public void run() {
		ContentResolver cr = reminder.getContentResolver();
		cr.delete(
				ContentUris.withAppendedId(ReminderColumns.CONTENT_URI,
						reminder.pendingId), null, null);
		Cursor reminderCursor = cr.query(ReminderColumns.CONTENT_URI, null,
				null, null, "DATE ASC");
		// An empty table schedules nothing, and the cursor is still closed below.
		if (reminderCursor.moveToFirst()) {
			long id = reminderCursor
					.getLong(reminderCursor
							.getColumnIndex("_id"));
			long threadid = reminderCursor
					.getLong(reminderCursor
							.getColumnIndex("thread_id"));
			long m_id = reminderCursor.getLong(reminderCursor
					.getColumnIndex("m_id"));
			String contact = reminderCursor
					.getString(reminderCursor
							.getColumnIndex("contact"));
			String messageBody = reminderCursor
					.getString(reminderCursor
							.getColumnIndex("body"));
			long date = reminderCursor.getLong(reminderCursor
					.getColumnIndex("date"));
			ReminderColumns.scheduleReminder(reminder.asContext(), id,
					threadid, m_id, contact, messageBody, date);
		}
		reminderCursor.close();
	}

}
