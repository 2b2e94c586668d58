/*
 * Minimal playback contract: ask whether playing, and pause.
 */
package com.mivorio.dev128364.app353262;

public interface MediaControl {

    public boolean isPlaying();

    public void pause();
}
