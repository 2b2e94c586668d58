/*
 * isResumed is false for null, for a finishing activity, and whenever the window lacks focus, even
 * between onResume and onPause.
 */
package com.mivorio.dev128364.app353262;

import android.app.Activity;

/**
 * Tells whether an activity is in the foreground: not finishing and holding the window focus,
 * which it has between onResume and onPause.
 */
public final class ActivityStateChecker {

    private ActivityStateChecker() {
    }

    public static boolean isResumed(Activity activity) {
        return activity != null && !activity.isFinishing() && activity.hasWindowFocus();
    }
}
