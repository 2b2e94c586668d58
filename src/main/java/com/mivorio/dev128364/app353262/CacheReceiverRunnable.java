/*
 * Refreshes the episode screen's status from the audio service and cache, then always updates its
 * menu items. Playing is checked before paused. When the service is neither, or is absent, the
 * cache state for the current URI is shown, and with no cache no status is set.
 */
package com.mivorio.dev128364.app353262;

final class CacheReceiverRunnable implements Runnable {

	final Podcast8301_Episode$AudioCacheServiceReceiver receiver;
	CacheReceiverRunnable(Podcast8301_Episode$AudioCacheServiceReceiver cacheServiceReceiver) {
		this.receiver = cacheServiceReceiver;
	}
	@Override
	public final void run() {
		if (this.receiver.episode.audioService != null) {
			if (this.receiver.episode.audioService.isPlaying()) this.receiver.episode.showStatus(CacheStatus.PLAYING);
			else if (this.receiver.episode.audioService.isPaused()) this.receiver.episode.showStatus(CacheStatus.PAUSED);
			else if (this.receiver.episode.audioCache != null) this.receiver.episode.showStatus(this.receiver.episode.audioCache.getState(this.receiver.episode.getCurrentUri()));
		}
		else if (this.receiver.episode.audioCache != null) this.receiver.episode.showStatus(this.receiver.episode.audioCache.getState(this.receiver.episode.getCurrentUri()));
		this.receiver.episode.updateMenuItems();
	}
}
