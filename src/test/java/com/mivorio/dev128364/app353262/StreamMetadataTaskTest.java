/*
 * Tests the ICY metadata reader against a raw socket server that answers a single request.
 * readTitle's server skips the request, then writes the chosen head, 16 audio bytes, a length byte
 * of 2, a 32-byte metadata block and 64 more audio bytes. The task's callback stores the title and
 * station name in got, and the result comes back as "title|name". get plus a looper idle ensure
 * the callback has run before the values are read.
 */
package com.mivorio.dev128364.app353262;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamMetadataTaskTest {

    /**
     * This block is 39 bytes, so only its first 32 are sent: "StreamTitle='Band - Song';Stream",
     * which still holds the whole title.
     */
    static final String BLOCK = "StreamTitle='Band - Song';StreamUrl='';";

    /** Serves one response: the head, 16 audio bytes, one ICY block with the title, more audio. */
    private static String readTitle(String head, String block) throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                int n = 0;
                // Reads request bytes until \r\n\r\n. n counts how many characters of that
                // sequence have matched in a row and drops back to 0 on any mismatch.
                while (n < 4) {
                    n = (in.read() == (n % 2 == 0 ? '\r' : '\n')) ? n + 1 : 0;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(head.getBytes("ISO-8859-1"));
                out.write(new byte[16]);
                // In ICY the length byte counts 16-byte units, so 2 announces a 32-byte block.
                out.write(2);
                byte[] meta = block.getBytes("ISO-8859-1");
                out.write(meta, 0, Math.min(meta.length, 32));
                // Zero bytes pad the block to 32, then add 64 bytes of audio after it.
                out.write(new byte[32 - Math.min(meta.length, 32) + 64]);
                OutputStream o = s.getOutputStream();
                o.write(out.toByteArray());
                o.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        t.start();
        final String[] got = new String[2];
        StreamMetadataTask task = new StreamMetadataTask((title, name) -> {
            got[0] = title;
            got[1] = name;
        }, 5000);
        // get waits for the background work, and the idle runs onPostExecute, where the callback
        // fires, on the main looper.
        task.execute("http://127.0.0.1:" + server.getLocalPort() + "/live").get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        server.close();
        return got[0] + "|" + got[1];
    }

    @Test
    public void icyTitleIsReadAtTheAnnouncedInterval() throws Exception {
        assertEquals("Band - Song|Radio", readTitle("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n"
                + "icy-name: Radio\r\nicy-metaint: 16\r\n\r\n", BLOCK));
    }

    @Test
    public void icyHeaderLinesInsideTheBodyAreScanned() throws Exception {
        // The real headers carry no metaint here. The ICY status line and headers arrive at the
        // start of the body, and the name comes back empty because no icy-name is sent.
        assertEquals("Band - Song|", readTitle("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\n"
                + "ICY 200 OK\r\nicy-metaint: 16\r\n\r\n", BLOCK));
    }

    @Test
    public void aTitleThatFillsItsBlockKeepsItsLastBytes() throws Exception {
        // This block is exactly 32 bytes, 13 + 17 + 2, so there is no padding and the title's
        // final character sits in the block's last byte.
        assertEquals("Exact Fit Title 0|", readTitle("HTTP/1.0 200 OK\r\nicy-metaint: 16\r\n\r\n",
                "StreamTitle='Exact Fit Title 0';"));
    }
}
