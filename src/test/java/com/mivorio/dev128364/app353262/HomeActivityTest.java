/*
 * Drives the home screen under Robolectric and checks its list against the title array: one row
 * per title, each row showing that title and an icon. It then checks that tapping each of the
 * first four rows starts the matching screen. The icon may arrive after the row is built, so the
 * test runs the main looper until it appears.
 */
package com.mivorio.dev128364.app353262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void listsEntriesWithIconsAndOpensThem() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = (ListView) home.findViewById(android.R.id.list);
        String[] titles = home.getResources().getStringArray(R.array.activity_000_titles);
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            // Polls up to 100 times, 20 ms apart (about 2 s in all), and idles the main looper
            // each round. This lets an icon that is posted after getView reach the view before the
            // assertion.
            for (int wait = 0; wait < 100 && icon.getDrawable() == null; wait++) {
                Thread.sleep(20);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            // The title is the failure message, so a missing icon names its row.
            assertNotNull(titles[i], icon.getDrawable());
            assertNull(icon.getTag());
        }
        Class<?>[] screens = {Podcast8299.class, Podcast8300.class, Podcast8301.class, Contact15556.class};
        for (int i = 0; i < screens.length; i++) {
            // Passes i as both position and id, so the order of screens must match the order of
            // the rows.
            list.performItemClick(null, i, i);
            Intent started = Shadows.shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
