/*
 * Wraps one MediaPlayer for one track and routes its prepared, completion and error events to
 * AudioService. A prepared flag, set by the service rather than by MediaPlayer, gates the playing
 * state, position, duration and seeking. Queries made before preparation therefore return fallback
 * values instead of touching the player.
 */
package com.mivorio.dev128364.app353262;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * The MediaPlayer that AudioService plays through, with the commands it supports once prepared.
 */
final class AudioPlayer implements MediaControl {

    final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean prepared;

    AudioPlayer(AudioService service) {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(service);
        mediaPlayer.setOnCompletionListener(service);
        mediaPlayer.setOnErrorListener(service);
    }

    /**
     * AudioService calls this from startMediaPlayer after onPrepared; nothing else sets the flag.
     */
    void setPrepared() {
        prepared = true;
    }

    boolean isPrepared() {
        return prepared;
    }

    /** Seeking needs a prepared player. */
    boolean supports(PlayerCommand command) {
        return prepared;
    }

    void seekTo(int ms) {
        mediaPlayer.seekTo(ms);
    }

    void start() {
        mediaPlayer.start();
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Milliseconds, -1 before the player is prepared. */
    int getPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : -1;
    }

    int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    /**
     * A released MediaPlayer cannot be reused, so AudioService builds a new AudioPlayer for each
     * track it opens.
     */
    void release() {
        prepared = false;
        mediaPlayer.release();
    }
}
