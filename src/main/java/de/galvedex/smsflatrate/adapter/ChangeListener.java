/*
 * Callback that ConversationAdapter runs after each notifyDataSetChanged, when one is set.
 */
package de.galvedex.smsflatrate.adapter;

public interface ChangeListener {
	public void onDataChanged();
}
