/*
 * Starts playback once a MediaPlayer reports that it is prepared, so the player can be prepared
 * asynchronously before any sound begins.
 */
package de.galvedex.smsflatrate.smsalert;

import android.media.MediaPlayer;

class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    final AlarmShowerBackgroundService service;

    PlaybackPreparedListener(AlarmShowerBackgroundService service) {
        this.service = service;
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
