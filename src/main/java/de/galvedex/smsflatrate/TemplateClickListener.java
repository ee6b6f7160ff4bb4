/*
 * Inserts the tapped template into the static messageInput at the cursor, after SmileyParser has
 * replaced the smileys in it.
 */
package de.galvedex.smsflatrate;

import android.view.View;
import android.widget.AdapterView;

import de.galvedex.smsflatrate.adapter.TemplateAdapter;
import de.galvedex.smsflatrate.utils.SmileyParser;

class TemplateClickListener implements AdapterView.OnItemClickListener {

	final ConversationListFragment conversationFragment;
	
	TemplateClickListener(ConversationListFragment fragment) {
		this.conversationFragment = fragment;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Text is inserted at the selection start, and any selected text is kept rather than
		// replaced.
		ConversationListFragment.messageInput.getText().insert(ConversationListFragment.messageInput.getSelectionStart(), 
					SmileyParser.getInstance(conversationFragment.getActivity()).replaceSmileys(((TemplateAdapter) parent.getAdapter()).getTemplate(position)));
	}
}
