package de.galvedex.smsflatrate.utils;

/**
 * One group of the gateway's group list: its name, its member count and the
 * gateway's answer to the member request.
 */
class ContactEntry {
	String name;
	int type;
	String number;
}
