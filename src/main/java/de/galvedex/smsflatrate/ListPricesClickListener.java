/*
 * Toggles StartActivity's popup from the thread list. A click hides the popup when it is showing
 * and otherwise shows it anchored at the clicked view. The host must be a StartActivity.
 */
package de.galvedex.smsflatrate;

import android.view.View;
import android.view.View.OnClickListener;

class ListPricesClickListener implements OnClickListener {

	final SMSListFragment fragment;

	ListPricesClickListener(SMSListFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		if (((StartActivity) fragment.getActivity()).isPopupShowing()) {
			((StartActivity) fragment.getActivity()).hidePopup();
		} else {
			((StartActivity) fragment.getActivity()).showPopup(v);
		}
	}

}
