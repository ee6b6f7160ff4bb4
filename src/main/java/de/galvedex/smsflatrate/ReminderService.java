package de.galvedex.smsflatrate;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the default notification sound while ReminderIntent is shown; ReminderIntent starts it in
 * onCreate and stops it in onStop.
 */
public class ReminderService extends Service {

	private MediaPlayer mediaPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs once per service instance, so a second start does not play the sound again.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(this,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// MediaPreparedListener starts the playback once the player is prepared.
			mediaPlayer.setOnPreparedListener(new MediaPreparedListener(this));
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// release also stops a running playback.
		mediaPlayer.release();
		super.onDestroy();
	}

}
