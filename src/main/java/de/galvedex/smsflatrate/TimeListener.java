package de.galvedex.smsflatrate;

/**
 * Receives a point in time as milliseconds.
 */
interface TimeListener {
    void onTimeChanged(long milliseconds);
}
