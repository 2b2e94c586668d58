/*
 * Runs the nested Launch test through JUnitCore from a main method, so the app can start under
 * Robolectric without the normal test run. Launch asks the package manager for this package's
 * launcher activity and loads that class by name. It builds the activity through setup and drains
 * the main looper, then prints the title and the title view of every row in its list. Failures are
 * printed as stack traces and turned into the exit status.
 */
package com.mivorio.dev128364.app353262;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Starts the app under Robolectric from the launcher activity its manifest declares, and prints
 * what the screen shows. Not part of the test run; see README.md.
 */
public class StartApp {

    public static void main(String[] args) {
        // The property is set before JUnitCore creates the Robolectric runner, so the runner sees
        // it.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Launch.class);
        for (org.junit.runner.notification.Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        // Exit status 0 means every test passed and 1 means at least one failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(main, 0);
            // The first match is used, and get(0) throws if the manifest declares no launcher
            // activity.
            String name = found.get(0).activityInfo.name;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(name);
            Activity activity = Robolectric.buildActivity(launcher).setup().get();
            // Draining the looper runs work posted during startup, so the list is filled before it
            // is read.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Started " + name + ": " + activity.getTitle());
            // The launcher is expected to hold a ListView with the platform list id, and each row
            // a view with R.id.title.
            ListView list = (ListView) activity.findViewById(android.R.id.list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Passing null as the recycled view makes the adapter build a fresh row for each
                // position.
                View row = list.getAdapter().getView(i, null, list);
                TextView title = (TextView) row.findViewById(R.id.title);
                System.out.println("  " + title.getText());
            }
        }
    }
}
