/*
 * TextView that shows contact names for a thread's recipient ids instead of the raw ids.
 * setAddress answers from the shared addressMap when it can; otherwise it shows the ids and starts
 * an AddressLookupThread. The lookup methods run on that thread, resolve ids through the
 * canonical-address provider and the contacts phone lookup, and post a LookupResult to the
 * handler, which sets the text on its own thread and fills the cache. setAddressMap must be called
 * before setAddress.
 */
package de.galvedex.smsflatrate.view;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.widget.TextView;

import de.galvedex.smsflatrate.utils.SmsProviderHelper;

import java.util.Map;

public class AddressTextView extends TextView {

	/**
	 * Shared cache from address string to display name; nothing here creates it, so it stays null
	 * until setAddressMap is called.
	 */
	Map addressMap;
	private Handler handler = new AddressHandler(this);
	
	/**
	 * Puts the separator between items, e.g. {"A","B"} with ", " gives "A, B"; an empty array
	 * gives an empty string.
	 */
	private String join(String[] parts, String separator) {
		StringBuffer result = new StringBuffer();
		if (parts.length > 0) {
			result.append(parts[0]);
			for (int i=1; i<parts.length; i++) {
				result.append(separator);
				result.append(parts[i]);
			}
		}
		return result.toString();
	}

	public AddressTextView(Context context) {
		super(context);
        
    }

    public AddressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
       	
    }

    public AddressTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
    }
	
	/**
	 * Resolves each space-separated id to a contact name, or to the raw address when no contact
	 * matches, and posts the names joined by commas. If any id has no canonical address, it
	 * returns without posting, so the raw ids stay shown.
	 */
	final void lookupAddresses(String address) {
		String[] addresses = address.split(" ");
		int i=0;
		for (String recipientId : addresses) {
			Cursor c = getContext().getContentResolver().query(Uri.withAppendedPath(SmsProviderHelper.canonicalAddressUri, recipientId), null, null, null, null);
			if (c.moveToNext()) {
				String originalAddress =  c.getString(c.getColumnIndex("address"));
				// Group addresses are stored inside a tag; removing the opening tag and "/>"
				// leaves the inner text. replaceAll reads its first argument as a regex, and these
				// patterns hold no special characters.
				if (originalAddress.contains("<smsflatrategroup ")) {
    				originalAddress = originalAddress.replaceAll("<smsflatrategroup", "");
    				originalAddress = originalAddress.replaceAll("/>", "");
    			}
				c.close();
				Uri filteredAddress = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(originalAddress));
				Cursor contact = getContext().getContentResolver().query(filteredAddress, new String[] { ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID }, null, null, null);
				// Starts from the stripped address, so the address itself is shown when the
				// contact lookup finds nothing.
				addresses[i] = originalAddress;
				if (contact.moveToFirst()) {
					addresses[i] = contact.getString(1);
				}
				contact.close();
				i++;
			} else { c.close(); return; }
		}
		String fullName = join(addresses, ", ");
		LookupResult r = new LookupResult(this);
		r.displayName = fullName;
		r.address = address;
		handler.sendMessage(handler.obtainMessage(1, r));
	}

	/**
	 * Single-id variant: a group address is posted with its tag removed and without a contact
	 * lookup; any other address is posted as the contact name or as the raw address. A missing
	 * canonical row posts nothing.
	 */
	final void lookupAddress(String address) {
		Cursor c = getContext().getContentResolver().query(Uri.withAppendedPath(SmsProviderHelper.canonicalAddressUri, address), null, null, null, null);
		if (c.moveToNext()) {
			String originalAddress =  c.getString(c.getColumnIndex("address"));
			c.close();
			if (originalAddress.contains("<smsflatrategroup")) {
				originalAddress = originalAddress.replaceAll("<smsflatrategroup", "");
				originalAddress = originalAddress.replace("/>", "");
				LookupResult r = new LookupResult(this);
				r.displayName = originalAddress;
				r.address = address;
				handler.sendMessage(handler.obtainMessage(1, r));
			} else {
				Uri filteredAddress = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(originalAddress));
				Cursor contact = getContext().getContentResolver().query(filteredAddress, new String[] { ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID }, null, null, null);
				if (contact.moveToFirst()) {
					LookupResult r = new LookupResult(this);
					r.address = address;
					r.displayName = contact.getString(1);
					handler.sendMessage(handler.obtainMessage(1, r));
				} else {
					LookupResult r = new LookupResult(this);
					r.displayName = originalAddress;
					r.address = address;
					handler.sendMessage(handler.obtainMessage(1, r));
				}
				contact.close();
			}
		} else {
			c.close();
		}
	}

	public void setAddress(String address) {
		// A cached name still goes through the handler, with fromMap set so that the handler does
		// not store it again.
		if (addressMap.get(address) != null) {
        	LookupResult r = new LookupResult(this);
        	r.fromMap = true;
			r.address = address;
        	r.displayName = (String) addressMap.get(address);
        	handler.sendMessage(handler.obtainMessage(1, r));
        } else {
        	// The raw address stays shown until the lookup thread posts a result.
        	setText(address);
        	new AddressLookupThread(this, address).start();
		}
	}

	/**
	 * @param addressMap the addressMap to set
	 */
	public void setAddressMap(Map addressMap) {
		this.addressMap = addressMap;
	}

	
}
