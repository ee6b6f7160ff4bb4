/*
 * Builds the dialog for this DialogFragment from its integer "type" argument. Type 1 makes a
 * save-or-delete confirmation, with DeleteUriListener on the positive button and
 * MyAlertDialogListener on the negative one. Any other type uses the default dialog.
 */
package de.galvedex.smsflatrate.smsalert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.galvedex.smsflatrate.R;

public class MyAlertDialog extends DialogFragment {
	public static String typeKey = "type";
	static MainAlertPreferencesActivity activity;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {	
		Dialog dialog = null;
		switch (getArguments().getInt(typeKey)) {
		case 1:
			dialog = new AlertDialog.Builder(getActivity())
				.setNegativeButton(R.string.delete, new MyAlertDialogListener(this))
				.setPositiveButton(
					R.string.ja,
					new DeleteUriListener(this))
				.setMessage(R.string.deleteAlertMessage)
				.setTitle(R.string.save).create();
			break;
		default:
			dialog = super.onCreateDialog(savedInstanceState);
			break;
		}
		return dialog;
	}	
}
