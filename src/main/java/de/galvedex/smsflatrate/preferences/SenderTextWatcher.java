/*
 * Checks the sender text on each edit and allows or blocks clicks on the dialog's OK button,
 * showing a toast for rejected input.
 */
package de.galvedex.smsflatrate.preferences;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.Toast;

import de.galvedex.smsflatrate.R;

class SenderTextWatcher implements TextWatcher
{

	final MyEditTextPrefe preference;
	
	SenderTextWatcher(MyEditTextPrefe preference) {
		this.preference = preference;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after onTextChanged, so for a valid sender its button decision is the one that
		// stays.
		if(preference.isValidSender(s.toString()))
		{
			Button positiveButton=(Button) preference.getDialog().findViewById(android.R.id.button1);
			// Only valid, hence non-empty, text reaches here; a sender starting with a digit must
			// start with "00", e.g. "0049171" passes but "0171" is blocked.
			if(preference.isDigit(s.charAt(0)))
			{
				if(!s.toString().startsWith("00"))
				{
					Toast.makeText(preference.context, R.string.internationaleBitte, Toast.LENGTH_SHORT).show();
					positiveButton.setClickable(false);
				}else
					positiveButton.setClickable(true);
			}else
				positiveButton.setClickable(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Invalid text, including an empty field, blocks the button and shows an error toast.
		Button positiveButton=(Button) preference.getDialog().findViewById(android.R.id.button1);
    	if(preference.isValidSender(s.toString()))
    		positiveButton.setClickable(true);
    	else
    	{
    		Toast.makeText(preference.context,R.string.SenderCharactersERROR, Toast.LENGTH_SHORT).show();
    		positiveButton.setClickable(false);
    	}
		
	}

}
