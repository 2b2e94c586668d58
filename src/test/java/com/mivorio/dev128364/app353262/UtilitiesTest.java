/*
 * Robolectric unit tests for small helpers: hex colour parsing, a char ring buffer, hash folding,
 * path resolution and file reads, and a task that repeats on the main looper. Each test calls a
 * helper directly and checks the values it returns, and the PeriodicTask test moves the main
 * looper's fake clock forward instead of sleeping.
 */
package com.mivorio.dev128364.app353262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void colorParserExpandsShortForms() {
        // Three digits expand by doubling each one (f0a gives FF00AA) with alpha FF, a fourth
        // leading digit becomes the alpha (8 gives 88), and six digits get alpha FF.
        assertEquals(0xFFFF00AA, ColorParser.parseHexColor("#f0a"));
        assertEquals(0x88FF00AA, ColorParser.parseHexColor("#8f0a"));
        assertEquals(0xFFBEBEBE, ColorParser.parseHexColor("#bebebe"));
    }

    @Test
    public void charRingBufferWrapsAndMatchesTail() {
        CharRingBuffer b = new CharRingBuffer(3);
        // A buffer built with 3 reports room for 4 when empty, so after "abcdef" it keeps only the
        // newest four chars, "cdef".
        assertEquals(4, b.remainingCapacity());
        for (char c : "abcdef".toCharArray()) {
            b.addLast(c);
        }
        assertEquals("cdef", b.toString());
        assertTrue(b.endsWithSequence("ef"));
        // "cd" is held but not at the tail, so it does not match.
        assertFalse(b.endsWithSequence("cd"));
        assertTrue(b.endsWithChars("def".toCharArray()));
        // removeFirst takes the oldest char; addFirst then puts 'z' ahead of "def".
        assertEquals('c', b.removeFirst());
        b.addFirst('z');
        assertEquals('z', b.peekFirst());
        assertEquals('f', b.peekLast());
        assertEquals("zdef", b.toString());
    }

    @Test
    public void hashUtilsFoldsArraysAndNulls() {
        // 134 equals 37 * 1 + 97, where 97 is "a".hashCode().
        assertEquals(134, HashUtils.combineHash(1, "a"));
        // Array elements fold in one at a time, the same as chained calls, and a null element
        // takes part too.
        assertEquals(HashUtils.combineHash(HashUtils.combineHash(1, "a"), null),
                HashUtils.combineHash(1, new Object[] {"a", null}));
        // An empty array leaves the seed unchanged.
        assertEquals(1, HashUtils.combineHash(1, new int[0]));
    }

    @Test
    public void fileUtilsResolvesAndReadsPaths() throws Exception {
        String sep = File.separator;
        assertEquals("a" + sep, FileUtils.withTrailingSeparator("a"));
        assertEquals(sep, FileUtils.withTrailingSeparator(null));
        assertEquals(sep + "sd" + sep + "img.png",
                FileUtils.resolvePath("img.png", sep + "sd" + sep + "index.html"));
        // A base path with no directory part yields an empty string, not the bare name.
        assertEquals("", FileUtils.resolvePath("img.png", "index.html"));
        // A name with a scheme-like prefix comes back unchanged.
        assertEquals("FILE:/x", FileUtils.resolvePath("FILE:/x", "/y/z"));
        File f = File.createTempFile("utils", ".bin");
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[20000]);
        out.close();
        assertTrue(FileUtils.fileExists("file://" + f.getPath()));
        assertEquals(10000, FileUtils.openFileStream(f.getPath(), 10000).available());
        // Each read closes its file.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            // The streams are dropped unclosed; 50 calls must not leave 50 descriptors open.
            FileUtils.openFileStream(f.getPath(), 0);
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
        assertFalse(FileUtils.fileExists(f.getPath() + ".missing"));
    }

    @Test
    public void periodicTaskRepeatsUntilStopped() {
        final int[] runs = new int[1];
        PeriodicTask task = new PeriodicTask(new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        });
        task.start();
        // Even with a second start, only three runs happen in 1600 ms.
        task.start();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(1600, TimeUnit.MILLISECONDS);
        assertEquals(3, runs[0]);
        task.stop();
        // After stop, more looper time adds no runs.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(1600, TimeUnit.MILLISECONDS);
        assertEquals(3, runs[0]);
    }
}
