/*
 * Background worker that resolves a space-separated list of recipient ids as a group, and a single
 * id on its own.
 */
package de.galvedex.smsflatrate.view;

class AddressLookupThread extends Thread {
	private final String address;
	final AddressTextView view;
	
	AddressLookupThread(AddressTextView view, String address) {
		super();
		this.view = view;
		this.address = address;
	}
	
	public void run() {
		if(address.contains(" ")) {
			view.lookupAddresses(address);
		} else {
			view.lookupAddress(address);
		}
    }

}
