/*
 * Background thread that syncs the draft for the fragment's current thread. Empty values mean
 * there is no draft text, so every draft row with that thread_id is deleted by its _id through the
 * main SMS URI. Otherwise the values are inserted as a new draft row.
 */
package de.galvedex.smsflatrate;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import de.galvedex.smsflatrate.utils.SmsProviderHelper;

class DraftSaveThread extends Thread {

	final ConversationListFragment fragment;
	private final ContentValues values;

	DraftSaveThread(ConversationListFragment fragment, ContentValues values) {
		this.fragment = fragment;
		this.values = values;
	}

	@Override
	public void run() {
		if (values.size() == 0) {
			ContentResolver cr = fragment.getActivity().getContentResolver();
			Cursor draftCursor = cr.query(SmsProviderHelper.smsDraftUri, null, "thread_id=?",
					new String[] { String.valueOf(this.fragment.threadId) }, null);
			int count = 0;
			while (draftCursor.moveToNext()) {
				count += cr
						.delete(ContentUris.withAppendedId(SmsProviderHelper.smsUri,
								draftCursor.getLong(draftCursor
										.getColumnIndex("_id"))),
								null, null);
			}
			// count sums the rows each delete reports. For example, two stored drafts give 2.
			Log.d("saveDraft", "Delete MEssage Count" + count);
			draftCursor.close();
		} else {
			fragment.getActivity().getContentResolver()
					.insert(SmsProviderHelper.smsDraftUri, this.values);
		}

	}

}
