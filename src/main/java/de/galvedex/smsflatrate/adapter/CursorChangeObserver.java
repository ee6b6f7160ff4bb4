package de.galvedex.smsflatrate.adapter;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Tells the adapter when the content behind its cursor changes.
 */
class CursorChangeObserver extends ContentObserver {
	final ConversationAdapter owner;

	/**
	 * The handler is bound to the creating thread, so onChange runs there.
	 */
	CursorChangeObserver(ConversationAdapter owner) {
		super(new Handler());
		this.owner = owner;
	}

	@Override
	public void onChange(boolean selfChange) {
		owner.onContentChanged();
	}
}
