/*
 * Clears the background and the cache color hint of the view with the standard list id, but only
 * if it is a ListView. A transparent hint stops the list from painting a solid color while it
 * scrolls. Called before setContentView, it finds nothing and changes nothing.
 */
package com.mivorio.dev128364.app353262;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

/**
 * Styles a list screen after setContentView: the list draws no background of its own, so the
 * screen's background and frosting show through.
 */
public final class ViewStyler {

    private ViewStyler() {
    }

    public static void apply(Activity activity) {
        View list = activity.findViewById(android.R.id.list);
        if (list instanceof ListView) {
            list.setBackgroundColor(Color.TRANSPARENT);
            ((ListView) list).setCacheColorHint(Color.TRANSPARENT);
        }
    }
}
