/*
 * Appends the dialog's translateText contents to the static conversationList through appendText,
 * then dismisses the dialog fragment.
 */
package de.galvedex.smsflatrate;

import android.view.View;
import android.view.View.OnClickListener;

class SaveNameClickListener implements OnClickListener {

	final MyAlertFragments fragment;

	SaveNameClickListener(MyAlertFragments fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		MyAlertFragments.conversationList
				.appendText(fragment.translateText.getEditableText().toString());
		fragment.dismiss();
	}

}
