/*
 * Saves a row choice from the send-mode list into shared preferences and closes the list dialog.
 */
package de.galvedex.smsflatrate.preferences;

import android.content.SharedPreferences;
import android.view.View;

class ListItemClickListener implements View.OnClickListener
{
	
	private final int position;
	final ListPrefAdapter adapter;
	
	ListItemClickListener(ListPrefAdapter adapter, final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		SharedPreferences.Editor editor=adapter.prefs.edit();
		// Parsing and reformatting normalises the code, e.g. "010" is stored as "10"; a
		// non-numeric entry throws NumberFormatException.
		editor.putString("sendmode", String.valueOf(Integer.parseInt(adapter.sendModes[position])));
		editor.putInt("sendmodePos", this.position);
		editor.commit();
		adapter.listPref.getDialog().dismiss();
		
	}
	
}
