/*
 * Runs the podcast episode list screen: it shows a playlist, drives a bound playback service and a
 * bound download cache service, and offers per-episode context menu actions such as play,
 * download, rewind, share and ringtone. The playlist is either built directly from resource arrays
 * or, when expandable, loaded, expanded and saved by the playlist manager service, whose
 * broadcasts the playlist receiver turns back into the playlist field. onStart binds both services
 * and registers four receivers that read this activity's package-visible fields, and onStop
 * reverses this. The list scroll position is stored in preferences on pause and restored by
 * refreshList.
 */
package com.mivorio.dev128364.app353262;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Podcast8300 extends SherlockListActivity
implements View.OnClickListener {
	/**
	 * Static switch: download entries appear in the context menu only while it is true, and
	 * adoptPlaylist passes it to the audio service's setActive.
	 */
	static boolean cacheEnabled = true;
	/**
	 * Shared theme lookup; onCreate asks it for the list style value given to the action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Cache refresh task, started through startCacheRefresh when the cache receiver sees the cache
	 * file loaded.
	 */
	Podcast8300CacheRefreshTask cacheLoadTask;
	/**
	 * Content view of the track info dialog, inflated when dialog 2 is created and read when it is
	 * prepared and when instance state is saved.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info description, captured in onSaveInstanceState and read back
	 * from the saved bundle in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * The track info strings are shown in dialog 2, each row hidden when its string is null or
	 * empty, and are carried across recreation in the saved instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;			// Item whose info is being retrieved
	/**
	 * Metadata load started when dialog 3 is prepared; onDestroy cancels it.
	 */
	Cancelable loadTask;
	/**
	 * True when the resource arrays describe an expandable playlist. It decides whether onCreate
	 * goes through the playlist manager, whether onRestart reloads, and whether onStop saves.
	 */
	private boolean playlistExpandable;
	/** True to start playback once the playlist has been shown. */
	boolean needsPlaylistLoad;
	private boolean retainingInstance;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared so
	 * later resumes keep the current scroll.
	 */
	private Parcelable listState;
	/**
	 * Refresh action item, or null when the menu has none; showProgress and hideProgress swap its
	 * action view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True when progress was requested before the refresh item existed; onCreateOptionsMenu shows
	 * it once the item is found.
	 */
	private boolean progressShowing;
	/**
	 * Keeps the refresh action in the options menu; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo; 		// Track info dialog is visible
	/**
	 * Added to list positions to get playlist indices in the click and context menu handlers; with
	 * its default of 0 the two are equal.
	 */
	private int positionOffset;
	/**
	 * Playlist on screen, also read and replaced by the receivers; null until loading or expansion
	 * delivers one when the list is expandable.
	 */
	Playlist playlist;
	AudioCacheStore playbackListener;
	/** The bar displaying time into a track during playback. */
	SeekBar seekBar;
	/** The textview displaying time into a track during playback. */
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundView;
	private String statusText;
	/**
	 * Bound playback service; null before it is set and after onDestroy, so most uses test it
	 * first.
	 */
	AudioService audioService;
	private Podcast8300$AudioServiceReceiver audioReceiver;
	/**
	 * cacheBound and cacheBindRequested together guard the cache service binding: onStart binds
	 * only when both are false, and onStop unbinds when either is true and then clears both.
	 */
	boolean cacheBound;
	private boolean cacheBindRequested;
	/**
	 * Cache service, used as the adapter's progress store and as a per-uri store: getInt gives a
	 * saved playback position and getString a cached file path.
	 */
	AudioCacheService cacheService;
	private Podcast8300$AudioCacheServiceReceiver cacheReceiver;
	private Podcast8300$SetRingtoneReceiver ringtoneReceiver;
	private Podcast8300$PlaylistManagerReceiver playlistReceiver;
	/**
	 * -1 until onCreate looks the theme up for this class.
	 */
	int themeId = -1;
	private PlayMode playerType = PlayMode.STREAM;
	private Toast toast = null;
	/**
	 * serviceBound and bindingInProgress together keep the audio service from being bound twice;
	 * onStop unbinds when either is set and then clears both.
	 */
	boolean serviceBound = false;
	private boolean bindingInProgress = false;
	/**
	 * These four flags decide whether the ringtone, notification, alarm and share context actions
	 * do anything; of the four, only canShare starts true.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	private boolean canShare = true;
	private boolean shareMenuEnabled = false;
	boolean timeViewHidden = false;
	/**
	 * Main thread handler that onPrepareDialog uses to post track info runnables.
	 */
	private final Handler uiHandler = new Handler();
	private int displayRotation = -1;
	/**
	 * Connection objects passed to bindService and later to unbindService, which needs the same
	 * instance that was used to bind.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnectionAlt(this);
	private ServiceConnection cacheConnection = new Podcast8300CacheConnection(this);
	private PeriodicTask blinkTask = new PeriodicTask(new VisibilityBlinker(this));
	Runnable positionUpdater = new ProgressUpdater(this);

	/** Builds the "listening to" text describing the given item. */
	private String describeItem(AudioItem item) {
		// A null item, or one with neither title nor uri, leaves the argument empty, so the result
		// is the listening_to text around an empty string.
		String result = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getDate();
				
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveYear = year != null && year.length() > 0;

				// The parenthesised part appears only when at least one of album, artist or date
				// is set, and the closing test below is the same. With title Ep 1, album Show,
				// artist Host and no date, the text becomes Ep 1 (Show, Host), then a space and
				// the uri.
				if (haveAlbum || haveArtist || haveYear) title = title + " (";
				if (haveAlbum) {
					title = title + album;
					if (haveArtist) title = title + ", " + artist;
					// Dates are parsed by DateParser and formatted by DateUtils as an abbreviated
					// date.
					if (haveYear) title = title + ", " + DateUtils.formatDateTime(this, DateParser.parse(year)
							.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
				} else if (haveArtist) {
					title = title + artist;
					if (haveYear) title = title + ", " + DateUtils.formatDateTime(this, DateParser.parse(year)
							.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
				} else if (haveYear) {
					title = title + DateUtils.formatDateTime(this, DateParser.parse(year)
							.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
				}
				if (haveAlbum || haveArtist || haveYear) title = title + ")";
				// The title is never empty here, so a space always separates it from the uri.
				if (title.length() > 0) title = title + " ";
				title = title + item.getUri();
				result = title;
			} else {
				// An untitled item is described by its uri alone.
				String fileName = item.getUri();
				if (fileName != null && fileName.length() > 0) result = item.getUri();
			}
		}
		return getString(R.string.listening_to, result);
	}

	/** Set the item at the given position as ringtone, notification or alarm sound.
	 */
	private void setAsRingtone(int position, int type) {
		// All three sound types need mounted external storage; without it a toast names the
		// requested type.
		boolean mediaMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (mediaMounted) {
			Playlist list = playlist;
			if (list != null) {
				AudioItem item = null;
				// An invalid position leaves item null, which leads to the could-not-get-item
				// toast.
				if (list.isValidIndex(position)) item = list.getItem(position);
				if (item != null) {
					// Live streams are refused with a toast naming the requested type.
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
						// A device counts as having a phone radio unless the telephony manager
						// reports PHONE_TYPE_NONE, and also when that manager is missing. Without
						// a radio only the ringtone type is refused; notification and alarm sounds
						// still go ahead.
						boolean hasCellNetwork = !(tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
						if (!hasCellNetwork && type == RingtoneManager.TYPE_RINGTONE ) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							// SetRingtoneService does the work from the item, the playlist folder
							// and the type; its result broadcasts go to the ringtone receiver
							// registered in onStart.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev128364.app353262.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev128364.app353262.SetRingtoneService.AUDIO_FOLDER",
									list.getFolder());
							intent.putExtra("com.mivorio.dev128364.app353262.SetRingtoneService.RINGTONE_TYPE", type);
							this.startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Asks the playlist manager to load the saved JSON file, with maxAgeMillis as the maximum
     * accepted age. The answer arrives at the playlist receiver as PLAYLIST_LOADED, or as
     * PLAYLIST_NOT_LOADED, which starts expandPlaylist. onCreate passes 0 or one day, and
     * onRestart passes one day.
     */
    private void loadPlaylist(long maxAgeMillis) {
    	Intent intent = new Intent("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.action.LOAD", null, this,
    			Podcast8300_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME", "Podcast8300_playlist.json");
    	intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
    }

	/**
	 * Shows the current playlist. The first call creates the adapter; later calls give it the new
	 * playlist and, when bound, the cache service as progress store. It then restores the scroll
	 * position from saveListPosition. If needsPlaylistLoad is set and both playlist and service
	 * exist, it may start track 0, and it clears the flag. A null view does nothing and leaves the
	 * flag set.
	 */
	void refreshList(ListView view) {
		if (view != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, cacheService, 
						R.layout.podcast_list_row_podcast8300));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (cacheService != null) adapter.setProgressStore(cacheService);
				}
			}
			// Restore the previous list position.
			final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				// The activity's own list view is positioned, not the argument; with no saved
				// values, 0 and 0 put the first row at the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (needsPlaylistLoad && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||, so playback starts when the service is stopped, or
				// paused on a different playlist; paused on this same playlist stays paused.
				if (audioService.isStopped()
						|| audioService.isPaused() && !samePlaylist) {
					playTrack(0);
				}
				needsPlaylistLoad = false;
			}
		}
	}

	/** Set the repeat mode and remember it in the preferences.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) audioService.setRepeatMode(repeatMode);
		if (playlist != null) playlist.setRepeatMode(repeatMode);
		// The mode is saved in a named preferences file, separate from the activity preferences
		// that hold the list position.
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev128364.app353262.SoundBoardActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null){
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				// One toast is created lazily and reused, and its text is replaced on each change.
				if (this.toast == null) this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				if (this.toast != null) {
					this.toast.setText(message);
					this.toast.show();
				}
			}
		}
	}

	/** Set the text explaining what is now playing. */
	void setStatusText(String text) {
		statusText = text;
		// The view is looked up lazily and cached; playTrack and onStop reset the cache to null,
		// so the next call looks it up again.
		if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(text);
	}

	/** Set the text showing the time into the current track. */
	void setCurrentTime(String text) {
		// Looked up lazily on first use and then kept.
		if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null) currentTimeView.setText(text);
	}

	/** True if the downloaded file for the given uri exists in the cache. */
	boolean isCachedFile(String uri) {
		// True only with a bound cache service and a non-empty uri whose cached path from
		// getString names an existing file.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getString(uri)).exists();
	}

	/**
	 * Starts playback of the row at position. It marks the index as current, hands the playlist to
	 * the service, and sends the play action with the track index and, if the cache holds one, the
	 * saved resume position. With no service, only the current index changes. The item is read
	 * from the list adapter, so one must be set.
	 */
	final void playTrack(final int position) {
		if (playlist != null) playlist.setCurrentIndex(position);
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			// The playlist is handed over, synced and activated before the play intent, so the
			// service resolves TRACK_INDEX against this list.
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setActive(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", position);
			// Resume from the position saved in the cache.
			if (cacheService != null) {
				int seekTo = cacheService.getInt(item.getUri());
				// A negative value means no saved position; a rewound item stores 0, which is sent
				// as a seek to the start.
				if (seekTo >= 0) {
					intent.putExtra("com.mivorio.dev128364.app353262.extra.SEEK_TO", seekTo);
				}
			}
			startService(intent);
			// Makes setStatusText look up the title view again.
			trackTitleView = null;
			// When not yet bound, the play intent itself is used to bind, and the binding is
			// marked as pending.
			if (!serviceBound) {
				bindingInProgress = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/** Hand a newly loaded playlist to the audio service, keeping the current track. */
	void adoptPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			// With no playlist in the service, the new one is handed over directly and keeps its
			// own current index and state.
			if (oldPlaylist != null) {
				// Called before the matches comparisons that follow.
				Playlist.prepareCompare();
				// When the service already plays the activity's current list, no index is remapped
				// and only the player state is copied.
				if (!oldPlaylist.matches(playlist)) {
					// The service plays some other list, which is left untouched.
					if (!oldPlaylist.matches(newPlaylist)) {
						return;
					}
					// The old index is kept while it still points at the service's current item.
					// Otherwise the playing item is searched in the new list with indexOf, then by
					// uri, or the index becomes -1. Example: old index 4, but the playing episode
					// now sits at 2 in the new list, so 2 becomes current.
					int indexToSet = oldPlaylist.getCurrentIndex();
					if (indexToSet == -1
							|| !AudioItem.isSameItem(oldPlaylist.getItem(indexToSet), audioService.getCurrentItem())) {
						AudioItem nowPlaying = audioService.getCurrentItem();
						if (nowPlaying != null) {
							indexToSet = newPlaylist.indexOf(nowPlaying);
							if (indexToSet == -1) {
								indexToSet = newPlaylist.indexOfUri(nowPlaying.getUri());
							}
						} else {
							indexToSet = -1;
						}
					}
					// Only a valid index is applied; otherwise the new list keeps its own current
					// index.
					if (newPlaylist.isValidIndex(indexToSet)) {
						newPlaylist.setCurrentIndex(indexToSet);
					}
				}
				// Whenever the service had a playlist, its player state is copied onto the new
				// list, remapped or not.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
			// Here activation follows the static cacheEnabled flag, while playTrack always passes
			// true.
			audioService.setActive(cacheEnabled);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts; any other type throws
	 * IllegalArgumentException, so callers pass only the three types.
	 */
	private String ringtoneTypeName(int type) {
		String name;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Rebuilds the playlist from the resource arrays through the playlist manager. A playlist
	 * carrying folder, playback order, repeat off and detail activity goes into the manager's
	 * static slot. The intent carries the resource array ids and the file to save to after
	 * expanding. The result arrives as PLAYLIST_EXPANDED, whose handler dismisses the progress
	 * shown here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Podcast8300_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setFolder("Podcast8300/podcast_playlist_353262_128364_8300")
				.setMode(PlaylistMode.MANUAL)
				.setPlaybackOrder(getPlaybackOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev128364.app353262.Podcast8300_Episode")
				.build();
		if (newPlaylist != null) {
			Podcast8300_PlaylistManager.setLoadedPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast8300_track_files);
			intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast8300_track_titles);
			intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast8300_track_descriptions);
			intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast8300_track_types);
			intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME",
					"Podcast8300_playlist.json");
			intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			// When the builder returns null, the current list is redrawn unchanged after the
			// toast.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Takes the order from the activity's playlist, else from the bound service, else SEQUENTIAL.
	 */
	final PlaybackOrder getPlaybackOrder() {
		PlaybackOrder order = null;
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlaybackOrder();
			} else if (audioService != null) {
				order = audioService.getPlaybackOrder();
			} else {
				order = PlaybackOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	/** Store the list position and player state in the preferences. */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View childView = getListView().getChildAt(0);
		// Pixel offset of the first visible row, 0 for an empty list; refreshList passes index and
		// offset to setSelectionFromTop.
		int top = childView == null ? 0 : childView.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor preferenceEditor = preferences.edit();
			if (preferenceEditor != null) {
				preferenceEditor.putInt("listIndex", index);
				preferenceEditor.putInt("listTop", top);
				if (playlist != null) {
					preferenceEditor.putString("playerState", playlist.getState().name());
					preferenceEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				preferenceEditor.commit();
			}
		}
	}

	/**
	 * True only when a service is bound and plays a list matching the activity's. The audio
	 * receiver ignores every broadcast otherwise, and prev and next use it to choose between
	 * service commands and moving the list's own index.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Builds the plain text share intent. While the service runs, the text is the now playing line
	 * in listening_to, unless that line is empty or the no_track text, followed by the current
	 * item's uri. Otherwise it describes the playlist's current item. If nothing is left, the
	 * action bar title is shared. Example: now playing Ep 3 with uri u gives listening_to of Ep 3,
	 * a space, then u.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.isRunning()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (text.length() > 0) text = text + " ";
				text = text + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeItem(playlist.getCurrentItem());
		}
		String shareText = text.length() == 0
				? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : text;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/** Show the refresh progress, or remember to do so once the action is ready. */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		} else {
			progressShowing = true;
		}
	}

	/**
	 * Clears the spinner if the item exists and drops any pending request, so a later menu
	 * creation shows no progress.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressShowing = false;
	}

	/**
	 * onStop cancels the task held in cacheLoadTask.
	 */
	void startCacheRefresh() {
		cacheLoadTask = new Podcast8300CacheRefreshTask(this);
		if (cacheLoadTask != null) cacheLoadTask.execute();
	}

	/**
	 * Saves the current playlist to the same JSON file that loadPlaylist reads; the list travels
	 * through the manager's static slot, not the intent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.action.SAVE", null,
				this, Podcast8300_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME", "Podcast8300_playlist.json");
		Podcast8300_PlaylistManager.setLoadedPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Binds the audio service with the START action and player type 2; BIND_AUTO_CREATE creates it
	 * if needed. The flags skip the call while a binding is held or pending, and onStop clears
	 * them after unbinding.
	 */
	final void startAudioService() {
		if (!serviceBound && !bindingInProgress) {
			bindingInProgress = true;
			Intent intent = new Intent("com.mivorio.dev128364.app353262.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycle.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			final int viewId = view.getId();
			// Play resumes the list's current index, or 0 without a playlist, after handing the
			// list to the service.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX",
							(playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// While the service plays this list, it moves to the previous track. Otherwise
				// only the list's current index moves and the rows redraw, without starting
				// playback.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					final BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (viewId == R.id.indicator_shuffle_box){
				if (getPlaybackOrder() == PlaybackOrder.SEQUENTIAL) {
					PlaybackOrder newOrder = PlaybackOrder.SHUFFLE;
				} else {
					PlaybackOrder newOrder = PlaybackOrder.SEQUENTIAL;
				}
			} else if (viewId == R.id.indicator_repeat_box){
				// Each tap moves OFF to ONE_TRACK to ALL_TRACKS and back to OFF, and toasts the
				// new mode.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Menu items carry the adapter position as item id and the action as group id, as set up in
	 * onCreateContextMenu, and the position offset is added back before use. Unknown groups, and
	 * items whose id is -1, go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		final int position = item.getItemId();
		if (position != -1) {
			final int correctedPosition = position + positionOffset;
			switch (item.getGroupId()) {
			// Groups 1 to 3 act only when the matching capability flag is set.
			case 1:
				if (canSetRingtone) setAsRingtone(correctedPosition, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (canSetNotification) setAsRingtone(correctedPosition,
						RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (canSetAlarm) setAsRingtone(correctedPosition, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (canShare) {
					Intent intent = null;
					Playlist list = playlist;
					if (list != null) {
						AudioItem audioItem = list.getItem(correctedPosition);
						if (audioItem != null) {
							String textToShare = describeItem(audioItem);
							// If describeItem gives nothing, the action bar title is shared
							// instead.
							if (textToShare.length() == 0) {
								textToShare = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, textToShare);
						} else Toast.makeText(this, R.string.error_could_not_get_selected_item, 
								Toast.LENGTH_LONG).show();
					} else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					if (intent != null) startActivity(intent);
				}
				break;
			// The item is stored and the progress dialog shown; preparing dialog 3 then starts the
			// metadata load for this item.
			case 6: {// Track info
				Playlist list = playlist;
				if (list != null) {
					AudioItem pressedItem = list.getItem(correctedPosition);
					if (pressedItem != null) {
						pressedItem.getType().isLiveStream();
						trackInfoItem = pressedItem;
						showDialog(3);
					}
				}
				break;
			}
			case 11: {// Download and play.
				Playlist list = playlist;
				if (list != null) {
					AudioItem selectedItem = list.getItem(correctedPosition);
					// Only downloadable, non-live items are fetched. With the cache service bound
					// the call is direct; otherwise the service is started with a DOWNLOAD intent
					// and AUTOPLAY true. The cache receiver plays an item whose DOWNLOADED or
					// ALREADY_IN_CACHE broadcast carries AUTOPLAY.
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(selectedItem.getUri(), false, true);
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI",
									selectedItem.getUri());
							cacheIntent.putExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				break;
			}
			case 12: {// Download.
				Playlist list = playlist;
				if (list != null) {
					AudioItem selectedItem = list.getItem(correctedPosition);
					if (selectedItem != null && selectedItem.isDownloadable()
							&& !selectedItem.getType().isLiveStream()) {
						// Same as download-and-play, but with autoplay off.
						if (cacheService != null) {
							cacheService.startDownload(selectedItem.getUri(), false, false);
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI",
									selectedItem.getUri());
							cacheIntent.putExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				break;
			}
			case 13: {// Cancel download.
				Playlist list = playlist;
				// Cancelling needs the bound service; there is no intent path here.
				if (list != null && cacheService != null) {
					AudioItem selectedItem = list.getItem(correctedPosition);
					if (selectedItem != null) {
						cacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			}
			// Stream and Play both go through playTrack; they differ only in which menu entry was
			// offered.
			case 14: // Stream
				playTrack(correctedPosition);
				break;
			case 15: {// Play
				playTrack(correctedPosition);
				break;
			}
			case 16: { // Pause
				// Pause and stop act only on the track the service is playing from this list;
				// other rows are ignored.
				if (audioService != null && playlist != null) {
					boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
					if (playingPlaylist && playlist.isCurrentIndex(correctedPosition)) {
						audioService.syncPlaylist();
						audioService.setActive(true);
						Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
			}
			case 17: { // Stop
				if (audioService != null && playlist != null) {
					boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
					if (playingPlaylist && playlist.isCurrentIndex(correctedPosition)) {
						audioService.syncPlaylist();
						audioService.setActive(true);
						Intent serviceIntent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
			}
			case 18: { // Rewind
				if (audioService != null && playlist != null) {
					boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
					boolean playingQueued = playingPlaylist && playlist.isCurrentIndex(correctedPosition);
					boolean refresh = false;
					// Rewind seeks the service to 0 when this row is playing, and stores 0 as the
					// row's saved position so a later playTrack starts from the beginning; the
					// rows redraw if either happened.
					if (playingQueued) {
						audioService.syncPlaylist();
						audioService.setActive(true);
						audioService.seekTo(0);
						refresh = true;
					}
					if (cacheService != null) {
						cacheService.setInt(playlist.getUri(correctedPosition), 0);
						refresh = true;
					}
					if (refresh) {
						final BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case 19: {// Delete
				Playlist list = playlist;
				if (list != null) {
					AudioItem selectedItem = list.getItem(correctedPosition);
					if (selectedItem != null) {
						// Delete goes straight to the bound cache service, or else through a
						// DELETE intent; the cache receiver's DELETED branch then toasts for items
						// in this playlist.
						if (cacheService != null) {
							cacheService.deleteItem(selectedItem.getUri());
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI",
									selectedItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			}
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else handled = super.onContextItemSelected(item);
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The theme is looked up once, with -1 marking it unset.
		if (themeId == -1) themeId = ActionBarHelper.getThemeId(this, getClass().getName());
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.applyActionBarStyle(actionBar, false, themeHelper.getThemeValue(this, "list"));
			ActionBarHelper.applyTheme(actionBar, themeId);
		}
		ListView view = getListView();
		// Registered so a long press opens the menu built in onCreateContextMenu.
		registerForContextMenu(view);
		final View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) frostingView.setBackgroundColor(0x7F333333);
		boolean pendingLoadTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending track info load counts like a visible dialog when the maximum playlist age
			// is chosen below.
			pendingLoadTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) setStatusText(statusText);
			progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsPlaylistLoad = false;
		// When the manager is idle, the list is either loaded through it or built here. When it is
		// still busy, the result arrives later through the playlist receiver, and only the
		// progress is restored.
		if (!Podcast8300_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast8300_track_types, R.array.Podcast8300_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Reload at once while the track info is shown, else accept a day old list.
				long maxAgeMillis = 0;
				if (!showingTrackInfo && !pendingLoadTrackInfo) {
					maxAgeMillis = DateUtils.DAY_IN_MILLIS;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				// A non-expandable playlist is built straight from the resource arrays and shown
				// at once.
				playlist = new PlaylistBuilder(this)
				.setFolder("Podcast8300/podcast_playlist_353262_128364_8300")
		    	.fromResources(this, R.array.Podcast8300_track_files,
		    			R.array.Podcast8300_track_titles, 
		    			R.array.Podcast8300_track_descriptions, 
		    			R.array.Podcast8300_track_types)
		    	.setMode(PlaylistMode.MANUAL)
		    	.setPlaybackOrder(getPlaybackOrder())
		    	.setRepeatMode(RepeatMode.OFF)
		    	.setDetailActivity("com.mivorio.dev128364.app353262.Podcast8300_Episode")
		    	.build();
				refreshList(view);
			}
		} else {
			// When recreating, the flags come from the saved state; only a fresh start works them
			// out again.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast8300_track_types, R.array.Podcast8300_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast8300_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycle.onCreate(this, ((LinearLayout)findViewById(R.id.contentLayout)));
		ViewStyler.apply(this);
		final Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) displayRotation = display.getRotation();
	}

	/**
	 * Builds the per-row actions, with the adapter position as item id and the action code as
	 * group id for onContextItemSelected. Nothing is added for an invalid index, and without a
	 * bound cache service only share and track info appear.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View sender,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, sender, menuInfo);
		final AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = adapterInfo.position;
		final int correctedPosition = positionOffset + position;
		Playlist libraryPlaylist = playlist;
		if (libraryPlaylist != null && libraryPlaylist.isValidIndex(correctedPosition)) {
			AudioItem item = libraryPlaylist.getItem(correctedPosition);
			if (item != null) menu.setHeaderTitle(item.getTitle());
			else menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			if (cacheService != null) {
				if (item != null && item.isDownloadable() && !item.isLocal()
						&& !cacheService.isLocked(item.getUri())) {
					// The item is not in the cache yet.
					if (cacheEnabled) {
						CacheStatus status = cacheService.getState(item.getUri());
						// Download entries are hidden while the item is queued, downloading,
						// downloaded or playing; download-and-play is also hidden while the item
						// streams.
						boolean canDownload = status != CacheStatus.QUEUED
								&& status != CacheStatus.DOWNLOADING
								&& status != CacheStatus.DOWNLOADED
								&& status != CacheStatus.PLAYING;
						if (canDownload) {
							if (cacheService.getState(item.getUri()) != CacheStatus.STREAMING) {
								menu.add(11, adapterInfo.position, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, adapterInfo.position, 0,
									R.string.audio_context_menu_download);
						}
					}
					if (cacheService.getState(item.getUri()) == CacheStatus.DOWNLOADING) {
						menu.add(13, adapterInfo.position, 0,
								R.string.audio_context_menu_cancel_download);
					}
					CacheStatus streamStatus = cacheService.getState(item.getUri());
					// Streaming is offered unless the item is already streaming, downloading,
					// downloaded or playing.
					boolean canStream = streamStatus != CacheStatus.STREAMING
							&& streamStatus != CacheStatus.DOWNLOADING
							&& streamStatus != CacheStatus.DOWNLOADED
							&& streamStatus != CacheStatus.PLAYING;
					if (canStream) {
						menu.add(14, adapterInfo.position, 0,
								R.string.audio_context_menu_stream);
					}
					// Pause needs the row to be the service's current track and playing, and stop
					// also allows paused. Rewind needs a service position above 0, or, for any
					// other row, a saved cache position above 0.
					boolean isPlayingIndexedItem = (audioService != null
							&& libraryPlaylist.matches(audioService.getPlaylist())
							&& libraryPlaylist.isCurrentIndex(correctedPosition));
					if (isPlayingIndexedItem && audioService.isPlaying()) {
						menu.add(16, adapterInfo.position, 0,
								R.string.audio_context_menu_pause);
					}
					if (isPlayingIndexedItem && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, adapterInfo.position, 0,
								R.string.audio_context_menu_stop);
						if (audioService != null 
								&& audioService.getPosition() > 0) {
							menu.add(18, adapterInfo.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getInt(item.getUri()) > 0) {
						menu.add(18, adapterInfo.position, 0,
								R.string.audio_context_menu_rewind);
					}
				} else {
					// Local or locked items use the playlist's own player state: play is offered
					// unless this row is the current, playing one.
					boolean isPlayingIndexedItem = (audioService != null
							&& libraryPlaylist.matches(audioService.getPlaylist())
							&& libraryPlaylist.isCurrentIndex(correctedPosition));
					PlayerState playerState = libraryPlaylist.getState();
					if (!isPlayingIndexedItem 
							|| playerState != PlayerState.Playing) {
						menu.add(15, adapterInfo.position, 0,
								R.string.audio_context_menu_play);
					}
					if (isPlayingIndexedItem) {
						if (playerState == PlayerState.Playing 
								|| playerState == PlayerState.Preparing) {
							menu.add(16, adapterInfo.position, 0,
									R.string.audio_context_menu_pause);
						}
						if (playerState != PlayerState.Stopped) {
							menu.add(17, adapterInfo.position, 0,
									R.string.audio_context_menu_stop);
						}
						if (audioService != null 
								&& audioService.getPosition() > 0) {
							menu.add(18, adapterInfo.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getInt(item.getUri()) > 0) {
						menu.add(18, adapterInfo.position, 0,
								R.string.audio_context_menu_rewind);
					}
					// Delete appears only for items the cache reports as locked.
					if (item != null && cacheService.isLocked(item.getUri())) {
						menu.add(19, adapterInfo.position,
								0, R.string.audio_context_menu_delete);
					}
				}
			}
			if (canShare) {
				menu.add(4, adapterInfo.position, 0,
						R.string.audio_context_menu_share);
			}
			// Track info is added for every valid row.
			menu.add(6, adapterInfo.position, 0, R.string.track_info_dialog_title);
		}
	}

	/**
	 * Dialog 0 comes from DialogFactory. Dialog 2 shows the loaded track info, and dialog 3 is the
	 * cancellable spinner shown while it loads. Managed dialogs are created once per id and
	 * refreshed in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id){
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2: // Track info
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DismissOnClickListener(this))
			.setOnCancelListener(new Podcast8300DismissOnCancelListener(this))
			.create();
			break;
		case 3: // Getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTrackInfoListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Share stays only when shareMenuEnabled is set, and its share intent is built now. Refresh
	 * stays only when needRefreshAction is set, and a progress request made before the menu
	 * existed is applied here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(createShareIntent());
			}
		} else menu.removeItem(R.id.share);
		ActionBarHelper.inflateCommonMenu(inflater, menu, true);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressShowing) showProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any metadata load and drops the references to the item, the service and the
	 * background drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycle.onDestroy(this);
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundView != null){
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	/**
	 * Opens the episode screen for the tapped row. The playlist goes through the manager's static
	 * slot and only the index travels in the intent. FLAG_ACTIVITY_CLEAR_TOP reuses an episode
	 * screen already in the task instead of stacking another.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int correctedPosition = positionOffset + position;
		if (correctedPosition >= 0) {
			final Intent intent = new Intent(this, Podcast8300_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", correctedPosition);
			Podcast8300_PlaylistManager.setLoadedPlaylist(playlist);
			startActivity(intent);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()){
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.preferences:
			Intent launch = new Intent(this, PodcastPreferences.class);
			startActivity(launch);
			break;
		case R.id.refresh:
			// The scroll position is saved first, so refreshList restores it once the expanded
			// list arrives.
			saveListPosition();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(createShareIntent());
			break;
		case R.id.shuffle_mode_on: {
			PlaybackOrder newOrder = PlaybackOrder.SHUFFLE;
			result = false;
			break;
		}
		case R.id.shuffle_mode_off: {
			PlaybackOrder newOrder = PlaybackOrder.SEQUENTIAL;
			result = false;
			break;
		}
		case R.id.repeat_mode_off:
			// Without a playlist, the repeat items fall through to the helper and the superclass.
			if (playlist != null) setRepeatMode(RepeatMode.OFF, null);
			else result = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) setRepeatMode(RepeatMode.ONE_TRACK, null);
			else result = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) setRepeatMode(RepeatMode.ALL_TRACKS, null);
			else result = false;
			break;
		case R.id.goto_current_track:
			if (playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				// Same test that onPrepareOptionsMenu uses to show this item.
				if (playingPlaylist && index != -1) {
					final Intent intent = new Intent(this, Podcast8300_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", index);
					Podcast8300_PlaylistManager.setLoadedPlaylist(playlist);
					startActivity(intent);
				} else Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			} else Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default:
			result = false;
			break;
		}
		// Items not handled above go first to the shared action bar helper, then to the
		// superclass.
		if (!result) {
			result = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Saves the list position on every pause, so refreshList can restore it.
	 */
	@Override
	protected void onPause() {
		ActivityLifecycle.beforePause();
		ActivityLifecycle.onPause(this);
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2: // Track info
			// Filled only while showingTrackInfo is set. The title always shows, with a
			// placeholder when empty; each optional field shows its heading, divider and text
			// together, or hides all three when empty.
			if (showingTrackInfo && trackInfoView != null) {
				TextView field;
				View header, divider;
				field = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (field != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						field.setText(trackInfoTitle);
					} else {
						field.setText(getString(R.string.track_has_no_title));
					}
				}
				header = trackInfoView.findViewById(R.id.artist_heading);
				divider = trackInfoView.findViewById(R.id.artist_line);
				field = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (field != null) {
						field.setText(trackInfoArtist);
						field.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) header.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (field != null) field.setVisibility(View.GONE);
				}
				header = trackInfoView.findViewById(R.id.album_heading);
				divider = trackInfoView.findViewById(R.id.album_line);
				field = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (field != null) {
						field.setText(trackInfoAlbum);
						field.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) header.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (field != null) field.setVisibility(View.GONE);
				}
				header = trackInfoView.findViewById(R.id.year_heading);
				divider = trackInfoView.findViewById(R.id.year_line);
				field = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (field != null) {
						field.setText(trackInfoYear);
						field.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) header.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (field != null) field.setVisibility(View.GONE);
				}
				header = trackInfoView.findViewById(R.id.shoutcast_heading);
				divider = trackInfoView.findViewById(R.id.shoutcast_line);
				field = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (field != null) {
						field.setText(trackInfoShoutcast);
						field.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) header.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (field != null) field.setVisibility(View.GONE);
				}
				header = trackInfoView.findViewById(R.id.description_heading);
				divider = trackInfoView.findViewById(R.id.description_line);
				field = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (header != null) header.setVisibility(View.VISIBLE);
					if (divider != null) divider.setVisibility(View.VISIBLE);
					if (field != null) {
						field.setText(trackInfoDescription);
						field.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Restore the scroll position after the next layout.
							scrollView.post(new ScrollToRunnable(this, scrollView));
						}
					}
				} else {
					if (header != null) header.setVisibility(View.GONE);
					if (divider != null) divider.setVisibility(View.GONE);
					if (field != null) field.setVisibility(View.GONE);
				}
			}
			break;
		case 3: // Getting track info
			AudioItem item = trackInfoItem;
			if (item !=  null) {
				// Live streams read their metadata with TextLoadTask from the uri; other items use
				// LoadTrackInfoCallback.
				if (item.getType().isLiveStream()) {
					trackInfoItem = item;
					MetadataDialogListenerAlt listener = new MetadataDialogListenerAlt(this, item);
					TextLoadTask task = new TextLoadTask(listener);
					loadTask = task;
					task.execute(item.getUri());
				} else {
					trackInfoItem = item;
					LoadTrackInfoCallback listener = new LoadTrackInfoCallback(this, item);
					// Asset items are opened from the app's assets under the playlist folder: for
					// folder F and uri ep.mp3 the path is F/ep.mp3, and a null or empty folder
					// uses the uri alone.
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(listener);
						this.loadTask = task;
						try {
							String path = item.getUri();
							String basePath = this.playlist != null ? this.playlist.getFolder() : null;
							if (basePath != null && !"".equals(basePath)) {
								path = basePath + "/" + path;
							}
							task.execute(getAssets().openFd(path));
						} catch (IOException e) {
							e.printStackTrace();
							this.loadTask = null;
							trackInfoItem = null;
							if (uiHandler != null) uiHandler.post(new Podcast8300ShowTrackInfoRunnable(this, item));
						}
					} else {
						// Other items are read as streams from their uri.
						StreamLoadTask task = new StreamLoadTask(listener);
						this.loadTask = task;
						task.execute(item.getUri());
					}
				}
			} else if (uiHandler != null) uiHandler.post(new TrackInfoFailedRunnable(this));
			break;
		}
	}

	/**
	 * Shows go-to-current-track only when the service plays this list and the list has a current
	 * index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null) {
			if (playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				menuItem.setVisible(playingPlaylist && index != -1);
			} else menuItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable lists, rereads the manager's saved status: EXPANDED starts a new expansion,
	 * SAVED starts a load that accepts a day-old file, and any other status changes nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityLifecycle.onRestart();
			PlaylistStatus playlistStatus = Podcast8300_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	
	/**
	 * Keeps the list state for onResume, which applies it and clears it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState !=  null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycle.onResume(this);
	}

	/**
	 * Marks that an instance is being retained; onPause clears the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate and onRestoreInstanceState read back; the description scroll
	 * offset is captured only while the track info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		if (trackInfoItem != null) state.putParcelable("GettingTrackInfo", trackInfoItem);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", progressShowing);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service and, if neither bound nor requested, the cache service, and
	 * registers the four receivers. onStop sets each receiver field to null, so a restart
	 * registers fresh ones and a repeated call does not register twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycle.onStart(this);
		ActionBarHelper.applyTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		startAudioService();
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			bindService(new Intent("com.mivorio.dev128364.app353262.AudioCache.action.START", null, this, 
					AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev128364.app353262.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.ERROR");
			// Each filter adds CATEGORY_DEFAULT, so it also matches broadcasts that carry that
			// category.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast8300$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) { 
				registerReceiver(cacheReceiver, filter);
			}
		}
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app353262.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev128364.app353262.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev128364.app353262.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev128364.app353262.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev128364.app353262.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast8300$AudioServiceReceiver(this);
			if (audioReceiver != null) { 
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app353262.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev128364.app353262.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast8300$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) { 
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast8300$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Expandable lists are saved unless the manager is already saving.
		if (playlistExpandable && !Podcast8300_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
	 	if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null; 
		}
		if (serviceBound || bindingInProgress) {
			unbindService(audioConnection);
			serviceBound = false;
			bindingInProgress = false;
		}
		// The adapter drops the cache service as its progress store before the cache service is
		// unbound.
		final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null) adapter.setProgressStore(null);
		if (cacheBound || cacheBindRequested) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
		}
		// Receivers are unregistered and set to null, so onStart registers them again.
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// View references are dropped: setStatusText looks the title up again, and the audio
		// receiver ignores position updates while seekBar is null.
		trackTitleView = null;
		seekBar = null;
		hideProgress();
		ActivityLifecycle.onStop();
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
