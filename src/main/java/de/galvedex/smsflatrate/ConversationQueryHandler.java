/*
 * Runs conversation queries in the background and hands each finished cursor to the adapter of the
 * fragment's static threadListView. changeCursor swaps in the new cursor and closes the old one.
 */
package de.galvedex.smsflatrate;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;

import de.galvedex.smsflatrate.adapter.ConversationAdapter;

class ConversationQueryHandler extends AsyncQueryHandler {

	public ConversationQueryHandler(Context context) {
		super(context.getContentResolver());
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor res) {
		super.onQueryComplete(token, cookie, res);
		((ConversationAdapter) ConversationListFragment.threadListView.getAdapter()).changeCursor(res);
	}
}
