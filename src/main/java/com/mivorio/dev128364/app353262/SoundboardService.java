/*
 * Runs sound playback on top of AudioService. onStartCommand sends each start intent to a playback
 * method chosen by its action string. The service supplies its own action strings and type numbers
 * and leaves most playback and notification hooks empty. When the player is prepared, onPrepared
 * marks the state Playing, updates the notification and then starts the player.
 */
package com.mivorio.dev128364.app353262;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
  private static final String ACTION_PLAY = "com.mivorio.dev128364.app353262.soundboard.action.PLAY";
  private static final String ACTION_PAUSE = "com.mivorio.dev128364.app353262.soundboard.action.PAUSE";
  private static final String ACTION_STOP = "com.mivorio.dev128364.app353262.soundboard.action.STOP";
  private static final String ACTION_SKIP = "com.mivorio.dev128364.app353262.soundboard.action.SKIP";
  private static final String ACTION_REWIND = "com.mivorio.dev128364.app353262.soundboard.action.REWIND";
  private static final String ACTION_URL = "com.mivorio.dev128364.app353262.soundboard.action.URL";

  @Override
  final void updateFocus() {
    // Returns early in three cases: focus is already held, there is no focus helper, or the
    // music-stream request is refused. Only a granted request sets Focused.
    if(this.audioFocus ==  AudioFocusState.Focused || this.focusHelper == null || !this.focusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
      return;
    }

    this.audioFocus =  AudioFocusState.Focused;
  }

  @Override
  final int getServiceType() {
    return 1;
  }

  @Override
  final int getSecondaryType() {
    return 2;
  }

  @Override
  public final String getPlayAction() {
    return ACTION_PLAY;
  }

  @Override
  protected final void onPlaybackStarted() { }

  @Override
  public final String getPauseAction() {
    return ACTION_PAUSE;
  }

  @Override
  protected final void onPlaybackPaused() {
  }

  @Override
  public final String getStopAction() {
    return ACTION_STOP;
  }

  @Override
  protected final void onPlaybackStopped() {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return new ServiceBinder<>(this);
  }

  @Override
  protected final void updateNotificationTitle(String title) {
  }

  @Override
  public void onPrepared(MediaPlayer mediaPlayer) {
    setState(PlayerState.Playing);
    // The notification text is the track title followed by the localized playing string in
    // parentheses. The state is set before the player starts.
    updateNotification(getTrackTitle() + " (" + this.getString(R.string.audio_notification_playing) + ")");
    startMediaPlayer();
  }

  @Override
  protected final void updateNotificationProgress(String title, long progress) {
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent or an unknown action does nothing. START_NOT_STICKY tells the system not to
    // recreate the service after it is killed unless new intents are pending.
    if (intent != null) {
      String action = intent.getAction();
      if (ACTION_PLAY.equals(action)) {
        startPlayback(intent);
      } else if(ACTION_PAUSE.equals(action)) {
        pause(true);
      } else if(ACTION_SKIP.equals(action)) {
        skip();
      } else if(ACTION_STOP.equals(action)) {
        stop();
      } else if (ACTION_REWIND.equals(action)) {
        rewind();
      } else if (ACTION_URL.equals(action)) {
        playUrl(intent);
      }
    }

    return START_NOT_STICKY;
  }

  @Override
  public final String getNextAction() {
    return ACTION_SKIP;
  }

  @Override
  protected final void onPlaybackCompleted() {
  }

  @Override
  public final String getPreviousAction() {
    return ACTION_REWIND;
  }

  @Override
  final void startPlayback(Intent intent) {
    // A play request while already playing, on a player that supports seeking, first seeks to
    // position 0. The base class then starts playback.
    if(state == PlayerState.Playing && player != null && player.supports(PlayerCommand.SEEK_TO)) {
      player.seekTo(0);
    }

    super.startPlayback(intent);
  }
}
