/*
 * Holds the fixed list data set by PlaylistBuilder, a private copy of the tracks, and the mutable
 * position, order, repeat and player state. next and previous move the position by the order and
 * repeat rules, and lookups go through isValidIndex, so an index out of range gives null instead
 * of throwing. Two lists count as the same source when their ids are equal.
 */
package com.mivorio.dev128364.app353262;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of AudioItems with a current track, the order and repeat rules for moving
 * through it, and the player state shown for its current track. Built by PlaylistBuilder.
 */
public final class Playlist {

    /**
     * One generator shared by all playlists, used only by shuffle in next.
     */
    private static final Random random = new Random();

    final String id;
    final String folder;
    final PlaylistMode mode;
    final String ownerClass;
    final PlayMode playMode;
    final long lastUpdated;
    final List<AudioItem> items;
    private int currentIndex;
    private PlaybackOrder playbackOrder;
    private RepeatMode repeatMode;
    private PlayerState state = PlayerState.Stopped;

    Playlist(String id, String folder, PlaylistMode mode, PlaybackOrder playbackOrder, RepeatMode repeatMode,
             String ownerClass, PlayMode playMode, long lastUpdated, List<AudioItem> items, int currentIndex) {
        this.id = id;
        this.folder = folder;
        this.mode = mode;
        this.playbackOrder = playbackOrder;
        this.repeatMode = repeatMode;
        this.ownerClass = ownerClass;
        this.playMode = playMode;
        this.lastUpdated = lastUpdated;
        // Copied, so later changes to the builder's list do not reach this playlist.
        this.items = new ArrayList<AudioItem>(items);
        // Runs after items is assigned, since isValidIndex reads it; a start index out of range
        // falls back to the first track, or -1 when there are none; example: index 5 for 3 items
        // becomes 0.
        this.currentIndex = isValidIndex(currentIndex) ? currentIndex : (items.isEmpty() ? -1 : 0);
    }

    /** True when a track type in the arrays is a feed, so the list must be expanded by a PlaylistManager. */
    static boolean isExpandable(Context context, int typesRes, int filesRes) {
        String[] types = context.getResources().getStringArray(typesRes);
        for (String type : types) {
            if (DataSource.fromString(type) == DataSource.FEED) {
                return true;
            }
        }
        return false;
    }

    /** Left over from a compare set-up; does nothing. */
    static void prepareCompare() {
    }

    String getId() {
        return id;
    }

    /** The asset folder that item paths of type ASSET are relative to. */
    String getFolder() {
        return folder;
    }

    PlayMode getPlayMode() {
        return playMode;
    }

    long getLastUpdated() {
        return lastUpdated;
    }

    /** Class name of the episode screen that shows this list's tracks. */
    String getOwnerClass() {
        return ownerClass;
    }

    /** Simple name of the owner class, which the owner's class name contains. */
    String getOwnerTag() {
        // lastIndexOf gives -1 for a name without a dot, so the whole name is returned; example:
        // a.b.Podcast yields Podcast.
        return ownerClass.substring(ownerClass.lastIndexOf('.') + 1);
    }

    int size() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** Null for an index out of range. */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    String getUri(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.getUri();
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        // Not range-checked; an invalid index makes getCurrentItem return null.
        currentIndex = index;
    }

    boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    PlayerState getState() {
        return state;
    }

    void setPlayerState(PlayerState state) {
        this.state = state;
    }

    PlaybackOrder getPlaybackOrder() {
        return playbackOrder;
    }

    void setPlaybackOrder(PlaybackOrder order) {
        playbackOrder = order;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    /** Same list source (id); null-safe. */
    boolean matches(Playlist other) {
        // Equal ids match even if the two lists hold different tracks.
        return other != null && id.equals(other.id);
    }

    boolean matches(String playlistId) {
        // A null playlistId gives false.
        return id.equals(playlistId);
    }

    /** Index of the item with the same address and title, or -1. */
    int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // A track whose address recurs under another title is not found.
            if (items.get(i).matches(item) && items.get(i).getTitle().equals(item.getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the first item with this address, or -1. */
    int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    boolean containsUrl(String uri) {
        return indexOfUri(uri) != -1;
    }

    /**
     * Moves to the next track by the playback order. A track that ended with ONE_TRACK repeat
     * stays; past the last track a manual move or ALL_TRACKS wraps to the first, while a track that
     * ended with repeat OFF stays and false is returned.
     */
    boolean next(AdvanceReason reason) {
        int size = items.size();
        if (size == 0) {
            return false;
        }
        if (reason != AdvanceReason.MANUAL && repeatMode == RepeatMode.ONE_TRACK) {
            return true;
        }
        // Shuffle ignores the end of the list, so ALL_TRACKS and OFF make no difference once it
        // applies.
        if (playbackOrder == PlaybackOrder.SHUFFLE && size > 1) {
            int index = random.nextInt(size - 1);
            // Draws from size - 1 values and skips over the current index, so shuffle never picks
            // the same track; example: with size 4 and current 2, a draw of 2 becomes 3 and a draw
            // of 1 stays 1.
            currentIndex = index >= currentIndex ? index + 1 : index;
            return true;
        }
        if (currentIndex + 1 < size) {
            currentIndex++;
            return true;
        }
        // Example: with 3 tracks at index 2 and repeat OFF, an automatic advance returns false and
        // the index stays 2.
        if (reason == AdvanceReason.MANUAL || repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = 0;
            return true;
        }
        return false;
    }

    /** Moves to the previous track, wrapping from the first to the last. */
    void previous() {
        if (!items.isEmpty()) {
            // Example: from index 0 of 5 tracks it goes to 4; an index of -1 also goes to the last
            // track.
            currentIndex = currentIndex > 0 ? currentIndex - 1 : items.size() - 1;
        }
    }
}
