/*
 * Applies a loaded ContactPicture to the badge on the handler's thread: the icon is always set,
 * and the badge is linked by contact uri when one is known, otherwise by phone number.
 */
package de.galvedex.smsflatrate.view;

import android.os.Handler;
import android.os.Message;

import de.galvedex.smsflatrate.utils.ContactPicture;

class QuickContactHandler extends Handler {
	final MyQuickContactView view;
	
	QuickContactHandler(MyQuickContactView view) {
		this.view = view;
	}
	
	public void handleMessage(Message msg) {
		ContactPicture rec = (ContactPicture) msg.obj;
    	if (rec.uri != null) {
    		view.setImageBitmap(rec.icon);
    		view.assignContactUri(rec.uri);
    	} else {
    		view.setImageBitmap(rec.icon);
    		view.assignContactFromPhone(rec.number, false);
    	}
	}

}
