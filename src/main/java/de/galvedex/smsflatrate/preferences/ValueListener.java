/*
 * Declares one callback, onValueChanged, which receives the new provider ID as a string.
 */
package de.galvedex.smsflatrate.preferences;

public interface ValueListener {
	void onValueChanged(String newProviderID);
}
