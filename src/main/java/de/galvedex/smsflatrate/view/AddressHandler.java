/*
 * Runs on the thread that created it and applies a LookupResult to the AddressTextView, caching
 * the name under its address unless it came from that cache.
 */
package de.galvedex.smsflatrate.view;

import android.os.Handler;
import android.os.Message;

class AddressHandler extends Handler {
	final AddressTextView addressView;
	
	AddressHandler(AddressTextView addressView) {
		this.addressView = addressView;
	}
	
	@Override
    public void handleMessage(Message msg) {
    	LookupResult result = (LookupResult) msg.obj;
    	if (!result.fromMap) {
    		addressView.addressMap.put(result.address, result.displayName);
    	}
    	addressView.setText(result.displayName);
    }
}
