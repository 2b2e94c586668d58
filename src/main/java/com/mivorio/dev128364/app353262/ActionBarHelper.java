/*
 * Resolves a screen's title through the package manager. getThemeId turns an activity class name
 * into its position in the package's activity list, and getTitle turns that position back into the
 * activity's label. Both re-read the list on every call, so an id holds only while the declared
 * activities keep their order. The other helpers set the bar background, the display options and
 * the up button, and handle the home item by finishing the activity.
 */
package com.mivorio.dev128364.app353262;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action-bar set-up shared by the screens. A screen's theme id is the index of its activity in
 * the manifest, -1 when it is not declared; its title is that activity's label.
 */
public final class ActionBarHelper {

    private ActionBarHelper() {
    }

    /** className names the screen whose title is wanted, e.g. the list an episode belongs to. */
    public static int getThemeId(Context context, String className) {
        ActivityInfo[] activities = getActivities(context);
        for (int i = 0; i < activities.length; i++) {
            // ActivityInfo.name is the fully qualified class name, so a short form such as ".Main"
            // never matches and gives -1.
            if (activities[i].name.equals(className))
                return i;
        }
        return -1;
    }

    /** The label of the screen with that theme id; the app name when there is none. */
    public static String getTitle(Context context, int themeId) {
        ActivityInfo[] activities = getActivities(context);
        // Any id outside the list, including the -1 from getThemeId, falls back to the app name.
        if (themeId >= 0 && themeId < activities.length)
            return activities[themeId].loadLabel(context.getPackageManager()).toString();
        return context.getString(R.string.app_name);
    }

    private static ActivityInfo[] getActivities(Context context) {
        try {
            // A package that cannot be found, or one that reports no activities, yields an empty
            // array, so getThemeId gives -1 and getTitle gives the app name.
            ActivityInfo[] activities = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES).activities;
            if (activities != null)
                return activities;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return new ActivityInfo[0];
    }

    /** background is a drawable resource id from ThemeHelper, 0 for none. */
    public static void applyActionBarStyle(ActionBar bar, boolean homeAsUp, int background) {
        // Zero skips the call, so the theme's own background stays.
        if (background != 0)
            bar.setBackgroundDrawable(bar.getThemedContext().getResources().getDrawable(background));
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** Shows the title of the screen with that theme id; bar may be null. */
    public static void applyTheme(ActionBar bar, int themeId) {
        if (bar != null)
            bar.setTitle(getTitle(bar.getThemedContext(), themeId));
    }

    public static void setTitle(ActionBar bar, String title) {
        bar.setTitle(title);
    }

    public static void setDisplayOptions(ActionBar bar, boolean showTitle, boolean homeAsUp) {
        bar.setDisplayShowTitleEnabled(showTitle);
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** Adds the items every screen shares; the app has none besides home, which the bar shows. */
    public static void inflateCommonMenu(MenuInflater inflater, Menu menu, boolean showHome) {
    }

    /** Handles the shared items: home goes back to the screen below. */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        // Only home is consumed; any other id returns false so the caller's own menu handling
        // runs.
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }
}
