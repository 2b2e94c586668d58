/*
 * Runs the ringtone service on a small file-backed audio item and checks every effect it should
 * have. The service must insert a MediaStore row with ringtone flags and copy the file's bytes
 * into that row's stream. It must also point the system default ringtone at the row and end with a
 * broadcast. The intent's extras are keyed with the prefix P.
 */
package com.mivorio.dev128364.app353262;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Extra keys and the broadcast action are formed by appending a suffix to this prefix, for
     * example P + "AUDIO_ITEM".
     */
    static final String P = "com.mivorio.dev128364.app353262.SetRingtoneService.";

    @Test
    public void setsItemAsDefaultRingtone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Four known bytes let the test compare the copied content exactly.
        File audio = new File(app.getFilesDir(), "bell.mp3");
        try (FileOutputStream o = new FileOutputStream(audio)) {
            o.write(new byte[] {1, 2, 3, 4});
        }
        AudioItemBuilder b = new AudioItemBuilder();
        b.sourceType = DataSource.FILE;
        b.uri = audio.getPath();
        b.name = "Bell";
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // The test expects the first insert into external audio to be row 1. The output stream is
        // registered for that uri before the service runs, so whatever is written there lands in
        // written.
        Uri expected = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        resolver.registerOutputStream(expected, written);

        Intent intent = new Intent(app, SetRingtoneService.class).putExtra(P + "AUDIO_ITEM", b.build())
                .putExtra(P + "AUDIO_FOLDER", "").putExtra(P + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // A direct call runs the work synchronously, and the idle after it delivers anything
        // posted to the main thread.
        Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(expected, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertArrayEquals(new byte[] {1, 2, 3, 4}, written.toByteArray());
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals(Boolean.TRUE, values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        assertEquals(Boolean.FALSE, values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
        // For TYPE_RINGTONE the row is expected under the Ringtones relative path, with the item's
        // name as its title.
        assertEquals("Ringtones", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("Bell", values.getAsString(MediaStore.MediaColumns.TITLE));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, so earlier broadcasts from the service do not fail
        // the test.
        assertEquals(P + "RINGTONE_SET", sent.get(sent.size() - 1).getAction());
    }
}
