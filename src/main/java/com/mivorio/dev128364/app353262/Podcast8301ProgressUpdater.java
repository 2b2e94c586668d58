/*
 * Copies the service's position onto the playlist screen's seek bar and time text on each tick.
 * While audioService or seekBar is null, everything is skipped, and that also ends the loop.
 */
package com.mivorio.dev128364.app353262;

/**
 * Refreshes the seek bar and elapsed-time text from the audio service, then re-posts itself every
 * second while playback continues.
 */
final class Podcast8301ProgressUpdater implements Runnable {
	final Podcast8301 podcast;
	Podcast8301ProgressUpdater(Podcast8301 podcast) {
		this.podcast = podcast;
	}
	@Override
	public final void run() {
		if (this.podcast.audioService != null) {
			if (this.podcast.seekBar != null) {
				final int pos = this.podcast.audioService.getPosition();
				// -1 is the one value shown as 0:00; any other position, 0 included, goes through
				// TimeFormat.formatTime.
				if (pos != -1) {
					this.podcast.seekBar.setProgress(pos);
					this.podcast.setCurrentTime(TimeFormat.formatTime(pos));
				}
				else {
					this.podcast.seekBar.setProgress(pos);
					this.podcast.setCurrentTime("0:00");
				}
				// Pausing or stopping skips the re-post, so the loop ends until something posts it
				// again.
				if (this.podcast.audioService.isPlaying()) this.podcast.seekBar.postDelayed(this.podcast.updateRunnable, 1000L);
			}
		}
	}
}
