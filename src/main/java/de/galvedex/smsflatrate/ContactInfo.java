/*
 * Plain holder that carries a contact's name, address, contact URI and photo from
 * ContactLoaderThread to the uiHandler as a message object.
 */
package de.galvedex.smsflatrate;

import android.graphics.Bitmap;
import android.net.Uri;

class ContactInfo {
	String contactName;
	String address;
	Uri contactUri;
	Bitmap photo;

	final ConversationListFragment conversationFragment;

	ContactInfo(ConversationListFragment conversationFragment) {
		this.conversationFragment = conversationFragment;
	}
}
