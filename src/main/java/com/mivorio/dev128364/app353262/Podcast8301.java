/*
 * Podcast episode list screen. It shows a playlist in a list, binds to an audio player service and
 * an audio cache service, and starts a playlist manager service that loads, expands and saves the
 * playlist as a JSON file. onStart binds both services and registers four broadcast receivers, and
 * onStop saves the playlist, unbinds and unregisters, so receiver callbacks and service fields are
 * live only between those calls. Playback and download requests reach the services through direct
 * calls on the bound instance, or through start intents when it is unbound. The context menu
 * offers per-item actions chosen from each item's cache and playback state, and track-info dialogs
 * load metadata in background tasks whose results survive recreation through the saved instance
 * state.
 */
package com.mivorio.dev128364.app353262;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class Podcast8301 extends SherlockListActivity implements View.OnClickListener
{
	// Properties:
	int themeId = -1;
	/**
	 * Playlist shown in the list; null until onCreate builds it from resources or the playlist
	 * manager receiver delivers it, so most methods check it first.
	 */
	Playlist playlist;
	/**
	 * Default play mode, read from preferences in onStart.
	 */
	private PlayMode playbackSource = PlayMode.STREAM;
	/**
	 * Background metadata loader started in onPrepareDialog; onDestroy cancels it and clears the
	 * reference.
	 */
	Cancelable pendingTask;
	/**
	 * Cache sync task started by the cache receiver once the cache file loads; onStop cancels and
	 * clears it.
	 */
	CacheSyncTask cacheLoadTask;
	/**
	 * Item whose details are being fetched for the track info dialog; saved as a parcelable so a
	 * recreated activity can resume the lookup.
	 */
	AudioItem trackInfoItem;
	/**
	 * True while the track info dialog is showing; together with a pending item it makes onCreate
	 * load the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Set in onRetainNonConfigurationInstance and reset on the next onPause.
	 */
	private boolean retainingInstance;  // Whether we are retaining our non-config state
	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState and restored by a
	 * runnable posted after layout.
	 */
	int trackInfoScrollY;
	/**
	 * This field and the five after it hold the loaded track details, copied into the dialog by
	 * onPrepareDialog, where a null or empty value hides that row.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView; // Content of the track info dialog
	/**
	 * Created on first use and reused, so each repeat-mode message replaces the visible one
	 * instead of queueing behind it.
	 */
	private Toast toast = null;
	/**
	 * Added to list row positions to get playlist indices; it is never reassigned here, so rows
	 * and indices coincide.
	 */
	private int listOffset = 0;
	private ImageView backgroundImage;

	// UI Updaters
	SeekBar seekBar = null;
	/**
	 * Cached title view; cleared in onStop and after playTrack so the next setTrackTitle looks it
	 * up again.
	 */
	private TextView trackTitleView = null;
	/**
	 * Current-time label, found lazily by setCurrentTime and by the player receiver.
	 */
	TextView timeCurrentView = null;
	/**
	 * Main-thread handler used to post reset and error runnables out of onPrepareDialog.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
	Runnable updateRunnable = new Podcast8301ProgressUpdater(this);

	// Playlist Manager:
	private Podcast8301$PlaylistManagerReceiver playlistReceiver;

	// Settings from preferences
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	/**
	 * Decides whether the per-item share entry is added to the context menu and acted on.
	 */
	private boolean shareMenuEnabled = true;
	/**
	 * Chooses in onCreateOptionsMenu between wiring the action-bar share provider and removing the
	 * share item.
	 */
	private boolean shareOptionEnabled = false;

	// Audio Player Service:
	boolean serviceBound = false;
	/**
	 * Set before bindService so startPlayerService and playTrack do not bind twice while a
	 * connection is pending; onStop resets it with serviceBound.
	 */
	private boolean serviceBinding = false;
	/**
	 * Bound player service, or null while unbound; onDestroy clears it.
	 */
	AudioService audioService;
	private Podcast8301$AudioServiceReceiver audioServiceReceiver;
	/**
	 * One connection object is shared by startPlayerService and playTrack, so the single
	 * unbindService in onStop covers either bind.
	 */
	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection(this);

	// Audio Cache Service:
	boolean cacheServiceBound = false;
	/**
	 * Same pending-bind guard as serviceBinding, for the cache service bound in onStart.
	 */
	private boolean cacheServiceBinding = false;
	private Podcast8301$AudioCacheServiceReceiver audioCacheReceiver;
	/**
	 * Bound cache service. The list adapter uses it as its progress store, and this class uses it
	 * as a per-URI store of seek positions through getInt and setInt and of local file paths
	 * through getString.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Connection for the cache service; onStop unbinds through the same object.
	 */
	private ServiceConnection audioCacheConnection = new Podcast8301CacheConnection(this);
	AudioCacheStore adapterListener;

	// Actionbar
	private MenuItem refreshMenuItem;
	/**
	 * Records that a refresh spinner was requested before the refresh menu item existed;
	 * onCreateOptionsMenu shows it then, and the flag is saved across recreation.
	 */
	private boolean refreshInProgress;
	/**
	 * Keeps the refresh item in the options menu; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;

	// Misc
	private boolean playlistExpandable;
	boolean timeViewHidden = false;
	/**
	 * List scroll state from onSaveInstanceState or onRestoreInstanceState, applied in onResume
	 * and then cleared so it is used once.
	 */
	private Parcelable listState;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Static, so every instance shares it; gates the download entries in the context menu and is
	 * passed to setActive after a playlist sync.
	 */
	static boolean cacheDownloadAllowed = true;
	private Podcast8301$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * When true, the next refreshList with a playlist and a bound service may start the first
	 * track; onCreate clears it.
	 */
	boolean needsListRefresh;
	/**
	 * Last text passed to setTrackTitle, saved so a recreated activity shows it again.
	 */
	private String statusText;
	private PeriodicTask blinkTask = new PeriodicTask(new Blinker(this));

	// Private Members:
	private String buildTrackLabel(AudioItem item)
	{
		// Builds the title, then a parenthesised list of artist, album and formatted date for
		// those present, then the URI, and wraps the whole in the listening_to string. For
		// example, title T with artist A and date D gives "T (A, D formatted) uri"; with no title,
		// only the URI is used.
		String result = "";

		if (item != null)
		{
			String itemTitle = item.getTitle();
			if (itemTitle != null && itemTitle.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getDate();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// Each branch joins the present parts with ", "; the last else runs only when the
				// date alone is present, so DateParser never sees a missing date.
				if (hasArtist || hasAlbum || hasYear)
				{
					result = itemTitle + " (";

					if (hasArtist)
					{
						result += artist;
						if (hasAlbum)
						{
							result += ", " + album;
						}
						if (hasYear)
						{
							// The date text is parsed by DateParser and shown as an abbreviated
							// date through DateUtils rather than as the raw string.
							long yearInMillis = DateParser.parse(year).getTime();
							result += ", " + DateUtils.formatDateTime(this, yearInMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasAlbum)
					{
						result += album;
						if (hasYear)
						{
							long yearInMillis = DateParser.parse(year).getTime();
							result += ", " + DateUtils.formatDateTime(this, yearInMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else
					{
						long yearInMillis = DateParser.parse(year).getTime();
						result += DateUtils.formatDateTime(this, yearInMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					result += ")";
				}
				else
				{
					result = itemTitle;
				}
				// The title is non-empty on this path, so a space always separates the label from
				// the URI.
				if (result.length() > 0)
				{
					result += " ";
				}
				result += item.getUri();
			}
			else
			{
				// Without a title the URI alone is used; an empty or null URI leaves the text
				// empty.
				String itemName = item.getUri();
				if (itemName != null && itemName.length() > 0)
				{
					result = item.getUri();
				}
			}
		}
		// Wrapping is applied on every path, including a null item, where the argument is the
		// empty string.
		result = getString(R.string.listening_to, result);

		return result;
	}

	/**
	 * Checks external storage, playlist, index and live-stream type in turn, then hands the item,
	 * playlist folder and ringtone type to SetRingtoneService; each failed check shows its own
	 * toast instead. The outcome arrives later as a broadcast to the ringtone receiver.
	 */
	private void setRingtone(int position, int ringtoneType)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem selectedItem = null;
				if (playlist.isValidIndex(position))
				{
					selectedItem = playlist.getItem(position);
				}

				if (selectedItem != null)
				{
					DataSource itemSource = selectedItem.getType();
					if (itemSource.isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else
					{
						TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as having a phone; only a device
						// reporting PHONE_TYPE_NONE is refused, and only for the ringtone type,
						// while notification and alarm sounds still go ahead.
						boolean hasPhone = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

						if (hasPhone || ringtoneType != RingtoneManager.TYPE_RINGTONE)
						{
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev128364.app353262.SetRingtoneService.AUDIO_ITEM", selectedItem);
							intent.putExtra("com.mivorio.dev128364.app353262.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev128364.app353262.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

							startService(intent);
						}
						else
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis as
	 * MAX_AGE_MILLISECS; onCreate passes one day normally and 0 when track info must show at once.
	 * The reply comes as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver call
	 * expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.action.LOAD", null, this, Podcast8301_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME", "Podcast8301_playlist.json"); // Tell playlist manager which file to load.
		intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

		startService(intent);
	}

	/**
	 * Installs a PlaylistAdapter on the first call and otherwise swaps the playlist and cache
	 * store into the existing one. It then restores the saved scroll position and, when onCreate
	 * left needsListRefresh set, may start the first track.
	 */
	void refreshList(ListView listView)
	{
		if (listView != null)
		{
			// The new adapter gets whatever audioCacheService holds now, possibly null; later
			// calls pass the service in once it is bound.
			if (getListAdapter() == null)
			{
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast8301);
				setListAdapter(adapter);
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
					if (audioCacheService != null)
					{
						adapter.setProgressStore(audioCacheService);
					}
				}
			}

			// Position comes from the listIndex and listTop values written by saveListPosition and
			// defaults to the top; getListView is used for this rather than the parameter.
			SharedPreferences settings = getPreferences(0);
			if (settings != null)
			{
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);

				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (needsListRefresh && playlist != null && audioService != null)
			{
				boolean currentPlaylistPlaying = playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||, so track 0 plays when the service is stopped, or when
				// it is paused on a different playlist.
				if (audioService.isStopped() || audioService.isPaused() && !currentPlaylistPlaying)
				{
					playTrack(0);
				}
				// Cleared only when both playlist and service were present, so a refresh before
				// binding keeps the request pending.
				needsListRefresh = false;
			}
		}
	}

	/**
	 * Applies the mode to the bound service and the playlist, stores its enum name under
	 * REPEAT_MODE in a separate preferences file, and shows message when non-empty; the options
	 * menu passes null to stay silent.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message)
	{
		// Save setting in AudioService
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}

		// Save setting in preferences:
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev128364.app353262.SoundBoardActivity", 0);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
		{
			if (message != null && message.length() > 0)
			{
				// The toast is created once and its text replaced, so rapid toggling updates one
				// toast rather than stacking several.
				if (toast == null)
				{
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null)
				{
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	void setCurrentTime(String time)
	{
		// Lazy lookup as in the player receiver; a layout without time_current makes this a no-op.
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(time);
	}

	void setTrackTitle(String title)
	{
		// Stored before the view lookup, so the text is saved for recreation even when the view is
		// absent.
		statusText = title;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	// Whether the downloaded file for this URI exists in the cache
	final boolean isCachedFileAvailable(String fromUri)
	{
		// Takes the local path the cache service maps to the URI and checks that it exists on
		// disk; false when the service is unbound or the URI is null or empty.
		return audioCacheService != null && fromUri != null && fromUri.length() > 0 && new File(audioCacheService.getString(fromUri)).exists();
	}

	/**
	 * Marks the track current, pushes the playlist to the bound service and sends a play intent
	 * with the index and, when the cache store has one, the saved seek position. Nothing is sent
	 * unless the service is bound and the adapter returns an item for that index.
	 */
	final void playTrack(int trackIndex)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);
		}

		// Requires refreshList to have installed the adapter; adapter and playlist indices agree
		// because listOffset is 0.
		AudioItem curTrack = (AudioItem)getListAdapter().getItem(trackIndex);
		if (curTrack != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setActive(true);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", trackIndex);
			if (audioCacheService != null)
			{
				int seekPos = audioCacheService.getInt(curTrack.getUri());
				// Only non-negative stored positions are forwarded; for example, the 0 written by
				// the rewind entry goes out as SEEK_TO 0.
				if (seekPos >= 0)
				{
					intent.putExtra("com.mivorio.dev128364.app353262.extra.SEEK_TO", seekPos);
				}
			}
			startService(intent);

			// Forces setTrackTitle to look the title view up again.
			trackTitleView = null;
			// Binds with the same play intent when no bind has completed; serviceBinding lets
			// onStop unbind it.
			if (!serviceBound)
			{
				serviceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names for toasts; any other value throws
	 * IllegalArgumentException, so callers pass only those constants.
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
		String result;
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return result;
	}

	/**
	 * Stores a new manual playlist for the fixed folder with the manager and asks it to fill it
	 * from the four track resource arrays and save the result as JSON. The spinner stays until a
	 * PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast8301_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistBuilder(Podcast8301.this)
				.setFolder("Podcast8301/podcast_playlist_353262_128364_8301")
				.setMode(PlaylistMode.MANUAL)
				.setPlaybackOrder(getPlayOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev128364.app353262.Podcast8301_Episode")
				.build();

		if (newPlaylist != null)
		{
			// Stored statically before startService, so the playlist is in place before the
			// manager handles the EXPAND intent; the receiver later reads the result back through
			// getPlaylist.
			Podcast8301_PlaylistManager.setPlaylist(newPlaylist); // For unprocessed version

			intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast8301_track_files);
			intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast8301_track_titles);
			intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast8301_track_descriptions);
			intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast8301_track_types);
			intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME", "Podcast8301_playlist.json"); // Tell playlist manager to persist processed playlist.
			intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			showRefreshProgress();
		}
		else
		{
			// If the builder yields null, the existing playlist is simply redrawn.
			Toast.makeText(Podcast8301.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Uses the activity playlist's order, then the bound service's order, and falls back to
	 * SEQUENTIAL when neither exists.
	 */
	final PlaybackOrder getPlayOrder()
	{
		PlaybackOrder result = null;
		if (result == null)
		{
			if (playlist != null)
			{
				result = playlist.getPlaybackOrder();
			}
			else if (audioService != null)
			{
				result = audioService.getPlaybackOrder();
			}
			else
			{
				result = PlaybackOrder.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Stores the first visible row and its pixel offset; for example, row 12 scrolled up 30 px
	 * gives listIndex 12 and listTop -30, which refreshList passes back to setSelectionFromTop. It
	 * also records the playlist's player state and current index.
	 */
	private void saveListPosition()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();

		// Save the list position in shared preference:
		SharedPreferences settings = getPreferences(0);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				if (playlist != null)
				{
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	final boolean isCurrentPlaylistPlaying()
	{
		// True only when service and playlist both exist and the playlist matches the one the
		// service holds; receivers and buttons use this to decide whether commands go to the
		// service.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * While the service runs, uses its now-playing text plus the current item's URI; otherwise
	 * uses the label of the playlist's current item. When both give nothing, the action-bar title
	 * wrapped in listening_to is shared.
	 */
	private Intent buildShareIntent()
	{
		String resultText = "";
		if (audioService != null && audioService.isRunning())
		{
			String sourceString = "";
			String nowPlaying = audioService.getNowPlayingText();
			// The no_track placeholder is left out of the shared text.
			if (nowPlaying != null && nowPlaying.length() > 0 && nowPlaying.equals(getString(R.string.no_track)) == false)
			{
				sourceString = getString(R.string.listening_to, nowPlaying);
			}

			AudioItem curTrackInfo = audioService.getCurrentItem();
			if (curTrackInfo != null)
			{
				if (sourceString.length() > 0)
				{
					sourceString += " ";
				}
				sourceString += curTrackInfo.getUri();
			}

			if (sourceString != null)
			{
				resultText = sourceString;
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			resultText = buildTrackLabel(playlist.getCurrentItem());

		}
		if (resultText.length() == 0)
		{
			resultText = getString(R.string.listening_to, ActionBarHelper.getTitle(Podcast8301.this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, resultText);

		return shareIntent;
	}

	/**
	 * With the refresh item present, the spinner shows at once and the pending flag is cleared.
	 * Before the options menu exists, the flag is set so onCreateOptionsMenu calls this again once
	 * it has found refreshMenuItem.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else
		{
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress()
	{

		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		// Cleared even without a menu item, so a pending spinner request is dropped as well.
		refreshInProgress = false;
	}

	/**
	 * Hands the current playlist to the manager's static slot and asks it to write
	 * Podcast8301_playlist.json; the receiver filters the resulting PLAYLIST_SAVED broadcast but
	 * does not act on it.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.action.SAVE", null, this, Podcast8301_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME", "Podcast8301_playlist.json"); // Tell playlist manager to persist playlist.

		Podcast8301_PlaylistManager.setPlaylist(playlist);

		startService(intent);
	}

	final void startPlayerService()
	{
		// Binds with auto-create unless already bound or a bind is pending; onStop unbinds through
		// the same connection.
		if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev128364.app353262.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	// Overrides
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The lifecycle helper runs before the default back handling finishes the activity.
		ActivityLifecycle.onBackPressed(Podcast8301.this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			// Play, pause and stop go to the bound service. Previous and next go to the service
			// only when it plays this playlist; otherwise they move the playlist cursor locally
			// and redraw the rows.
			int buttonId = view.getId();
			if (buttonId == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Plays from the playlist's current index, or from 0 when there is no
					// playlist.
					intent.putExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			}
			else if (buttonId == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (buttonId == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (buttonId == R.id.prev)
			{
				boolean sameTrackPlaying = isCurrentPlaylistPlaying();
				if (sameTrackPlaying)
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (buttonId == R.id.next)
			{
				boolean sameTrackPlaying = isCurrentPlaylistPlaying();
				if (sameTrackPlaying)
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (buttonId == R.id.indicator_shuffle_box)
			{
				PlaybackOrder order = getPlayOrder();
				if (order == PlaybackOrder.SEQUENTIAL)
				{
					order = PlaybackOrder.SHUFFLE;
				}
				else
				{
					order = PlaybackOrder.SEQUENTIAL;
				}
			}
			else if (buttonId == R.id.indicator_repeat_box)
			{
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast at each
				// step; no playlist counts as OFF, so the first tap sets ONE_TRACK.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode)
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result = true;
		// Entries carry the row position as their item id and the action as their group id;
		// listOffset converts the row to a playlist index.
		int position = item.getItemId();
		if (position != -1)
		{
			position += listOffset;
			switch (item.getGroupId())
			{
				// Ringtone, notification and alarm entries act only when their preference flag is
				// set.
				case MENU_GROUP_SET_ALERT_AS_RINGTONE:
				{
					if (ringtoneMenuEnabled)
					{
						setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case MENU_GROUP_SET_NOTIFICATION_SOUND:
				{
					if (notificationMenuEnabled)
					{
						setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case MENU_GROUP_SET_ALARM_SOUND:
				{
					if (alarmMenuEnabled)
					{
						setRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case MENU_GROUP_SHARE:
				{
					if (shareMenuEnabled)
					{
						Intent shareIntent = null;

						if (playlist != null)
						{
							AudioItem curTrackInfo = playlist.getItem(position);
							if (curTrackInfo != null)
							{
								String shareText = buildTrackLabel(curTrackInfo);

								// Falls back to the action-bar title when the item label comes out
								// empty.
								if (shareText.length() == 0)
								{
									shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(Podcast8301.this, themeId));
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							}
							else
							{
								Toast.makeText(Podcast8301.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(Podcast8301.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					break;
				}
				// Both branches only record the item and open the progress dialog; onPrepareDialog
				// chooses the metadata loader by item type.
				case MENU_GROUP_DETAILS_GROUP:
				{
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null)
						{
							DataSource itemSource = selectedItem.getType();
							if (itemSource.isLiveStream())
							{
								trackInfoItem = selectedItem;
								showDialog(DLG_GETTING_TRACK_INFO);
							}
							else
							{
								trackInfoItem = selectedItem;
								showDialog(DLG_GETTING_TRACK_INFO);
							}
						}
					}
					break;
				}
				case MENU_GROUP_STREAM_GROUP:
				{
					playTrack(position);
					break;
				}
				case MENU_GROUP_PLAY_GROUP:
				{
					playTrack(position);
					break;
				}
				case MENU_GROUP_PAUSE_GROUP:
				{
					// Pause, stop and rewind reach the service only when this playlist is the
					// service's and the row is its current track.
					boolean sameTrackPlaying = false;
					if (audioService != null && playlist != null)
					{
						sameTrackPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						if (sameTrackPlaying)
						{
							audioService.syncPlaylist();
							audioService.setActive(true);

							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				}
				case MENU_GROUP_STOP_GROUP:
				{
					boolean sameTrackPlaying = false;
					if (audioService != null && playlist != null)
					{
						sameTrackPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						if (sameTrackPlaying)
						{
							audioService.syncPlaylist();
							audioService.setActive(true);

							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				}
				// Rewind seeks the playing track to 0 and zeroes its stored position; for any
				// other track it only zeroes the stored position in the cache store. Either way
				// the row is redrawn so its progress updates.
				case MENU_GROUP_RESET_GROUP:
				{
					if (audioService != null && playlist != null)
					{
						boolean positionReset = false;
						boolean sameTrackPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						if (sameTrackPlaying)
						{
							audioService.syncPlaylist();
							audioService.setActive(true);
							audioService.seekTo(0);
							if (audioCacheService != null)
							{
								audioCacheService.setInt(playlist.getUri(position), 0);
							}
							positionReset = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setInt(playlist.getUri(position), 0);
							positionReset = true;
						}

						if (positionReset)
						{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				// Uses the bound cache service directly when available and otherwise starts it
				// with a DOWNLOAD intent whose AUTOPLAY is true, so the cache receiver plays the
				// item when the DOWNLOADED or ALREADY_IN_CACHE broadcast arrives.
				case MENU_GROUP_DOWNLOAD_AND_PLAY_GROUP:
				{
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.startDownload(selectedItem.getUri(), false, true);
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", true);

								startService(intent);
							}
						}
					}
					break;
				}
				// Same path with AUTOPLAY false, so the cache receiver does not start playback
				// when the download finishes.
				case MENU_GROUP_DOWNLOAD_GROUP:
				{
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.startDownload(selectedItem.getUri(), false, false);
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", false);

								startService(intent);
							}
						}
					}
					break;
				}
				case MENU_GROUP_CANCEL_DOWNLOAD_GROUP:
				{
					if (playlist != null && audioCacheService != null)
					{
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null)
						{
							audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
					break;
				}
				// When the deleted file belongs to a playlist item, the cache receiver shows a
				// toast on the DELETED broadcast.
				case MENU_GROUP_DELETE_GROUP:
				{
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteItem(selectedItem.getUri());
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", selectedItem.getUri());

								startService(intent);
							}
						}
					}
					break;
				}
				default:
					// Unknown groups go to the superclass, which decides the returned value.
					result = super.onContextItemSelected(item);
			}
		}
		else
		{
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Restores the track-info and refresh state, then asks the manager to load an expandable
		// playlist or builds a fixed one from resources; when the manager is already busy, it
		// waits for its broadcast instead. Services are bound later, in onStart.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		if (themeId == -1)
		{
			themeId = ActionBarHelper.getThemeId(Podcast8301.this, getClass().getName());
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			// Start loading the background image in the action bar.
			ActionBarHelper.applyActionBarStyle(actionBar, false, themeHelper.getThemeValue(Podcast8301.this, "list"));
			ActionBarHelper.applyTheme(actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
		{
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean trackInfoPending = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending lookup or an open dialog means the details must show again, which sets the
			// load age below to 0.
			trackInfoPending = trackInfoItem != null || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsListRefresh = false;
		// When the manager is idle, the resources decide whether the playlist needs expanding.
		if (!Podcast8301_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast8301_track_types, R.array.Podcast8301_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;

				long maxAgeMilliseconds;
				if (!showingTrackInfo && !trackInfoPending)
				{
					maxAgeMilliseconds = DateUtils.DAY_IN_MILLIS; // 24 hours
				}
				else
				{
					maxAgeMilliseconds = 0; // if showing tracking info, expand the playlist now
				}
				loadPlaylist(maxAgeMilliseconds);
			}
			else
			{
				// A non-expandable playlist is built synchronously and shown at once, with no
				// round trip through the manager.
				playlist = new PlaylistBuilder(this)
						.setFolder("Podcast8301/podcast_playlist_353262_128364_8301")
						.fromResources(this, R.array.Podcast8301_track_files, R.array.Podcast8301_track_titles, R.array.Podcast8301_track_descriptions, R.array.Podcast8301_track_types)
						.setMode(PlaylistMode.MANUAL)
						.setPlaybackOrder(getPlayOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setDetailActivity("com.mivorio.dev128364.app353262.Podcast8301_Episode")
						.build();

				refreshList(listView);
			}
		}
		else
		{
			// On a fresh start while the manager is busy, the expandable flag is recomputed; a
			// restored state keeps the saved flag.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast8301_track_types, R.array.Podcast8301_track_files);
				needRefreshAction = playlistExpandable;
			}
			// refreshMenuItem is still null at this point, so this only sets the pending flag that
			// onCreateOptionsMenu acts on.
			if (Podcast8301_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycle.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ViewStyler.apply(this);

		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
		{
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		// Builds the per-item entries from cache and playback state; each entry's item id is the
		// raw row position, and onContextItemSelected adds listOffset back.
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;

		if (playlist != null)
		{
			if (playlist.isValidIndex(position))
			{
				AudioItem selectedItem = playlist.getItem(position);
				if (selectedItem != null)
				{
					menu.setHeaderTitle(selectedItem.getTitle());
				}
				else
				{
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if (audioCacheService != null)
				{
					// Downloadable remote items that the cache has not locked get download,
					// cancel, stream, pause, stop and rewind entries; every other item falls to
					// the else branch with play, pause, stop, rewind and delete.
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.isLocal() && !audioCacheService.isLocked(selectedItem.getUri()))
					{
						// Add download and play when:
						// - cache service is available
						// - selected item is not already in cache
						if (cacheDownloadAllowed)
						{
							// Offer downloading only while the item isn't queued, downloading, downloaded or playing
							boolean allowAdd = false;
							String fromUri = selectedItem.getUri();
							CacheStatus status;
							// Download is offered only when the cache state is none of QUEUED,
							// DOWNLOADING, DOWNLOADED or PLAYING; while STREAMING, only plain
							// download is added, not download-and-play.
							if (audioCacheService == null || (status = audioCacheService.getState(fromUri)) == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING)
							{
								allowAdd = false;
							}
							else
							{
								allowAdd = true;
							}

							if (allowAdd)
							{
								CacheStatus cacheStatus = audioCacheService.getState(selectedItem.getUri());
								if (cacheStatus != CacheStatus.STREAMING)
								{
									menu.add(MENU_GROUP_DOWNLOAD_AND_PLAY_GROUP, info.position, MENU_ORDER, R.string.audio_context_menu_download_and_play);
								}
								menu.add(MENU_GROUP_DOWNLOAD_GROUP, info.position, MENU_ORDER, R.string.audio_context_menu_download);
							}
						}

						boolean allowCancel = false;
						String fromUri = selectedItem.getUri();
						// Cancel appears only while the item's state is DOWNLOADING.
						if (audioCacheService != null && audioCacheService.getState(fromUri) == CacheStatus.DOWNLOADING)
						{
							allowCancel = true;
						}

						if (allowCancel)
						{
							menu.add(MENU_GROUP_CANCEL_DOWNLOAD_GROUP, info.position, MENU_ORDER, R.string.audio_context_menu_cancel_download);
						}


						boolean allowAdd = false;
						String streamUri = selectedItem.getUri();
						CacheStatus status;
						// Stream is offered unless the item is already streaming, downloading,
						// downloaded or playing.
						if (audioCacheService == null || (status = audioCacheService.getState(streamUri)) == CacheStatus.STREAMING || status == CacheStatus.DOWNLOADING || status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING)
						{
							allowAdd = false;
						}
						else
						{
							allowAdd = true;
						}
						if (allowAdd)
						{
							menu.add(MENU_GROUP_STREAM_GROUP, info.position, MENU_ORDER, R.string.audio_context_menu_stream);
						}

						// Add pause and stop items if this track is currently playing
						boolean sameTrackPlaying = false;
						if (audioService != null && playlist != null)
						{
							sameTrackPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						}
						// A false sameTrackPlaying short-circuits, so audioService is dereferenced
						// only after it was found non-null above.
						if (sameTrackPlaying && audioService.isPlaying())
						{
							menu.add(MENU_GROUP_PAUSE_GROUP, info.position, MENU_ORDER, R.string.audio_context_menu_pause);
						}
						if (sameTrackPlaying && (audioService.isPlaying() || audioService.isPaused()))
						{
							menu.add(MENU_GROUP_STOP_GROUP, info.position, MENU_ORDER, R.string.audio_context_menu_stop);
							if (audioService != null && audioService.getPosition() > 0)
							{
								menu.add(MENU_GROUP_RESET_GROUP, info.position, MENU_ORDER, R.string.audio_context_menu_rewind);
							}
						}
						else
						{
							// For other tracks, rewind appears only when the cache store holds a
							// positive saved position.
							if (audioCacheService.getInt(selectedItem.getUri()) > 0)
							{
								menu.add(MENU_GROUP_RESET_GROUP, info.position, MENU_ORDER, R.string.audio_context_menu_rewind);
							}
						}
					}
					else
					{
						// Add pause and stop items if this track is currently playing
						boolean sameTrackPlaying = false;
						if (audioService != null && playlist != null)
						{
							sameTrackPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						}
						// The playlist's own player state decides the entries here: play unless
						// this track is Playing, pause while Playing or Preparing, and stop unless
						// Stopped.
						PlayerState playerState = playlist.getState();

						if (!sameTrackPlaying || playerState != PlayerState.Playing)
						{
							menu.add(MENU_GROUP_PLAY_GROUP, info.position, MENU_ORDER, R.string.audio_context_menu_play);
						}
						if (sameTrackPlaying)
						{
							if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing)
							{
								menu.add(MENU_GROUP_PAUSE_GROUP, info.position, MENU_ORDER, R.string.audio_context_menu_pause);
							}
							if (playerState != PlayerState.Stopped)
							{
								menu.add(MENU_GROUP_STOP_GROUP, info.position, MENU_ORDER, R.string.audio_context_menu_stop);
							}
							if (audioService != null && audioService.getPosition() > 0)
							{
								menu.add(MENU_GROUP_RESET_GROUP, info.position, MENU_ORDER, R.string.audio_context_menu_rewind);
							}
						}
						else
						{
							if (audioCacheService.getInt(selectedItem.getUri()) > 0)
							{
								menu.add(MENU_GROUP_RESET_GROUP, info.position, MENU_ORDER, R.string.audio_context_menu_rewind);
							}
						}

						// Delete is offered only for items the cache reports as locked.
						if (selectedItem != null && audioCacheService.isLocked(selectedItem.getUri()))
						{
							menu.add(MENU_GROUP_DELETE_GROUP, info.position, MENU_ORDER, R.string.audio_context_menu_delete);
						}
					}
				}

				if (shareMenuEnabled)
				{
					menu.add(MENU_GROUP_SHARE, info.position, MENU_ORDER, R.string.audio_context_menu_share);
				}
				// Details is added for every valid row, whatever the cache state.
				menu.add(MENU_GROUP_DETAILS_GROUP, info.position, MENU_ORDER, R.string.track_info_dialog_title);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		// Each managed dialog is created once here; onPrepareDialog fills its content every time
		// it is shown.
		switch (id)
		{
			case DLG_FACTORY_DIALOG:
			{
				dialog = DialogFactory.create(this);
				break;
			}

			case DLG_GETTING_TRACK_INFO:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
				break;
			}

			case DLG_TRACK_INFO_DIALOG:
			{
				// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
				// its fields and its scroll view.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
					.setOnCancelListener(new ResetFlagOnCancelListener(this))
					.create();
				break;
			}

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareOptionEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				// Built whenever the menu is created, for example after the playlist receiver
				// calls invalidateOptionsMenu.
				Intent shareIntent = buildShareIntent();
				actionProvider.setShareIntent(shareIntent);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.inflateCommonMenu(inflater, menu, true);

		// refreshMenuItem is captured here, and a spinner requested while it was null is shown
		// now.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (refreshInProgress)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		// Cancels the outstanding metadata task and drops the item, service and image references;
		// onStop has already unbound the services.
		ActivityLifecycle.onDestroy(this);

		super.onDestroy();

		if (pendingTask != null)
		{
			pendingTask.cancel(true);
			pendingTask = null;
		}

		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Opens the episode screen for the tapped row, handing over the playlist through the
		// manager's static slot and the index as TRACK_INDEX; CLEAR_TOP reuses an episode activity
		// already on the stack.
		int itemPosition = listOffset + position;
		if (itemPosition >= 0)
		{
			Intent intent = new Intent(Podcast8301.this, Podcast8301_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", itemPosition);
			Podcast8301_PlaylistManager.setPlaylist(playlist);
			startActivity(intent);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Refresh, share, preferences, repeat, go-to-current and stop are handled here; any case
		// left with result false goes to the shared action-bar helper and then to the superclass.
		boolean result = true;
		switch (item.getItemId())
		{
			case R.id.refresh:
				// The scroll position is saved first so refreshList can restore it once the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				break;
			case R.id.shuffle_mode_on:
			{
				PlaybackOrder order = PlaybackOrder.SHUFFLE;
				result = false;
				break;
			}

			case R.id.shuffle_mode_off:
			{
				PlaybackOrder order = PlaybackOrder.SEQUENTIAL;
				result = false;
				break;
			}

			case R.id.preferences:
				startActivity(new Intent(Podcast8301.this, PodcastPreferences.class));
				break;

			case R.id.repeat_mode_off:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
				}
				else
				{
					result = false;
				}
				break;
			}
			case R.id.repeat_mode_single:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				else
				{
					result = false;
				}
				break;
			}
			case R.id.repeat_mode_all:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				else
				{
					result = false;
				}
				break;
			}
			case R.id.goto_current_track:
			{
				boolean sameTrackPlaying = false;
				int currentTrack = -1;
				if (playlist != null && audioService != null)
				{
					sameTrackPlaying = playlist.matches(audioService.getPlaylist());
					currentTrack = playlist.getCurrentIndex();
				}

				// Only valid when the service plays this playlist, the same rule
				// onPrepareOptionsMenu uses to show the item.
				if (currentTrack != -1 && sameTrackPlaying)
				{
					Intent intent = new Intent(this, Podcast8301_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentTrack);
					Podcast8301_PlaylistManager.setPlaylist(playlist);
					startActivity(intent);
				}
				else
				{
					Toast.makeText(Podcast8301.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}

				break;
			}
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			default:
				result = false;
				break;
		}

		if (!result)
		{
			result = ActionBarHelper.handleMenuItem(Podcast8301.this, item);

			if (!result)
			{
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}

	@Override
	protected void onPause()
	{
		ActivityLifecycle.beforePause();
		ActivityLifecycle.onPause(this);
		super.onPause();
		// Saving here keeps the scroll position even if the activity is killed before onStop.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// For the info dialog, copies each saved field into its row and hides heading, line and
		// text together when a field is empty. For the progress dialog, starts the loader suited
		// to the item and keeps it in pendingTask so onDestroy can cancel it.
		super.onPrepareDialog(id, dialog);
		if (id == DLG_TRACK_INFO_DIALOG)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						titleText.setText(trackInfoTitle);
					}
					else
					{
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View headerView;
				View divider;
				TextView textView;

				headerView = trackInfoView.findViewById(R.id.artist_heading);
				divider = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (headerView != null)
					{
						headerView.setVisibility(View.VISIBLE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headerView != null)
					{
						headerView.setVisibility(View.GONE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				headerView = trackInfoView.findViewById(R.id.album_heading);
				divider = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (headerView != null)
					{
						headerView.setVisibility(View.VISIBLE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headerView != null)
					{
						headerView.setVisibility(View.GONE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				headerView = trackInfoView.findViewById(R.id.year_heading);
				divider = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (headerView != null)
					{
						headerView.setVisibility(View.VISIBLE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headerView != null)
					{
						headerView.setVisibility(View.GONE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
				divider = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (headerView != null)
					{
						headerView.setVisibility(View.VISIBLE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headerView != null)
					{
						headerView.setVisibility(View.GONE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				// The description also restores the dialog's scroll position:
				headerView = trackInfoView.findViewById(R.id.description_heading);
				divider = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (headerView != null)
					{
						headerView.setVisibility(View.VISIBLE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						// Posted to the scroll view so the restore runs after the current layout
						// pass.
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							scrollView.post(new Podcast8301ScrollToPositionRunnable(this, scrollView));
						}
					}
				}
				else
				{
					if (headerView != null)
					{
						headerView.setVisibility(View.GONE);
					}
					if (divider != null)
					{
						divider.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DLG_GETTING_TRACK_INFO)
		{
			AudioItem item = trackInfoItem;

			if (item != null)
			{
				DataSource itemSource = item.getType();
				// Live streams go to a text loader on the URI, assets are opened from the playlist
				// folder, and other items are read as streams.
				if (itemSource.isLiveStream())
				{
					trackInfoItem = item;
					MetadataCallback callback = new MetadataCallback(this, item);

					TextLoadTask loadTask = new TextLoadTask(callback);
					pendingTask = loadTask;

					String itemName = item.getUri();
					loadTask.execute(itemName);
				}
				else
				{
					trackInfoItem = item;
					TrackInfoLoadedCallback callback = new TrackInfoLoadedCallback(this, item);

					if (item.isAsset())
					{
						MetadataTask loadTask = new MetadataTask(callback);
						pendingTask = loadTask;

						try
						{
							String itemName = item.getUri();
							String folderName = playlist != null ? playlist.getFolder() : null;
							// For example, folder "a/b" and URI "x.mp3" give "a/b/x.mp3"; a null
							// or empty folder uses the URI alone.
							String filePath = (folderName != null && !"".equals(folderName)) ? folderName + "/" + itemName : itemName;

							loadTask.execute(getAssets().openFd(filePath));
						}
						catch (IOException e)
						{
							// If the asset cannot be opened, the task and item are cleared and the
							// reset runs later through the handler, outside the dialog callback.
							e.printStackTrace();

							pendingTask = null;
							trackInfoItem = null;
							handler.post(new ResetTrackStateRunnable(Podcast8301.this, item));
						}
					}
					else
					{
						StreamLoadTask loadTask = new StreamLoadTask(callback);
						pendingTask = loadTask;

						String itemName = item.getUri();
						loadTask.execute(itemName);
					}
				}
			}
			else
			{
				// With no item to look up, the error runnable is posted instead.
				handler.post(new Podcast8301TrackInfoErrorRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean result = false;
		MenuItem currentTrackItem = menu.findItem(R.id.goto_current_track);
		if (currentTrackItem != null)
		{
			boolean sameTrackPlaying = false;
			int currentTrack = -1;
			if (playlist != null && audioService != null)
			{
				sameTrackPlaying = playlist.matches(audioService.getPlaylist());
				currentTrack = playlist.getCurrentIndex();
			}
			// Go-to-current shows only when there is a current index and the service is playing
			// this playlist.
			currentTrackItem.setVisible(currentTrack != -1 && sameTrackPlaying);
		}

		result = super.onPrepareOptionsMenu(menu);

		return result;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// For an expandable playlist, rereads it according to the manager's last status: EXPANDED
		// starts a new expansion, and SAVED triggers a load that accepts a copy up to one day old.
		if (playlistExpandable)
		{
			ActivityLifecycle.onRestart();

			PlaylistStatus playlistStatus = Podcast8301_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED)
			{
				loadPlaylist(DateUtils.DAY_IN_MILLIS); // 24 hours
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Held until onResume, then applied once to the list view.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityLifecycle.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks recreation for a configuration change; the next onPause clears the flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saves the list scroll state and every value onCreate reads back: the track-info item and
		// fields, the dialog scroll offset, the refresh flags and the status text.
		super.onSaveInstanceState(outState);

		// Save UI state changes to the savedInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				// The offset is read from the view only while the dialog shows; otherwise it is
				// not written and onCreate reads 0.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		// Binds the player and cache services and registers the four receivers; each step is
		// guarded by its flag or null field, so a repeated onStart without onStop does not bind or
		// register twice.
		super.onStart();

		ActivityLifecycle.onStart(this);
		ActionBarHelper.applyTheme(getSupportActionBar(), themeId);

		// Reread on each start so preference changes made elsewhere take effect.
		playbackSource = PodcastPreferences.getDefaultPlayMode(Podcast8301.this);

		startPlayerService();

		// Start the audio cache service:
		if (!cacheServiceBound && !cacheServiceBinding)
		{
			// Set before bindService so a second onStart during the pending bind skips it.
			cacheServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.START", null, Podcast8301.this, AudioCacheService.class);
			bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioCacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app353262.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.ERROR");
			// An intent matches only if every category it carries is in the filter, so broadcasts
			// with no category or only the default one match.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast8301$AudioCacheServiceReceiver(Podcast8301.this);
			if (audioCacheReceiver != null)
			{
				registerReceiver(audioCacheReceiver, filter);
			}
		}

		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app353262.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev128364.app353262.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev128364.app353262.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev128364.app353262.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev128364.app353262.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast8301$AudioServiceReceiver(Podcast8301.this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app353262.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev128364.app353262.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast8301$SetRingtoneReceiver(Podcast8301.this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Podcast8301$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}
	}

	@Override
	protected void onStop()
	{
		// Undoes onStart: saves an expandable playlist, cancels the cache sync, unbinds both
		// services, detaches the adapter's cache store, unregisters every receiver and drops view
		// references.
		super.onStop();

		// Save the playlist unless the playlist manager is already saving or expanding it.
		if (playlistExpandable && !Podcast8301_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		// Cancel cache load.
		if (cacheLoadTask != null)
		{
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		// Disconnect from the audio player
		if (serviceBound || serviceBinding)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null)
		{
			// Cleared before the cache service is unbound so the adapter stops using it.
			adapter.setProgressStore(null);
		}

		// Disconnect from the audio cache service
		if (cacheServiceBound || cacheServiceBinding)
		{
			unbindService(audioCacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
		}

		if (audioCacheReceiver != null)
		{
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Clear UI updaters
		trackTitleView = null;
		seekBar = null;

		// Also drops any pending spinner request.
		hideRefreshProgress();

		ActivityLifecycle.onStop();
	}

	@Override
	protected void onUserLeaveHint()
	{
    }

	/**
	 * Context menu group ids; each selects a case in onContextItemSelected, while the item id
	 * carries the row position.
	 */
	private static final int MENU_ORDER = 0;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_SET_ALERT_AS_RINGTONE = 1;
	private static final int MENU_GROUP_SET_NOTIFICATION_SOUND = 2;
	private static final int MENU_GROUP_SET_ALARM_SOUND = 3;
	private static final int MENU_GROUP_DETAILS_GROUP = 6;
	private static final int MENU_GROUP_STREAM_GROUP = 14;
	private static final int MENU_GROUP_PLAY_GROUP = 15;
	private static final int MENU_GROUP_PAUSE_GROUP = 16;
	private static final int MENU_GROUP_STOP_GROUP = 17;
	private static final int MENU_GROUP_RESET_GROUP = 18;
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY_GROUP = 11;
	private static final int MENU_GROUP_DOWNLOAD_GROUP = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD_GROUP = 13;
	private static final int MENU_GROUP_DELETE_GROUP = 19;

	/**
	 * Managed dialog ids shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int DLG_FACTORY_DIALOG = 0;
	private static final int DLG_GETTING_TRACK_INFO = 3;
	private static final int DLG_TRACK_INFO_DIALOG = 2;
}
