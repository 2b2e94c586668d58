/*
 * Looks up a view by id below layout, which must not be null.
 */
package com.mivorio.dev128364.app353262;

import android.view.View;

public final class AdViewUtils {

    private AdViewUtils() {
    }

    /**
     * The view with the given id under layout, or null.
     */
    public static View findAdView(View layout, int id) {
        return layout.findViewById(id);
    }
}
