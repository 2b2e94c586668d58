/*
 * Stores one Playlist and its AudioItem list as a single JSON object in an app-private file,
 * together with a save timestamp. load reads the whole file into memory on the calling thread and
 * checks the shared volatile state between buffer reads, so a CANCELLED set from another thread
 * ends the read before any parsing. After a full read, read rebuilds the playlist. save writes the
 * playlist given to the one-argument constructor. Afterwards, callers poll the outcome through the
 * has/is methods.
 */
package com.mivorio.dev128364.app353262;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved as JSON in the app's private files. Loading and saving run on a worker thread;
 * another thread may set state to CANCELLED, and a load then stops before building anything.
 */
final class PlaylistFile {

    /**
     * Runs PENDING, then RUNNING, then FINISHED or FAILED; this class never assigns CANCELLED
     * itself. volatile lets the worker loop see a cancel made on another thread.
     */
    volatile TaskState state = TaskState.PENDING;
    /** When the file was saved, in ms since the epoch. */
    long timestamp;
    /**
     * Null after the no-argument constructor until a load finishes.
     */
    private Playlist playlist;

    PlaylistFile() {
    }

    PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Reads the file; a missing one throws FileNotFoundException, unreadable content fails. */
    void load(Context context, String filename) throws IOException {
        // load runs at most once per instance: any state but PENDING, including a cancel before it
        // starts, returns without opening the file.
        if (state != TaskState.PENDING) {
            return;
        }
        state = TaskState.RUNNING;
        // Opened outside the try, so a missing file throws before the finally and there is nothing
        // to close.
        InputStream in = context.openFileInput(filename);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Each read happens before the state check, so after a cancel at most one more
            // 8192-byte buffer is read, and it is discarded.
            for (int n; (n = in.read(buffer)) != -1 && state == TaskState.RUNNING; ) {
                bytes.write(buffer, 0, n);
            }
            // Reached at end of stream or after a cancel; a cancel leaves state CANCELLED and
            // timestamp and playlist untouched.
            if (state != TaskState.RUNNING) {
                return;
            }
            // A missing key at the top level or in any item throws JSONException, and the load
            // ends FAILED.
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            timestamp = json.getLong("timestamp");
            playlist = read(json);
            state = TaskState.FINISHED;
        } catch (JSONException | IllegalArgumentException e) {
            state = TaskState.FAILED;
        } finally {
            in.close();
        }
    }

    /**
     * Unlike load, save has no PENDING check, so it runs on an instance in any state.
     */
    void save(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        // Taken before writing; load later restores this same value.
        timestamp = System.currentTimeMillis();
        try {
            JSONObject out = new JSONObject();
            out.put("timestamp", timestamp);
            out.put("id", playlist.getId());
            out.put("folder", playlist.getFolder());
            // Enums are stored by name() to match the valueOf lookups in read, so renaming a
            // constant makes files already saved fail to load.
            out.put("mode", playlist.mode.name());
            out.put("order", playlist.getPlaybackOrder().name());
            out.put("repeat", playlist.getRepeatMode().name());
            out.put("owner", playlist.getOwnerClass());
            out.put("playMode", playlist.getPlayMode().name());
            out.put("lastUpdated", playlist.getLastUpdated());
            out.put("currentIndex", playlist.getCurrentIndex());
            JSONArray items = new JSONArray();
            // These keys must match the ones read looks up; read requires every one, so a key
            // dropped here makes every later load fail.
            for (AudioItem item : playlist.items) {
                items.put(new JSONObject()
                        .put("name", item.name).put("mediaId", item.mediaId).put("artist", item.artist)
                        .put("type", item.sourceType.name()).put("album", item.album)
                        .put("albumArt", item.albumArt).put("genre", item.genre)
                        .put("duration", item.duration).put("uri", item.uri)
                        .put("description", item.description).put("date", item.date).put("year", item.year));
            }
            out.put("items", items);
            OutputStream stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                stream.write(out.toString().getBytes("UTF-8"));
            } finally {
                stream.close();
            }
            // Reached only after the stream is written and closed; an IOException from opening or
            // writing leaves the method before this line.
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            // Wrapped so that callers handle only IOException; state already reads FAILED.
            throw new IOException(e);
        }
    }

    /** The playlist that load read, or the one given to save. */
    Playlist getPlaylist(Context context) {
        return playlist;
    }

    /**
     * Builds the items in file order, then passes the top-level values to the Playlist constructor
     * in its fixed order. currentIndex is used as stored, so an items array of 3 with currentIndex
     * 1 gives a 3-item playlist on its second item.
     */
    private static Playlist read(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("items");
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            AudioItemBuilder item = new AudioItemBuilder();
            item.name = o.getString("name");
            item.mediaId = o.getString("mediaId");
            item.artist = o.getString("artist");
            item.sourceType = DataSource.fromString(o.getString("type"));
            item.album = o.getString("album");
            item.albumArt = o.getString("albumArt");
            item.genre = o.getString("genre");
            item.duration = o.getInt("duration");
            item.uri = o.getString("uri");
            item.description = o.getString("description");
            item.date = o.getString("date");
            item.year = o.getString("year");
            items.add(item.build());
        }
        return new Playlist(json.getString("id"), json.getString("folder"),
                PlaylistMode.valueOf(json.getString("mode")), PlaybackOrder.valueOf(json.getString("order")),
                RepeatMode.valueOf(json.getString("repeat")), json.getString("owner"),
                PlayMode.valueOf(json.getString("playMode")), json.getLong("lastUpdated"), items,
                json.getInt("currentIndex"));
    }

    /**
     * These read the volatile state, so a polling thread sees the worker's latest update.
     */
    boolean hasFailed() {
        return state == TaskState.FAILED;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
