package de.galvedex.smsflatrate.adapter;

import android.database.DataSetObserver;

/**
 * A change marks the adapter's data valid, an invalidation invalid; both refresh it.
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
		owner.setDataValid(false);
		owner.notifyDataSetChanged();
	}
}
