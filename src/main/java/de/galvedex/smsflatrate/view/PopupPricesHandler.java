/*
 * Passes price arrays arriving as messages to ContactPopup.setPrices, running on the looper of the
 * thread that built the popup.
 */
package de.galvedex.smsflatrate.view;

import android.os.Handler;
import android.os.Message;

class PopupPricesHandler extends Handler {
	final ContactPopup popup;

	PopupPricesHandler(ContactPopup popup) {
		super();
		this.popup = popup;
	}

	@Override
	public void handleMessage(Message message) {
		// Any other arg1 is ignored, so the price views keep their current text.
		if (message.arg1 == 1) {
			popup.setPrices((String[]) message.obj);
		}
	}
}
