package de.galvedex.smsflatrate.adapter;

import android.database.DataSetObserver;

/**
 * Both change and invalidation mark the adapter's data valid and refresh it.
 */
class ConversationObserver extends DataSetObserver {
	final ConversationAdapter owner;

	ConversationObserver(ConversationAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onChanged() {
		owner.setDataValid(true);
		owner.notifyDataSetChanged();
	}

	@Override
	public void onInvalidated() {
		owner.setDataValid(true);
		owner.notifyDataSetChanged();
	}
}
