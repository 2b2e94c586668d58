/*
 * Abstract contract subclasses fill in: whether they are enabled, whether they can show for an
 * activity, and a reset.
 */
package com.mivorio.dev128364.app353262;

import android.app.Activity;

/**
 * A network that can stand in when the ad networks before it have nothing to show.
 */
public abstract class FallbackNetworkBase {

    protected abstract boolean canShow(Activity activity);

    protected abstract boolean isEnabled();

    protected abstract void reset();
}
