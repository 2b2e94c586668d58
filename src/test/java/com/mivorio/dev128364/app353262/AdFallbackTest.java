/*
 * Robolectric tests of the ad fallback path. The first drives a screen through repeated pause and
 * resume to destroy and checks only that it ends destroyed. The second reads the static
 * fallbackIndex by reflection. It checks that three requests, one with a null layout, leave the
 * index at 2 and add no child views, and that reset returns it to 0.
 */
package com.mivorio.dev128364.app353262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdFallbackTest {

    @Test
    public void screenLifecycleWalksTheAdManager() {
        ActivityController<Contact15556> screen = Robolectric.buildActivity(Contact15556.class).setup();
        // The extra pause and resume check that repeated lifecycle calls are tolerated before
        // teardown.
        screen.pause().resume().pause().stop().destroy();
        assertTrue(screen.get().isDestroyed());
    }

    @Test
    public void fallbackRequestsAdvanceToNoNetworkUntilReset() {
        AdFallbackManager manager = new AdFallbackManager();
        // Resets first because the index is static and keeps its value from any earlier test.
        manager.resetFallbackIndex();
        LinearLayout layout = new LinearLayout(RuntimeEnvironment.getApplication());
        manager.requestFallbackNetwork(layout);
        manager.requestFallbackNetwork(layout);
        manager.requestFallbackNetwork(null);
        assertEquals(2, (int) ReflectionHelpers.<Integer>getStaticField(AdFallbackManager.class, "fallbackIndex"));
        assertEquals(0, layout.getChildCount());
        manager.resetFallbackIndex();
        assertEquals(0, (int) ReflectionHelpers.<Integer>getStaticField(AdFallbackManager.class, "fallbackIndex"));
    }
}
