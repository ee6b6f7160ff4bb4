/*
 * Caches a contact row's name, number, type and checkbox views, stored as the view tag by newView.
 */
package de.galvedex.smsflatrate.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

public class ContactViewHolder {
	public TextView nameView;
	public TextView numberView;
	public TextView typeView;
	public CheckBox checkBox;

	final ContactSelectAdapter owner;

	public ContactViewHolder(ContactSelectAdapter owner) {
		this.owner = owner;
	}
}
