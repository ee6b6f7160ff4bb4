package de.galvedex.smsflatrate.utils;

/**
 * One group of the gateway's group list: its name, its member count and the
 * gateway's answer to the member request.
 */
class GroupEntry {
	String name;
	int count;
	String members;
}
