/*
 * Wraps the system AudioManager's audio focus calls for the music stream and turns focus changes
 * into AudioFocusListener calls. Callers request focus with a duration hint and abandon it when
 * done. They receive onFocusGained or onFocusLost(canDuck) through the listener given at
 * construction.
 */
package com.mivorio.dev128364.app353262;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    AudioFocusListener listener;
    AudioManager audioManager;

    public AudioFocusHelper(Context context, AudioFocusListener audioFocusListener) {
        // Fetched once. The helper itself is the focus change listener that is registered with it
        // and abandoned through it.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        listener = audioFocusListener;
    }

    /**
     * Returns true if the audio focus was abandoned.
     */
    public final boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    /**
     * Returns true if the audio focus request for the music stream was granted.
     */

    public final boolean requestFocus(int audioFocus) {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, audioFocus);
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (listener != null) {
            switch (focusChange) {
                // Permanent and transient losses both report canDuck false. Only the can-duck loss
                // reports true, so the listener can lower the volume instead of pausing. Any other
                // code is ignored.
                case AudioManager.AUDIOFOCUS_GAIN:
                    listener.onFocusGained();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    listener.onFocusLost(false);
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    listener.onFocusLost(true);
                    break;
            }
        }
    }
}
