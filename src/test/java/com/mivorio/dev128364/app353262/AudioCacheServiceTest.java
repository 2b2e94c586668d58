/*
 * Robolectric tests of AudioCacheService against a local HTTP server. setUp serves a 20000-byte
 * body for any path, and special names select a 404, an HTML content type, or a slow body that
 * stalls until the release latch opens. Every broadcast the service sends is captured in sent.
 * pump acts as the system: it starts queued services and idles the main looper until a condition
 * holds. So each test starts an action, pumps, then asserts on the broadcasts and on the service's
 * map state.
 */
package com.mivorio.dev128364.app353262;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Package prefix shared by every action and extra name the service uses.
     */
    static final String P = "com.mivorio.dev128364.app353262.";
    /**
     * Filled in setUp; its length is the Content-Length of normal responses and the expected size
     * of the cached file.
     */
    static final byte[] AUDIO = new byte[20000];

    Application app;
    HttpServer server;
    String base;
    AudioCacheService service;
    /**
     * Holds the slow response open; the cancel test or tearDown counts it down so the server
     * thread does not wait out its 10 s.
     */
    final CountDownLatch release = new CountDownLatch(1);
    /**
     * Every captured broadcast in arrival order; count and last scan it.
     */
    final List<Intent> sent = new ArrayList<Intent>();
    /**
     * One service per worker class, created when it is first started and reused afterwards, as the
     * system keeps a running service.
     */
    final Map<Class<?>, Service> workers = new HashMap<Class<?>, Service>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Marks external storage as mounted for code that checks its state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Arrays.fill(AUDIO, (byte) 7);
        // Port 0 lets the OS pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            boolean slow = path.endsWith("slow.mp3");
            ex.getResponseHeaders().add("Content-Type", path.endsWith("page.mp3") ? "text/html; charset=utf-8" : "audio/mpeg");
            // The slow body announces 100000 bytes but sends only 8192 at first, so the client
            // sees progress and then blocks mid-download.
            ex.sendResponseHeaders(path.endsWith("missing.mp3") ? 404 : 200, slow ? 100000 : AUDIO.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(AUDIO, 0, slow ? 8192 : AUDIO.length);
                if (slow) {
                    o.flush();
                    // Waits at most 10 s; the remaining bytes are written only after that, and a
                    // write to a client that has gone away is swallowed below.
                    release.await(10, TimeUnit.SECONDS);
                    o.write(new byte[100000 - 8192]);
                }
            } catch (Exception e) {
                // client went away
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        IntentFilter f = new IntentFilter();
        for (String a : new String[] {"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "STATUS_CHANGE", "ERROR", "LOADED", "SAVED"})
            f.addAction(P + "AudioCache.broadcast." + a);
        f.addAction(P + "FileDownloader.broadcast.PROGRESS");
        f.addAction(P + "FileDownloader.broadcast.CANCELLED");
        // Added so that broadcasts carrying the default category still match this filter.
        f.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, f, Context.RECEIVER_NOT_EXPORTED);
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    /** Starts what the services started, as the system would, and runs the main looper until done. */
    void pump(BooleanSupplier done) throws Exception {
        // A 10 s wall-clock limit turns a hang into an assertion failure.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Intent i;
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                // Starts aimed at the cache service go back to the instance under test, so its
                // state is shared; any other class is treated as a worker.
                Class<?> c = Class.forName(i.getComponent().getClassName());
                if (c == AudioCacheService.class) {
                    service.onStartCommand(i, 0, 1);
                    continue;
                }
                if (!workers.containsKey(c))
                    workers.put(c, Robolectric.buildService(c.asSubclass(Service.class)).create().get());
                workers.get(c).onStartCommand(i, 0, 1);
            }
            // Idling runs posted callbacks and delivers queued broadcasts; the short sleep gives
            // the server and background threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    int count(String action) {
        int n = 0;
        for (Intent i : sent)
            if (i.getAction().endsWith(action)) n++;
        return n;
    }

    Intent last(String action) {
        Intent found = null;
        for (Intent i : sent)
            if (i.getAction().endsWith(action)) found = i;
        return found;
    }

    void start(String action, String uri) throws Exception {
        Intent i = new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class);
        i.putExtra(P + "extra.FROM_URI", uri);
        // AUTOPLAY is set so tests can check that the DOWNLOADED broadcast echoes it.
        i.putExtra(P + "extra.AUTOPLAY", true);
        service.onStartCommand(i, 0, 1);
    }

    String download(String uri) throws Exception {
        start("DOWNLOAD", uri);
        // Waits for either outcome, so failing downloads also return; the result is the path
        // stored under the URI.
        pump(() -> count("broadcast.DOWNLOADED") + count("ERROR") > 0);
        return service.getString(uri);
    }

    @Test
    public void downloadFetchesFileIntoCache() throws Exception {
        String uri = base + "a.mp3";
        File file = new File(download(uri));
        // The same URI must appear on DOWNLOADING and on PROGRESS, and DOWNLOADED must carry the
        // path of the cache file.
        assertEquals(Arrays.asList(uri, uri, file.getPath()), Arrays.asList(last("AudioCache.broadcast.DOWNLOADING").getStringExtra(P + "extra.FROM_URI"),
                last("PROGRESS").getStringExtra(P + "extra.FROM_URI"), last("AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.TO_PATH")));
        assertEquals(AUDIO.length, last("PROGRESS").getLongExtra(P + "extra.TOTAL_BYTES", 0));
        assertTrue(last("AudioCache.broadcast.DOWNLOADED").getBooleanExtra(P + "extra.AUTOPLAY", false));
        assertEquals(CacheStatus.DOWNLOADED, service.getState(uri));
        // A finished download is reported as locked; the delete test checks that the lock is then
        // cleared.
        assertTrue(service.isLocked(uri));
        assertEquals(AUDIO.length, file.length());
        assertTrue(file.getPath().startsWith(service.getCacheDirPath()));
    }

    @Test
    public void secondDownloadIsAlreadyInCache() throws Exception {
        String uri = base + "a.mp3";
        String path = download(uri);
        start("DOWNLOAD", uri);
        // A repeat download is answered from the map: one ALREADY_IN_CACHE with the same path,
        // state READY, and no worker started.
        pump(() -> count("ALREADY_IN_CACHE") == 1);
        assertEquals(path, last("ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
        assertEquals(CacheStatus.READY, service.getState(uri));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void deleteRemovesDownloadedFile() throws Exception {
        String uri = base + "a.mp3";
        File file = new File(download(uri));
        start("DELETE", uri);
        pump(() -> count("DELETED") == 1);
        assertFalse(file.exists());
        assertFalse(service.isLocked(uri));
        assertEquals(CacheStatus.READY, service.getState(uri));
    }

    @Test
    public void cancelMidDownloadLeavesNoFile() throws Exception {
        String uri = base + "slow.mp3";
        start("DOWNLOAD", uri);
        // Waits for the first progress, so the worker is blocked on the stalled body when the
        // cancel arrives.
        pump(() -> count("PROGRESS") > 0);
        assertEquals(CacheStatus.DOWNLOADING, service.getState(uri));
        service.cancelDownload(uri);
        pump(() -> count("FileDownloader.broadcast.CANCELLED") > 0);
        // Opening the latch lets the server finish, so the blocked read returns and the worker can
        // act on the cancel.
        release.countDown();
        // The worker reports CANCELLED again once it has dropped the partial file.
        pump(() -> count("FileDownloader.broadcast.CANCELLED") == 2);
        assertEquals(CacheStatus.CANCELLED, service.getState(uri));
        assertEquals("CANCELLED", last("STATUS_CHANGE").getStringExtra(P + "extra.STATUS"));
        // The cache directory must end up empty, so no partial file remains.
        assertEquals(0, new File(service.getCacheDirPath()).list().length);
        assertEquals(0, count("broadcast.DOWNLOADED"));
    }

    @Test
    public void notFoundAndHtmlPageReportError() throws Exception {
        // A 404 and an audio name served as HTML must both end in ERROR with a message, and leave
        // no file at the key's path.
        for (String name : new String[] {"missing.mp3", "page.mp3"}) {
            // Cleared each round so count and last see only this URI's broadcasts.
            sent.clear();
            String uri = base + name;
            download(uri);
            assertEquals(CacheStatus.ERROR, service.getState(uri));
            assertEquals(uri, last("ERROR").getStringExtra(P + "extra.FROM_URI"));
            assertNotNull(last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
            assertFalse(new File(service.getKey(uri)).exists());
        }
        assertEquals(0, count("broadcast.DOWNLOADED"));
    }

    @Test
    public void saveThenLoadRoundTripsStatusesAndPositions() throws Exception {
        // Loads first, because a cache that was never loaded is not saved, as loadAndSaveRules
        // shows.
        service.requestFile("T_cache.dat");
        pump(() -> count("LOADED") == 1);
        service.setStateWithValue("u1", 1234, CacheStatus.PAUSED);
        service.setString("u2", "/x/y.mp3");
        service.setBoolean("u2", true);
        service.setState("u2", CacheStatus.DOWNLOADED);
        Intent save = new Intent(P + "AudioCache.action.SAVE_CACHE").putExtra(P + "extra.FILENAME", "T_cache.dat");
        service.onStartCommand(save, 0, 1);
        pump(() -> count("SAVED") == 1);

        // A fresh instance starts empty, which proves the values below come from the file.
        service = Robolectric.buildService(AudioCacheService.class).create().get();
        assertEquals(CacheStatus.NONE, service.getState("u1"));
        service.onStartCommand(new Intent(P + "AudioCache.action.LOAD_CACHE").putExtra(P + "extra.FILENAME", "T_cache.dat"), 0, 1);
        pump(() -> count("LOADED") == 2);
        assertEquals(CacheStatus.PAUSED, service.getState("u1"));
        assertEquals(1234, service.getInt("u1"));
        assertFalse(service.isLocked("u1"));
        assertEquals(CacheStatus.DOWNLOADED, service.getState("u2"));
        assertEquals("/x/y.mp3", service.getString("u2"));
        assertTrue(service.isLocked("u2"));
        // The loaded map still reports its changes.
        service.setState("u1", CacheStatus.PLAYING);
        pump(() -> "PLAYING".equals(last("STATUS_CHANGE").getStringExtra(P + "extra.STATUS")));
    }

    @Test
    public void loadAndSaveRules() throws Exception {
        // A cache never loaded is not saved over the file; a missing file loads empty, a corrupt one fails.
        service.setState("u1", CacheStatus.QUEUED);
        // A.dat is never written, because nothing was loaded before the save.
        service.onStartCommand(new Intent(P + "AudioCache.action.SAVE_CACHE").putExtra(P + "extra.FILENAME", "A.dat"), 0, 1);
        try (FileOutputStream o = app.openFileOutput("B.dat", 0)) {
            o.write(new byte[] {9, 9});
        }
        service.requestFile("B.dat");
        // The corrupt B.dat gives ERROR and leaves the in-memory state untouched.
        pump(() -> count("ERROR") == 1);
        assertFalse(app.getFileStreamPath("A.dat").exists());
        assertEquals(CacheStatus.QUEUED, service.getState("u1"));
        service.requestFile("A.dat");
        // Loading the absent A.dat succeeds with an empty map, which drops u1.
        pump(() -> count("LOADED") == 1);
        assertFalse(service.hasEntry("u1"));
    }

    @Test
    public void statusAndEntryRules() throws Exception {
        for (CacheStatus s : CacheStatus.values())
            assertEquals(s.name(), s == CacheStatus.NONE || s == CacheStatus.READY, s.getLabel(app).isEmpty());
        AudioCacheMap map = new AudioCacheMap();
        List<CacheStatus> changes = new ArrayList<CacheStatus>();
        map.addListener((key, state) -> changes.add(state));
        // Defaults for an unknown key: int -1, empty string, NONE, unlocked and no entry.
        assertEquals(Arrays.asList(-1, "", CacheStatus.NONE, false, false), Arrays.asList(map.getInt("k"), map.getString("k"),
                map.getState("k"), map.isLocked("k"), map.hasEntry("k")));
        // An unknown key returns the shared empty item by reference.
        assertSame(CacheItem.empty(), map.getCacheItem("k"));
        assertEquals(map.getKey("k"), map.getPath("k"));
        // The same file name in different directories gives different keys, so the key depends on
        // the whole URI.
        assertNotEquals(map.getKey(base + "a.mp3"), map.getKey(base + "b/a.mp3"));
        map.setInt("k", 500);
        map.setState("k", CacheStatus.PAUSED);
        // Setting the same state twice notifies only once; setStateWithValue notifies and also
        // stores the position, so changes is PAUSED then STOPPED and the position is 700.
        map.setState("k", CacheStatus.PAUSED);
        map.setStateWithValue("k", 700, CacheStatus.STOPPED);
        assertEquals(Arrays.asList(CacheStatus.PAUSED, CacheStatus.STOPPED), changes);
        assertEquals(700, map.getCacheItem("k").position);
        // Only a running download is cancelled.
        service.setState("q", CacheStatus.QUEUED);
        // A QUEUED entry has no running worker to stop, so no service is started.
        service.cancelDownload("q");
        assertNull(shadowOf(app).getNextStartedService());
        // The map crosses processes as a Parcel.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        map.setBoolean("k", true);
        map.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The copy keeps the position, state and lock across the Parcel.
        AudioCacheMap copy = (AudioCacheMap) AudioCacheMap.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList(700, CacheStatus.STOPPED, true), Arrays.asList(copy.getInt("k"), copy.getState("k"), copy.isLocked("k")));
    }
}
