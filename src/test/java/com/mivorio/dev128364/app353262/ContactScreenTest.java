/*
 * Checks the contact screen and two store entry classes under Robolectric by clicking each row and
 * reading the next activity the shadow application recorded, comparing its action and data.
 * Without checkActivities Robolectric records every start whether or not anything could handle it.
 * The toast and store-fallback tests turn that check on, so an intent that no activity resolves
 * fails to start.
 */
package com.mivorio.dev128364.app353262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns null when nothing was started, as in the case with no browser.
     */
    private static Intent click(Contact15556 screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String opened(Contact15556 screen, int id) {
        Intent intent = click(screen, id);
        // Joins action and data so one string comparison covers both.
        return intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void eachContactRowStartsItsIntent() {
        Contact15556 screen = Robolectric.setupActivity(Contact15556.class);
        assertEquals(Intent.ACTION_VIEW + " tel:+15550100", opened(screen, R.id.contact_phone));
        assertEquals(Intent.ACTION_VIEW + " geo:0,0?q=1%20Example%20Street%2C%20Springfield",
                opened(screen, R.id.contact_address));
        assertEquals(Intent.ACTION_SENDTO + " mailto:contact@example.com", opened(screen, R.id.contact_email));
        assertEquals(Intent.ACTION_VIEW + " http://www.example.com", opened(screen, R.id.contact_website));
        assertEquals(Intent.ACTION_VIEW + " http://www.example.com/news", opened(screen, R.id.contact_view));
        assertEquals(Intent.ACTION_VIEW + " sms:+15550100", opened(screen, R.id.contact_sms));
        // Share wraps an ACTION_SEND in a chooser; the inner intent is read back from
        // EXTRA_INTENT.
        Intent chooser = click(screen, R.id.contact_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Have a look at this app", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I use this app for podcasts: www.example.com", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void webRowWithoutBrowserShowsToast() {
        Contact15556 screen = Robolectric.setupActivity(Contact15556.class);
        // With checking on, no activity resolves the web address, so the start fails and the
        // screen is expected to show a toast instead.
        shadowOf(app).checkActivities(true);
        assertNull(click(screen, R.id.contact_website));
        assertEquals(app.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeEntriesOpenMarketElseTheWebPage() {
        // Activity checking is still off here, so the market address start is recorded.
        new Market24668().runIntent(app);
        assertEquals("market://details?id=com.mivorio.dev128364.app353262",
                shadowOf(app).getNextStartedActivity().getDataString());

        String web = "http://play.google.com/store/apps/developer?id=Example+Developer";
        // With checking on and only the web address made resolvable, the second entry is expected
        // to fall back to the web page.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        new Market24669().runIntent(app);
        assertEquals(web, shadowOf(app).getNextStartedActivity().getDataString());
    }
}
