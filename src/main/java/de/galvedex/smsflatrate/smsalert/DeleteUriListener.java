/*
 * Dialog button handler that parses the "uri" string argument of its MyAlertDialog and deletes
 * that row through the activity's content resolver.
 */
package de.galvedex.smsflatrate.smsalert;

import android.content.DialogInterface;
import android.net.Uri;

class DeleteUriListener implements DialogInterface.OnClickListener {
    final MyAlertDialog dialog;

    DeleteUriListener(MyAlertDialog alertDialog) {
        dialog = alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Uri uri = Uri.parse(dialog.getArguments().getString("uri"));
        dialog.getActivity().getContentResolver().delete(uri, null, null);
    }
}
