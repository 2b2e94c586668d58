/*
 * Static factory that cannot be instantiated; it returns an AlertDialog titled with the app name
 * whose OK button has no listener, so tapping it only dismisses the dialog.
 */
package com.mivorio.dev128364.app353262;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds the app-wide dialog that every screen keeps as managed dialog 0: the app's name with an
 * OK button.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    public static Dialog create(Activity activity) {
        return new AlertDialog.Builder(activity).setTitle(R.string.app_name)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
