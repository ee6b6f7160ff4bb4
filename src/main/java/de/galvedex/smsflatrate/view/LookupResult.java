/*
 * Message payload from an address lookup to AddressHandler; fromMap marks names that were taken
 * from the cache.
 */
package de.galvedex.smsflatrate.view;

class LookupResult {
	public LookupResult(AddressTextView view) {
		this.view = view;
		this.fromMap = false;
	}
	final AddressTextView view;
	boolean fromMap;
	String address;
	String displayName;
}
