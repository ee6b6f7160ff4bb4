// Stand-in for the client of the outside translation service (no translation service can be had here): it translates
// nothing and decodes nothing, it marks the text with the target language.
package de.galvedex.smsflatrate.utils;

public class CryptoHelper {

	private static final CryptoHelper INSTANCE = new CryptoHelper();

	private CryptoHelper() {
	}

	public static CryptoHelper getInstance() {
		return INSTANCE;
	}

	/** The text "translated" from language from to language to: "[" + to + "] " + text. */
	public String decrypt(String from, String to, String text) throws Exception {
		return "[" + to + "] " + text;
	}
}
