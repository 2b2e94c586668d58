package com.mivorio.dev128364.app353262;

// Playback states
enum PlayerState {
    /**
     * We're stopped and not active.
     */
    Stopped,

    /**
     * Getting ready to play.
     */
    Preparing,

    /**
     * Actively playing audio.
     */
    Playing,
    
    /**
     * Paused.
     */
    Paused;
}
