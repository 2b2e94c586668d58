/*
 * Runs on a background thread to bring the cache service's per-item records in line with the files
 * on external storage and with the playback service, then redraws the list on the UI thread if
 * anything changed. doInBackground walks the owning Podcast8299's playlist. It clears stale
 * downloaded flags, starts queued downloads and writes playing, streaming, paused or stopped
 * states. It returns a Boolean that onPostExecute reads. With no audio service bound, only the
 * downloaded-flag check runs.
 */
package com.mivorio.dev128364.app353262;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask
{
	final Podcast8299 podcast;

    public CacheRefreshTask(Podcast8299 podcast)
	{
		super();
		this.podcast = podcast;
	}
	
	@Override
	protected final Object doInBackground(Object[] params)
	{
		// Set to true by every write to the cache service; it alone decides whether onPostExecute
		// asks the adapter to redraw.
		boolean update = false;
		
		// Without both a playlist and the cache service nothing can be checked, so false is
		// returned and the list is not redrawn.
		if(podcast.playlist == null || podcast.audioCacheService == null)
		{
			return new Boolean(update);
		}
		
		// Storage availability is read once per run, not once per item, so every item in one pass
		// sees the same answer.
		boolean canReadCache = FileUtils.isExternalStorageAvailable();
		boolean canWriteCache = FileUtils.isExternalStorageWritable();
				
		if(podcast.audioService != null)
		{
			// playing is true only when the service holds this same playlist; otherwise audioItem
			// is the empty item, so no entry counts as active.
			boolean playing = podcast.playlist.matches(podcast.audioService.getPlaylist());
			AudioItem audioItem = playing ? podcast.audioService.getCurrentItem() : AudioItem.empty();
			
			int count = podcast.playlist.size();
			
			for(int index = 0; index < count; ++index)
			{
				// Checked before each item so a cancel stops the walk part-way; AsyncTask then
				// skips onPostExecute, so partial updates are not redrawn.
				if(isCancelled())
				{
					break;
				}
				
				AudioItem item = podcast.playlist.getItem(index);
				
				if(item != null)
				{
					String key = item.getUri();
					boolean active = item.matches(audioItem);
					
					if(podcast.audioCacheService.hasEntry(key))
					{
						CacheItem cacheItem = podcast.audioCacheService.getCacheItem(key);
						// An entry marked downloaded is reset with setBoolean(key, false) when
						// storage is unreadable or isDownloaded returns false.
						if(cacheItem.isDownloaded())
						{
							boolean fileDownloaded = false;
							if(canReadCache)
							{
								fileDownloaded = podcast.isDownloaded(key);
							}
							
							if(!fileDownloaded)
							{
								podcast.audioCacheService.setBoolean(key, false);
								update = true;
							}
						}
						
						CacheStatus status = cacheItem.getStatus();
						
						// Queued entries start a download only on writable storage, for
						// downloadable items whose type is not local; the else branch covers every
						// other status, or a queued entry when storage is read-only.
						if(canWriteCache && status == CacheStatus.QUEUED)
						{
							if(item.isDownloadable())
							{
								if(!item.getType().isLocal())
								{
									podcast.audioCacheService.startDownload(item.getUri(), false, false);
								}
							}
						}
						else
						{
							if(status == CacheStatus.PLAYING || status == CacheStatus.STREAMING)
							{
								// A PLAYING or STREAMING mark is kept only for the active item of
								// the playing playlist; any other item marked so is set to
								// STOPPED.
								if(!playing || !active)
								{
									podcast.audioCacheService.setState(key, CacheStatus.STOPPED);
									update = true;
								}
							}
						}
					}
					
					// This runs even when hasEntry was false. For example, if the service is
					// streaming item 2 of this playlist, item 2 is set to STREAMING; if it is
					// neither playing nor paused, no state is written.
					if(playing && active)
					{
						if(podcast.audioService.isPlaying())
						{
							if(podcast.audioService.isStreaming())
							{
								podcast.audioCacheService.setState(key, CacheStatus.STREAMING);
								update = true;
							}
							else
							{
								podcast.audioCacheService.setState(key, CacheStatus.PLAYING);
								update = true;
							}
						}
						else
						{
							if(podcast.audioService.isPaused())
							{
								podcast.audioCacheService.setState(key, CacheStatus.PAUSED);
								update = true;
							}
						}
					}
				}
			}
		}
		else
		{
			// No audio service is bound, so no play state can be judged; only downloaded flags are
			// checked against the files.
			int count = podcast.playlist.size();
			
			for(int index = 0; index < count; ++index)
			{
				if(isCancelled())
				{
					break;
				}
				
				AudioItem item = podcast.playlist.getItem(index);
				
				if(item != null)
				{
					String key = item.getUri();
					
					if(podcast.audioCacheService.hasEntry(key))
					{
						if(podcast.audioCacheService.getCacheItem(key).isDownloaded())
						{
							boolean fileDownloaded = false;
							if(canReadCache)
							{
								fileDownloaded = podcast.isDownloaded(key);
							}
							
							if(!fileDownloaded)
							{
								podcast.audioCacheService.setBoolean(key, false);
								update = true;
							}
						}
					}
				}
			}
		}
		return new Boolean(update);
	}

	@Override
	protected final void onCancelled()
	{
		
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean update = (Boolean) result;
		
		// The Boolean is auto-unboxed; the adapter is notified only when something changed and the
		// task was not cancelled.
		if(!isCancelled() && update)
		{
			BaseAdapter adapter = ((BaseAdapter) podcast.getListAdapter());
			if(adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
}
