/*
 * Starts a MediaPlayer's playback once preparation reports it ready.
 */
package de.galvedex.smsflatrate;

import android.media.MediaPlayer;

final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {

	final ReminderService service;

	MediaPreparedListener(ReminderService service) {
		this.service = service;
	}

	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

}
