package de.galvedex.smsflatrate;

import android.view.View;
import android.view.View.OnClickListener;

class ClearSearchClickListener implements OnClickListener {

	final ConversationListFragment fragment;

	ClearSearchClickListener(ConversationListFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		// Hides the clicked view and the info line, then shows the options again with none
		// checked.
		v.setVisibility(View.GONE);
		fragment.infoView.setVisibility(View.GONE);
		fragment.optionGroup.setVisibility(View.VISIBLE);
		fragment.optionGroup.clearCheck();
	}

}
