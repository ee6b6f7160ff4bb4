/*
 * Stateless dialog button handler whose onClick performs no action.
 */
package de.galvedex.smsflatrate;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class NoOpClickListener implements OnClickListener {

	NoOpClickListener() {
	}

	public void onClick(DialogInterface dialog, int whichButton) {

	}

}
