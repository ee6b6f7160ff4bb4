/*
 * Whenever the recipient field's focus changes, the typed text is committed as an outgoing
 * PhoneEntry, with the text as both name and number, and the field is cleared. When the manager
 * already has entries including a group, a toast is shown and nothing is added.
 */
package de.galvedex.smsflatrate;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.galvedex.smsflatrate.adapter.PhoneEntry;

class RecipientFocusListener implements View.OnFocusChangeListener {

	final ConversationListFragment conversationFragment;
	
	RecipientFocusListener(ConversationListFragment fragment) {
		this.conversationFragment = fragment;
	}
	
    public void onFocusChange(View v, boolean hasFocus) { 
		if(conversationFragment.contactManager.getCount() > 0 && conversationFragment.contactManager.containsGroup()) 
            Toast.makeText(conversationFragment.getActivity(), R.string.nurGruppeoderNummer, Toast.LENGTH_LONG).show();
		else {
			String number = ((TextView)v).getText().toString();
					   
			// This runs on both gaining and losing focus. Empty text adds nothing, and the text is
			// not validated as a number.
			if(!number.equals("")) {
				conversationFragment.contactManager.addEntry(new PhoneEntry(number, number,
						PhoneEntry.TYPE_OUTGOING));
				((TextView)v).setText("");
			}
		}
    }
}
