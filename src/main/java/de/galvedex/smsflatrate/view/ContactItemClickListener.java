/*
 * Removes the tapped entry from the ContactManager's adapter, so a click on any recipient deletes
 * it from the list.
 */
package de.galvedex.smsflatrate.view;

import android.view.View;
import android.widget.AdapterView;

class ContactItemClickListener implements AdapterView.OnItemClickListener {
	final ContactManager contactManager;
	
	ContactItemClickListener(ContactManager contactManager) {
		this.contactManager = contactManager;
	}
	
	@Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        contactManager.adapter.removeItem(position);
    }

}
