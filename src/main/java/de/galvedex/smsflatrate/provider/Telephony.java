/*
 * Declares a final class that has no fields or methods of its own.
 */
package de.galvedex.smsflatrate.provider;

public final class Telephony {
}
