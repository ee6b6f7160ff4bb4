/*
 * Refreshes the fragment's counter view after every edit of the message input, with text the
 * fragment builds from the whole current input; the two callbacks before and during a change do
 * nothing.
 */
package de.galvedex.smsflatrate;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the counter next to the message input up to date.
 */
class MessageTextWatcher implements TextWatcher {

	final ConversationListFragment conversationFragment;

	MessageTextWatcher(ConversationListFragment fragment) {
		this.conversationFragment = fragment;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public void afterTextChanged(Editable s) {
		conversationFragment.counterView.setText(conversationFragment.buildCounterText(s));
	}

}
