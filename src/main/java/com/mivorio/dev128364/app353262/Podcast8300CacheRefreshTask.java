/*
 * Runs on an AsyncTask worker thread and walks podcast.playlist item by item, reading and writing
 * entries in podcast.cacheService keyed by each item's URI. With a playback service, it clears
 * downloaded entries whose file podcast.isCachedFile does not find, starts queued downloads and
 * rewrites the PLAYING, STREAMING and PAUSED states from the service. Without a playback service,
 * it only clears downloaded entries. The Boolean result reaches onPostExecute on the UI thread,
 * which redraws the list only when something changed.
 */
package com.mivorio.dev128364.app353262;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that keeps cache entries in step with the playback service. It
 * reports whether anything changed, so the list is redrawn only then.
 */
final class Podcast8300CacheRefreshTask extends AsyncTask {

	final Podcast8300 podcast;

	public Podcast8300CacheRefreshTask(Podcast8300 podcast) {
		this.podcast = podcast;
	}

	/**
	 * AsyncTask calls this instead of onPostExecute after a cancel, so a cancelled pass never
	 * touches the adapter.
	 */
	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		// Without a playlist or a cache service nothing is checked and the result is false.
		if ((podcast.playlist != null) && (podcast.cacheService != null)) {
			// Both storage checks are made once and used for every item.
			boolean haveStorage = FileUtils.isExternalStorageAvailable();
			boolean canWrite = FileUtils.isExternalStorageWritable();

			boolean playing = false;
			if (podcast.audioService != null) {
				// Playback state is trusted only when the service holds this same playlist.
				playing = podcast.playlist.matches(podcast.audioService.getPlaylist());
				AudioItem currentTrack;
				if (playing) {
					currentTrack = podcast.audioService.getCurrentItem();
				} else {
					// When another playlist is playing, items are compared against
					// AudioItem.empty() instead of the service's item.
					currentTrack = AudioItem.empty();
				}
				final int count = podcast.playlist.size();

				// isCancelled() is checked before every item, so a cancel stops the loop early.
				for (int c = 0; !isCancelled() && c < count; ++c) {
					AudioItem currentItem = podcast.playlist.getItem(c);
					if (currentItem != null) {
						final String currentFile = currentItem.getUri();
						// Computed once per item and used both to reset stale states and to set
						// the current one.
						final boolean currentMatches = currentItem.matches(currentTrack);

						// first, check the playback state
						if (podcast.cacheService.hasEntry(currentFile)) {
							final CacheItem currentCacheItem = podcast.cacheService.getCacheItem(currentFile);
							if (currentCacheItem.isDownloaded()) {
								// loaded - can we remove this?
								boolean remove = true;
								// Without external storage the file is not checked, so a loaded
								// entry is always cleared.
								if (haveStorage) {
									// remove is true when isCachedFile reports no file;
									// setBoolean(currentFile, false) is then written and counts as
									// a change.
									remove = !podcast.isCachedFile(currentFile);
								}
								if (remove) {
									podcast.cacheService.setBoolean(currentFile, false);
									changed = true;
								}
							}

							final CacheStatus currentStatus = currentCacheItem.getStatus();
							// Queued downloads start only when storage is writable and the item is
							// downloadable and not local.
							if (canWrite && (currentStatus == CacheStatus.QUEUED)) {
								// waiting to download - start downloading if appropriate
								if (currentItem.isDownloadable()) {
									if (!currentItem.getType().isLocal()) {
										// A started download does not set changed, so on its own
										// it does not redraw the list.
										podcast.cacheService.startDownload(currentItem.getUri(), false, false);
									}
								}
							} else if ((currentStatus == CacheStatus.PLAYING) || (currentStatus == CacheStatus.STREAMING)) {
								// apparently playing or streaming - if that's not true, reset
								if (!playing || !currentMatches) {
									// Example: item 4 is stored as PLAYING but the service now
									// plays item 5 of this playlist; currentMatches is false, so
									// item 4 becomes STOPPED.
									podcast.cacheService.setState(currentFile, CacheStatus.STOPPED);
									changed = true;
								}
							}
						}

						// if playing, reset either playing or pause flag
						if (playing && currentMatches) {
							// A service that is neither playing nor paused leaves the stored state
							// as it is.
							if (podcast.audioService.isPlaying()) {
								if (podcast.audioService.isStreaming()) {
									// Every set counts as a change even when the stored state is
									// already the same, so while a track plays each pass redraws
									// the list.
									podcast.cacheService.setState(currentFile, CacheStatus.STREAMING);
									changed = true;
								} else {
									podcast.cacheService.setState(currentFile, CacheStatus.PLAYING);
									changed = true;
								}
							} else {
								if (podcast.audioService.isPaused()) {
									podcast.cacheService.setState(currentFile, CacheStatus.PAUSED);
									changed = true;
								}
							}
						}
					}
				}
			} else {
				// Without a playback service only loaded entries are cleared; status flags are
				// left alone.
				final int count = podcast.playlist.size();
				// check if we can remove things from the cache
				for (int c = 0; !isCancelled() && c < count; ++c) {
					AudioItem currentItem = podcast.playlist.getItem(c);
					if (currentItem != null) {
						final String currentFile = currentItem.getUri();
						if (podcast.cacheService.hasEntry(currentFile)) {
							final CacheItem currentCacheItem = podcast.cacheService.getCacheItem(currentFile);
							if (currentCacheItem.isDownloaded()) {
								// loaded - can we remove this?
								boolean remove = true;
								if (haveStorage) {
									remove = !podcast.isCachedFile(currentFile);
								}
								if (remove) {
									podcast.cacheService.setBoolean(currentFile, false);
									changed = true;
								}
							}
						}
					}
				}
			}
		} else {
			if (podcast.playlist != null) {
				AudioCacheService service = podcast.cacheService;
			}
		}
		// onPostExecute unboxes this result, so always return a Boolean, never null.
		return new Boolean(changed);
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The cast expects the Boolean that doInBackground always returns.
		final Boolean changed = (Boolean) result;
		// A cancelled task never refreshes the adapter.
		if (!isCancelled()) {
			if (changed) {
				final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
				if (adapter != null) {
					// Called on the UI thread, so rows are redrawn from the updated cache states.
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
