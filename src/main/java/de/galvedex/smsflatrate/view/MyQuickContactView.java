/*
 * QuickContactBadge that shows a contact picture for a single numeric address. It takes the
 * picture from the shared SparseArray cache when present and otherwise loads it on a
 * ContactImageLoader thread. Cached pictures are still applied through the handler.
 */
package de.galvedex.smsflatrate.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.QuickContactBadge;

import de.galvedex.smsflatrate.utils.ContactPicture;

public class MyQuickContactView extends QuickContactBadge {
	
	
	Handler handler = new QuickContactHandler(this);
	
	public MyQuickContactView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyQuickContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyQuickContactView(Context context) {
		super(context);
	}
	
	public void assignContactImage(SparseArray<ContactPicture> contacts, String address) {
		// Addresses that contain a space get no picture; an address that is not an integer string
		// throws NumberFormatException.
		if (!address.contains(" ")) {
			if (contacts.get(Integer.valueOf(address)) == null) {
				new ContactImageLoader(this, address, contacts).start();
			} else {
				ContactPicture rec = contacts.get(Integer.valueOf(address));
				handler.sendMessage(handler.obtainMessage(1, rec));
				contacts.put(Integer.valueOf(address), rec);
			}
		}
	}
	
}
