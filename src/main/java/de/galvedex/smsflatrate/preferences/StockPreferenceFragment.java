/*
 * Preference fragment for Honeycomb and later that adds no behaviour of its own: onCreate only
 * calls the base class and loads no preference resource.
 */
package de.galvedex.smsflatrate.preferences;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("NewApi")
public class StockPreferenceFragment extends PreferenceFragment 
{

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
