/*
 * Builds dialogs for the platform fragment API, picking the kind from the integer argument
 * "dialog_type". Type 1 gives an indeterminate progress dialog whose cancellation goes to
 * ProgressCancelListener; any other value falls back to the default DialogFragment dialog.
 */
package de.galvedex.smsflatrate.map;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import de.galvedex.smsflatrate.R;

public class MyDialogFragment_v11 extends DialogFragment {

	private Dialog createProgressDialog()
	{
		ProgressDialog dialog=new ProgressDialog(getActivity());
		dialog.setTitle(R.string.waitforPostion);
		dialog.setMessage(getText(R.string.getingPosition));
		dialog.setIndeterminate(true);
		// Touching outside cancels the dialog, which also fires the cancel listener set next.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(new ProgressCancelListener(MyDialogFragment_v11.this));
		
		
		return dialog;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) 
	{
	
		super.onCancel(dialog);
	
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		// A missing key reads as 0 and takes the default branch.
		int dialog_type=getArguments().getInt("dialog_type");
		Dialog dialog;
		switch (dialog_type) 
		{
		
		case 1:
			dialog=createProgressDialog();
			break;
			
		default:
			dialog=super.onCreateDialog(savedInstanceState);
			break;
	
		}
		
		return dialog;
	}
}
