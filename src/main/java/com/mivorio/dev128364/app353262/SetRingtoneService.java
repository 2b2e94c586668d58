/*
 * Handles each start request on the IntentService worker thread. It reads the item, folder and
 * type extras, has store put the audio into the media store, and makes the returned content URI
 * the default sound for that type. On Android 10 and later, store inserts a pending row and then
 * streams into it; earlier versions write the file first and then register its path. The reply
 * broadcast's action carries the outcome, and the broadcast echoes the type.
 */
package com.mivorio.dev128364.app353262;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a playlist item into the shared ringtones, notifications or alarms (RINGTONE_TYPE), makes
 * it the default sound of that type, and broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

    private static final String PREFIX = "com.mivorio.dev128364.app353262.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type extra means ringtone; any type other than notification or alarm is stored
        // under Ringtones.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // Remains ERROR unless storing and setting the default both complete.
        String result = "ERROR";
        try {
            RingtoneManager.setActualDefaultRingtoneUri(this, type, store(item, folder, type));
            result = "RINGTONE_SET";
        } catch (IOException | RuntimeException e) {
            // RuntimeException covers a missing item and the SecurityException of a missing
            // WRITE_SETTINGS grant.
            e.printStackTrace();
        }
        Intent reply = new Intent(PREFIX + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(PREFIX + "RINGTONE_TYPE", type);
        sendBroadcast(reply);
    }

    /**
     * The item's audio: an asset under the playlist folder, a device file, or the remote file.
     */
    private InputStream open(AudioItem item, String folder) throws IOException {
        String path = item.getUri();
        if (item.isAsset()) {
            // A null or empty folder opens the path as given; folder "music" with path "a.mp3"
            // opens "music/a.mp3".
            return getAssets().open(folder == null || folder.length() == 0 ? path : folder + "/" + path);
        }
        if (item.isLocal()) {
            // A file URL is reduced to its path part; anything else is opened as a plain path.
            return new FileInputStream(FileUtils.isFileUrl(path) ? Uri.parse(path).getPath() : path);
        }
        return ConnectionFilter.openConnection(path, "audio/*", null, 30000, 60000).getInputStream();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private Uri store(AudioItem item, String folder, int type) throws IOException {
        // The name is guessed from the item URI, with audio/mpeg as the fallback type for choosing
        // an extension.
        String name = URLUtil.guessFileName(item.getUri(), null, "audio/mpeg");
        String dir = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.Audio.AudioColumns.ARTIST, item.getArtist());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        // Exactly one flag is true for each known type; an unknown type sets none, though the file
        // still goes under Ringtones.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        boolean scoped = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (scoped) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
            // Keeps the new row hidden from other apps until the copy below finishes and the flag
            // is cleared.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        } else {
            File target = new File(Environment.getExternalStoragePublicDirectory(dir), name);
            target.getParentFile().mkdirs();
            copy(open(item, folder), new FileOutputStream(target));
            values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
        }
        ContentResolver resolver = getContentResolver();
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // A null insert becomes an IOException, so the caller broadcasts ERROR instead of setting
        // a default.
        if (uri == null) {
            throw new IOException("Unable to add " + name + " to the media store");
        }
        if (scoped) {
            // The stream is opened on the new row's URI, so here the copy follows the insert,
            // while on older versions it comes before it.
            copy(open(item, folder), resolver.openOutputStream(uri));
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
        }
        return uri;
    }
}
