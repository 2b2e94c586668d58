package com.mivorio.dev128364.app353262;

/**
 * Pushes the episode's status through access$3200. Live player state comes first, then the cache's
 * stored state for the current URL.
 */
final class ReceiverUpdateRunnable implements Runnable
{

	final Podcast8299_Episode.AudioCacheServiceReceiver receiver;
	
	ReceiverUpdateRunnable(Podcast8299_Episode.AudioCacheServiceReceiver receiver)
	{
		this.receiver = receiver;
	}
	
	@Override
	public final void run()
	{
		if(this.receiver.episode.audioService != null)
		{
			if(this.receiver.episode.audioService.isPlaying())
			{
				Podcast8299_Episode.access$3200(receiver.episode, CacheStatus.PLAYING);
			}
			else
			{
				if(this.receiver.episode.audioService.isPaused())
				{
					Podcast8299_Episode.access$3200(receiver.episode, CacheStatus.PAUSED);
				}
				else
				{
					// A player that is neither playing nor paused falls back to the cache state.
					// With no cache service, no status is pushed.
					if(this.receiver.episode.cacheService != null)
					{
						Podcast8299_Episode.access$3200(receiver.episode, this.receiver.episode.cacheService.getState(this.receiver.episode.getCurrentUrl()));
					}
				}
			}
		}
		else
		{
			if(this.receiver.episode.cacheService != null)
			{
				Podcast8299_Episode.access$3200(receiver.episode, this.receiver.episode.cacheService.getState(this.receiver.episode.getCurrentUrl()));
			}
		}
		
		// Menu items refresh on every run, whichever branch applied.
		receiver.episode.updateMenuItems();
	}
}
