/*
 * Exercises the track-info background tasks on their own, outside any screen. StreamLoadTask and
 * MetadataTask read tags through the media metadata retriever, and TextLoadTask reads a stream
 * server's status page. Each listener writes its result into the one-slot result array. run blocks
 * on the task and drains the main looper, so the listener has fired before any assertion. Failures
 * must deliver the shared empty instances, checked by identity.
 */
package com.mivorio.dev128364.app353262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {

    /**
     * Every listener writes into this single slot, so it must be read right after each run, before
     * the next task overwrites it.
     */
    private final Object[] result = new Object[1];

    /** Runs the task to its onPostExecute on the main looper. */
    private void run(AsyncTask<?, ?, ?> task) throws Exception {
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Robolectric's MediaMetadataRetriever stands in for the platform decoder: it serves the
    // tags registered for a data source.
    @Test
    public void remoteFileAndAssetTagsReachTheListener() throws Exception {
        // The tags are registered against this exact string, so the task must hand the retriever
        // the same URL.
        String url = "http://127.0.0.1:8/ep1.mp3";
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_TITLE, "Ep 1");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Host");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Show");
        run(new StreamLoadTask(s -> result[0] = s).execute(url));
        Station s = (Station) result[0];
        // Only an album artist is registered, yet it is expected as the artist, and the missing
        // year prints as an empty string.
        assertEquals("Ep 1|Host|Show|", s.getTitle() + "|" + s.getArtist() + "|" + s.getAlbum() + "|" + s.getYear());

        File f = File.createTempFile("asset", ".mp3");
        // Sixty-four bytes make the range at offset 16 with length 32 lie wholly inside the file.
        new FileOutputStream(f).write(new byte[64]);
        AssetFileDescriptor afd = new AssetFileDescriptor(
                ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY), 16, 32);
        // Tags are registered for this descriptor, offset and length, so they match only if the
        // task passes afd's same 16 and 32.
        DataSource ds = DataSource.toDataSource(afd.getFileDescriptor(), 16, 32);
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
        run(new MetadataTask(st -> result[0] = st).execute(afd));
        s = (Station) result[0];
        assertEquals("Band 2001", s.getArtist() + " " + s.getYear());
    }

    @Test
    public void liveStreamStatusPageGivesListenersAndBitrate() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", ex -> {
            // The song comes last, so its own comma survives: the expected title is "Band - Song,
            // live".
            byte[] body = ("<html><body>12,1,30,100,9,128,Band - Song, live</body></html>").getBytes();
            // The 404 for any agent not starting with "Mozilla" makes the test fail unless the
            // task sends such an agent.
            ex.sendResponseHeaders(ex.getRequestHeaders().getFirst("User-Agent").startsWith("Mozilla") ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            run(new TextLoadTask(src -> result[0] = src).execute(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3"));
        } finally {
            server.stop(0);
        }
        StreamSource s = (StreamSource) result[0];
        assertEquals("12 1 30 100 9 128 Band - Song, live", s.getCurrentListeners() + " " + s.getStatus() + " "
                + s.getPeakListeners() + " " + s.getMaxListeners() + " " + s.getUniqueListeners() + " "
                + s.getBitrate() + " " + s.getSongTitle());
    }

    @Test
    public void failingAddressGivesTheEmptyResult() throws Exception {
        // Binding and then closing a socket yields a local port with nothing listening, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        String url = "http://127.0.0.1:" + closed.getLocalPort() + "/a.mp3";
        closed.close();
        run(new TextLoadTask(src -> result[0] = src).execute(url));
        // assertSame requires the very instance returned by StreamSource.empty(), not merely an
        // equal one.
        assertSame(StreamSource.empty(), result[0]);
        // With an exception registered for this URL, the retriever throws when given it, which
        // sends StreamLoadTask down its failure path.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url), new IllegalArgumentException());
        run(new StreamLoadTask(s -> result[0] = s).execute(url));
        assertSame(Station.empty(), result[0]);
    }
}
