/*
 * Caches the message, date header, time, bubble layout and checkbox views of one conversation row
 * between newView and bindView.
 */
package de.galvedex.smsflatrate.adapter;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

class ConversationViewHolder {
	TextView messageView;
	TextView dateView;
	TextView timeView;
	LinearLayout bubbleLayout;
	CheckBox checkBox;

	final ConversationAdapter owner;
	
    ConversationViewHolder(ConversationAdapter owner) {
        this.owner = owner;
    }
}
