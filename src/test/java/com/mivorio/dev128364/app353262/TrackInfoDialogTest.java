/*
 * Drives the list screen's "Track info" entry with ListScreensTest's fixture, after opening a
 * Podcast8299 screen. select picks the entry for a row and returns the task the activity leaves in
 * pendingTask. shown waits on that task and drains the main looper so the info dialog exists. text
 * reads one view from the latest alert dialog, returning null for hidden views so an absent
 * section differs from an empty one. Streams are faked with a local HTTP status page, or with a
 * socket that accepts connections but never answers.
 */
package com.mivorio.dev128364.app353262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** The list screen's "Track info" context-menu entry through its progress and info dialogs. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoDialogTest {

    /**
     * Setup and teardown are delegated to this fixture instance, which holds the shared screen
     * state.
     */
    final ListScreensTest screens = new ListScreensTest();
    Podcast8299 a;

    @Before
    public void setUp() throws Exception {
        screens.setUp();
        a = screens.open(Podcast8299.class, 8299);
    }

    @After
    public void tearDown() {
        screens.tearDown();
    }

    /** Picks the row's "Track info" context-menu entry. */
    AsyncTask<?, ?, ?> select(int position) {
        // A fresh menu is filled by ListScreensTest.contextMenu for the row at position.
        ContextMenu menu = new ContextMenuBuilder(a);
        ListScreensTest.contextMenu(a, menu, position);
        // The entry is found by its visible title, so it follows the string resource.
        assertTrue(a.onContextItemSelected(ListScreensTest.entry(menu, a.getString(R.string.track_info_dialog_title))));
        // pendingTask is read straight after selection, while the fetch the entry started is still
        // referenced there.
        return (AsyncTask<?, ?, ?>) a.pendingTask;
    }

    /** Lets the fetch finish and returns the info dialog's text for the id, or null when hidden. */
    String shown(AsyncTask<?, ?, ?> task, int id) throws Exception {
        // The 20-second bound keeps a hung fetch from stalling the run.
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return text(id);
    }

    static String text(int id) {
        TextView v = ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
        // Both GONE and INVISIBLE read as null.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    void playStream(String url) {
        // This replaces the screen's playlist with one stream track, later read back with "Radio"
        // as its title and "Live" as its description.
        a.playlist = new PlaylistBuilder("live", "f").addTracks(new String[] {url}, new String[] {"Radio"},
                new String[] {"Live"}, new String[] {"stream"}).build();
    }

    @Test
    public void remoteItemShowsItsTitleArtistAndAlbum() throws Exception {
        // The tags are registered against EP2's URL, so row 0 is expected to be that episode, with
        // "Ep 2" as title and "Second" as description.
        ShadowMediaMetadataRetriever.addMetadata(ListScreensTest.EP2, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(ListScreensTest.EP2, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Show");
        AsyncTask<?, ?, ?> task = select(0);
        assertTrue(task instanceof StreamLoadTask);
        assertEquals("Ep 2", shown(task, R.id.title_text));
        assertEquals("Band", text(R.id.artist_text));
        assertEquals("Show", text(R.id.album_text));
        assertNull(text(R.id.year_text));
        assertNull(text(R.id.shoutcast_text));
        assertEquals("Second", text(R.id.description_text));
    }

    @Test
    public void liveStreamShowsListenersAndBitrateFromTheStatusPage() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", ex -> {
            // The comma fields are current listeners, status, peak, max, unique, bitrate and the
            // song. For example, 12 current and 9 unique give "Listeners: 12 (9 unique)", and 128
            // gives "Bitrate: 128 kbps".
            byte[] body = "<html><body>12,1,30,100,9,128,Band - Song</body></html>".getBytes();
            // The page is returned only to a User-Agent starting with "Mozilla" and anything else
            // gets a 404, so the test also checks the agent the fetch sends.
            ex.sendResponseHeaders(ex.getRequestHeaders().getFirst("User-Agent").startsWith("Mozilla") ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            // The track URL ends in "/;stream.mp3", while the status page is served from /7.html
            // on the same host and port.
            playStream("http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3");
            String stream = shown(select(0), R.id.shoutcast_text);
            assertTrue(stream, stream.contains("Listeners: 12 (9 unique)") && stream.endsWith("Bitrate: 128 kbps"));
            // The title section joins the track title and the status page's song, separated by a
            // blank line.
            assertEquals("Radio\n\nBand - Song", text(R.id.title_text));
            assertNull(text(R.id.artist_text));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cancelDropsTheFetchFailingAddressShowsTheTitleOnlyAndNoItemGivesTheToast() throws Exception {
        // A server that never answers keeps the fetch running until the progress dialog is cancelled.
        ServerSocket silent = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        playStream("http://127.0.0.1:" + silent.getLocalPort() + "/;stream.mp3");
        AsyncTask<?, ?, ?> task = select(0);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Cancelling the progress dialog should cancel the running task and clear pendingTask,
        // which the next assertions check.
        progress.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isCancelled());
        assertNull(a.pendingTask);

        // Once the address refuses, the dialog shows the item with no stream section.
        silent.close();
        // With the socket closed the connection is refused, so the fetch ends quickly with no
        // stream data.
        assertEquals("Radio", shown(select(0), R.id.title_text));
        assertNull(text(R.id.shoutcast_text));
        assertEquals("Live", text(R.id.description_text));

        // The progress dialog shown with no item to fetch, as when restored, gives the toast.
        a.showDialog(3);
        // Draining the looper lets the dialog's startup work run, which finds no pending item and
        // raises the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }
}
