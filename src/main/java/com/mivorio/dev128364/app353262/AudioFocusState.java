package com.mivorio.dev128364.app353262;

// Audio focus states
enum AudioFocusState {
    /** don't have audio focus, and can't duck */
    NoFocusNoDuck,

    /** we don't have focus, but can play at a low volume ("ducking") */
    NoFocusCanDuck,

    /** we have full audio focus */
    Focused;
}
