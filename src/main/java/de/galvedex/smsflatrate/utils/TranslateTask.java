/*
 * Runs a decryption on a background thread while a progress dialog is shown, then writes the
 * plaintext into the input field or shows a connection toast. Dismissing the dialog cancels the
 * task through CancelOnDismissListener.
 */
package de.galvedex.smsflatrate.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import de.galvedex.smsflatrate.R;

public final class TranslateTask extends AsyncTask<String[], Void, String> {

    private EditText inputField;
    private ProgressDialog progressDialog;

    public TranslateTask(Context context, EditText inputField) {
    	this.inputField = inputField;
        progressDialog = new ProgressDialog(context);
    }

    /**
     * Only the first array is used; its elements 0, 1 and 2 go to CryptoHelper.decrypt, and on
     * failure the third comes back behind an "ERROR " prefix so that showResult can spot it.
     */
    protected String translate(String[]... text) {
        String result;
        try {
            result = CryptoHelper.getInstance().decrypt(text[0][0], text[0][1], text[0][2]);
        } catch (Exception e) {
            e.printStackTrace();
            result = "ERROR " + text[0][2];
        }
        return result;
    }

    
    
    protected void showResult(String text) {
        super.onPostExecute(text);
        // Any result containing "ERROR " takes the toast path, including decrypted text that
        // contains those characters.
        if (!text.contains("ERROR ")) {
        	inputField.setText("");
            inputField.append(text);
        } else {
        	Toast.makeText(progressDialog.getContext(), R.string.internetConnection, Toast.LENGTH_LONG).show();  
        }
        // Dismissing also fires CancelOnDismissListener, which cancels this already finished task.
        progressDialog.dismiss();
        
    }

	@Override
	protected String doInBackground(String[]... params) {
		return translate(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog.setMessage(progressDialog.getContext().getString(R.string.translate));
        progressDialog.setOnDismissListener(new CancelOnDismissListener(this));
        progressDialog.show();
		super.onPreExecute();
	}
}
