/*
 * Runs the three episode screens against real AudioService and AudioCacheService instances, with a
 * local HTTP server that answers every path with 40000 zero bytes as episode audio. Robolectric
 * does not run started services by itself, so pump plays the system's part. It hands every started
 * intent to the matching instance, builds other worker services on demand, and idles the main
 * looper in 20 ms steps until a condition holds or 10 s pass. setUp wires the bindings in advance
 * so that binds from the screens and from AudioService reach the same instances the tests inspect,
 * and every status_text change is kept in statuses for progress checks and timeout messages.
 */
package com.mivorio.dev128364.app353262;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.OutputStream;
import java.time.Duration;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The episode screens, bound to real AudioService and AudioCacheService, with episodes on localhost. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeScreensTest {
    /**
     * Package prefix for action and broadcast names.
     */
    static final String P = "com.mivorio.dev128364.app353262.";
    Application app;
    HttpServer server;
    String base;
    AudioService audio;
    AudioCacheService cache;
    Activity screen;
    /**
     * Services other than audio and cache that the screens start; pump creates each class once and
     * reuses it.
     */
    final Map<Class<?>, Service> workers = new HashMap<Class<?>, Service>();
    /**
     * Every status_text value in order, including passing ones that the final text would hide.
     */
    final List<String> statuses = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system choose; every path answers 200 with a fixed 40000-byte audio/mpeg
        // body, large enough for download progress to show.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
            ex.sendResponseHeaders(200, 40000);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(new byte[40000]);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Every data source gets a 60000 ms duration and a 10 ms preparation delay, so a seek to
        // 30000 ms falls inside the track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        // Both services exist before any screen opens, so the bindings are in place when a screen
        // binds on creation.
        audio = bind(AudioService.class, "audio.action.START");
        cache = bind(AudioCacheService.class, "AudioCache.action.START");
        // AudioService binds the cache with a plain intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    <T extends Service> T bind(Class<T> c, String action) {
        // Creates the service and maps a bind intent with this action, component and application
        // to the service's own binder, so a screen that binds with that exact intent gets this
        // instance.
        T s = Robolectric.buildService(c).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + action, null, app, c),
                new ComponentName(app, c), s.onBind(null));
        return s;
    }

    Playlist playlist(String owner) {
        // Two tracks on the local server; the owner string fills both builder names and forms the
        // detail activity name.
        return new PlaylistBuilder(owner, owner).setDetailActivity(P + owner + "_Episode")
                .addTracks(new String[] {base + "a.mp3", base + "b.mp3"}, new String[] {"First", "Second"},
                        new String[] {"About one", "About two"}, new String[] {"uri", "uri"}).build();
    }

    /** Opens the screen as a list row tap does: playlist through the manager, TRACK_INDEX extra. */
    Activity open(Class<? extends Activity> c, int index) throws Exception {
        // The status listener is attached before pump, so every status from the first load onward
        // is recorded; open returns only once the cache has finished loading its file.
        screen = Robolectric.buildActivity(c, new Intent(app, c).putExtra("TRACK_INDEX", index)).setup().get();
        ((TextView) screen.findViewById(R.id.status_text)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence t, int a, int b, int c) {}
            public void onTextChanged(CharSequence t, int a, int b, int c) {}
            public void afterTextChanged(Editable t) {
                statuses.add(t.toString());
            }
        });
        pump(() -> !cache.isLoading); // the screen's cache file is loaded
        return screen;
    }

    Podcast8299_Episode open8299(int index) throws Exception {
        // Set first, because the screen gets its playlist through the manager when it opens.
        Podcast8299_PlaylistManager.setLoadedPlaylist(playlist("Podcast8299"));
        return (Podcast8299_Episode) open(Podcast8299_Episode.class, index);
    }

    /** Hands the services what the screen started, as the system would, and runs the main looper. */
    void pump(BooleanSupplier done) throws Exception {
        // Wall-clock deadline of 10 s, checked every round, so a condition that never holds fails
        // with the recorded statuses.
        long end = System.currentTimeMillis() + 10000;
        // The do-while runs at least one round, so pump(() -> true) delivers pending starts and
        // idles once.
        do {
            Intent i;
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                Class<?> c = Class.forName(i.getComponent().getClassName());
                // Only the cache is skipped this way; an action-less start of any other class is
                // still delivered.
                if (i.getAction() == null && c == AudioCacheService.class)
                    continue; // a bind, not a start
                // Audio and cache go to the fixed instances the tests inspect; any other class is
                // looked up in workers, or built and kept there.
                Service s = c == AudioService.class ? audio : c == AudioCacheService.class ? cache : workers.get(c);
                if (s == null)
                    workers.put(c, s = Robolectric.buildService(c.asSubclass(Service.class)).create().get());
                s.onStartCommand(i, 0, 1);
            }
            // Each round gives 20 ms of looper time and 5 ms of real time, letting the download
            // thread and the local server move on between rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            assertTrue("timed out " + statuses, System.currentTimeMillis() < end);
            Thread.sleep(5);
        } while (!done.getAsBoolean());
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static MenuItem item(int id) {
        // A proxy MenuItem that answers only getItemId and returns null for every other method, so
        // it suits handlers that read nothing but the id.
        return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] {MenuItem.class},
                (p, m, a) -> m.getName().equals("getItemId") ? id : null);
    }

    @Test
    public void opensAtTappedItemWithItsFields() throws Exception {
        open8299(1);
        assertEquals("Second", text(R.id.title_text));
        assertEquals("2 of 2", text(R.id.track_text));
        assertEquals("About two", text(R.id.description_text));
        assertTrue(shown(R.id.play));
        assertFalse(shown(R.id.pause));
        // Tapped again while on top (singleTop), the screen moves to the new item.
        ((Podcast8299_Episode) screen).onNewIntent(new Intent().putExtra("TRACK_INDEX", 0));
        assertEquals("1 of 2", text(R.id.track_text));
    }

    @Test
    public void playStreamsAndPausePauses() throws Exception {
        open8299(1);
        screen.findViewById(R.id.play).performClick();
        // The click starts AudioService through the system, so pump must deliver the start before
        // playback can begin.
        pump(() -> audio.isPlaying());
        assertEquals(base + "b.mp3", audio.getPlayingUrl());
        assertTrue(shown(R.id.pause));
        assertEquals(app.getString(R.string.status_streaming), text(R.id.status_text));
        screen.findViewById(R.id.pause).performClick();
        pump(() -> audio.isPaused());
        assertTrue(shown(R.id.play));
        assertEquals(app.getString(R.string.status_paused), text(R.id.status_text));
        // Pausing also writes PAUSED into the cache entry for that address.
        assertEquals(CacheStatus.PAUSED, cache.getState(base + "b.mp3"));
    }

    @Test
    public void seekBarDragSeeksThePlayer() throws Exception {
        open8299(0);
        screen.findViewById(R.id.play).performClick();
        pump(() -> audio.isPlaying());
        SeekBar bar = screen.findViewById(R.id.seekbar);
        // Calls the listener as a user drag (fromUser true) to 30000 ms; pump then delivers the
        // seek the screen sent.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        pump(() -> true);
        // A 100 ms tolerance, since the player may move between the seek and the read.
        assertEquals(30000, audio.getPosition(), 100);
        // 30000 ms shows as minutes and seconds, 0:30.
        assertEquals("0:30", text(R.id.time_current));
        // The seek position is also saved in the cache entry.
        assertEquals(30000, cache.getInt(base + "a.mp3"));
    }

    @Test
    public void playInDownloadModeShowsProgressThenPlaysDownload() throws Exception {
        // Switches the default play mode to download, so play is expected to fetch the file first
        // and then play the cached copy.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        open8299(0);
        screen.findViewById(R.id.play).performClick();
        pump(() -> audio.isPlaying());
        // Cuts the resource at its first format placeholder, leaving the fixed prefix that
        // progress statuses start with.
        String progress = app.getString(R.string.downloading_x_of_y_bytesize).replaceAll("%.\\$s.*", "");
        assertTrue(statuses.toString(), statuses.stream().anyMatch(s -> s.startsWith(progress) && s.contains(" of ")));
        // A finished download leaves the address locked in the cache, and the progress bar is
        // hidden again.
        assertTrue(cache.isLocked(base + "a.mp3"));
        assertTrue(audio.isCachedPlayback());
        assertFalse(((ProgressBar) screen.findViewById(R.id.download_progress)).isShown());
    }

    @Test
    public void menuDownloadRewindStopDeleteAndGoto() throws Exception {
        Podcast8299_Episode ep = open8299(1);
        ep.onOptionsItemSelected(item(R.id.download));
        // A menu download counts as done once the cache locks the file.
        pump(() -> cache.isLocked(base + "b.mp3"));
        assertEquals(app.getString(R.string.status_downloaded), text(R.id.status_text));
        screen.findViewById(R.id.play).performClick();
        pump(() -> audio.isPlaying());
        // Seeks directly on the service; rewind is then expected to bring the position back to 0
        // within 100 ms.
        audio.seekTo(20000);
        ep.onOptionsItemSelected(item(R.id.rewind));
        pump(() -> true);
        assertEquals(0, audio.getPosition(), 100);
        ep.onOptionsItemSelected(item(R.id.stop));
        pump(() -> audio.isStopped());
        ep.onOptionsItemSelected(item(R.id.delete));
        // Delete counts as done once the cache unlocks the file, and the status text then reports
        // it.
        pump(() -> !cache.isLocked(base + "b.mp3"));
        assertEquals(app.getString(R.string.status_deleted), text(R.id.status_text));
        // showTrack(0) moves the view away from the service's track; goto_current_track is
        // expected to return to the second track.
        ep.showTrack(0);
        ep.onOptionsItemSelected(item(R.id.goto_current_track));
        assertEquals("Second", text(R.id.title_text));
        ep.onOptionsItemSelected(item(R.id.preferences));
        // Preferences opens PodcastPreferences as an activity.
        assertEquals(PodcastPreferences.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    List<Object> contextIds(Activity ep) {
        List<Object> ids = new ArrayList<Object>();
        // Records argument 1 of every add call on a proxy menu in call order, which is the item id
        // of add(groupId, itemId, order, title); the conditional only runs the add and returns
        // null either way.
        ep.onCreateContextMenu((ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(), new Class<?>[] {ContextMenu.class},
                (p, m, a) -> m.getName().equals("add") && ids.add(a[1]) ? null : null), screen.findViewById(R.id.play), null);
        return ids;
    }

    @Test
    public void contextMenuOffersAndRunsItsActions() throws Exception {
        Podcast8299_Episode ep = open8299(0);
        // Before playback the screen offers ids 11, 12 and 14; once playing with the seek bar
        // moved it offers 16 to 19, where 16 leads to a pause and 19 to the cache unlocking the
        // file.
        assertEquals(Arrays.asList(11, 12, 14), contextIds(ep));
        ep.onContextItemSelected(new RoboMenuItem(11));
        pump(() -> audio.isPlaying());
        ((SeekBar) screen.findViewById(R.id.seekbar)).setProgress(5000);
        assertEquals(Arrays.asList(16, 17, 18, 19), contextIds(ep));
        ep.onContextItemSelected(new RoboMenuItem(16));
        pump(() -> audio.isPaused());
        ep.onContextItemSelected(new RoboMenuItem(19));
        pump(() -> !cache.isLocked(base + "a.mp3"));
    }

    @Test
    public void trackChangeBroadcastMovesToThatTrack() throws Exception {
        open8299(0);
        // A TRACK_CHANGED broadcast sent from outside the service with index 1; the screen's
        // receiver runs when pump idles the looper.
        app.sendBroadcast(new Intent(P + "broadcast.TRACK_CHANGED").putExtra(P + "extra.TRACK_INDEX", 1));
        pump(() -> true);
        assertEquals("Second", text(R.id.title_text));
    }

    /** The three episode screens, each over its own two-item playlist. */
    List<Class<? extends Activity>> allScreens() {
        Podcast8299_PlaylistManager.setLoadedPlaylist(playlist("Podcast8299"));
        Podcast8300_PlaylistManager.setLoadedPlaylist(playlist("Podcast8300"));
        // This manager takes its playlist through setPlaylist, while the other two use
        // setLoadedPlaylist.
        Podcast8301_PlaylistManager.setPlaylist(playlist("Podcast8301"));
        return Arrays.asList(Podcast8299_Episode.class, Podcast8300_Episode.class, Podcast8301_Episode.class);
    }

    @Test
    public void aDownloadedEpisodeOffersDeleteOnEachScreen() throws Exception {
        for (Class<? extends Activity> c : allScreens()) {
            // All three screens share the SherlockActivity base, so the common options-menu helper
            // can build their menus.
            com.actionbarsherlock.app.SherlockActivity ep = (com.actionbarsherlock.app.SherlockActivity) open(c, 1);
            // Delete stays hidden until the episode is downloaded; each round deletes it again,
            // because all three playlists use the same addresses and the next screen must start
            // with nothing downloaded.
            assertFalse(ListScreensTest.optionsMenu(ep).findItem(R.id.delete).isVisible());
            ep.onOptionsItemSelected(item(R.id.download));
            pump(() -> cache.isLocked(base + "b.mp3"));
            assertTrue(c.getName(), ListScreensTest.optionsMenu(ep).findItem(R.id.delete).isVisible());
            ep.onOptionsItemSelected(item(R.id.delete));
            pump(() -> !cache.isLocked(base + "b.mp3"));
        }
    }

    @Test
    public void aScreenOpenedWithoutATrackBuildsItsMenus() throws Exception {
        for (Class<? extends Activity> c : allScreens()) {
            // Index -1 opens with no track; building both menus must not fail, and delete stays
            // hidden.
            Activity ep = open(c, -1);
            assertFalse(c.getName(), ListScreensTest.optionsMenu(ep).findItem(R.id.delete).isVisible());
            contextIds(ep);
        }
    }

    @Test
    public void aTrackOtherThanTheServicesShowsAsStopped() throws Exception {
        for (Class<? extends Activity> c : allScreens()) {
            open(c, 0).findViewById(R.id.play).performClick();
            // Waits until the service really plays index 0; the extra round lets the screen
            // receive the state broadcast.
            pump(() -> audio.isPlaying() && audio.getCurrentIndex() == 0);
            pump(() -> true); // the screen hears of it
            // Delivers the new intent through Instrumentation, as the system would.
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
                    .callActivityOnNewIntent(screen, new Intent().putExtra("TRACK_INDEX", 1));
            assertEquals("Second", text(R.id.title_text));
            // Track 1 is not the one the service plays, so the status is empty and the play button
            // shows instead of pause.
            assertEquals(c.getName(), "", text(R.id.status_text));
            assertTrue(c.getName(), shown(R.id.play));
        }
    }

    @Test
    public void screen8300OpensAtTappedItem() throws Exception {
        Podcast8300_PlaylistManager.setLoadedPlaylist(playlist("Podcast8300"));
        // A separate check that this screen opens at the tapped index and shows its position in
        // the list.
        open(Podcast8300_Episode.class, 1);
        assertEquals("Second", text(R.id.title_text));
        assertEquals("2 of 2", text(R.id.track_text));
    }

    @Test
    public void screen8301OpensAtTappedItem() throws Exception {
        Podcast8301_PlaylistManager.setPlaylist(playlist("Podcast8301"));
        open(Podcast8301_Episode.class, 0);
        assertEquals("First", text(R.id.title_text));
        assertEquals("About one", text(R.id.description_text));
    }
}
