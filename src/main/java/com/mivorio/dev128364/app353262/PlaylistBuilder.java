/*
 * Collects list settings through chained setters and items through fromResources or addTracks;
 * build then turns them into a Playlist. The volatile state moves from PENDING to RUNNING on the
 * first addTracks, then to FINISHED, FAILED or CANCELLED, and addTracks and readFeed re-check it
 * so that a cancel from another thread takes effect at the next entry or parser event. Once the
 * state has left RUNNING, later addTracks calls add nothing. Feed entries do blocking network
 * reads, so a build with feeds belongs on a worker thread.
 */
package com.mivorio.dev128364.app353262;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. Track entries come from the four parallel string arrays of a podcast (file,
 * title, description, type); a FEED entry is fetched and adds one item per episode. A build run
 * on a worker thread can be cancelled from another thread.
 */
public final class PlaylistBuilder {

    private volatile TaskState state = TaskState.PENDING;
    private String id;
    private String folder;
    private PlaylistMode mode = PlaylistMode.MANUAL;
    private PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String detailActivity = "";
    /**
     * -1 lets Playlist fall back to the first track, or to -1 for an empty list.
     */
    private int position = -1;
    private PlayMode playMode = PlayMode.STREAM;
    private long lastUpdated;
    private final List<AudioItem> items = new ArrayList<AudioItem>();

    public PlaylistBuilder(Context context) {
    }

    public PlaylistBuilder(String id, String folder) {
        this.id = id;
        this.folder = folder;
    }

    /** The asset folder; it is also the id of a list that has none yet. */
    PlaylistBuilder setFolder(String folder) {
        this.folder = folder;
        // Fills only an id not already given, so the two-argument constructor's id wins; example:
        // setFolder("x") on a fresh builder sets both to x.
        if (id == null) {
            id = folder;
        }
        return this;
    }

    PlaylistBuilder setMode(PlaylistMode mode) {
        this.mode = mode;
        return this;
    }

    PlaylistBuilder setPlaybackOrder(PlaybackOrder order) {
        playbackOrder = order;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    PlaylistBuilder setDetailActivity(String className) {
        detailActivity = className;
        return this;
    }

    /** The current track index of the built list. */
    PlaylistBuilder setPosition(int position) {
        this.position = position;
        return this;
    }

    PlaylistBuilder setPlayMode(PlayMode mode) {
        playMode = mode;
        return this;
    }

    PlaylistBuilder setLastUpdated(long time) {
        lastUpdated = time;
        return this;
    }

    /** Adds the tracks named by four string-array resources. */
    PlaylistBuilder fromResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        Resources res = context.getResources();
        return addTracks(res.getStringArray(filesRes), res.getStringArray(titlesRes),
                res.getStringArray(descriptionsRes), res.getStringArray(typesRes));
    }

    /**
     * Adds one item per entry; a FEED entry is fetched and adds its episodes instead. A feed that
     * cannot be read fails the build.
     */
    PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Only the first call moves PENDING to RUNNING; after FINISHED, FAILED or CANCELLED the
        // loop below does not run.
        if (state == TaskState.PENDING) {
            state = TaskState.RUNNING;
        }
        boolean expanded = false;
        // state is re-read on each pass, so a cancel or a failed feed stops the loop before the
        // next entry; the four arrays are indexed together, so each must be at least as long as
        // files.
        for (int i = 0; i < files.length && state == TaskState.RUNNING; i++) {
            DataSource type = DataSource.fromString(types[i]);
            if (type == DataSource.FEED) {
                try {
                    readFeed(files[i]);
                    expanded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Items already added stay, but build now returns null.
                    state = TaskState.FAILED;
                }
            } else {
                AudioItemBuilder item = new AudioItemBuilder();
                item.uri = files[i];
                item.name = titles[i];
                item.description = descriptions[i];
                item.sourceType = type;
                items.add(item.build());
            }
        }
        if (expanded) {
            // Only a feed read counts; plain tracks leave lastUpdated as it was set.
            lastUpdated = System.currentTimeMillis();
        }
        return this;
    }

    /** Null when the build was cancelled or a feed failed. */
    Playlist build() {
        if (state == TaskState.CANCELLED || state == TaskState.FAILED) {
            return null;
        }
        // FINISHED is set even for an empty list, and a later cancel changes the state but not the
        // Playlist already returned.
        state = TaskState.FINISHED;
        return new Playlist(id, folder, mode, playbackOrder, repeatMode, detailActivity, playMode,
                lastUpdated, items, position);
    }

    void cancel() {
        // May be called from any thread; volatile makes the running loops see it at their next
        // check.
        state = TaskState.CANCELLED;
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

    /** Reads an RSS feed, adding an item for each episode that has an enclosure. */
    private void readFeed(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // 15 s to connect and 30 s per read, so a stalled server raises an exception that fails
        // the build instead of hanging it.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        InputStream in = connection.getInputStream();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, getName returns prefixed names such as itunes:duration as
            // written, which the tag checks below rely on.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            AudioItemBuilder item = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Checked on every event, so a cancel ends the read early with the items found so
                // far; build returns null either way.
                if (state != TaskState.RUNNING) {
                    return;
                }
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    // Tags outside an item, such as the channel's own title, are ignored because
                    // item is still null.
                    if ("item".equals(tag)) {
                        item = new AudioItemBuilder();
                    } else if (item != null && "enclosure".equals(tag)) {
                        item.uri = parser.getAttributeValue(null, "url");
                    } else if (item != null && "title".equals(tag)) {
                        item.name = parser.nextText().trim();
                    } else if (item != null && "description".equals(tag)) {
                        item.description = parser.nextText().trim();
                    } else if (item != null && "pubDate".equals(tag)) {
                        item.date = parser.nextText().trim();
                    } else if (item != null && "itunes:duration".equals(tag)) {
                        item.duration = parseDuration(parser.nextText().trim());
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(tag) && item != null) {
                    if (item.uri != null && item.uri.length() > 0) {
                        items.add(item.build());
                    }
                    item = null;
                }
            }
        } finally {
            in.close();
            connection.disconnect();
        }
    }

    /** Seconds from "SS", "MM:SS" or "HH:MM:SS"; 0 when unreadable. */
    private static int parseDuration(String text) {
        int seconds = 0;
        try {
            // Example: 1:02:03 gives ((0*60+1)*60+2)*60+3 = 3723; empty text splits into one empty
            // part, which fails to parse and gives 0.
            for (String part : text.split(":")) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }
}
