/*
 * Shows a static screen that only inflates the thridparty layout; requestCode is not read here.
 */
package de.galvedex.smsflatrate.preferences;

import android.app.Activity;
import android.os.Bundle;

import de.galvedex.smsflatrate.R;

public class AGB extends Activity
{

	final int requestCode=1001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thridparty);
	}
}
