/*
 * Runs on the IntentService worker thread and writes a small binary file: the version, the entry
 * count, then per entry the key, position, status name, downloaded flag and path. AudioCacheLoader
 * reads these back in the same order. A missing file name or map skips writing and reports ERROR.
 */
package com.mivorio.dev128364.app353262;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Writes the AudioCacheMap of the intent to the app's private file FILENAME, then broadcasts
 * SAVED or ERROR with that name.
 */
public class AudioCacheSaver extends IntentService {

    /**
     * Must change whenever the record layout below changes, because AudioCacheLoader rejects any
     * other version.
     */
    static final int VERSION = 1;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev128364.app353262.extra.AUDIO_CACHE");
        String result = "ERROR";
        if (fileName != null && cache != null) {
            try {
                DataOutputStream out = new DataOutputStream(openFileOutput(fileName, MODE_PRIVATE));
                try {
                    out.writeInt(VERSION);
                    // Locks the map's own monitor, the one its synchronized methods use, so
                    // entries cannot change while they are written.
                    synchronized (cache) {
                        out.writeInt(cache.items.size());
                        for (Map.Entry<String, CacheItem> e : cache.items.entrySet()) {
                            CacheItem item = e.getValue();
                            out.writeUTF(e.getKey());
                            out.writeInt(item.position);
                            // The status is stored by enum name and read back with valueOf, so
                            // renaming a CacheStatus constant makes older files fail to load.
                            out.writeUTF(item.status.name());
                            out.writeBoolean(item.downloaded);
                            out.writeUTF(item.path);
                        }
                    }
                } finally {
                    out.close();
                }
                // Reached only after close succeeds, so a failed flush still reports ERROR.
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent reply = new Intent("com.mivorio.dev128364.app353262.AudioCacheSaver.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.mivorio.dev128364.app353262.extra.FILENAME", fileName);
        sendBroadcast(reply);
    }
}
