/*
 * Runs deletes through the content resolver on a background thread. onPreExecute shows the
 * caller's progress dialog on the UI thread, doInBackground deletes one row or conversation per
 * id, and onPostExecute dismisses the dialog once every delete call has returned.
 */
package de.galvedex.smsflatrate.utils;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import de.galvedex.smsflatrate.R;

/**
 * Deletes messages (mode 1: content://sms/<id>) or whole conversations
 * (mode 2: content://mms-sms/conversations/<id>) off the UI thread, with the
 * progress dialog shown meanwhile.
 */
public class DeleteMessagesTask extends AsyncTask<long[], Void, Void> {

	private final Context context;
	private final ProgressDialog progressDialog;
	private final int mode;

	public DeleteMessagesTask(Context context, ProgressDialog progressDialog,
			int mode) {
		this.context = context;
		this.progressDialog = progressDialog;
		this.mode = mode;
	}

	@Override
	protected void onPreExecute() {
		progressDialog.setMessage(context.getString(R.string.deleteProgressMessage));
		progressDialog.show();
	}

	@Override
	protected Void doInBackground(long[]... params) {
		// Only mode 2 picks conversations; every other value, 1 included, deletes from the sms
		// uri.
		Uri baseUri = mode == 2 ? SmsProviderHelper.conversationsUri
				: SmsProviderHelper.smsUri;
		ContentResolver resolver = context.getContentResolver();
		// Only the first array passed to execute is read. Each id becomes its own delete call,
		// e.g. id 42 appends "/42" to the base uri, and the returned row counts are ignored.
		for (long id : params[0]) {
			resolver.delete(ContentUris.withAppendedId(baseUri, id), null, null);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		progressDialog.dismiss();
	}
}
