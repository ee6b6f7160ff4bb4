package de.galvedex.mms.pdu;

import android.net.Uri;

/** The MMS boxes of the telephony provider. */
public final class MmsBox {

	public static final Uri INBOX = Uri.parse("content://mms/inbox");

	private MmsBox() {
	}
}
