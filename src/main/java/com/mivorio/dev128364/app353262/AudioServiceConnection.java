/*
 * Binds the episode screen to the audio service and reconciles their playlists when the connection
 * comes up. On connect it stores the service, marks the screen bound and refreshes the seek bar.
 * It then pushes, adopts or leaves the service's playlist, and updates the menu and the paused
 * indicator. On disconnect it clears the bound flag and the service reference, so other code must
 * check audioService for null.
 */
package com.mivorio.dev128364.app353262;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

	final Podcast8301_Episode episode;

	AudioServiceConnection(Podcast8301_Episode activity) {
		this.episode = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Assumes the binder is a ServiceBinder; any other binder type throws ClassCastException
		// here.
		this.episode.audioService = (AudioService) ((ServiceBinder) service).getService();
		if (this.episode.audioService != null) {
			this.episode.serviceBound = true;
			this.episode.refreshSeekBar();
			if (this.episode.playlist != null) {
				final Playlist playlist = this.episode.audioService.getPlaylist();
				// Decision order: an empty service gets the screen's playlist and is synced. A
				// matching one is adopted, so both hold the same instance. A different one is
				// replaced only when the service is not Preparing, Playing or Paused, so active
				// playback of another playlist is left alone.
				if (playlist == null || playlist.size() == 0) {
					this.episode.audioService.setPlaylist(this.episode.playlist);
					this.episode.audioService.syncPlaylist();
				}
				else if (this.episode.playlist.matches(playlist)) {
					this.episode.playlist = playlist;
				}
				else if (playlist.getState() != PlayerState.Preparing && playlist.getState() != PlayerState.Playing && playlist.getState() != PlayerState.Paused) {
					this.episode.audioService.setPlaylist(this.episode.playlist);
					this.episode.audioService.syncPlaylist();
				}
				this.episode.invalidateOptionsMenu();
				// The paused state shows only when the service is paused on this same track.
				if ((this.episode.audioService != null) && (this.episode.playlist.getCurrentIndex() == this.episode.currentTrack) && (this.episode.audioService.state == PlayerState.Paused)) {
					final AudioItem item = this.episode.playlist.getCurrentItem();
					if ((item != null) && (item.matches(this.episode.audioService.getCurrentItem()))) {
						this.episode.showPausedState();
					}
				}
			}
			else {
				final Playlist playlist = this.episode.audioService.getPlaylist();
				if (playlist != null && playlist.size() > 0 && this.episode.audioService.getMode() == 2) {
					final String episodeName = this.episode.getClass().getName();
					if (episodeName.equals(playlist.getOwnerClass()) || episodeName.contains(playlist.getOwnerTag())) {
						this.episode.playlist = playlist;
						this.episode.showTrack(this.episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.episode.serviceBound = false;
		this.episode.audioService = null;
	}
}
