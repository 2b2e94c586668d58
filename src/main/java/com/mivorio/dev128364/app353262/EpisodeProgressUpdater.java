/*
 * Refreshes the episode's seek bar and time text from the playback service while it plays or is
 * paused. The position is written only when the service's playlist matches the episode's and its
 * current index equals currentTrack, so another track's position never appears here. The runnable
 * re-posts seekUpdater each second only while playing, so pausing or stopping ends the loop.
 */
package com.mivorio.dev128364.app353262;

final class EpisodeProgressUpdater implements Runnable {
	final Podcast8300_Episode episode;

	EpisodeProgressUpdater(Podcast8300_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.seekBar != null) {
			if (episode.audioService != null) {
				if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
					// the service is playing or paused - is it playing this track?
					boolean currentPlaying = false;
					if (episode.playlist != null) {
						if (episode.playlist.matches(episode.audioService.getPlaylist())) {
							if (episode.audioService.getCurrentIndex() == episode.currentTrack) {
								currentPlaying = true;
							}
						}
					}
					if (currentPlaying) {
						// yes, it is - update the seek bar
						int currentProgress = episode.audioService.getPosition();
						// A position of zero or below shows as 0:00 with the bar at zero.
						if (currentProgress > 0) {
							episode.seekBar.setProgress(currentProgress);
							episode.setCurrentTimeText(TimeFormat.formatTime(currentProgress));
						} else {
							episode.seekBar.setProgress(0);
							episode.setCurrentTimeText("0:00");
						}
					}
					// schedule the next update in 1 second
					if (episode.audioService.isPlaying()) {
						// This re-posts even while another track plays, keeping the loop alive
						// until playback stops.
						episode.seekBar.postDelayed(episode.seekUpdater, 1000);
					}
				}
			}
		}
	}
}
