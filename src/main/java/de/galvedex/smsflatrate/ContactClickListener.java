/*
 * Handles a tap on a recipient suggestion and adds it to the fragment's contactManager. The tap is
 * refused with a toast when the manager already has entries and containsGroup equals
 * containsNumber. Otherwise a groups-table row is added as a draft entry, and a phone row is
 * resolved by its id to a display name and number. Both paths that add an entry clear the
 * recipient input.
 */
package de.galvedex.smsflatrate;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import de.galvedex.smsflatrate.adapter.PhoneEntry;

class ContactClickListener implements AdapterView.OnItemClickListener {

	final ConversationListFragment conversationFragment;
	
	ContactClickListener(ConversationListFragment conversationFragment) {
		this.conversationFragment = conversationFragment;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The check passes only when the manager is empty or holds exactly one kind of entry. With
		// two entries and both flags true, or both false, the toast is shown.
		if(conversationFragment.contactManager.getAdapter().getCount() > 0 && 
                conversationFragment.contactManager.containsGroup() == conversationFragment.contactManager.containsNumber()) { 
            Toast.makeText(conversationFragment.getActivity(), R.string.nurGruppeoderNummer, Toast.LENGTH_LONG).show();
		} else {
			Cursor row = (Cursor) parent.getItemAtPosition(position);
			// A row of the app's groups table (no phone type) is added as a group, with its name
			// in both fields, as the picker's group mode adds it. Of the other rows only positive
			// ids are looked up; other clicks add nothing.
			if(row.getColumnIndex(Phone.TYPE) == -1) {
				String name = row.getString(row.getColumnIndex("display_name"));
				conversationFragment.contactManager.addEntry(new PhoneEntry(name, name, PhoneEntry.TYPE_DRAFT));
				conversationFragment.contactsInput.setText("");
			} else if(id > 0) {
				// Looks up the phone data row by _ID. In the projection DISPLAY_NAME sits at index
				// 1 and NUMBER at index 2, which the PhoneEntry below reads.
				Uri phones = Phone.CONTENT_URI;
            	String uriQuery = Phone._ID + "=?";
				Cursor dataCursor = conversationFragment.getActivity().
													getContentResolver().
													query(phones,
															new String[]{Phone._ID,
												 	Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE},
												 	uriQuery,
												 	new String[]{String.valueOf(id)},
												 	Phone.DISPLAY_NAME + " asc");
			   
				dataCursor.moveToFirst();

				conversationFragment.contactManager.addEntry(new PhoneEntry(dataCursor.getString(1), dataCursor.getString(2),
								PhoneEntry.TYPE_INCOMING));
				conversationFragment.contactsInput.setText("");
				// Only this branch calls invalidate after adding an entry.
				conversationFragment.contactManager.invalidate();
				
				if(dataCursor != null && !dataCursor.isClosed()) dataCursor.close();				
		   }
		}
	}
}
