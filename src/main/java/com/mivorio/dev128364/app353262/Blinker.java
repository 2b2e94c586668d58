/*
 * Makes the current-time view of Podcast8301 blink: each run flips it between visible and
 * invisible, and timeViewHidden picks the next state. A null view leaves the flag unchanged.
 */
package com.mivorio.dev128364.app353262;

import android.view.View;

final class Blinker implements Runnable {
    final Podcast8301 podcast;

    Blinker(Podcast8301 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.timeCurrentView != null) {
            if (podcast.timeViewHidden) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            podcast.timeViewHidden = !podcast.timeViewHidden;
        }
    }
}
