/*
 * On each touch-down, hides the smiley grid if it is showing and clears the check in featureGroup.
 */
package de.galvedex.smsflatrate;

import android.view.MotionEvent;
import android.view.View;

class HideSuggestionsTouchListener implements View.OnTouchListener {

	final ConversationListFragment conversationFragment;

	HideSuggestionsTouchListener(ConversationListFragment fragment) {
		this.conversationFragment = fragment;
	}
	
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (conversationFragment.smileyGrid.getVisibility() == View.VISIBLE) { // Wenn sichtbar, dann per Touch verbergen
				conversationFragment.smileyGrid.setVisibility(View.GONE);
				conversationFragment.featureGroup.clearCheck();
			}
		}			
		// Always returns false, so the touched view still handles the event as usual.
		return false;
	}
}
