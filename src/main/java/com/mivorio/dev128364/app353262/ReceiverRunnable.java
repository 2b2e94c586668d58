package com.mivorio.dev128364.app353262;

/**
 * Takes the displayed status from the playback service when it is playing or paused, otherwise
 * from the cache, then refreshes the menu.
 */
final class ReceiverRunnable implements Runnable {
	final Podcast8300_Episode$AudioCacheServiceReceiver receiver;

	ReceiverRunnable(Podcast8300_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		// Live playback state takes priority over the status stored in the cache.
		if (receiver.episode.audioService != null) {
			// the service is running
			if (receiver.episode.audioService.isPlaying()) {
				// get the state from the service - it's playing
				receiver.episode.setStatus(CacheStatus.PLAYING);
			} else {
				if (receiver.episode.audioService.isPaused()) {
					// get the state from the service - it's paused
					receiver.episode.setStatus(CacheStatus.PAUSED);
				} else {
					// get the state from the cache service
					if (receiver.episode.audioCache != null) {
						receiver.episode.setStatus(receiver.episode.audioCache.getState(receiver.episode.getCurrentFile()));
					}
				}
			}
		} else {
			// get the state from the cache service
			if (receiver.episode.audioCache != null) {
				receiver.episode.setStatus(receiver.episode.audioCache.getState(receiver.episode.getCurrentFile()));
			}
		}
		// This runs whichever branch was taken, even when no status was set because the cache is
		// null.
		receiver.episode.updateMenuItems();
	}
}
