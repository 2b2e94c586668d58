/*
 * On bind, keeps the playback service on the episode screen and refreshes the seek bar, then
 * settles which playlist both sides use. If the screen has a list, it either adopts the service's
 * matching list, leaves a busy unrelated list alone, or pushes its own list and syncs it. It then
 * refreshes the menu and may show the paused state. With no list of its own, the screen may adopt
 * the service's list and load that list's current track. Disconnect clears the service fields.
 */
package com.mivorio.dev128364.app353262;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the playback service. It either hands the service this playlist or
 * adopts the one it already holds.
 */
final class Podcast8300EpisodeServiceConnection implements ServiceConnection {
	final Podcast8300_Episode episode;

	Podcast8300EpisodeServiceConnection(Podcast8300_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName component, IBinder binder) {
		// The binder must be a ServiceBinder, or this cast throws ClassCastException.
		ServiceBinder sb = (ServiceBinder) binder;
		episode.audioService = (AudioService) sb.getService();
		// When getService returns null, everything is skipped and audioBound is not set.
		if (episode.audioService != null) {
			episode.audioBound = true;
			episode.updateSeekBar();
			if (episode.playlist != null) {
				// we have a playlist so check if we need to update the playback service
				Playlist currentServiceList = episode.audioService.getPlaylist();
				// The service gets our list unless it already holds a matching list or is busy
				// with another one.
				boolean needService = true;
				if (currentServiceList != null) {
					// An empty service list counts as nothing playing, so needService stays true
					// and the list is replaced.
					if (currentServiceList.size() != 0) {
						// one might already be playing
						if (episode.playlist.matches(currentServiceList)) {
							// it's playing the one we need - switch to it
							episode.playlist = currentServiceList;
							needService = false;
						} else {
							// A list that does not match is left in place while Preparing, Playing
							// or Paused; in any other state it is replaced.
							if ((currentServiceList.getState() == PlayerState.Preparing) || (currentServiceList.getState() == PlayerState.Playing)
									|| (currentServiceList.getState() == PlayerState.Paused)) {
								// it's doing something - leave it alone
								needService = false;
							}
						}
					}
				}
				if (needService) {
					// make sure the service has our list
					episode.audioService.setPlaylist(episode.playlist);
					// Called after setPlaylist so that it acts on the list just handed over.
					episode.audioService.syncPlaylist();
				}

				// make sure the menu is updated
				episode.invalidateOptionsMenu();

				if (episode.audioService != null) {
					// if paused, check whether the current track is playing so we 
					// can update the title
					if (episode.playlist.getCurrentIndex() == episode.currentTrack) {
						if (episode.audioService.state == PlayerState.Paused) {
							AudioItem currentItem = episode.playlist.getCurrentItem();
							if (currentItem != null) {
								if (currentItem.matches(episode.audioService.getCurrentItem())) {
									episode.showPausedState();
								}
							}
						}
					}
				}
			} else {
				// we don't have a playlist, but in case one is being played
				// we should still figure out if we need to display a title
				Playlist currentServiceList = episode.audioService.getPlaylist();
				if (currentServiceList != null) {
					if (currentServiceList.size() > 0) {
						// A service list is adopted only for source type 2, and only when its
						// activity name equals this class name or contains its tag.
						if (episode.audioService.getMode() == 2) {
							String className = episode.getClass().getName();
							if (className.equals(currentServiceList.getOwnerClass()) || className.contains(currentServiceList.getOwnerTag())) {
								episode.playlist = currentServiceList;
								// Shows the service's current item on this screen.
								episode.loadTrack(episode.playlist.getCurrentIndex());
							}
						}
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName component) {
		// Both fields are cleared so later callbacks treat the service as gone.
		episode.audioBound = false;
		episode.audioService = null;
	}
}
