package de.galvedex.smsflatrate.view;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
	final ContactPopup popup;

	PopupDismissListener(ContactPopup popup) {
		this.popup = popup;
	}

	/**
	 * Hands every close of the popup on to its DismissListener.
	 */
	public void onDismiss() {
		popup.dismissListener.onDismiss();
	}
}
