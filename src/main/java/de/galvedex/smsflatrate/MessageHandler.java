/*
 * Handler that applies posted UI updates to static views held by ConversationListFragment. what 1
 * rewrites the message input's text in place, and MSG_SET_TEXT sets that text outright. Any other
 * code treats obj as a ContactInfo and fills the custom action bar header: the title, the address
 * hint and the contact badge.
 */
package de.galvedex.smsflatrate;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;

class MessageHandler extends Handler {

	/**
	 * Turns "<smsflatrategroup a,b/>" into "a,b" by dropping the opening tag and every "/>". A
	 * string without the tag is returned unchanged.
	 */
	private CharSequence stripGroupTag(String oldString) {
		String stripped = oldString;
		if (oldString.contains("<smsflatrategroup ")) {
			stripped = oldString.replace("<smsflatrategroup ", "");
			stripped = stripped.replace("/>", "");
		}
		return stripped;
	}

	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			Editable text = ConversationListFragment.messageInput.getText();
			// Clearing and appending edits the existing Editable rather than replacing the text
			// object.
			text.clear();
			text.append((String) msg.obj);
		} else if (msg.what == ConversationListFragment.MSG_SET_TEXT) {
			ConversationListFragment.messageInput.setText((CharSequence) msg.obj);
		} else {
			ConversationListFragment.actionBar
					.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			ConversationListFragment.actionBar
					.setCustomView(ConversationListFragment.headerLayout);
			ContactInfo contactDetails = (ContactInfo) msg.obj;

			if (contactDetails.contactName == null) {
				ConversationListFragment.hintView.setVisibility(View.GONE);
				ConversationListFragment.headerTitle
						.setText(stripGroupTag(contactDetails.address));
			} else {
				if (contactDetails.contactName != null) {
					ConversationListFragment.hintView.setVisibility(View.VISIBLE);
					ConversationListFragment.hintView
							.setText(contactDetails.address);
					ConversationListFragment.headerTitle
							.setText(contactDetails.contactName);
				}
			}

			if (contactDetails.contactUri != null) {
				ConversationListFragment.contactBadge
						.assignContactUri(contactDetails.contactUri);
			} else {
				// Without a contact URI, the badge gets a phone lookup only for an address that
				// contains no comma.
				if (!contactDetails.address.contains(",")) {
					ConversationListFragment.contactBadge
							.assignContactFromPhone(
									contactDetails.address, false);
				}
			}
			ConversationListFragment.contactBadge.setImageBitmap(contactDetails.photo);
		}
	}
}
