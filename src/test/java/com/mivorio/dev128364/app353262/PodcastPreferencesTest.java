/*
 * Checks the default play mode on the preferences screen. The screen is built through
 * Robolectric's full activity lifecycle and starts on stream. Setting the list preference's value
 * changes both the static getter's result and the summary shown.
 */
package com.mivorio.dev128364.app353262;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {

    @Test
    public void opensOnStreamAndChangesThePlayMode() {
        PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ListPreference mode = (ListPreference) prefs.findPreference("DEFAULT_PLAY_MODE");
        assertEquals("Stream", mode.getSummary().toString());
        assertEquals(PlayMode.STREAM, PodcastPreferences.getDefaultPlayMode(prefs));

        // The value is set on the preference itself with no click, so both checks below must see
        // the change straight away.
        mode.setValue("DOWNLOAD");
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(prefs));
        assertEquals("Download and play", mode.getSummary().toString());
    }
}
