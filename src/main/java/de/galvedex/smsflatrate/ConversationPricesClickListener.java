/*
 * Toggles StartActivity's popup from the conversation screen. A click hides the popup when it is
 * showing and otherwise shows it anchored at the clicked view. The host activity must be a
 * StartActivity, or the cast fails.
 */
package de.galvedex.smsflatrate;

import android.view.View;
import android.view.View.OnClickListener;

class ConversationPricesClickListener implements OnClickListener {

	final ConversationListFragment fragment;

	ConversationPricesClickListener(ConversationListFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		if (((StartActivity) this.fragment.getActivity()).isPopupShowing()) {
			((StartActivity) this.fragment.getActivity()).hidePopup();
		} else {
			((StartActivity) fragment.getActivity()).showPopup(v);
		}
	}

}
