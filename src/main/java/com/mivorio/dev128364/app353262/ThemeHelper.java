/*
 * Resolves the drawable by name at runtime through getIdentifier, so a missing drawable gives 0
 * rather than a build error. The lookup is repeated on every call.
 */
package com.mivorio.dev128364.app353262;

import android.content.Context;

/**
 * Resolves the action-bar styling of a screen type ("list" for the podcast screens): the
 * drawable named {@code actionbar_background_<type>}, or 0 when the app has none.
 */
public class ThemeHelper {

    public int getThemeValue(Context context, String screenType) {
        return context.getResources().getIdentifier("actionbar_background_" + screenType, "drawable",
                context.getPackageName());
    }
}
