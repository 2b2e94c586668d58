/*
 * Copies the playback service's position into the podcast's seek bar and time text. While playing
 * it re-posts positionUpdater after one second. With no service or no seek bar it does nothing,
 * and the loop stops.
 */
package com.mivorio.dev128364.app353262;

final class ProgressUpdater implements Runnable {
	final Podcast8300 podcast;

	ProgressUpdater(Podcast8300 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.audioService != null) {
			if (podcast.seekBar != null) {
				// we have controls, so update the time display and progress bar
				int currentPos = podcast.audioService.getPosition();
				// A position of -1 shows 0:00 as the time, but -1 is still passed to the bar.
				if (currentPos != -1) {
					podcast.seekBar.setProgress(currentPos);
					podcast.setCurrentTime(TimeFormat.formatTime(currentPos));
				} else {
					podcast.seekBar.setProgress(currentPos);
					podcast.setCurrentTime("0:00");
				}
				if (podcast.audioService.isPlaying()) {
					podcast.seekBar.postDelayed(podcast.positionUpdater, 1000);
				}
			} else {
			}
		}
	}
}
