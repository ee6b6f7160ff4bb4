package de.galvedex.mms;

/**
 * An MMS could not be stored.
 */
public class MmsException extends Exception {

	private static final long serialVersionUID = 1L;

	public MmsException(String message) {
		super(message);
	}
}
