package de.galvedex.smsflatrate.view;

class LookupResult {
	public LookupResult(AddressTextView view2) {
		this.view = view2;
		this.fromMap = false;
	}
	final AddressTextView view;
	boolean fromMap;
	String address;
	String displayName;
}
