/*
 * isValid is false for null, and for an activity that is finishing or already destroyed.
 */
package com.mivorio.dev128364.app353262;

import android.app.Activity;

/**
 * Tells whether an activity can still take new views.
 */
public final class ActivityChecker {

    private ActivityChecker() {
    }

    public static boolean isValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
