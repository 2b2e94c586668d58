/*
 * Drives the playlist manager services by calling onHandleIntent directly with LOAD, EXPAND, SAVE
 * and CANCEL intents, then checks the broadcasts they send, the status they record and the static
 * playlist they hold. EXPAND for 8299 fetches FEED from a local HttpServer started by serve;
 * ListScreensTest reuses both. The held playlist is static and outlives a single call, so each
 * test sets it before expanding and clears it before loading.
 */
package com.mivorio.dev128364.app353262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * P prefixes actions and broadcasts of the 8299 manager. E prefixes the extras that every
     * manager reads and sends.
     */
    static final String P = "com.mivorio.dev128364.app353262.Podcast8299.PlaylistManager.";
    static final String E = "com.mivorio.dev128364.app353262.PlaylistManager.extra.";
    /**
     * Two items: the first has an hh:mm:ss duration and a typed enclosure, the second a plain
     * seconds duration and no type. Enclosures point at port 8299, which ListScreensTest rewrites
     * for other ports.
     */
    static final String FEED = "<rss><channel><title>Show</title>"
            + "<item><title>Ep 2</title><description>Second</description><pubDate>Tue, 02 Jan 2024 10:00:00 GMT</pubDate>"
            + "<itunes:duration>01:02:03</itunes:duration><enclosure url=\"http://localhost:8299/ep2.mp3\" type=\"audio/mpeg\"/></item>"
            + "<item><title>Ep 1</title><description>First</description><pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate>"
            + "<itunes:duration>95</itunes:duration><enclosure url=\"http://localhost:8299/ep1.mp3\"/></item>"
            + "</channel></rss>";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built anew for each test method, while the playlist it works on stays static.
     */
    final Podcast8299_PlaylistManager manager = Robolectric.buildService(Podcast8299_PlaylistManager.class).create().get();

    /** Serves the feed on the port the podcast's array names, waiting while another run holds it. */
    static HttpServer serve(int port, String body) throws Exception {
        // Binds on loopback only. A BindException is retried every 500 ms; the 61st failure, after
        // about 30 s, is rethrown.
        for (int tries = 0; ; tries++) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                server.createContext("/feed.xml", ex -> {
                    byte[] bytes = body.getBytes("UTF-8");
                    // An empty body answers 404 with length -1, meaning no body. Any other body
                    // answers 200 with its exact byte length.
                    ex.sendResponseHeaders(body.isEmpty() ? 404 : 200, body.isEmpty() ? -1 : bytes.length);
                    ex.getResponseBody().write(bytes);
                    ex.close();
                });
                server.start();
                return server;
            } catch (BindException e) {
                if (tries == 60) throw e;
                Thread.sleep(500);
            }
        }
    }

    Intent last() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Throws when nothing has been broadcast yet.
        return sent.get(sent.size() - 1);
    }

    void handle(String action, String filename, long maxAge) {
        // Points the manager at the Podcast8299 resource arrays and asks for a save after
        // expanding, so a successful EXPAND ends by saving to the given file.
        manager.onHandleIntent(new Intent(P + "action." + action)
                .putExtra(E + "FILENAME", filename).putExtra(E + "MAX_AGE_MILLISECS", maxAge)
                .putExtra(E + "FILES_RES_ID", R.array.Podcast8299_track_files)
                .putExtra(E + "TITLES_RES_ID", R.array.Podcast8299_track_titles)
                .putExtra(E + "DESCRIPTIONS_RES_ID", R.array.Podcast8299_track_descriptions)
                .putExtra(E + "TRACK_TYPES_RES_ID", R.array.Podcast8299_track_types)
                .putExtra(E + "SAVE_AFTER_EXPANDING", true));
    }

    static Playlist shell() {
        // An empty playlist. Its folder comes back as PLAYLIST_ID, and the detail activity's
        // simple name comes back as its owner tag.
        return new PlaylistBuilder(RuntimeEnvironment.getApplication()).setFolder("Podcast8299/list")
                .setDetailActivity("com.mivorio.dev128364.app353262.Podcast8299_Episode").build();
    }

    @Test
    public void expandFetchesTheFeedThenSaveAndLoadRoundTrip() throws Exception {
        // The 8299 arrays mark the list as expandable from a feed.
        assertTrue(Playlist.isExpandable(app, R.array.Podcast8299_track_types, R.array.Podcast8299_track_files));
        // EXPAND fills the held playlist, so the playlist must be set before the call.
        Podcast8299_PlaylistManager.setLoadedPlaylist(shell());
        HttpServer server = serve(8299, FEED);
        try {
            handle("EXPAND", "p.json", 0);
        } finally {
            // Stopped in finally so a failed expand still frees the port for the next run.
            server.stop(0);
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(P + "broadcast.PLAYLIST_EXPANDED", sent.get(0).getAction());
        assertEquals("Podcast8299/list", sent.get(0).getStringExtra(E + "PLAYLIST_ID"));
        // Because of SAVE_AFTER_EXPANDING, the last broadcast is SAVED, not EXPANDED.
        assertEquals(P + "broadcast.PLAYLIST_SAVED", last().getAction());
        assertEquals(PlaylistStatus.SAVED, Podcast8299_PlaylistManager.readStatus(app));

        Podcast8299_PlaylistManager.setLoadedPlaylist(null);
        // A 60000 ms maximum age accepts the file saved just before.
        handle("LOAD", "p.json", 60000);
        assertEquals(P + "broadcast.PLAYLIST_LOADED", last().getAction());
        Playlist p = Podcast8299_PlaylistManager.getLoadedPlaylist();
        assertEquals(2, p.size());
        AudioItem ep = p.getItem(0);
        // 01:02:03 is parsed to 3723 seconds (3600 + 120 + 3), and the typed enclosure's item
        // counts as downloadable.
        assertEquals("Ep 2|Second|Tue, 02 Jan 2024 10:00:00 GMT|3723|http://localhost:8299/ep2.mp3|true",
                ep.getTitle() + "|" + ep.getDescription() + "|" + ep.getDate() + "|" + ep.getDuration()
                        + "|" + ep.getUri() + "|" + ep.isDownloadable());
        assertEquals(95, p.getItem(1).getDuration());
        assertEquals("Podcast8299_Episode", p.getOwnerTag());

        // Waits 5 ms so the file is older than the 1 ms maximum age, which gives STALE.
        Thread.sleep(5);
        handle("LOAD", "p.json", 1);
        assertEquals(P + "broadcast.PLAYLIST_NOT_LOADED", last().getAction());
        assertEquals("STALE", last().getStringExtra(E + "STATUS"));
        handle("LOAD", "absent.json", 0);
        assertEquals("NOT_FOUND", last().getStringExtra(E + "STATUS"));
    }

    @Test
    public void failedOrCancelledExpandReportsAnError() throws Exception {
        Podcast8299_PlaylistManager.setLoadedPlaylist(shell());
        HttpServer server = serve(8299, "");
        try {
            handle("EXPAND", "p.json", 0);
        } finally {
            server.stop(0);
        }
        // The 404 makes EXPAND report ERROR with ERROR_EXPANDING and the playlist's folder, and no
        // items are added.
        assertEquals(P + "broadcast.ERROR", last().getAction());
        assertEquals("ERROR_EXPANDING", last().getStringExtra(E + "STATUS"));
        assertEquals("Podcast8299/list", last().getStringExtra(E + "PLAYLIST_ID"));
        assertEquals(0, Podcast8299_PlaylistManager.getLoadedPlaylist().size());

        // CANCEL goes through onStartCommand rather than onHandleIntent, and the next EXPAND then
        // ends as CANCELLED_EXPANDING.
        manager.onStartCommand(new Intent(P + "action.CANCEL"), 0, 1);
        handle("EXPAND", "p.json", 0);
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Podcast8299_PlaylistManager.readStatus(app));
        // SAVE with an empty filename reports ERROR_SAVING.
        handle("SAVE", "", 0);
        assertEquals("ERROR_SAVING", last().getStringExtra(E + "STATUS"));
        // Neither the loading flag nor the saving flag is left set after these failures.
        assertTrue(!Podcast8299_PlaylistManager.isLoading(app) && !Podcast8299_PlaylistManager.isSaving(app));
        Podcast8299_PlaylistManager.setLoadedPlaylist(null);
        handle("EXPAND", "p.json", 0);
        // With no playlist held, the error carries no PLAYLIST_ID.
        assertNull(last().getStringExtra(E + "PLAYLIST_ID"));
    }

    @Test
    public void anUnreadableFileIsALoadErrorOnEachManagerAndAnEarlyCancelReportsOnce() throws Exception {
        String p8300 = "com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.";
        String p8301 = "com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.";
        try (java.io.OutputStream out = app.openFileOutput("bad.json", 0)) {
            // A lone brace is not valid JSON, so loading it fails.
            out.write("{".getBytes());
        }
        handle("LOAD", "bad.json", 0);
        assertEquals("ERROR_LOADING", last().getStringExtra(E + "STATUS"));
        assertFalse(Podcast8299_PlaylistManager.isLoading(app));
        Robolectric.buildService(Podcast8300_PlaylistManager.class).create().get()
                .onHandleIntent(new Intent(p8300 + "action.LOAD").putExtra(E + "FILENAME", "bad.json"));
        assertEquals("ERROR_LOADING", last().getStringExtra(E + "STATUS"));
        Podcast8301_PlaylistManager m = Robolectric.buildService(Podcast8301_PlaylistManager.class).create().get();
        m.onHandleIntent(new Intent(p8301 + "action.LOAD").putExtra(E + "FILENAME", "bad.json"));
        // The 8301 manager keeps the failure in the status it exposes.
        assertEquals(PlaylistStatus.ERROR_LOADING, Podcast8301_PlaylistManager.getStatus(app));

        // A cancel that comes before the expand is reported once, as a cancel.
        Podcast8301_PlaylistManager.setPlaylist(shell());
        m.onStartCommand(new Intent(p8301 + "action.CANCEL"), 0, 1);
        // Counts the broadcasts so far, to show that EXPAND adds exactly one.
        int sent = shadowOf(app).getBroadcastIntents().size();
        m.onHandleIntent(new Intent(p8301 + "action.EXPAND").putExtra(E + "FILENAME", "q.json"));
        assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());
        assertEquals("CANCELLED_EXPANDING", last().getStringExtra(E + "STATUS"));
    }

    @Test
    public void podcast8301ExpandsItsFixedItems() {
        // The 8301 arrays are not expandable, so EXPAND builds the items straight from the arrays
        // with no network.
        assertTrue(!Playlist.isExpandable(app, R.array.Podcast8301_track_types, R.array.Podcast8301_track_files));
        Podcast8301_PlaylistManager.setPlaylist(shell());
        Robolectric.buildService(Podcast8301_PlaylistManager.class).create().get().onHandleIntent(
                new Intent("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.action.EXPAND")
                        .putExtra(E + "FILENAME", "q.json").putExtra(E + "SAVE_AFTER_EXPANDING", true)
                        .putExtra(E + "FILES_RES_ID", R.array.Podcast8301_track_files)
                        .putExtra(E + "TITLES_RES_ID", R.array.Podcast8301_track_titles)
                        .putExtra(E + "DESCRIPTIONS_RES_ID", R.array.Podcast8301_track_descriptions)
                        .putExtra(E + "TRACK_TYPES_RES_ID", R.array.Podcast8301_track_types));
        Playlist p = Podcast8301_PlaylistManager.getPlaylist();
        // Item 0 is downloadable and item 1 is a live stream.
        assertEquals("Episode 1 true Live stream true", p.getItem(0).getTitle() + " " + p.getItem(0).isDownloadable()
                + " " + p.getItem(1).getTitle() + " " + p.getItem(1).isLiveStream());
        // SAVE_AFTER_EXPANDING leaves the status SAVED.
        assertEquals(PlaylistStatus.SAVED, Podcast8301_PlaylistManager.getStatus(app));
    }
}
