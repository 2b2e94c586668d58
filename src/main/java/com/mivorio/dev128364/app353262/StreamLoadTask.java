/*
 * Runs MediaMetadataRetriever on the first URL argument in the background, builds a Station from
 * its tags, and delivers it in onPostExecute. Any runtime failure yields the shared
 * Station.empty() instance instead. Cancelling drops the listener, and onPostExecute also checks
 * isCancelled, so a cancelled task never calls back.
 */
package com.mivorio.dev128364.app353262;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the audio tags of a remote file off the main thread and passes the Station to the
 * listener only if the task was not cancelled.
 */
public final class StreamLoadTask extends AsyncTask<String, Void, Station> implements
        CancelableTask {

    private StationListener listener;

    public StreamLoadTask(StationListener stationListener) {
        listener = stationListener;
    }

    private static Station extractMetadata(String url) {
        final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // An empty header map is passed; the retriever fetches the remote file itself, which
            // is why this must stay off the main thread.
            mmr.setDataSource(url, new HashMap<String, String>());
            // The album artist stands in when no artist is set, as in MetadataTask
            String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            return new StationBuilder()
                    .setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(artist != null ? artist
                            : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        }
        catch (final RuntimeException rte) {
            // An unreachable or unreadable file gives Station.empty().
            rte.printStackTrace();
        }
        finally {
            try {
                // Releases the retriever on both the success and the failure path; release
                // declares IOException, so it needs its own catch.
                mmr.release();
            }
            catch (final IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after a caught exception, since the success path returns inside the try
        // block.
        return Station.empty();
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(Station station) {
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(station);
        }
    }

    @Override
    protected final Station doInBackground(String... urls) {
        // Only urls[0] is read; extra arguments are ignored.
        return extractMetadata(urls[0]);
    }
}
