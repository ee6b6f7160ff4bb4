/*
 * Dismisses the owning dialog fragment when a view in its layout is clicked.
 */
package de.galvedex.smsflatrate;

import android.view.View;
import android.view.View.OnClickListener;

class DismissClickListener implements OnClickListener {

	final MyAlertFragments fragment;

	DismissClickListener(MyAlertFragments fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		fragment.dismiss();
	}

}
