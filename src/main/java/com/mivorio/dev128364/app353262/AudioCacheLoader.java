/*
 * Runs on the IntentService worker thread, one intent at a time, so the file read stays off the
 * main thread. The reply action is a fixed prefix plus LOADED or ERROR and always carries the file
 * name, which lets receivers tell caches apart; only LOADED carries the map.
 */
package com.mivorio.dev128364.app353262;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the AudioCacheMap that AudioCacheSaver wrote to FILENAME and broadcasts LOADED with it. A
 * missing file loads as an empty map; an unreadable one gives ERROR.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILENAME");
        AudioCacheMap cache = new AudioCacheMap();
        String result = "LOADED";
        try {
            DataInputStream in = new DataInputStream(openFileInput(fileName));
            try {
                // The version must equal AudioCacheSaver.VERSION; a file with any other version
                // ends as ERROR instead of being misread.
                if (in.readInt() != AudioCacheSaver.VERSION) {
                    throw new IOException("Unknown cache file version");
                }
                // Fields are read in exactly the order AudioCacheSaver writes them; a count of
                // zero or less loads nothing.
                for (int count = in.readInt(); count > 0; count--) {
                    String key = in.readUTF();
                    CacheItemBuilder b = new CacheItemBuilder();
                    b.position = in.readInt();
                    // A status name that CacheStatus does not have throws
                    // IllegalArgumentException, which is caught below as ERROR.
                    b.status = CacheStatus.valueOf(in.readUTF());
                    b.downloaded = in.readBoolean();
                    b.path = in.readUTF();
                    cache.items.put(key, b.build());
                }
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            // Nothing saved yet: an empty cache.
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        Intent reply = new Intent("com.mivorio.dev128364.app353262.AudioCacheLoader.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.mivorio.dev128364.app353262.extra.FILENAME", fileName);
        if (result.equals("LOADED")) {
            // On ERROR the partly filled map is not attached.
            reply.putExtra("com.mivorio.dev128364.app353262.extra.AUDIO_CACHE", cache);
        }
        sendBroadcast(reply);
    }
}
