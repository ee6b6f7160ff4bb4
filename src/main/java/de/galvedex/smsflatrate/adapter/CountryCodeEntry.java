/*
 * Holds a local number, its chosen area code and spinner state; toString prefixes the code to the
 * number.
 */
package de.galvedex.smsflatrate.adapter;

public class CountryCodeEntry {
	String number;
	String areaCode;
	int position;
	int selectedIndex;
	
	final AreaCodeAdapter owner;

	public CountryCodeEntry(AreaCodeAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public String toString() {
		return this.areaCode+this.number;
	}
}
