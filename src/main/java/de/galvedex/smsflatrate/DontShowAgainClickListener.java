/*
 * Dialog button handler that stores "dontshowagain" as true through the given SharedPreferences
 * editor.
 */
package de.galvedex.smsflatrate;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;

class DontShowAgainClickListener implements OnClickListener {

	private final SharedPreferences.Editor editor;

	DontShowAgainClickListener(SharedPreferences.Editor editor) {
		this.editor = editor;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		editor.putBoolean("dontshowagain", true);
		// commit writes the change synchronously on the calling thread.
		editor.commit();
	}

}
