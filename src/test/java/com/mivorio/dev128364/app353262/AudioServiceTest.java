/*
 * Drives AudioService, SoundboardService and Playlist under Robolectric. Commands go straight into
 * onStartCommand, and results are read back from the broadcasts the application recorded and from
 * the services' getters. ShadowMediaPlayer gets fake media info for every address, so preparation,
 * progress and completion advance only when the main looper is idled. Live-stream tests start a
 * real local server on port 0 and poll with short real sleeps, because their metadata arrives off
 * the main thread. Cache tests map bindService to a real AudioCacheService before the audio
 * service is created.
 */
package com.mivorio.dev128364.app353262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * Package prefix that every action, broadcast and extra name in these tests is built from;
     * last and states match broadcasts by appending "broadcast." and the action to it.
     */
    static final String X = "com.mivorio.dev128364.app353262.";
    /**
     * Three local addresses that are only registered with ShadowMediaPlayer in playlist; nothing
     * in this class listens on that port.
     */
    static final String[] URIS = {"http://localhost:8301/a.mp3", "http://localhost:8301/b.mp3", "http://localhost:8301/c.mp3"};

    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers each address with a 5000 ms duration and a 10 ms preparation delay, then builds a
     * three-track playlist titled A, B and C with empty descriptions; call it before playing these
     * addresses so the fake player knows them.
     */
    static Playlist playlist() {
        for (String uri : URIS) {
            ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(uri),
                    new ShadowMediaPlayer.MediaInfo(5000, 10));
        }
        return new PlaylistBuilder("list", "folder").setDetailActivity(X + "Podcast8301_Episode")
                .addTracks(URIS, new String[]{"A", "B", "C"}, new String[]{"", "", ""}, new String[]{"URI", "URI", "URI"})
                .build();
    }

    /**
     * Advances the paused main looper by ms of fake time, running every message due in that span;
     * the fake player's prepared, position and completion callbacks only fire through it.
     */
    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The last broadcast with the action, or null. */
    Intent last(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ((X + "broadcast." + action).equals(i.getAction())) found = i;
        }
        return found;
    }

    /**
     * Collects the STATE extra of every STATE_CHANGED broadcast in send order, giving the whole
     * transition history of one test.
     */
    List<String> states() {
        List<String> states = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ((X + "broadcast.STATE_CHANGED").equals(i.getAction())) states.add(i.getStringExtra(X + "extra.STATE"));
        }
        return states;
    }

    /**
     * Sends a bare action intent with flags 0 and start id 1, so no extras such as TRACK_INDEX
     * reach the service.
     */
    void command(AudioService s, String action) {
        s.onStartCommand(new Intent(action), 0, 1);
    }

    @Test
    public void playsTrackTwoPausesAndStops() {
        AudioService s = Robolectric.buildService(AudioService.class).create().get();
        Playlist p = playlist();
        s.setPlaylist(p);
        // Starts track index 2 with a 1000 ms seek and player type 2; the test expects
        // TRACK_CHANGED at once, before the looper runs.
        s.onStartCommand(new Intent(s.getPlayAction()).putExtra(X + "extra.TRACK_INDEX", 2)
                .putExtra(X + "extra.SEEK_TO", 1000).putExtra(X + "extra.PLAYER_TYPE", 2), 0, 1);
        assertEquals(2, last("TRACK_CHANGED").getIntExtra(X + "extra.TRACK_INDEX", -1));
        // 1500 ms is well past the 10 ms preparation delay, so the prepared callback and at least
        // one position broadcast have run.
        idle(1500);
        assertTrue(s.isPlaying());
        Intent state = last("STATE_CHANGED");
        assertEquals("Playing", state.getStringExtra(X + "extra.STATE"));
        assertEquals(2, state.getIntExtra(X + "extra.PLAYER_TYPE", 0));
        assertEquals(URIS[2], ((AudioItem) state.getParcelableExtra(X + "extra.CURRENT_ITEM")).getUri());
        assertEquals(URIS[2], last("POSITION_CHANGED").getStringExtra(X + "extra.FILE"));
        // The reported position counts from the 1000 ms seek, so after playing it is at or above
        // 1000.
        assertTrue(last("POSITION_CHANGED").getIntExtra(X + "extra.SEEK_POSITION", 0) >= 1000);
        assertEquals(2, p.getCurrentIndex());
        assertEquals(PlayerState.Playing, p.getState());
        assertEquals("C", s.getNowPlayingText());

        command(s, s.getPauseAction());
        assertTrue(s.isPaused());
        // The position read at pause must not move over 2000 ms of looper time, showing the fake
        // player stopped advancing.
        int at = s.getPosition();
        idle(2000);
        assertEquals(at, s.getPosition());
        command(s, s.getPlayAction());
        assertTrue(s.isPlaying());
        command(s, s.getStopAction());
        assertTrue(s.isStopped());
        // Preparing appears only once: resuming from Paused goes straight back to Playing without
        // a new prepare.
        assertEquals(List.of("Preparing", "Playing", "Paused", "Playing", "Stopped"), states());
        // After stop the service reports -1 instead of the last position.
        assertEquals(-1, s.getPosition());

        // With the current index at 2 of 3, next wraps to 0 and previous wraps back to 2, even
        // while stopped.
        command(s, s.getNextAction());
        assertEquals(0, last("TRACK_CHANGED").getIntExtra(X + "extra.TRACK_INDEX", -1));
        command(s, s.getPreviousAction());
        assertEquals(2, last("TRACK_CHANGED").getIntExtra(X + "extra.TRACK_INDEX", -1));
    }

    @Test
    public void advancesAtTheEndByRepeatMode() {
        AudioService s = Robolectric.buildService(AudioService.class).create().get();
        s.setPlaylist(playlist());
        // Each mode restarts the last track, index 2, so its completion 5000 ms later decides
        // where playback goes.
        for (RepeatMode mode : RepeatMode.values()) {
            s.setRepeatMode(mode);
            s.onStartCommand(new Intent(s.getPlayAction()).putExtra(X + "extra.TRACK_INDEX", 2), 0, 1);
            idle(100);
            // Clearing after 100 ms drops the TRACK_CHANGED sent by the start itself, so only one
            // caused by completion can be found.
            shadowOf(app).clearBroadcastIntents();
            // Exactly the 5000 ms duration, which brings the fake player to its end.
            idle(5000);
            Intent track = last("TRACK_CHANGED");
            // OFF gives no track change and a stopped service; ONE_TRACK replays index 2; any
            // other mode is expected to wrap to index 0.
            if (mode == RepeatMode.OFF) {
                assertEquals(null, track);
                assertTrue(s.isStopped());
            } else {
                assertEquals(mode == RepeatMode.ONE_TRACK ? 2 : 0, track.getIntExtra(X + "extra.TRACK_INDEX", -1));
                idle(100);
                assertTrue(s.isPlaying());
            }
        }
    }

    @Test
    public void unplayableTrackBroadcastsAnError() {
        AudioService s = Robolectric.buildService(AudioService.class).create().get();
        Playlist p = playlist();
        // Makes the fake player throw IOException when index 1's address is set as the data
        // source; the error broadcast and the stopped state are expected without any idling.
        ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(URIS[1]),
                new java.io.IOException("gone"));
        s.setPlaylist(p);
        s.onStartCommand(new Intent(s.getPlayAction()).putExtra(X + "extra.TRACK_INDEX", 1), 0, 1);
        assertEquals(app.getString(R.string.error_accessing_audio_file),
                last("ERROR").getStringExtra(X + "extra.ERROR_MESSAGE"));
        assertTrue(s.isStopped());
    }

    /** An AudioService on the test playlist with the cache bound, as the list screens set it up. */
    AudioService withCache(AudioCacheService cache) {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, AudioCacheService.class), new ServiceBinder<>(cache));
        AudioService s = Robolectric.buildService(AudioService.class).create().get();
        s.setPlaylist(playlist());
        s.setActive(true);
        idle(10);
        return s;
    }

    @Test
    public void cacheOnPlaysTheDownloadedCopyAndKeepsItsState() {
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Marks the first address as cached under a local path and registers that path with the
        // fake player so the local copy can be played.
        cache.setBoolean(URIS[0], true);
        cache.setString(URIS[0], "/cache/a.mp3");
        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("/cache/a.mp3"),
                new ShadowMediaPlayer.MediaInfo(5000, 10));
        AudioService s = withCache(cache);
        command(s, s.getPlayAction());
        idle(500);
        // Playing the registered local copy means the service reports cached playback and not
        // streaming.
        assertTrue(s.isCachedPlayback() && !s.isStreaming());
        assertEquals(CacheStatus.PLAYING, cache.getState(URIS[0]));
        command(s, s.getPauseAction());
        assertEquals(CacheStatus.PAUSED, cache.getState(URIS[0]));
        // Pausing stores the current position in the cache entry, which stays keyed by the remote
        // address.
        assertEquals(s.getPosition(), cache.getInt(URIS[0]));
    }

    @Test
    public void aTrackPlayedToItsEndIsKeptAtTheStart() {
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        AudioService s = withCache(cache);
        s.onStartCommand(new Intent(s.getPlayAction()).putExtra(X + "extra.TRACK_INDEX", 2), 0, 1);
        // 6000 ms passes the 5000 ms end; the test expects the service to stop and the entry's
        // saved position to be reset to 0, so the track starts over next time.
        idle(6000);
        assertTrue(s.isStopped());
        assertEquals(CacheStatus.STOPPED, cache.getState(URIS[2]));
        assertEquals(0, cache.getInt(URIS[2]));
    }

    /** Plays a live stream on the local port until the current item's media id is title. */
    AudioService playLiveUntil(int port, String title) throws InterruptedException {
        String live = "http://127.0.0.1:" + port + "/live";
        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(live),
                new ShadowMediaPlayer.MediaInfo(600000, 10));
        AudioService s = Robolectric.buildService(AudioService.class).create().get();
        s.setPlaylist(new PlaylistBuilder("l", "f").addTracks(new String[]{live}, new String[]{"Radio"},
                new String[]{""}, new String[]{"STREAM"}).build());
        command(s, s.getPlayAction());
        for (int i = 0; i < 100 && !title.equals(s.getCurrentItem().getMediaId()); i++) {
            Thread.sleep(50);
            idle(10);
        }
        return s;
    }

    /** A stream server on a local port whose status page (/7.html) holds the fields; other paths 404. */
    static com.sun.net.httpserver.HttpServer statusPage(String fields) throws java.io.IOException {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = ("<body>" + fields + "</body>").getBytes();
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/7.html") ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    @Test
    public void liveStreamTitleComesFromTheStatusPageAndStaysInTheNotification() throws Exception {
        // The comma-separated fields end with the title, which the test expects to become the
        // media id.
        com.sun.net.httpserver.HttpServer server = statusPage("5,1,9,50,4,128,Band - Song");
        AudioService s;
        try {
            s = playLiveUntil(server.getAddress().getPort(), "Band - Song");
        } finally {
            // Stopping in finally frees the port even if polling throws; the title must already
            // have been read by then.
            server.stop(0);
        }
        assertEquals("Band - Song", s.getNowPlayingText());
        assertTrue(last("NOW_PLAYING_TEXT_CHANGED") != null);
        assertEquals("Band - Song", s.getCurrentItem().getMediaId());
        // Two more seconds let the foreground notification pick up the title.
        idle(2000);
        assertEquals("Band - Song", shadowOf(s).getLastForegroundNotification().extras
                .getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
        command(s, s.getStopAction());
    }

    @Test
    public void liveStreamIcyTitleIsPublished() throws Exception {
        // A raw socket server writes an HTTP/1.0 reply byte by byte so that the stream can carry
        // inline metadata.
        java.net.ServerSocket server = new java.net.ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            // Loops until close; accept then throws, the catch swallows it, and the loop condition
            // ends the thread.
            while (!server.isClosed()) {
                try (java.net.Socket c = server.accept()) {
                    String request = new java.io.BufferedReader(new java.io.InputStreamReader(c.getInputStream())).readLine();
                    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                    // The status page is refused with 404, so the title can only come from the
                    // inline stream metadata.
                    if (request.contains("7.html")) {
                        out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes());
                    } else {
                        // icy-metaint 16 puts a metadata block after every 16 audio bytes: 16 zero
                        // bytes, a length byte of 2 meaning 2 × 16 = 32 bytes, the zero-padded
                        // StreamTitle text, then more audio.
                        out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-metaint: 16\r\n\r\n".getBytes());
                        out.write(new byte[16]);
                        out.write(2);
                        out.write(java.util.Arrays.copyOf("StreamTitle='Live Song';".getBytes(), 32));
                        out.write(new byte[64]);
                    }
                    c.getOutputStream().write(out.toByteArray());
                } catch (Exception e) {
                    // closed
                }
            }
        });
        t.start();
        AudioService s;
        try {
            s = playLiveUntil(server.getLocalPort(), "Live Song");
        } finally {
            server.close();
        }
        assertEquals("Live Song", s.getCurrentItem().getMediaId());
        // The now-playing text only needs to contain the title, so surrounding text is allowed.
        assertTrue(s.getNowPlayingText().contains("Live Song"));
        assertTrue(last("NOW_PLAYING_TEXT_CHANGED") != null);
        command(s, s.getStopAction());
    }

    @Test
    public void aFailingLiveStreamWhoseServerIsDownReportsItOffline() throws Exception {
        // The status fields leave the title empty; after an error the test expects the service to
        // report the stream offline.
        com.sun.net.httpserver.HttpServer server = statusPage("0,0,9,50,4,128,");
        try {
            // Waits for an empty media id and returns after about 5 s at most either way.
            AudioService s = playLiveUntil(server.getAddress().getPort(), "");
            idle(100);
            // Calls the error callback directly with a null player and what 1; the ERROR broadcast
            // comes later, so the loop polls for it.
            s.onError(null, 1, 0);
            for (int i = 0; i < 100 && last("ERROR") == null; i++) {
                Thread.sleep(50);
                idle(10);
            }
        } finally {
            server.stop(0);
        }
        assertEquals(app.getString(R.string.shoutcast_stream_offline), last("ERROR").getStringExtra(X + "extra.ERROR_MESSAGE"));
    }

    @Test
    public void streamPollsWithoutATitleCountTowardTheRetryLimit() {
        AudioService s = Robolectric.buildService(AudioService.class).create().get();
        AudioItemBuilder live = new AudioItemBuilder();
        // Port 1 is a live address where nothing is expected to answer; currentItem is set
        // directly and the listener is driven by hand, so no network poll takes place.
        live.uri = "http://127.0.0.1:1/live";
        s.currentItem = live.build();
        StreamUpdateListener listener = new StreamUpdateListener(s);
        // Three polls without a title raise retryCount to 3; one poll with a title resets it to 0
        // and becomes the media id.
        for (int i = 0; i < 3; i++) {
            listener.onStreamMetadata(null, null);
        }
        assertEquals(3, s.retryCount);
        listener.onStreamMetadata("Song", null);
        assertEquals(0, s.retryCount);
        assertEquals("Song", s.getCurrentItem().getMediaId());
    }

    @Test
    public void soundboardPlayStartsAndRestartsFromZero() {
        SoundboardService s = Robolectric.buildService(SoundboardService.class).create().get();
        s.setPlaylist(playlist());
        String play = X + "soundboard.action.PLAY";
        command(s, play);
        idle(1000);
        assertTrue(s.isPlaying());
        assertEquals(URIS[0], s.getPlayingUrl());
        // The soundboard reports player type 1, where the episode player in the first test used 2.
        assertEquals(1, last("STATE_CHANGED").getIntExtra(X + "extra.PLAYER_TYPE", 0));
        command(s, play);
        // Below 100 ms shows that a repeated PLAY restarted the track from zero instead of
        // continuing.
        assertTrue(s.getPosition() < 100);
        // SKIP moves to the next address in the playlist.
        command(s, X + "soundboard.action.SKIP");
        idle(100);
        assertEquals(URIS[1], s.getPlayingUrl());
        command(s, X + "soundboard.action.PAUSE");
        assertTrue(s.isPaused());
    }

    @Test
    public void soundboardResumesAPausedAddress() {
        // Called only for its media-info registration; the playlist itself is discarded, and the
        // URL action plays the address given as intent data.
        playlist();
        SoundboardService s = Robolectric.buildService(SoundboardService.class).create().get();
        s.onStartCommand(new Intent(X + "soundboard.action.URL", android.net.Uri.parse(URIS[1])), 0, 1);
        idle(1000);
        command(s, X + "soundboard.action.PAUSE");
        assertTrue(s.isPaused());
        // PLAY after PAUSE resumes the same address that the URL action started.
        command(s, X + "soundboard.action.PLAY");
        assertTrue(s.isPlaying());
        assertEquals(URIS[1], s.getPlayingUrl());
    }

    @Test
    public void playlistOrderAndRepeatRules() {
        Playlist p = playlist();
        p.setCurrentIndex(2);
        // Pure Playlist logic without a service: at the last index a COMPLETED advance under the
        // default repeat mode returns false and stays, while MANUAL wraps to 0.
        assertFalse(p.next(AdvanceReason.COMPLETED));
        assertEquals(2, p.getCurrentIndex());
        assertTrue(p.next(AdvanceReason.MANUAL));
        assertEquals(0, p.getCurrentIndex());
        p.previous();
        assertEquals(2, p.getCurrentIndex());
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK keeps index 2 on completion and still reports that it advanced.
        assertTrue(p.next(AdvanceReason.COMPLETED));
        assertEquals(2, p.getCurrentIndex());
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        p.setPlaybackOrder(PlaybackOrder.SHUFFLE);
        // With ALL_TRACKS and shuffle, each of ten advances must land on a different index from
        // the one before.
        for (int i = 0; i < 10; i++) {
            int before = p.getCurrentIndex();
            assertTrue(p.next(AdvanceReason.COMPLETED));
            assertNotEquals(before, p.getCurrentIndex());
        }
        // Matches a playlist with the same first name, a different second name and no tracks, so
        // the test expects matching to ignore both the second name and the tracks.
        assertTrue(p.matches(new PlaylistBuilder("list", "other").build()));
        assertEquals(1, p.indexOfUri(URIS[1]));
    }
}
