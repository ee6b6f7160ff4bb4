/*
 * Plays the signals of one alarm row. onStart reads the vibration, flash and ringtone settings
 * from the alarm URI and starts the VibrationController and AlarmSignalController patterns that
 * are switched on. It also prepares a looping MediaPlayer. When the ringtone is on, the music
 * stream is raised to maximum on the speakerphone, and the earlier volume is kept so stopAlarm can
 * restore it. stopAlarm runs on destruction and before a further alarm, and needs onStart to have
 * created the controllers and player first.
 */
package de.galvedex.smsflatrate.smsalert;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.IOException;

public class AlarmShowerBackgroundService extends Service {

  VibrationController vibrator;
  AlarmSignalController flashlight;

  @Override
  public IBinder onBind(Intent arg0) {
    return null;
  }

  @Override
  public void onCreate() {
  }

  @Override
  public void onDestroy() {
    stopAlarm();
  }

  /**
   * Ends the sound, vibration and flash, and gives back the volume and the speaker.
   */
  private void stopAlarm() {
    if( flashlight.hasFlash() ) {
      flashlight.stop();
    }

    vibrator.stop();
    mediaPlayer.stop();
    mediaPlayer.release();
    // the volume and the speaker were only changed when the ringtone could be set up
    if( audioManager != null ) {
      audioManager.setSpeakerphoneOn(false);
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume,
          AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }
  }

  @Override
  public void onStart(Intent intent, int startid) {
    // a further alarm while one runs: the running one's sound, vibration and flash end first
    if( mediaPlayer != null ) {
      stopAlarm();
    }
    Uri alarmUri = intent.getData();

    ContentResolver resolver = getContentResolver();
    String[] projection = new String[] {
        "vibrate_patter",
        "vibrate_active",
        "flashligt_active",
        "ringtone_selected",
        "ringtone_activ",
        "flashlight_pattern" };

    // The cursor columns follow the projection order: 0 vibrate_patter, 1 vibrate_active, 2
    // flashligt_active, 3 ringtone_selected, 4 ringtone_activ, 5 flashlight_pattern.
    Cursor c = resolver.query(alarmUri, projection, null, null, null);

    c.moveToFirst();

    vibrator = new VibrationController(this);
    if( c.getInt(1) == 1 ) {
      vibrator.startPattern(c.getInt(0));
    }

    flashlight = new AlarmSignalController(getApplicationContext());
    // The flash pattern starts only on devices where hasFlash is true and the flash switch is 1.
    if( flashlight.hasFlash() ) {
      if( c.getInt(2) == 1 ) {
        flashlight.startPattern( c.getInt(5));
      }
    }

    String ringtone = c.getString(3);

    // A null or empty ringtone falls back to the system's default alarm sound.
    Uri notificationUri = TextUtils.isEmpty(ringtone) ? RingtoneManager
        .getDefaultUri(RingtoneManager.TYPE_ALARM) : Uri.parse(ringtone);

    mediaPlayer = new MediaPlayer();
    mediaPlayer.reset();

    // the ringtone plays only while its switch (ringtone_activ) is on
    if( c.getInt(4) == 1 )
    try {
      mediaPlayer.setDataSource(this, notificationUri);
      mediaPlayer.setLooping(true);

      mediaPlayer.setOnPreparedListener(new PlaybackPreparedListener(this));
      // prepareAsync returns without waiting; PlaybackPreparedListener is told when the source is
      // ready.
      mediaPlayer.prepareAsync();

      audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
      audioManager.setSpeakerphoneOn(true);
      // The current volume is saved before it is raised, so stopAlarm can put it back.
      originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
          audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
          AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    } catch( IllegalArgumentException e ) {
      e.printStackTrace();
    } catch( SecurityException e ) {
      e.printStackTrace();
    } catch( IllegalStateException e ) {
      e.printStackTrace();
    } catch( IOException e ) {
      e.printStackTrace();
    }
    c.close();
  }

  @Override
  public boolean stopService(Intent name) {

    // Only vibration ends here; sound and flash end in onDestroy through stopAlarm.
    vibrator.stop();

    return super.stopService(name);
  }

  private int originalVolume;
  private MediaPlayer mediaPlayer;
  private AudioManager audioManager;
}
