package de.galvedex.smsflatrate;

/**
 * Receives the row id of a tapped message.
 */
interface SelectionListener {
    void onItemSelected(long id);
}
