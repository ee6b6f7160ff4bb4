/*
 * Turns a touch on the right-hand compound drawable of the recipient field into a start of
 * ContactPickerIntent, requesting a result with code 22. Touches elsewhere, or with no right
 * drawable, are left to normal handling.
 */
package de.galvedex.smsflatrate;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

class ContactPickerTouchListener implements View.OnTouchListener {

	final ConversationListFragment conversationFragment;
	
	ContactPickerTouchListener(ConversationListFragment fragment) {
		this.conversationFragment = fragment;
	}
	
	@SuppressWarnings("deprecation")
	public boolean onTouch(View view, MotionEvent event) {
		
	  // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right drawable.
	  final int DRAWABLE_RIGHT = 2;

	  final AutoCompleteTextView text = (AutoCompleteTextView) view;

	  Drawable drawable = text.getCompoundDrawables()[DRAWABLE_RIGHT];
	  if(drawable == null) return false;

	  // maybe also making sure the x&y is within the bounds
	  if(event.getAction() == MotionEvent.ACTION_DOWN &&
			  event.getX() > text.getMeasuredWidth() - text.getPaddingRight() - drawable.getIntrinsicWidth()) {
		  
	    // Reached only on ACTION_DOWN right of the icon's left edge. For width 400, right padding
	    // 10 and icon 48, x must exceed 342.
	    Intent intent = new Intent();
	    intent.setClass(conversationFragment.getActivity(), ContactPickerIntent.class);
	    
	    // The theme extra is added only when the activity has no fragment_container.
	    if(conversationFragment.getActivity().findViewById(R.id.fragment_container) == null)
	    	intent.putExtra("theme", true);
	    
	    conversationFragment.startActivityForResult(intent, 22);
	    // Returning true consumes the touch so the field does not also act on it.
	    return true;
	  }
	  return false;
	}
}
