/*
 * Only onStart, onResume, onPause, onStop and onDestroy reach AdFallbackManager, and onStart and
 * onStop pass no activity. The remaining hooks have empty bodies, so a screen may call them in any
 * order without effect.
 */
package com.mivorio.dev128364.app353262;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Static hub that every screen calls from its own lifecycle methods. Each step is handed on to
 * the ad networks of AdFallbackManager; the calls never throw and accept a null layout.
 */
public final class ActivityLifecycle {

    private ActivityLifecycle() {
    }

    /**
     * A screen without an ad layout.
     */
    public static void onCreate(final Activity activity) {
        // Screens without a banner area use this form; the two-argument form does nothing with
        // either argument, so both forms behave alike.
        onCreate(activity, null);
    }

    /**
     * contentLayout is where a banner would go. No network is created in this build, so nothing
     * is attached to it.
     */
    public static void onCreate(final Activity activity, final LinearLayout contentLayout) {
    }

    public static void onStart(final Activity activity) {
        AdFallbackManager.onStart();
    }

    /**
     * Lists that can expand their playlist call this from onRestart.
     */
    public static void onRestart() {
    }

    public static void onResume(final Activity activity) {
        AdFallbackManager.onResume(activity);
    }

    /**
     * Called just before onPause(Activity).
     */
    public static void beforePause() {
    }

    public static void onPause(final Activity activity) {
        AdFallbackManager.onPause(activity);
    }

    public static void onStop() {
        AdFallbackManager.onStop();
    }

    public static void onDestroy(final Activity activity) {
        AdFallbackManager.onDestroy(activity);
    }

    /**
     * Called before the screen's own back handling.
     */
    public static void onBackPressed(final Activity activity) {
    }
}
