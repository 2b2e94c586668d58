/*
 * Runs on the UI thread through seekBar.postDelayed. It shows the service's position only when the
 * service's playlist matches the screen's and the service's current index equals currentTrack. It
 * stops rescheduling when seekBar or audioService is null or playback is not playing, so a paused
 * service gets one update and no re-post.
 */
package com.mivorio.dev128364.app353262;

/**
 * Moves the seek bar only when this episode is the service's current track. It re-posts every
 * second while playing.
 */
final class Podcast8301EpisodeProgressRunnable implements Runnable {
	final Podcast8301_Episode episode;
	Podcast8301EpisodeProgressRunnable(Podcast8301_Episode episode) {
		this.episode = episode;
	}
	@Override
	public final void run() {
		if (this.episode.seekBar != null) {
			if (this.episode.audioService != null) {
				if (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused()) {
					final boolean playlistMatch = (this.episode.playlist != null && this.episode.playlist.matches(this.episode.audioService.getPlaylist()));
					final boolean streamMatch = (playlistMatch && this.episode.audioService.getCurrentIndex() == this.episode.currentTrack);
					if (streamMatch) {
						final int pos = this.episode.audioService.getPosition();
						// Zero or negative positions show 0:00.
						if (pos > 0) {
							this.episode.seekBar.setProgress(pos);
							this.episode.setCurrentTime(TimeFormat.formatTime(pos));
						}
						else
						{
							this.episode.seekBar.setProgress(0);
							this.episode.setCurrentTime("0:00");
						}
					}
					// The re-post happens even when another track is playing, so the loop stays
					// alive.
					if (this.episode.audioService.isPlaying()) this.episode.seekBar.postDelayed(this.episode.positionUpdater, 1000);
				}
			}
		}
	}
}
