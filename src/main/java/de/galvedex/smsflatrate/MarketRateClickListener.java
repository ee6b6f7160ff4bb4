/*
 * Dialog button handler that opens this package's market details page with an ACTION_VIEW intent.
 * It then stores and commits "dontshowagain" as true, the same flag DontShowAgainClickListener
 * sets.
 */
package de.galvedex.smsflatrate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

class MarketRateClickListener implements OnClickListener {

	private final Context context;
	private final SharedPreferences.Editor editor;

	MarketRateClickListener(Context context, SharedPreferences.Editor editor) {
		this.context = context;
		this.editor = editor;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=de.galvedex.smsflatrate")));
		editor.putBoolean("dontshowagain", true);
		editor.commit();
	}

}
