/*
 * Background pass that reconciles a podcast playlist's cache entries with storage and with the
 * audio service's playback. Items are checked in turn, and the loop stops early once the task is
 * cancelled. doInBackground returns whether any entry changed, and onPostExecute refreshes the
 * list adapter only when that is true and the task was not cancelled. With no audio service, only
 * missing downloaded files are handled.
 */
package com.mivorio.dev128364.app353262;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {

	final Podcast8301 podcast;

	public CacheSyncTask(Podcast8301 podcast) {
		this.podcast = podcast;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		if ((this.podcast.playlist != null) && (this.podcast.audioCacheService != null)) {
			final boolean storageAvailable = FileUtils.isExternalStorageAvailable();
			final boolean storageWritable = FileUtils.isExternalStorageWritable();
			if (this.podcast.audioService != null) {
				final boolean playlistMatch = this.podcast.playlist.matches(this.podcast.audioService.getPlaylist());
				// When the service holds another playlist, current is an empty item, and because
				// playlistMatch is false no track here counts as current.
				final AudioItem current = (playlistMatch) ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
				final int size = this.podcast.playlist.size();
				for (int i = 0; (i < size) && (!isCancelled()); i++) {
					final AudioItem item = this.podcast.playlist.getItem(i);
					if (item != null) {
						final String key = item.getUri();
						final boolean trackMatch = item.matches(current);
						if (this.podcast.audioCacheService.hasEntry(key)) {
							final CacheItem cacheItem = this.podcast.audioCacheService.getCacheItem(key);
							if (cacheItem.isDownloaded()) {
								// A downloaded entry whose file is gone, or whose storage is
								// unavailable, has its flag cleared with setBoolean(key, false).
								final boolean fileExists = (storageAvailable && this.podcast.isCachedFileAvailable(key));
								if (!fileExists) {
									this.podcast.audioCacheService.setBoolean(key, false);
									changed = true;
								}
							}
							
							final CacheStatus cacheState = cacheItem.getStatus();
							// Queued entries start a download only on writable storage and only
							// for items that are downloadable and not stream-only; this path does
							// not set changed.
							if (storageWritable && cacheState == CacheStatus.QUEUED) {
								if (item.isDownloadable()) {
									if (!item.isStreamOnly()) {
										this.podcast.audioCacheService.startDownload(item.getUri(), false, false);
									}
								}
							}
							else if ((cacheState == CacheStatus.PLAYING) || (cacheState == CacheStatus.STREAMING)) {
								// Clears a leftover PLAYING or STREAMING mark on any track that is
								// not the service's current track in this playlist.
								if (!playlistMatch || !trackMatch) {
									this.podcast.audioCacheService.setState(key, CacheStatus.STOPPED);
									changed = true;
								}
							}
						}
						
						// Runs even when the item has no cache entry. The current track gets
						// STREAMING, PLAYING or PAUSED, and changed is set every time, so while it
						// plays or is paused each run refreshes the adapter.
						if (playlistMatch && trackMatch) {
							if (this.podcast.audioService.isPlaying()) {
								if (this.podcast.audioService.isStreaming()) {
									this.podcast.audioCacheService.setState(key, CacheStatus.STREAMING);
									changed = true;
								}
								else {
									this.podcast.audioCacheService.setState(key, CacheStatus.PLAYING);
									changed = true;
								}
							}
							else if (this.podcast.audioService.isPaused()) {
								this.podcast.audioCacheService.setState(key, CacheStatus.PAUSED);
								changed = true;
							}
						}
					}
				}
			}
			else {
				final int size = this.podcast.playlist.size();
				for (int i = 0; (i < size) && (!isCancelled()); i++) {
					final AudioItem item = this.podcast.playlist.getItem(i);
					if (item != null) {
						final String key = item.getUri();
						final boolean isAvailable = this.podcast.audioCacheService.hasEntry(key);
						if (isAvailable) {
							final CacheItem cacheItem = this.podcast.audioCacheService.getCacheItem(key);
							if (cacheItem.isDownloaded()) {
								final boolean fileExists = (storageAvailable && this.podcast.isCachedFileAvailable(key));
								if (!fileExists) {
									this.podcast.audioCacheService.setBoolean(key, false);
									changed = true;
								}
							}
						}
					}
				}
			}
		}
		else {
			if (this.podcast.playlist != null) {
				final AudioCacheService service = this.podcast.audioCacheService;
			}
		}
		return new Boolean(changed);
	}
	
	@Override
	protected final void onCancelled() {
		
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		if (!isCancelled()) {
			if (changed) {
				final BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}
	}
}
