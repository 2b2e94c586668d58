/*
 * Exercises the podcast list screens end to end. Each test opens a screen against a local HTTP
 * feed, runs by hand the playlist manager services the screen starts, and then checks rows,
 * context and options menus, transport buttons, and what reaches the audio and cache services.
 * setUp creates one AudioService and one AudioCacheService and registers their binders, so the
 * screens bind to those very instances, which the tests then read or change directly. Intents for
 * AudioService only take effect when passed through toAudio, and FileDownloader intents only
 * through download. A media source must be registered with media before playback so the shadow
 * player can prepare it.
 */
package com.mivorio.dev128364.app353262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * Prefix shared by the app's action names, extra names and class names.
     */
    static final String X = "com.mivorio.dev128364.app353262.";
    /**
     * Enclosure URL of the first feed item, Ep 2, which is row 0 on the 8299 screen.
     */
    static final String EP2 = "http://localhost:8299/ep2.mp3";

    final Application app = RuntimeEnvironment.getApplication();
    AudioService audio;
    AudioCacheService cache;
    /**
     * Set by open when it is given a port, and stopped in tearDown. Only the last server opened is
     * held here.
     */
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Reports external storage as mounted before the services are created, so code that checks
        // the storage state finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        audio = Robolectric.buildService(AudioService.class).create().get();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Registers three bind intents: the audio START action, the cache START action, and a
        // plain explicit cache intent. A bind whose intent matches none of these would not receive
        // these instances.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(X + "audio.action.START", null, app, AudioService.class),
                new ComponentName(app, AudioService.class), audio.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(X + "AudioCache.action.START", null, app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /** Runs the playlist managers on what the screen started, as the system would; keeps the rest. */
    List<Intent> pump() {
        // Runs at most 10 rounds, so a manager that keeps starting services cannot loop forever;
        // anything still queued after round 10 stays unread.
        List<Intent> others = new ArrayList<>();
        for (int round = 0; round < 10; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent i = shadowOf(app).getNextStartedService();
            // Stops at the first round in which no service was started.
            if (i == null) break;
            String c = i.getComponent().getClassName();
            if (c.endsWith("_PlaylistManager")) {
                try {
                    // Builds a fresh manager for each intent and calls its onHandleIntent
                    // reflectively. A failure in the handler arrives wrapped and is rethrown as an
                    // AssertionError.
                    Service s = Robolectric.buildService(Class.forName(c).asSubclass(Service.class)).create().get();
                    s.getClass().getDeclaredMethod("onHandleIntent", Intent.class).invoke(s, i);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            } else {
                // Intents for the other services are returned in the order they were started.
                others.add(i);
            }
        }
        return others;
    }

    <T extends Activity> T open(Class<T> screen, int port) throws Exception {
        // Port 0 means no server. For any other port, the feed's enclosure port is rewritten to
        // match, so 8300 serves episode URLs on localhost:8300.
        if (port != 0) server = PlaylistManagerTest.serve(port, PlaylistManagerTest.FEED.replace("8299", "" + port));
        T a = Robolectric.buildActivity(screen).setup().get();
        // Lets the load or expand that the screen started finish before the test reads the list.
        // The other intents that are returned are dropped.
        pump();
        return a;
    }

    /** The last of the intents whose action or class contains the text. */
    static Intent find(List<Intent> intents, String text) {
        Intent found = null;
        // A null action is joined as the text "null", and a later match replaces an earlier one,
        // so the most recent intent wins.
        for (Intent i : intents)
            if ((i.getAction() + i.getComponent()).contains(text)) found = i;
        // Fails with the searched text as the message when nothing matches.
        assertNotNull(text, found);
        return found;
    }

    static String row(ListView list, int position, int id) {
        // Builds a new row with no view to reuse, so it reflects the current adapter state.
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The context menu entries of a row, as their titles. */
    static List<String> contextMenu(Activity a, ContextMenu menu, int position) {
        ListView list = ((android.app.ListActivity) a).getListView();
        // Clearing keeps entries from an earlier row from piling up. The same menu then serves
        // entry, so contextMenu must be called for the wanted row just before entry.
        menu.clear();
        // The menu info carries the position as both position and id.
        a.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list, position, position));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    static MenuItem entry(ContextMenu menu, String title) {
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(title)) return menu.getItem(i);
        // Fails with the wanted title when no item has it.
        throw new AssertionError(title);
    }

    /** Hands the screen's AudioService intents to the bound service, as the system would, and lets it prepare. */
    void toAudio(List<Intent> intents) {
        for (Intent i : intents)
            if (i.getComponent().getClassName().endsWith(".AudioService")) audio.onStartCommand(i, 0, 1);
        // Advances the main looper's clock by 100 ms, which covers the 10 ms preparation delay set
        // in media, so the player can prepare and start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void media(String source) {
        // Registers a 5000 ms duration and a 10 ms preparation delay. The shadow player fails on a
        // data source with no registered info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(5000, 10));
    }

    static MenuBuilder optionsMenu(Activity a) {
        MenuBuilder menu = new MenuBuilder(a);
        // Builds the menu through the panel callbacks, as the window would, so the visibility set
        // during prepare applies. Calling onPreparePanel again later refreshes it.
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    @Test
    public void podcast8299ExpandsItsFeedIntoTheListAndATapOpensTheEpisode() throws Exception {
        Podcast8299 a = open(Podcast8299.class, 8299);
        ListView list = a.getListView();
        // The feed served by open has two items, newest first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ep 2", row(list, 0, R.id.title));
        // The row joins the formatted duration and the description: 01:02:03 shows as 1:02:03, and
        // 95 seconds as 1:35.
        assertEquals("1:02:03 - Second", row(list, 0, R.id.description));
        assertEquals("1:35 - First", row(list, 1, R.id.description));
        // A row layout without a date view still draws a dated item.
        assertNotNull(new PlaylistAdapter(a, a.playlist, null, android.R.layout.simple_list_item_1).getView(0, null, list));

        shadowOf(list).performItemClick(1);
        Intent episode = shadowOf(a).getNextStartedActivity();
        assertEquals(X + "Podcast8299_Episode", episode.getComponent().getClassName());
        // Tapping row 1 starts the episode screen with TRACK_INDEX 1.
        assertEquals(1, episode.getIntExtra("TRACK_INDEX", -1));
    }

    @Test
    public void contextMenuFollowsTheCacheStateAndDownloadShowsInTheRow() throws Exception {
        Podcast8299 a = open(Podcast8299.class, 8299);
        ContextMenu menu = new ContextMenuBuilder(a);
        // Row 0 is neither cached nor in progress here, so it shows the full set of entries.
        assertEquals(List.of("Download and play", "Download", "Stream", "Share", "Track info"), contextMenu(a, menu, 0));

        a.onContextItemSelected(entry(menu, "Download and play"));
        // Download and play sends FileDownloader the item's URL with autoplay set.
        Intent download = find(pump(), "FileDownloader");
        assertEquals(EP2, download.getStringExtra(X + "extra.FROM_URI"));
        assertTrue(download.getBooleanExtra(X + "extra.AUTOPLAY", false));
        assertEquals(CacheStatus.QUEUED.getLabel(a), row(a.getListView(), 0, R.id.status));
        // While the item is queued, the download entries and the Play entry drop out.
        assertEquals(List.of("Stream", "Share", "Track info"), contextMenu(a, menu, 0));
        // Stands in for the cache reporting a finished download with autoplay. The screen answers
        // with PLAY on track 0.
        app.sendBroadcast(new Intent(X + "AudioCache.broadcast.DOWNLOADED").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(X + "extra.FROM_URI", EP2).putExtra(X + "extra.AUTOPLAY", true));
        assertEquals(0, find(pump(), "action.PLAY").getIntExtra(X + "extra.TRACK_INDEX", -1));

        // States set directly on the cache service change the menu on the next build.
        cache.setState(EP2, CacheStatus.DOWNLOADING);
        assertEquals(List.of("Cancel download", "Share", "Track info"), contextMenu(a, menu, 0));
        a.onContextItemSelected(entry(menu, "Cancel download"));
        assertEquals(X + "FileDownloader.action.CANCEL", find(pump(), "FileDownloader").getAction());

        // A nonzero stored value with STOPPED adds Rewind, and choosing it resets the value to 0.
        cache.setInt(EP2, 5000);
        cache.setState(EP2, CacheStatus.STOPPED);
        assertEquals(List.of("Download and play", "Download", "Stream", "Rewind", "Share", "Track info"), contextMenu(a, menu, 0));
        a.onContextItemSelected(entry(menu, "Rewind"));
        assertEquals(0, cache.getInt(EP2));

        // With this flag set, the row gets the downloaded entries, Play and Delete.
        cache.setBoolean(EP2, true);
        assertEquals(List.of("Play", "Delete", "Share", "Track info"), contextMenu(a, menu, 0));
        a.onContextItemSelected(entry(menu, "Delete"));
        assertFalse(cache.isLocked(EP2));
    }

    @Test
    public void streamStartsTheServiceOnTheItemAndShareSendsListeningTo() throws Exception {
        Podcast8299 a = open(Podcast8299.class, 8299);
        ContextMenu menu = new ContextMenuBuilder(a);
        contextMenu(a, menu, 1);
        // Streaming row 1 sends PLAY with index 1.
        a.onContextItemSelected(entry(menu, "Stream"));
        Intent play = find(pump(), "action.PLAY");
        assertEquals(1, play.getIntExtra(X + "extra.TRACK_INDEX", -1));
        // An identity check: the service holds the screen's own playlist object, not a copy.
        assertTrue(audio.getPlaylist() == a.playlist);

        contextMenu(a, menu, 0);
        a.onContextItemSelected(entry(menu, "Share"));
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Ep 2"));
    }

    @Test
    public void optionsRefreshRepeatGotoAndPreferences() throws Exception {
        Podcast8299 a = open(Podcast8299.class, 8299);
        MenuBuilder menu = optionsMenu(a);
        // The options menu has no share item.
        assertNull(menu.findItem(R.id.share));
        // Goto is visible while the service holds a playlist.
        assertTrue(menu.findItem(R.id.goto_current_track).isVisible());
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.goto_current_track));
        assertEquals(0, shadowOf(a).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));
        audio.setPlaylist(null);
        // The panel must be prepared again for the cleared playlist to hide the item.
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertFalse(menu.findItem(R.id.goto_current_track).isVisible());

        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.refresh));
        // Refresh shows an action view while the manager runs, and the view is cleared once pump
        // lets the manager finish.
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        pump();
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(2, a.getListView().getAdapter().getCount());

        // Repeat changes the mode on the service's playlist, so the playlist is handed back to the
        // service first.
        audio.setPlaylist(a.playlist);
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, audio.getPlaylist().getRepeatMode());
        // The mode is also stored, by name, under REPEAT_MODE in the SoundBoardActivity
        // preferences.
        assertEquals("ALL_TRACKS", app.getSharedPreferences(X + "SoundBoardActivity", 0).getString("REPEAT_MODE", ""));

        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.preferences));
        assertEquals(X + "PodcastPreferences", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The TRACK_INDEX of the last TRACK_CHANGED the service sent. */
    int trackChanged() {
        // Looks through every broadcast sent so far and takes the last one.
        return find(shadowOf(app).getBroadcastIntents(), "TRACK_CHANGED").getIntExtra(X + "extra.TRACK_INDEX", -1);
    }

    @Test
    public void contextPlayPauseAndStopDriveTheServiceOnTheCurrentRow() throws Exception {
        Podcast8299 a = open(Podcast8299.class, 8299);
        // Marks EP2 as cached and registers its cache path, so Play opens the local copy.
        cache.setBoolean(EP2, true);
        media(cache.getPath(EP2));
        ContextMenu menu = new ContextMenuBuilder(a);
        contextMenu(a, menu, 0);
        a.onContextItemSelected(entry(menu, "Play"));
        toAudio(pump());
        assertTrue(audio.isPlaying());
        assertEquals(0, trackChanged());
        assertTrue(contextMenu(a, menu, 0).containsAll(List.of("Pause", "Stop")));
        // Only the playing row gets Pause.
        assertFalse(contextMenu(a, menu, 1).contains("Pause"));
        // Rebuilds the menu for row 0, because the previous call filled it for row 1.
        contextMenu(a, menu, 0);
        a.onContextItemSelected(entry(menu, "Pause"));
        toAudio(pump());
        assertTrue(audio.isPaused());
        assertEquals(PlayerState.Paused, a.playlist.getState());
        assertTrue(contextMenu(a, menu, 0).containsAll(List.of("Play", "Stop")));
        a.onContextItemSelected(entry(menu, "Stop"));
        toAudio(pump());
        assertTrue(audio.isStopped());
        // Once stopped, row 0 is back to the menu of a downloaded item.
        assertEquals(List.of("Play", "Delete", "Share", "Track info"), contextMenu(a, menu, 0));
    }

    @Test
    public void transportBarAndOptionsStop() throws Exception {
        // Both episodes are registered because Next moves playback to ep1.
        media(EP2);
        media("http://localhost:8299/ep1.mp3");
        Podcast8299 a = open(Podcast8299.class, 8299);
        a.findViewById(R.id.play).performClick();
        toAudio(pump());
        assertTrue(audio.isPlaying());
        // Play starts at track 0. Next then goes to 1, and Prev returns to 0.
        assertEquals(0, trackChanged());
        a.findViewById(R.id.next).performClick();
        toAudio(pump());
        assertEquals(1, trackChanged());
        assertEquals(1, a.playlist.getCurrentIndex());
        a.findViewById(R.id.pause).performClick();
        toAudio(pump());
        assertTrue(audio.isPaused());
        a.findViewById(R.id.prev).performClick();
        toAudio(pump());
        assertEquals(0, trackChanged());
        a.findViewById(R.id.stop).performClick();
        toAudio(pump());
        assertTrue(audio.isStopped());

        a.findViewById(R.id.play).performClick();
        toAudio(pump());
        assertTrue(audio.isPlaying());
        MenuBuilder menu = optionsMenu(a);
        // The options Stop item also reaches the service.
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.stop));
        toAudio(pump());
        assertTrue(audio.isStopped());

        // Not on this playlist: the buttons move the list's own cursor and start nothing.
        audio.setPlaylist(null);
        a.findViewById(R.id.next).performClick();
        assertEquals(1, a.playlist.getCurrentIndex());
        a.findViewById(R.id.prev).performClick();
        assertEquals(0, a.playlist.getCurrentIndex());
        assertTrue(pump().isEmpty());
    }

    /** Serves the episodes, as the download of the row's item would fetch them, and runs the download. */
    void download(Activity a, int row, String entry) throws Exception {
        // Any path under /ep answers with 100 zero bytes as audio/mpeg, which covers both
        // episodes. It needs the server that open started.
        server.createContext("/ep", ex -> {
            ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
            ex.sendResponseHeaders(200, 100);
            ex.getResponseBody().write(new byte[100]);
            ex.close();
        });
        ContextMenu menu = new ContextMenuBuilder(a);
        contextMenu(a, menu, row);
        a.onContextItemSelected(entry(menu, entry));
        // A fresh FileDownloader runs, synchronously, the intent the menu entry started.
        Service downloader = Robolectric.buildService(FileDownloader.class).create().get();
        downloader.getClass().getDeclaredMethod("onHandleIntent", Intent.class).invoke(downloader, find(pump(), "FileDownloader"));
    }

    @Test
    public void downloadedItemsPlayFromTheCopy() throws Exception {
        Podcast8299 a = open(Podcast8299.class, 8299);
        // The list the manager loaded hands the cache flag to the service with it, so the play
        // button takes the downloaded copy.
        download(a, 0, "Download");
        // The copy's path must be registered before playback can use it.
        media(cache.getPath(EP2));
        a.findViewById(R.id.play).performClick();
        toAudio(pump());
        assertTrue(audio.isPlaying() && audio.isCachedPlayback());

        String ep1 = "http://localhost:8299/ep1.mp3";
        // Download and play on row 1 ends with the cache broadcast, which makes the screen send
        // PLAY. toAudio then delivers that intent.
        download(a, 1, "Download and play");
        media(cache.getPath(ep1));
        toAudio(pump());
        assertEquals(1, trackChanged());
        assertTrue(audio.isPlaying() && audio.isCachedPlayback());
        // The cache records the copy that is playing as PLAYING.
        assertEquals(CacheStatus.PLAYING, cache.getState(ep1));
    }

    @Test
    public void nextLeavesTheStreamedRowStoppedSoItOffersStreamAgain() throws Exception {
        media(EP2);
        media("http://localhost:8299/ep1.mp3");
        Podcast8299 a = open(Podcast8299.class, 8299);
        ContextMenu menu = new ContextMenuBuilder(a);
        contextMenu(a, menu, 0);
        a.onContextItemSelected(entry(menu, "Stream"));
        toAudio(pump());
        // Streaming marks the row STREAMING in the cache.
        assertEquals(CacheStatus.STREAMING, cache.getState(EP2));
        a.findViewById(R.id.next).performClick();
        toAudio(pump());
        // Moving on leaves the previous row STOPPED rather than STREAMING.
        assertEquals(CacheStatus.STOPPED, cache.getState(EP2));
        assertTrue(contextMenu(a, menu, 0).contains("Stream"));
    }

    @Test
    public void downloadAndPlayOnAPausedRowGoesOnFromTheCopy() throws Exception {
        media(EP2);
        Podcast8299 a = open(Podcast8299.class, 8299);
        ContextMenu menu = new ContextMenuBuilder(a);
        contextMenu(a, menu, 0);
        a.onContextItemSelected(entry(menu, "Stream"));
        toAudio(pump());
        // Advances the clock one second, so the position at pause is at least 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        a.findViewById(R.id.pause).performClick();
        toAudio(pump());
        int pausedAt = audio.getPosition();
        assertTrue(pausedAt >= 1000);
        download(a, 0, "Download and play");
        media(cache.getPath(EP2));
        toAudio(pump());
        assertTrue(audio.isPlaying() && audio.isCachedPlayback());
        // Playback from the copy resumes no earlier than the paused position.
        assertTrue(audio.getPosition() >= pausedAt);
    }

    @Test
    public void repeatBoxStepsFromTheListsModeOnEachScreen() throws Exception {
        List<Activity> screens = new ArrayList<>(List.of(open(Podcast8299.class, 8299)));
        // Stopped here because open replaces the server field, and tearDown stops only the last
        // server.
        server.stop(0);
        screens.add(open(Podcast8300.class, 8300));
        // Port 0 starts no server, since 8301 needs no feed.
        screens.add(open(Podcast8301.class, 0));
        for (Activity a : screens) {
            List<String> seen = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                a.findViewById(R.id.indicator_repeat_box).performClick();
                seen.add(app.getSharedPreferences(X + "SoundBoardActivity", 0).getString("REPEAT_MODE", "")
                        + ": " + ShadowToast.getTextOfLatestToast());
            }
            // Starting from OFF, each tap steps ONE_TRACK, then ALL_TRACKS, then OFF. Each step is
            // stored and shown as a toast, the same on every screen.
            assertEquals(List.of("ONE_TRACK: " + app.getString(R.string.repeating_current_song),
                    "ALL_TRACKS: " + app.getString(R.string.repeating_all_songs),
                    "OFF: " + app.getString(R.string.repeat_is_off)), seen);
        }
    }

    @Test
    public void podcast8300ExpandsItsFeed() throws Exception {
        Podcast8300 a = open(Podcast8300.class, 8300);
        assertEquals(2, a.getListView().getAdapter().getCount());
        // Row 1 is Ep 1, the older feed item.
        assertEquals("Ep 1", row(a.getListView(), 1, R.id.title));
        assertTrue(contextMenu(a, new ContextMenuBuilder(a), 1).contains("Track info"));
    }

    @Test
    public void podcast8301BuildsItsListAtOnce() throws Exception {
        Podcast8301 a = open(Podcast8301.class, 0);
        assertEquals(2, a.getListView().getAdapter().getCount());
        // Podcast8301's rows come from its arrays without a feed, and row 1 is the live stream.
        assertEquals("Live stream", row(a.getListView(), 1, R.id.title));
        assertTrue(contextMenu(a, new ContextMenuBuilder(a), 1).contains("Track info"));
    }
}
