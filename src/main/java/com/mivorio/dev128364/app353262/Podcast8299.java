/*
 * Shows a podcast playlist as a list screen and drives playback, download and ringtone actions for
 * its tracks. The playlist comes straight from resource arrays or, when those arrays mark it as
 * expandable, from the playlist manager service, whose answers come back through
 * PlaylistManagerReceiver. The audio and cache services are bound in onStart and unbound in
 * onStop, along with four broadcast receivers that write back into fields they share with this
 * activity. Each context menu entry carries its action as the group id and the row position as the
 * item id. Track info is fetched by a background task behind a progress dialog and shown in a
 * second dialog whose contents are kept in the saved instance state.
 */
package com.mivorio.dev128364.app353262;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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
import java.util.Date;

public class Podcast8299 extends SherlockListActivity implements View.OnClickListener {
    // Context menu groups.
    private static final int SET_RINGTONE = 1;
    /**
     * Each group id is added to entries by onCreateContextMenu and switched on by
     * onContextItemSelected, so the values must stay distinct from one another.
     */
    private static final int SET_NOTIFICATION = 2;
    private static final int SET_ALARM = 3;
    private static final int SHARE_TRACK = 4;
    private static final int GET_TRACK_INFO = 6;
    private static final int DOWNLOAD_AND_PLAY_TRACK = 11;
    private static final int DOWNLOAD_TRACK = 12;
    private static final int CANCEL_DOWNLOAD = 13;
    private static final int STREAM_TRACK = 14;
    private static final int PLAY_TRACK = 15;
    private static final int PAUSE_TRACK = 16;
    private static final int STOP_TRACK = 17;
    private static final int REWIND_TRACK = 18;
    private static final int DELETE_TRACK = 19;
    // Dialog IDs.
    private static final int INFO_DIALOG = 2;
    /**
     * showDialog ids handled by onCreateDialog and onPrepareDialog; id 0 is also handled there, by
     * DialogFactory.
     */
    private static final int WORK_DIALOG = 3;
    // Bundle keys for instance state:
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    /**
     * Stores the AudioItem whose info is being fetched. onCreate reads it back with getParcelable.
     */
    private static final String KEY_TRACK_INFO_ITEM = "GettingTrackInfo";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    /**
     * Scroll offset of the info dialog's scroll view. onSaveInstanceState writes it only while the
     * info dialog is showing.
     */
    private static final String KEY_TRACK_INFO_SCROLL = "TrackInfoScrollY";
    private static final String KEY_LIST_STATE = "listState";
    private static final String KEY_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_STATUS_TEXT = "StatusText";
    /**
     * Static, so every instance of the activity shares it. It gates the download entries in the
     * context menu and is passed to the audio service's setActive in syncPlaylistWithService.
     */
    static boolean showDownloadActions = true;
    // Playlist fields.
    Playlist playlist;
    /**
     * Added to a list position to get the playlist index in the context menu and list click
     * handlers.
     */
    private int listOffset;
    /**
     * Bound audio service, or null. onDestroy clears it, and most callers check it before use.
     */
    AudioService audioService;
    /**
     * Cache service, used as the adapter's progress store and for saved positions per uri. Every
     * use in this class is guarded by a null check.
     */
    AudioCacheService audioCacheService;
    private PlayMode playbackSource = PlayMode.STREAM;
    private View trackInfoView;
    /**
     * Track whose info is being fetched or shown. The GET_TRACK_INFO action sets it,
     * onPrepareDialog reads it for WORK_DIALOG, and it is kept in the saved instance state.
     */
    AudioItem trackInfoItem;
    /**
     * Info dialog strings. onPrepareDialog shows each one only when it is non-empty, and each one
     * survives a restart through the bundle.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    String trackInfoTitle;
    /**
     * Running metadata task. onDestroy cancels it and clears the field.
     */
    Cancelable pendingTask;
    /**
     * onPrepareDialog fills the info dialog's views only while this is true.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    // UI fields.
    private MenuItem refreshMenuItem;
    /**
     * Set when showProgress runs before the refresh item exists; onCreateOptionsMenu shows the
     * spinner once it finds the item.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu. onCreate sets it only for an expandable
     * playlist.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    private String statusText;
    /**
     * Set by onRetainNonConfigurationInstance and reset by onPause.
     */
    private boolean retainingInstance;
    // List view fields.
    private Parcelable listState;
    // Receiver fields.
    private Podcast8299$AudioServiceReceiver audioServiceReceiver;
    private Podcast8299$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast8299$SetRingtoneReceiver ringtoneReceiver;
    private Podcast8299$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * When true, updateListView starts track 0 if the service is stopped, or paused on another
     * list. onCreate clears it.
     */
    boolean resumePending;
    /**
     * One toast is reused for repeat-mode messages, so quick taps replace its text instead of
     * queuing several toasts.
     */
    private Toast toast = null;
    boolean serviceBound = false;
    /**
     * Together with serviceBound, this prevents a second bindService call and tells onStop whether
     * it must unbind.
     */
    private boolean serviceBindPending = false;
    // Flags for what is enabled/visible.
    private boolean ringtoneEnabled = false;
    /**
     * Together with ringtoneEnabled and alarmEnabled, this gates one setRingtone call each in
     * onContextItemSelected; a disabled entry still reports the item as handled.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * onCreateOptionsMenu keeps the share item and sets up its action provider only when this is
     * true, and removes the item otherwise.
     */
    private boolean shareMenuEnabled = false;
    boolean timeViewHidden = false;

    /**
     * Created with the activity on the main thread, so runnables posted from onPrepareDialog run
     * on the UI thread after the current call returns.
     */
    private final Handler handler = new Handler();

    // Rotation support
    private int displayRotation = -1;

    /**
     * The same connection is used by startAudioService and playTrack. onStop unbinds it while it is
     * bound or a bind is pending.
     */
    private ServiceConnection serviceConnection = new PlaybackServiceConnection(this);

    /**
     * onStart binds this connection for the cache service, and onStop unbinds it when it is bound
     * or connecting.
     */
    private ServiceConnection audioCacheConnection = new Podcast8299CacheConnection(this);

    private PeriodicTask blinkTask = new PeriodicTask(new BlinkRunnable(this));
    CacheRefreshTask cacheLoadTask;

    Runnable refreshRunnable = new ProgressUpdateRunnable(this);
    private ImageView backgroundImage;
    private TextView trackTitleView;
    TextView currentTimeView;
    SeekBar seekBar;
    boolean audioCacheBound;
    /**
     * audioCacheBound and audioCacheConnecting do the same job for the cache service that
     * serviceBound and serviceBindPending do for the audio service.
     */
    private boolean audioCacheConnecting;
    AudioCacheStore playlistListener;
    /**
     * -1 means the theme has not been looked up yet; onCreate then resolves it by class name.
     */
    int themeId = -1;
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Builds the listening_to text for a track. Without a title the label is just the uri, or
     * empty. With a title, the label is the title, then any of album, artist and an abbreviated
     * date in parentheses joined by commas, then a space and the uri. Example: title T, artist A,
     * no album or year and uri u give "T (A) u" inside the listening_to string.
     */
    private String buildTrackLabel(AudioItem trackItem) {
        String result = "";
        if (trackItem != null) {
            String title = trackItem.getTitle();
            // A missing or empty title skips album, artist and year entirely.
            if (title == null || title.length() <= 0) {
                String uri = trackItem.getUri();
                if (uri != null && uri.length() > 0)
                    title = trackItem.getUri();
                else
                    title = "";
                result = title;
            } else {
                String album = trackItem.getAlbum();
                String artist = trackItem.getArtist();
                String year = trackItem.getYear();
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                result = title;
                if (haveAlbum || haveArtist || haveYear) {
                    result = title + " (";
                    if (haveAlbum) {
                        result += album;
                        if (haveArtist)
                            result += ", " + artist;
                        if (haveYear) {
                            // The year string goes through DateParser and is shown as an
                            // abbreviated date in the device's date format.
                            Date date = DateParser.parse(year);
                            result += ", " +
                                    DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (haveArtist) {
                        result += artist;
                        if (haveYear) {
                            Date date = DateParser.parse(year);
                            result += ", " +
                                    DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (haveYear) {
                        Date date = DateParser.parse(year);
                        result += DateUtils.formatDateTime(this, date.getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    result += ")";
                }
                // result starts with a non-empty title here, so the uri is always preceded by a
                // space.
                if (result.length() > 0)
                    result += " ";
                result += trackItem.getUri();
            }
        }
        return getString(R.string.listening_to, result);
    }

    /**
     * Asks SetRingtoneService to install the track as the given RingtoneManager type after checks
     * in this order: external storage is mounted, a playlist exists, the index is valid, the item
     * is not a live stream and, for TYPE_RINGTONE only, the device has telephony. A failed check
     * shows a long toast instead. The service receives the item, the playlist folder and the type.
     */
    private void setRingtone(int trackIndex, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem trackItem = null;
                if (playlist.isValidIndex(trackIndex))
                    trackItem = playlist.getItem(trackIndex);
                if (trackItem != null) {
                    if (trackItem.getType().isLiveStream()) {
                        String typeName = getRingtoneTypeName(type);
                        String message = getString(R.string.unable_to_set_live_stream, typeName);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        // Check for phone.
                        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as having a phone. Only
                        // PHONE_TYPE_NONE blocks, and only for ringtones, so notification and
                        // alarm sounds can still be set on devices without telephony.
                        boolean havePhone = (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
                        if (!havePhone && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev128364.app353262.SetRingtoneService.AUDIO_ITEM", trackItem);
                            intent.putExtra("com.mivorio.dev128364.app353262.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev128364.app353262.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    String message = this.getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else {
                String message = this.getString(R.string.error_no_playlist);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName = getRingtoneTypeName(type);
            String message = getString(R.string.unable_to_set_no_external_storage, typeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, given the maximum age allowed.
     * The answer returns to PlaylistManagerReceiver as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED,
     * which makes the activity expand the playlist from resources instead.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev128364.app353262.Podcast8299.PlaylistManager.action.LOAD", null, this,
                Podcast8299_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME", "Podcast8299_playlist.json");
        intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Binds the current playlist to the list. It creates a PlaylistAdapter on the first call, or
     * swaps the playlist into the existing adapter, then restores the scroll position that
     * saveListPosition stored in the activity preferences. If resumePending is set and the service
     * is bound, it starts track 0 when the service is stopped, or paused on a different playlist,
     * and then clears the flag.
     */
    void updateListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                // The cache service may still be null here; later calls replace the progress store
                // only when it is not null.
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService,
                        R.layout.podcast_list_row_podcast8299);

                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null)
                        adapter.setProgressStore(audioCacheService);
                }
            }

            // Restore the saved scroll position.
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // Re-fetches the activity's own list view, so the scroll is applied to it whatever
                // list the caller passed.
                listView = getListView();
                listView.setSelectionFromTop(listIndex, listTop);
            }

            if (resumePending && playlist != null && audioService != null) {
                // Computed before the stopped check but used only on the paused path.
                boolean haveCurrentTrack = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    playTrack(0);
                } else {
                    if (audioService.isPaused() && !haveCurrentTrack)
                        playTrack(0);
                }
                resumePending = false;
            }
        }
    }

    /**
     * Applies a repeat mode to the service and the playlist, stores its enum name under
     * REPEAT_MODE and shows the message in the reused toast when it is non-empty. The options menu
     * passes null, so its changes are silent, while the on-screen repeat box passes a message.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // Update the service.
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);

        // Update the playlist.
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);

        // Save the setting for future runs.
        SharedPreferences.Editor editor;
        // A named preferences file, separate from the activity preferences that hold the list
        // position. Because the enum name is stored, renaming a RepeatMode constant changes what
        // is written.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev128364.app353262.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously on the calling thread.
                editor.commit();
            }
        }

        // Show a confirmation for the user.
        if (message != null && message.length() > 0)
            if (message != null && message.length() > 0) {
                if (toast == null)
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
    }

    /**
     * Stores the text in statusText before touching the view, so onSaveInstanceState keeps it even
     * when no title view is found. onCreate reapplies it after a restart.
     */
    void setTrackTitle(String title) {
        statusText = title;

        // The view is looked up on first use. onStop and playTrack clear the cached reference, so
        // the next call finds it again.
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    void setCurrentTime(String time) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    // True when the cache holds a downloaded file for the given track.
    boolean isDownloaded(String uri) {
        // The cache's string entry for the uri is used as a local file path, and its existence is
        // checked on disk on every call.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getString(uri)).exists();
    }

    /**
     * Starts a track through the bound audio service. It marks the track current, hands the
     * playlist to the service, then sends the service's play action with the index and, when the
     * cache holds a non-negative saved position for the uri, a SEEK_TO extra. With no service,
     * only the current index changes. The same intent binds the service if it is not bound yet.
     */
    final void playTrack(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);

        // The item comes from the adapter, not the playlist, so the index must be valid for the
        // adapter and an adapter must already be set.
        AudioItem item = (AudioItem) this.getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setActive(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", index);
            if (audioCacheService != null) {
                String uri = item.getUri();
                int position = audioCacheService.getInt(uri);
                // A saved position of 0 is still sent; only negative values are left out.
                if (position >= 0)
                    intent.putExtra("com.mivorio.dev128364.app353262.extra.SEEK_TO", position);
            }
            startService(intent);
            // Forces setTrackTitle to look up the title view again.
            trackTitleView = null;
            if (!serviceBound) {
                // Marked pending before binding, so onStop unbinds even if the connection has not
                // reported back yet.
                serviceBindPending = true;
                bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    // Hands the playlist to the service, keeping the service's current track when it plays the same list.
    void syncPlaylistWithService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareCompare();
                // Three cases. If the service's list matches the current playlist, only the player
                // state is copied. If it matches neither playlist, the method returns without
                // handing anything over. If it matches only the new one, the current index is
                // carried across.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist))
                        return;
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only when it points at the item the
                    // service is actually playing. Otherwise the current item is searched for in
                    // the new list, first as the same item and then by uri. Example: the service's
                    // index is 3 but its current item sits at 5 in the new list, so index becomes
                    // 5.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(current.getUri());
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
            // Passes the static showDownloadActions flag, whereas playTrack passes true.
            audioService.setActive(showDownloadActions);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other value throws
     * IllegalArgumentException, so setRingtone must only be called with the three ringtone types.
     */
    private String getRingtoneTypeName(int type) {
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
     * Rebuilds the playlist from the Podcast8299 resource arrays through the playlist manager. It
     * builds a MANUAL playlist with the folder, the current playback order and repeat OFF, and
     * puts it in the manager's static slot. It then sends EXPAND with the four array ids and the
     * file to save to afterwards, and shows the refresh spinner. The result arrives as
     * PLAYLIST_EXPANDED or ERROR, and both hide the spinner. If the builder returns null, a toast
     * is shown and the list is redrawn with the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev128364.app353262.Podcast8299.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast8299_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setFolder("Podcast8299/podcast_playlist_353262_128364_8299")
                .setMode(PlaylistMode.MANUAL)
                .setPlaybackOrder(getPlaybackOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev128364.app353262.Podcast8299_Episode")
                .build();
        if (newPlaylist != null) {
            Podcast8299_PlaylistManager.setLoadedPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast8299_track_files);
            intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast8299_track_titles);
            intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast8299_track_descriptions);
            intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast8299_track_types);
            intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME", "Podcast8299_playlist.json");
            intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);

            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Returns the playlist's order, else the service's, else PlaybackOrder.SEQUENTIAL. onCreate,
     * expandPlaylist and the playlist manager receiver apply this order to every playlist they build
     * or receive.
     */
    final PlaybackOrder getPlaybackOrder() {
        PlaybackOrder mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaybackOrder();
            } else if (audioService != null) {
                mode = audioService.getPlaybackOrder();
            } else {
                mode = PlaybackOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and that row's pixel offset under listIndex and listTop in the
     * activity preferences, where updateListView reads them back. It also records the playlist's
     * state name and current index. An empty list has no child view, so top is stored as 0.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences.Editor editor;
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True when the service is bound and holds a playlist that matches this one. The receivers and
     * the prev and next buttons use it to choose between the service and the local playlist.
     */
    final boolean isPlaylistPlaying() {
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Builds the plain-text share intent. While the service runs, the text is the service's
     * now-playing text inside listening_to, unless that text is empty or equals no_track, followed
     * by the current item's uri. Otherwise it is buildTrackLabel of the playlist's current item.
     * If both give nothing, it falls back to listening_to with the action bar title.
     */
    private Intent createShareIntent() {
        String listeningTo = "";
        if (audioService != null && audioService.isRunning()) {
            String track = audioService.getNowPlayingText();
            if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track)))
                listeningTo = getString(R.string.listening_to, track);
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (listeningTo.length() > 0)
                    listeningTo += " ";
                listeningTo += item.getUri();
            }
        } else {
            // Reached only when the service is null or not running, and only for a playlist with a
            // current index.
            if (playlist != null && playlist.getCurrentIndex() != -1)
                listeningTo = buildTrackLabel(playlist.getCurrentItem());
        }
        if (listeningTo.length() == 0)
            listeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
        return shareIntent;
    }

    /**
     * Turns the refresh item into an indeterminate spinner. Before onCreateOptionsMenu has found
     * the item, it only records the request, which onCreateOptionsMenu carries out later.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears the request flag, so a spinner requested before the menu existed is not shown
     * later.
     */
    final void hideProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        startProgressWhenReady = false;
    }

    /**
     * Saves the current playlist to the playlist JSON file through the playlist manager. The
     * playlist travels in the manager's static slot, which is set before the request is sent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev128364.app353262.Podcast8299.PlaylistManager.action.SAVE", null, this,
                Podcast8299_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME", "Podcast8299_playlist.json");
        Podcast8299_PlaylistManager.setLoadedPlaylist(playlist);

        startService(intent);
    }

    /**
     * Binds the audio service with a START intent unless a bind is already in place or pending. It
     * is called from onStart and from the cache receiver's autoplay path, and the flags keep
     * repeated calls from binding the same connection twice.
     */
    final void startAudioService() {
        if (!serviceBound && !serviceBindPending) {
            serviceBindPending = true;
            Intent intent = new Intent("com.mivorio.dev128364.app353262.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityLifecycle is notified before the default back handling finishes the activity.
        ActivityLifecycle.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the on-screen transport and indicator controls. Play, pause and stop go to the bound
     * service. Prev and next go to the service only while it holds this playlist; otherwise they
     * move the local current index and redraw the list. The repeat box cycles OFF, ONE_TRACK,
     * ALL_TRACKS and back to OFF, with a confirmation toast.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent svc = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    // Plays from the playlist's current index, or index 0 when there is no
                    // playlist.
                    int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    svc.putExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", index);
                    svc.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
                    startService(svc);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent svc = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(svc);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent svc = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(svc);
                }
            } else if (id == R.id.prev) {
                // isPlaylistPlaying is true only when the service is non-null, so no separate
                // check is needed.
                if (isPlaylistPlaying()) {
                    Intent svc = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(svc);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent svc = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(svc);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaybackOrder shuffle = getPlaybackOrder();
                if (shuffle == PlaybackOrder.SEQUENTIAL) {
                    shuffle = PlaybackOrder.SHUFFLE;
                } else {
                    shuffle = PlaybackOrder.SEQUENTIAL;
                }
            } else if (id == R.id.indicator_repeat_box) {
                // With no playlist the cycle starts from OFF, so the first tap selects ONE_TRACK.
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
                }
            }
        }
    }

    /**
     * Runs the action picked from a row's context menu. listOffset is added to the item id, which
     * holds the list position, to get the playlist index, and the group id names the action. Every
     * known group reports the item as handled, even when a disabled flag or a missing service
     * skips the work. Unknown groups and an item id of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean retval = false;
        int trackIndex = item.getItemId();
        if (trackIndex != -1) {
            trackIndex += listOffset;
            switch (item.getGroupId()) {
                case SET_RINGTONE:
                    if (ringtoneEnabled)
                        setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    retval = true;
                    break;
                case SET_NOTIFICATION:
                    if (notificationEnabled)
                        setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    retval = true;
                    break;
                case SET_ALARM:
                    if (alarmEnabled)
                        setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    retval = true;
                    break;
                case SHARE_TRACK:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            // No isValidIndex check is done here; onCreateContextMenu adds entries
                            // only for valid indexes.
                            AudioItem trackItem = playlist.getItem(trackIndex);
                            if (trackItem != null) {
                                String label = buildTrackLabel(trackItem);
                                if (label.length() == 0)
                                    label = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, label);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    retval = true;
                    break;
                case GET_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {
                            trackItem.getType().isLiveStream();
                            // Stored so that onPrepareDialog for WORK_DIALOG knows which track to
                            // fetch; showDialog runs that preparation every time the dialog is
                            // shown.
                            trackInfoItem = trackItem;
                            showDialog(WORK_DIALOG);
                        }
                    }
                    retval = true;
                    break;
                case DOWNLOAD_AND_PLAY_TRACK:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        // Live streams and non-downloadable items are skipped without a message.
                        if (trackItem != null && trackItem.isDownloadable() && !trackItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                String uri = trackItem.getUri();
                                // This call and the one under DOWNLOAD_TRACK differ only in the
                                // last argument: true for download-and-play, false for download.
                                // The AUTOPLAY extra follows the same pattern when the cache
                                // service has to be started by intent.
                                audioCacheService.startDownload(uri, false, true);
                            } else {
                                Intent svc = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                svc.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", trackItem.getUri());
                                svc.putExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", true);
                                startService(svc);
                            }
                        }
                    }
                    retval = true;
                    break;
                case DOWNLOAD_TRACK:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null && trackItem.isDownloadable() && !trackItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                String uri = trackItem.getUri();
                                audioCacheService.startDownload(uri, false, false);
                            } else {
                                Intent svc = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                svc.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", trackItem.getUri());
                                svc.putExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", false);
                                startService(svc);
                            }
                        }
                    }
                    retval = true;
                    break;
                case CANCEL_DOWNLOAD:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null)
                            audioCacheService.cancelDownload(trackItem.getUri());
                    }
                    retval = true;
                    break;
                case STREAM_TRACK:
                    playTrack(trackIndex);
                    retval = true;
                    break;
                case PLAY_TRACK:
                    playTrack(trackIndex);
                    retval = true;
                    break;
                case DELETE_TRACK:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {
                            if (audioCacheService != null) {
                                String uri = trackItem.getUri();
                                audioCacheService.deleteItem(uri);
                            } else {
                                Intent svc = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                svc.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", trackItem.getUri());
                                startService(svc);
                            }
                        }
                    }
                    retval = true;
                    break;
                case PAUSE_TRACK:
                    if (audioService != null && playlist != null) {
                        // Pause, stop and rewind act on the service only for the track it
                        // currently holds from this same playlist.
                        boolean canControlPlayback =
                                (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex));
                        if (canControlPlayback) {
                            audioService.syncPlaylist();
                            audioService.setActive(true);
                            Intent svc = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(svc);
                        }
                    }
                    retval = true;
                    break;
                case STOP_TRACK:
                    if (audioService != null && playlist != null) {
                        boolean canControlPlayback =
                                (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex));
                        if (canControlPlayback) {
                            audioService.syncPlaylist();
                            audioService.setActive(true);
                            Intent svc = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(svc);
                        }
                    }
                    retval = true;
                    break;
                case REWIND_TRACK:
                    if (audioService != null && playlist != null) {
                        boolean canControlPlayback =
                                (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex));
                        if (canControlPlayback) {
                            audioService.syncPlaylist();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                                audioCacheService.setInt(playlist.getUri(trackIndex), 0);
                            retval = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setInt(playlist.getUri(trackIndex), 0);
                            retval = true;
                        }
                        // The list is redrawn only after something was reset.
                        if (retval) {
                            BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                            if (listAdapter != null)
                                listAdapter.notifyDataSetChanged();
                        }
                    }
                    retval = true;
                    break;
                default:
                    retval = super.onContextItemSelected(item);
                    break;
            }
        } else {
            retval = super.onContextItemSelected(item);
        }
        return retval;
    }

    /**
     * Sets up the list screen. It applies the theme, registers the list for context menus and
     * restores track-info and progress state from a saved bundle, then obtains the playlist. If
     * the manager is not already loading, an expandable playlist is requested from the manager,
     * and any other playlist is built at once from resource arrays. If the manager is loading,
     * only the flags are set, and a running expansion shows the spinner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // Keeps a theme id that is already set; -1 means it has not been looked up.
        if (themeId == -1)
            themeId = ActionBarHelper.getThemeId(this, getClass().getName());
        ActionBar bar = this.getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.applyActionBarStyle(bar, false, themeHelper.getThemeValue(this, "list"));

            ActionBarHelper.applyTheme(bar, themeId);
        }
        registerForContextMenu(getListView());

        // Semi-transparent dark grey.
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null)
            frostingView.setBackgroundColor(0x7F333333);

        final ListView listView = getListView();

        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(KEY_TRACK_INFO_ITEM);
            // A pending or showing info dialog counts as pending track info, which makes the
            // playlist load below pass a max age of 0.
            trackInfoPending = (trackInfoItem != null) || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL, 0);
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            // Reapplies the status text that setTrackTitle saved to the title view.
            if (statusText != null)
                setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }

        // Cleared so that updateListView does not start a track when the activity is created.
        resumePending = false;
        if (!Podcast8299_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast8299_track_types, R.array.Podcast8299_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // Example: with the info dialog restored the max age is 0; otherwise it is one
                // day, 86,400,000 milliseconds.
                long maxAge = (showingTrackInfo || trackInfoPending) ? 0 : AlarmManager.INTERVAL_DAY;
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setFolder("Podcast8299/podcast_playlist_353262_128364_8299")
                        .fromResources(this, R.array.Podcast8299_track_files, R.array.Podcast8299_track_titles,
                                R.array.Podcast8299_track_descriptions, R.array.Podcast8299_track_types)
                        .setMode(PlaylistMode.MANUAL)
                        .setPlaybackOrder(getPlaybackOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev128364.app353262.Podcast8299_Episode")
                        .build();
                updateListView(listView);
            }
        } else {
            // With a saved bundle the flags restored above are kept; only a fresh start recomputes
            // them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast8299_track_types, R.array.Podcast8299_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Podcast8299_PlaylistManager.isExpanding(this))
                showProgress();
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycle.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ViewStyler.apply(this);

        // Track rotation.
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Builds the context menu for one row, using the action as each entry's group id and the list
     * position as its item id. Without the cache service, only share and track info are offered.
     * With it, a downloadable remote item that is not locked in the cache gets download, cancel,
     * stream and playback entries based on its cache state. Any other item gets play, pause, stop
     * and rewind entries, plus delete when it is locked in the cache.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast relies on the menu coming from the registered list view; info.position is the
        // row position in that list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = listOffset + info.position;

        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
                menu.setHeaderTitle(item.getTitle());
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (audioCacheService != null) {
                boolean enableDownload = false;
                // Locked, local and non-downloadable items take the playback branch further down
                // instead.
                if (item != null && item.isDownloadable() && !item.isLocal() && !audioCacheService.isLocked(item.getUri()))
                    enableDownload = true;

                if (enableDownload) {
                    if (showDownloadActions) {
                        String uri = item.getUri();
                        boolean canDownload = true;
                        if (audioCacheService != null) {
                            CacheStatus status = audioCacheService.getState(uri);
                            // Download is offered unless the item is queued, downloading,
                            // downloaded or playing. Example: a STREAMING item still gets the
                            // download entry, but not download-and-play.
                            if (status == CacheStatus.QUEUED ||
                                    status == CacheStatus.DOWNLOADING ||
                                    status == CacheStatus.DOWNLOADED ||
                                    status == CacheStatus.PLAYING)
                                canDownload = false;
                        }
                        if (canDownload) {
                            CacheStatus mediaStatus = audioCacheService.getState(item.getUri());
                            if (mediaStatus != CacheStatus.STREAMING)
                                menu.add(DOWNLOAD_AND_PLAY_TRACK, info.position, 0, R.string.audio_context_menu_download_and_play);
                            menu.add(DOWNLOAD_TRACK, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    String uri = item.getUri();
                    boolean canCancelDownload = false;
                    if (audioCacheService != null)
                        canCancelDownload = (audioCacheService.getState(uri) == CacheStatus.DOWNLOADING);
                    if (canCancelDownload)
                        menu.add(CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
                    boolean canStream = true;
                    if (audioCacheService != null) {
                        CacheStatus status = audioCacheService.getState(uri);
                        // Streaming is offered only when the item is not streaming, downloading,
                        // downloaded or playing.
                        if (status == CacheStatus.STREAMING ||
                                status == CacheStatus.DOWNLOADING ||
                                status == CacheStatus.DOWNLOADED ||
                                status == CacheStatus.PLAYING)
                            canStream = false;
                    }
                    if (canStream)
                        menu.add(STREAM_TRACK, info.position, 0, R.string.audio_context_menu_stream);

                    boolean canControlPlayback = false;
                    if (audioService != null)
                        canControlPlayback = playlist.matches(audioService.getPlaylist());
                    // Playback controls apply only to the service's current track in this same
                    // playlist.
                    if (canControlPlayback && !playlist.isCurrentIndex(trackIndex))
                        canControlPlayback = false;
                    if (canControlPlayback && audioService.isPlaying()) {
                        menu.add(PAUSE_TRACK, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop appears while the service is playing or paused; rewind also needs a
                    // position above 0.
                    if (canControlPlayback && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(STOP_TRACK, info.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0)
                            menu.add(REWIND_TRACK, info.position, 0, R.string.audio_context_menu_rewind);
                    } else {
                        // Allow rewind of a saved position.
                        int seekTo = audioCacheService.getInt(item.getUri());
                        if (seekTo > 0)
                            menu.add(REWIND_TRACK, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean canControlPlayback = false;
                    if (audioService != null)
                        canControlPlayback = playlist.matches(audioService.getPlaylist());
                    if (canControlPlayback && !playlist.isCurrentIndex(trackIndex))
                        canControlPlayback = false;
                    // This branch decides from the playlist's own player state, which
                    // syncPlaylistWithService copies from the service.
                    PlayerState playerState = playlist.getState();
                    // Play is shown unless this track is the current one and is playing.
                    if (!canControlPlayback || playerState != PlayerState.Playing)
                        menu.add(PLAY_TRACK, info.position, 0, R.string.audio_context_menu_play);
                    if (canControlPlayback) {
                        if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
                            menu.add(PAUSE_TRACK, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playerState != PlayerState.Stopped) {
                            menu.add(STOP_TRACK, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0)
                            menu.add(REWIND_TRACK, info.position, 0, R.string.audio_context_menu_rewind);
                    } else {
                        // Allow rewind of a saved position.
                        int seekTo = audioCacheService.getInt(item.getUri());
                        if (seekTo > 0)
                            menu.add(REWIND_TRACK, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for items locked in the cache.
                    if (item != null && audioCacheService.isLocked(item.getUri()))
                        menu.add(DELETE_TRACK, info.position, 0, R.string.audio_context_menu_delete);
                }
            }

            if (shareEnabled) {
                menu.add(SHARE_TRACK, info.position, 0, R.string.audio_context_menu_share);
            }
            // Track info is added for every valid row, and share is added whenever shareEnabled is
            // set.
            menu.add(GET_TRACK_INFO, info.position, 0, R.string.track_info_dialog_title);
        }
    }

    /**
     * The framework calls this only the first time each id is shown and reuses the dialog
     * afterwards, so work needed on each showing belongs in onPrepareDialog. INFO_DIALOG keeps its
     * inflated root in trackInfoView so that onPrepareDialog can fill it, and WORK_DIALOG is an
     * indeterminate progress dialog whose cancel listener receives this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case INFO_DIALOG:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClearFlagClickListener(this))
                        .setOnCancelListener(new DismissOnCancelListener(this))
                        .create();
                break;
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case WORK_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the options menu, then removes the share item unless shareMenuEnabled is set and
     * the refresh item unless needRefreshAction is set. A refresh item that stays is kept in
     * refreshMenuItem, and any spinner requested earlier is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // Set up the Share action provider in the menu.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // The provider gets a share intent built when the menu is created, so its text
                // reflects the track playing at that moment.
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateCommonMenu(inflater, menu, true);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady)
                showProgress();
        } else {
            // Cleared so that showProgress only records requests instead of touching a removed
            // item.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycle.onDestroy(this);

        super.onDestroy();

        // The field is cleared after cancelling, so the task is not cancelled a second time later.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        trackInfoItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Opens the episode screen for the tapped row. The playlist is handed over through the
     * manager's static slot rather than the intent, and CLEAR_TOP closes any screens above an
     * existing episode activity in the task.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            Intent intent = new Intent(this, Podcast8299_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);
            Podcast8299_PlaylistManager.setLoadedPlaylist(playlist);
            startActivity(intent);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles the action bar items. Stop goes to the service, refresh saves the scroll position
     * and then re-expands the playlist, and share starts the share intent. The repeat items change
     * the mode silently and count as handled only when a playlist exists. Anything unhandled falls
     * through to ActionBarHelper and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent svc = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(svc);
                }
                handled = true;
                break;
            case R.id.preferences:
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                handled = true;
                break;
            case R.id.refresh:
                // The position is saved first so that updateListView can restore it once the
                // expanded list arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                PlaybackOrder order = PlaybackOrder.SHUFFLE;
                break;
            case R.id.shuffle_mode_off:
                order = PlaybackOrder.SEQUENTIAL;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            // Opens the episode screen for the current track only when the service holds this
            // playlist and the playlist has a current index; otherwise a toast reports that there
            // is no current track.
            case R.id.goto_current_track: {
                if (playlist != null && audioService != null) {
                    boolean started = playlist.matches(audioService.getPlaylist());
                    int current = playlist.getCurrentIndex();
                    if (started && current != -1) {
                        Intent trackIntent = new Intent(this, Podcast8299_Episode.class);
                        trackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        trackIntent.putExtra("TRACK_INDEX", current);
                        Podcast8299_PlaylistManager.setLoadedPlaylist(playlist);
                        startActivity(trackIntent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }
        }
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityLifecycle.beforePause();
        ActivityLifecycle.onPause(this);

        super.onPause();

        // Saved on every pause, so the next updateListView call can restore the scroll position.
        saveListPosition();

        retainingInstance = false;
    }

    /**
     * Fills a dialog each time it is shown. For INFO_DIALOG while showingTrackInfo is set, the
     * title falls back to track_has_no_title, and artist, album, year, shoutcast and description
     * each show their heading, divider and text only when non-empty, hiding all three otherwise.
     * For WORK_DIALOG it starts the fetch for trackInfoItem and keeps the task in pendingTask: a
     * TextLoadTask for live streams, a MetadataTask on an asset file descriptor for assets, and a
     * StreamLoadTask for anything else.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // Posted rather than run at once, so the scroll happens after this method
                        // returns and the new text is in place.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        } else if (id == WORK_DIALOG) {
            AudioItem trackItem = trackInfoItem;
            if (trackItem != null) {
                boolean isStream = trackItem.getType().isLiveStream();
                trackInfoItem = trackItem;
                if (isStream) {
                    MetadataDialogListener listener = new MetadataDialogListener(this, trackItem);
                    TextLoadTask task = new TextLoadTask(listener);
                    pendingTask = task;
                    task.execute(trackItem.getUri());
                } else {
                    MetadataResultListener listener = new MetadataResultListener(this, trackItem);
                    if (trackItem.isAsset()) {
                        MetadataTask task = new MetadataTask(listener);
                        pendingTask = task;
                        try {
                            String fileName = trackItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Assets are opened under the playlist folder. Example: folder F and
                            // uri a.mp3 open F/a.mp3, while a null or empty folder opens the uri
                            // as it is.
                            if (folder != null && !"".equals(folder))
                                fileName = folder + "/" + fileName;
                            AssetFileDescriptor fd = getAssets().openFd(fileName);
                            task.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            trackInfoItem = null;
                            if (handler != null)
                                handler.post(new ShowTrackInfoRunnable(this, trackItem));
                        }
                    } else {
                        StreamLoadTask task = new StreamLoadTask(listener);
                        pendingTask = task;
                        task.execute(trackItem.getUri());
                    }
                }
            } else {
                // With no item to fetch, TrackInfoErrorRunnable is posted to the handler instead
                // of running inside onPrepareDialog.
                if (handler != null)
                    handler.post(new TrackInfoErrorRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Show the current-track item only while this playlist has a current track.
        final MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
        if (gotoItem != null) {
            if (playlist != null && audioService != null) {
                // Uses the same test as the goto_current_track handler, so the item is visible
                // exactly when selecting it would open a track.
                boolean started = playlist.matches(audioService.getPlaylist());
                int current = playlist.getCurrentIndex();
                gotoItem.setVisible(started && current != -1);
            } else {
                gotoItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, reads the manager's stored status. EXPANDED re-runs the
     * expansion, SAVED reloads the saved file with a one-day maximum age, and any other status
     * does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityLifecycle.onRestart();
            PlaylistStatus status = Podcast8299_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(AlarmManager.INTERVAL_DAY);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Kept until onResume, which applies it to the list view and clears it.
        listState = state.getParcelable(KEY_LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);

            listState = null;
        }

        ActivityLifecycle.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Records that the activity is being recreated for a configuration change. The
        // superclass's return value is passed through unchanged.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save list view state: selection and scroll position.
        final ListView listView = getListView();
        listState = listView.onSaveInstanceState();
        savedInstanceState.putParcelable(KEY_LIST_STATE, listState);

        // Written only when set, so that after a restart onCreate reads null and treats track info
        // as pending only if the info dialog was showing.
        if (trackInfoItem != null)
            savedInstanceState.putParcelable(KEY_TRACK_INFO_ITEM, trackInfoItem);
        savedInstanceState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read from the live view only while the info dialog shows; otherwise
        // no key is written and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(KEY_TRACK_INFO_SCROLL, trackInfoScrollY);
            }
        }
        savedInstanceState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        savedInstanceState.putBoolean(KEY_START_PROGRESS_WHEN_READY, startProgressWhenReady);
        savedInstanceState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        savedInstanceState.putString(KEY_STATUS_TEXT, statusText);
    }

    /**
     * Binds the audio and cache services and registers the four broadcast receivers. Each step is
     * guarded so that a repeated onStart does not bind or register twice, and onStop undoes each
     * one. The default play mode is re-read from preferences on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycle.onStart(this);

        ActionBarHelper.applyTheme(getSupportActionBar(), themeId);

        playbackSource = PodcastPreferences.getDefaultPlayMode(this);

        startAudioService();

        if (!audioCacheBound && !audioCacheConnecting) {
            audioCacheConnecting = true;
            Intent svc = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.START", null, this,
                    AudioCacheService.class);
            bindService(svc, audioCacheConnection, BIND_AUTO_CREATE);
        }

        if (audioCacheReceiver == null) {
            // The cache receiver also listens for DOWNLOADED and ALREADY_IN_CACHE, which drive
            // autoplay, and CANCELLED, on which it takes no action.
            IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app353262.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.ERROR");
            // With CATEGORY_DEFAULT as the only category in the filter, a broadcast carrying any
            // other category does not match.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast8299$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null)
                registerReceiver(audioCacheReceiver, filter);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app353262.broadcast.STATE_CHANGED");
            // NOW_PLAYING_TEXT_CHANGED and TRACK_CHANGED are delivered too, but
            // AudioServiceReceiver acts only on STATE_CHANGED, POSITION_CHANGED and ERROR.
            filter.addAction("com.mivorio.dev128364.app353262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev128364.app353262.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev128364.app353262.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev128364.app353262.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast8299$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app353262.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev128364.app353262.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast8299$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app353262.Podcast8299.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev128364.app353262.Podcast8299.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev128364.app353262.Podcast8299.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev128364.app353262.Podcast8299.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev128364.app353262.Podcast8299.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast8299$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }
    }

    /**
     * Undoes onStart. It saves an expandable playlist, cancels the cache refresh task, unbinds
     * both services, detaches the cache from the adapter, unregisters all receivers, drops the
     * cached views and hides the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Skipped while the manager is already saving, so a second SAVE request is not sent during
        // a running save.
        if (playlistExpandable && !Podcast8299_PlaylistManager.isSaving(this))
            savePlaylist();

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // A pending bind is unbound too, because bindService registers the connection even before
        // it has connected.
        if (serviceBound || serviceBindPending) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBindPending = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            // The adapter stops using the cache service before that service is unbound below.
            adapter.setProgressStore(null);
        }

        if (audioCacheBound || audioCacheConnecting) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheConnecting = false;
        }

        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        // Cleared so that AudioServiceReceiver skips position updates until the field is set
        // again.
        seekBar = null;
        hideProgress();

        ActivityLifecycle.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
