package de.galvedex.smsflatrate.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

import de.galvedex.smsflatrate.view.AddressTextView;
import de.galvedex.smsflatrate.view.MyQuickContactView;

/**
 * Widget cache for one conversation list row, stored as the view tag in MessageAdapter.newView.
 */
class MessageViewHolder {
	CheckBox checkBox;
	MyQuickContactView photoView;
	AddressTextView addressView;
	TextView snippetView;
	TextView dateView;
	TextView countView;
}
