/*
 * View click handler that closes the smiley search on the conversation screen. It hides the
 * clicked view, the back-word view and the smiley grid, then shows the feature group again with
 * nothing checked.
 */
package de.galvedex.smsflatrate;

import android.view.View;
import android.view.View.OnClickListener;

class ClearSearchClickListener implements OnClickListener {

	final ConversationListFragment fragment;

	ClearSearchClickListener(ConversationListFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		v.setVisibility(View.GONE);
		fragment.getActivity().findViewById(R.id.smileyBackWord).setVisibility(View.GONE);
		fragment.smileyGrid.setVisibility(View.GONE);
		fragment.featureGroup.setVisibility(View.VISIBLE);
		fragment.featureGroup.clearCheck();
	}

}
