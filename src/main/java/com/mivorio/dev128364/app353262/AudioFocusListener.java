/*
 * Receives audio focus gains and losses; canDuck tells whether playback may continue at lowered
 * volume.
 */
package com.mivorio.dev128364.app353262;

public interface AudioFocusListener {

    public void onFocusGained();

    public void onFocusLost(boolean canDuck);
}
