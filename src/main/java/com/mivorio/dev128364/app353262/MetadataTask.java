/*
 * Reads tag metadata from an asset file descriptor on a background thread and hands the resulting
 * Station to a StationListener. The descriptor is passed as the first execute argument.
 * doInBackground copies title, artist, album, year, duration and genre into a Station.
 * onPostExecute delivers it unless the task was cancelled. Runtime failures while reading yield
 * Station.empty() instead of propagating.
 */
package com.mivorio.dev128364.app353262;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Void, Station> implements
        CancelableTask {

    private StationListener listener;

    public MetadataTask(StationListener stationListener) {
        listener = stationListener;
    }

    private static Station extractMetadata(AssetFileDescriptor... assetFileDescriptors) {
        // Only the first descriptor is used. A null one skips reading and returns the empty
        // station.
        if (assetFileDescriptors[0] != null) {
            // Created only for a descriptor, so every retriever reaches the release below.
            final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                AssetFileDescriptor fd = assetFileDescriptors[0];
                // The offset and length limit reading to the asset's own range within the file
                // descriptor.
                mmr.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // The album artist stands in when no artist is set
                return new StationBuilder()
                                   .setTitle(mmr.extractMetadata(
                                           MediaMetadataRetriever.METADATA_KEY_TITLE))
                                   .setArtist(mmr.extractMetadata(
                                           MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                                           ? mmr.extractMetadata(
                                                   MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                           : mmr.extractMetadata(
                                                   MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                                   .setAlbum(mmr.extractMetadata(
                                           MediaMetadataRetriever.METADATA_KEY_ALBUM))
                                   .setYear(mmr.extractMetadata(
                                           MediaMetadataRetriever.METADATA_KEY_YEAR))
                                   .setDuration(mmr.extractMetadata(
                                           MediaMetadataRetriever.METADATA_KEY_DURATION))
                                   .setGenre(mmr.extractMetadata(
                                           MediaMetadataRetriever.METADATA_KEY_GENRE))
                                   .build();
            }
            catch (final IllegalArgumentException iae) {
                // Bad source arguments are logged, and the method falls through to the empty
                // station.
                iae.printStackTrace();
            }
            catch (final RuntimeException rte) {
                // Any other runtime failure from the retriever is handled the same way.
                rte.printStackTrace();
            }
            finally {
                try {
                    // Runs on every path, including the successful return, so the retriever's
                    // resources are freed. An IOException from release is logged rather than
                    // propagated.
                    mmr.release();
                }
                catch (final java.io.IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return Station.empty();
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener on cancel ensures no result is delivered afterwards.
        listener = null;
    }

    @Override
    protected final void onPostExecute(Station station) {
        if (!isCancelled()) {
            if (listener != null) {
                listener.onMetadataLoaded(station);
            }
        }
    }

    @Override
    protected final Station doInBackground(AssetFileDescriptor... assetFileDescriptors) {
        // Runs off the main thread because reading metadata involves file I/O.
        return extractMetadata(assetFileDescriptors);
    }
}
