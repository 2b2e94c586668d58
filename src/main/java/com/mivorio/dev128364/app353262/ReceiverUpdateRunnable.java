/*
 * Reaches the episode screen through the receiver's episode field. A status is set only when some
 * source exists: with no audio service and no cache service, nothing is set. In every case the
 * menu items are refreshed afterwards.
 */
package com.mivorio.dev128364.app353262;

/**
 * Pushes the episode's status through setPlaybackStatus. Live player state comes first, then the cache's
 * stored state for the current URL.
 */
final class ReceiverUpdateRunnable implements Runnable
{

	final Podcast8299_Episode$AudioCacheServiceReceiver receiver;
	
	ReceiverUpdateRunnable(Podcast8299_Episode$AudioCacheServiceReceiver receiver)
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
				receiver.episode.setPlaybackStatus(CacheStatus.PLAYING);
			}
			else
			{
				if(this.receiver.episode.audioService.isPaused())
				{
					receiver.episode.setPlaybackStatus(CacheStatus.PAUSED);
				}
				else
				{
					// When the player is bound but neither playing nor paused, the cache's stored
					// state for the current URL is used instead.
					if(this.receiver.episode.cacheService != null)
					{
						receiver.episode.setPlaybackStatus(this.receiver.episode.cacheService.getState(this.receiver.episode.getCurrentUrl()));
					}
				}
			}
		}
		else
		{
			if(this.receiver.episode.cacheService != null)
			{
				receiver.episode.setPlaybackStatus(this.receiver.episode.cacheService.getState(this.receiver.episode.getCurrentUrl()));
			}
		}
		
		// Runs even when no status was set, so the menu always tracks the latest service and cache
		// state.
		receiver.episode.updateMenuItems();
	}
}
