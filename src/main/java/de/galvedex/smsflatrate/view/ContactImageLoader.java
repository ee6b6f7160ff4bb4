package de.galvedex.smsflatrate.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.SparseArray;

import de.galvedex.smsflatrate.R;
import de.galvedex.smsflatrate.utils.ContactPicture;
import de.galvedex.smsflatrate.utils.SmsProviderHelper;

import java.io.InputStream;

/**
 * Looks up the photo of one recipient id (canonical address, then contact) and hands it to the
 * view's handler; the result is cached in contacts under the id.
 */
class ContactImageLoader extends Thread {
	final MyQuickContactView view;
	private final String recipientId;
	private final SparseArray<ContactPicture> contacts;

	ContactImageLoader(MyQuickContactView view, String recipientId,
			SparseArray<ContactPicture> contacts) {
		super();
		this.view = view;
		this.recipientId = recipientId;
		this.contacts = contacts;
	}

	public void run() {
		Context context = view.getContext();
		ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(Uri.withAppendedPath(SmsProviderHelper.canonicalAddressUri,
				recipientId), null, null, null, null);
		// Without a canonical address row nothing is posted.
		if (c.moveToNext()) {
			String number = c.getString(c.getColumnIndex("address"));
			c.close();
			// Every "@" is removed before the phone lookup, as in ContactLoaderThread.
			number = number.replace("@", "");
			Cursor contact = resolver.query(Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
					new String[] { ContactsContract.PhoneLookup._ID }, null, null, null);
			Uri contactUri = null;
			Bitmap image = null;
			if (contact.moveToFirst()) {
				contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
						contact.getString(0));
				InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
						resolver, contactUri);
				if (inputStream != null)
					image = BitmapFactory.decodeStream(inputStream);
			}
			contact.close();
			// No contact, or a contact without a photo, gets the default picture.
			if (image == null)
				image = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_contact_picture_2);
			image = Bitmap.createScaledBitmap(image, 64, 64, false);

			ContactPicture rec = new ContactPicture();
			rec.uri = contactUri;
			rec.icon = image;
			rec.number = number;
			contacts.put(Integer.valueOf(recipientId), rec);
			view.handler.sendMessage(view.handler.obtainMessage(1, rec));
		} else {
			c.close();
		}
	}
}
