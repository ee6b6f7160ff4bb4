/*
 * Public final class with no members or behaviour.
 */
package de.galvedex.smsflatrate;

final public class PlaceholderHolder {

}
