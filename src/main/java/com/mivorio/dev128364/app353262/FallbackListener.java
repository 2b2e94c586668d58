/*
 * Two callbacks an ad network uses to report its load outcome back to whatever drives the fallback
 * chain.
 */
package com.mivorio.dev128364.app353262;

import android.view.View;

/**
 * Told by an ad network how its load went: a success restarts the fallback chain, a failure asks
 * for the next network to be put into the ad layout.
 */
public interface FallbackListener {

    void resetFallbackIndex();

    void requestFallbackNetwork(View layout);
}
