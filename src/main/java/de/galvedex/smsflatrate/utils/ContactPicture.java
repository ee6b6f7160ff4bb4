package de.galvedex.smsflatrate.utils;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * The contact picture of one recipient: the contact's uri (null when the
 * number belongs to no contact), the picture and the phone number.
 */
public class ContactPicture {
	public Uri uri;
	public Bitmap icon;
	public String number;
}
