/*
 * Shows one podcast episode from the shared playlist and lets the user play, stream, pause, stop,
 * rewind, download, cancel or delete it. onStart fetches the playlist, draws the track, binds
 * AudioService and AudioCacheService and registers three broadcast receivers. onStop saves the
 * cache file, unbinds both services, nulls their references and unregisters the receivers, which
 * is why service calls elsewhere are null-checked. currentTrack is the single index that every
 * view, menu entry and intent refers to, and getCurrentUri turns it into the URI the receivers
 * compare against. Playback state comes from the service and its broadcasts, download state from
 * the cache, and both feed showStatus, updateMenuItems and the seek bar.
 */
package com.mivorio.dev128364.app353262;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast8301_Episode extends SherlockActivity {
    /**
     * A static switch read by onCreateContextMenu and onPrepareOptionsMenu; while it is false the
     * download entries are never offered there.
     */
    private static boolean downloadsEnabled = true;
    /**
     * Stays -1 until onCreate looks it up. A negative result makes the action bar fall back to the
     * app name.
     */
    int themeId;
    /**
     * Index of the displayed track in playlist; -1 means none. It is saved under "Track" when the
     * activity's state is saved and read back in onCreate.
     */
    int currentTrack;
    /**
     * Only the initializer assigns it, and it is false, so onCreateOptionsMenu removes the share
     * item.
     */
    private boolean useShareProvider;
    /**
     * Mode used by context entry 15; onStart replaces it with the preference value every time.
     */
    PlayMode playMode;
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * The shared playlist from Podcast8301_PlaylistManager; null until onStart or onNewIntent
     * fetches it.
     */
    Playlist playlist;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    private static ThemeHelper themeHelper = new ThemeHelper();

    {
        this.themeId = -1;
        this.currentTrack = -1;
        this.useShareProvider = false;
        this.playMode = PlayMode.STREAM;
        this.audioConnection = new AudioServiceConnection(this);
        this.cacheConnection = new Podcast8301EpisodeCacheConnection(this);
    }

    ProgressBar downloadProgress;
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ImageView frostingImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    final Handler handler = new Handler();
    private Podcast8301_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast8301_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast8301_Episode$AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * The binding flags are raised when bindService is requested, so onStart never binds twice.
     * onStop unbinds when either flag of a pair is set and then clears both.
     */
    boolean serviceBinding;
    boolean serviceBound;
    boolean cacheBinding;
    boolean cacheBound;
    /**
     * Live only while the service is connected; onStop nulls both references.
     */
    AudioService audioService;
    AudioCacheService audioCache;

    /**
     * updatePlayPauseButtons swaps these two onto the buttons area, depending on whether playback
     * is running.
     */
    private ActionClickListener playClickListener = new ActionClickListener(this, (byte) 0);
    private EpisodeClickListener pauseClickListener = new EpisodeClickListener(this, (byte) 0);
    /**
     * A repeating task over a runnable built on this activity. showPausedState starts it, and
     * showTimeDisplay and onDestroy stop it.
     */
    private PeriodicTask ticker = new PeriodicTask(new BlinkVisibilityRunnable(this));

    /**
     * Looks the seek bar up once and keeps it. onStop nulls the field, so the next call finds it
     * again.
     */
    final SeekBar getSeekBar() {
        if(this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }

        return this.seekBar;
    }

    /**
     * Prefers the cache's record over the caller's state. Returns the fallback when the cache says
     * NONE or no cache is bound. For example, a fallback of PLAYING with a cached state of
     * DOWNLOADED returns DOWNLOADED.
     */
    final CacheStatus resolveStatus(final String uri, final CacheStatus fallback) {
        CacheStatus state = CacheStatus.NONE;
        if(this.audioCache != null) {
            state = this.audioCache.getState(uri);
        }

        return state == CacheStatus.NONE?fallback:state;
    }

    /**
     * Makes trackIndex the displayed track and redraws the whole screen for it. Nothing changes if
     * there is no playlist or no item at that index. Text views are looked up on every call and
     * skipped when absent, and the last block syncs the buttons and status with the bound service.
     */
    final void showTrack(final int trackIndex) {
        if(this.playlist != null) {
            AudioItem item = this.playlist.getItem(trackIndex);
            if(item != null) {
                this.currentTrack = trackIndex;
                String title = item.getTitle();
                String description = item.getDescription();
                String timeSpan = "";
                String artist;
                // A date that parses is shown as a span relative to now, measured in minutes at
                // the finest and abbreviated. A date that does not parse is shown as its raw
                // string, and an empty or missing date hides the date row.
                if(item.getDate() != null && item.getDate().length() > 0) {
                    Date date = DateParser.parse(item.getDate());
                    Date now = new Date();
                    if(date != null) {
                        timeSpan = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        timeSpan = item.getDate();
                    }
                }

                // artist stays empty in this method, so the else branch below always hides the
                // artist heading, spacer and text.
                artist = "";
                TextView titleText = (TextView)this.findViewById(R.id.title_text);
                if(titleText != null) {
                    titleText.setText(title);
                }

                TextView trackText = (TextView)this.findViewById(R.id.track_text);
                if(this.currentTrack != -1 && this.playlist != null) {
                    // The label counts from 1. For example, currentTrack 0 in a 12-item playlist
                    // fills x_of_y with 1 and 12.
                    String trackLabel = this.getString(R.string.x_of_y, new Object[]{Integer.valueOf(this.currentTrack + 1), Integer.valueOf(this.playlist.size())});
                    if(trackText != null) {
                        trackText.setText(trackLabel);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else if(trackText != null) {
                    trackText.setVisibility(View.GONE);
                }

                TextView dateText = (TextView)this.findViewById(R.id.date_text);
                if(timeSpan != null && timeSpan.length() > 0) {
                    if(dateText != null) {
                        dateText.setText(timeSpan);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else if(dateText != null) {
                    dateText.setVisibility(View.GONE);
                }

                TextView descText = (TextView)this.findViewById(R.id.description_text);
                if(descText != null) {
                    if(description != null) {
                        descText.setText(description);
                    } else {
                        descText.setText(this.getString(R.string.no_description));
                    }
                }

                TextView artistHeading = (TextView)this.findViewById(R.id.artist_heading);
                View artistSpacer = this.findViewById(R.id.artist_line);
                TextView artistText = (TextView)this.findViewById(R.id.artist_text);
                if(artist.length() > 0) {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if(artistSpacer != null) {
                        artistSpacer.setVisibility(View.VISIBLE);
                    }

                    if(artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if(artistSpacer != null) {
                        artistSpacer.setVisibility(View.GONE);
                    }

                    if(artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                // Status and position come from the cache first. When a service is bound, the
                // block below overrides them.
                this.updateStatusFor(item.getUri());
                this.restoreCachedPosition(item.getUri());
                // The seek bar max is the duration times 1000, so a duration of 95 sets the max to
                // 95000. A duration of 0 or less leaves the total time and the max untouched.
                if(item.getDuration() > 0) {
                    this.setTotalTime(TimeFormat.formatDuration(item.getDuration()));
                    if(this.getSeekBar() != null) {
                        this.seekBar.setMax(item.getDuration() * 1000);
                    }
                }

                this.updateGotoMenu();
                this.updateMenuItems();
                // A track other than the service's shows as stopped.
                if(this.audioService != null) {
                    this.updatePlayPauseButtons(this.audioService.isPlaying() && this.isCurrentTrackActive());
                    PlayerState state = this.isCurrentTrackActive() ? this.audioService.getPlayerState() : PlayerState.Stopped;
                    // These branches repeat applyPlayerState. The difference is that a track the
                    // service is not on arrives here as Stopped.
                    if(state == PlayerState.Playing) {
                        this.refreshSeekBar();
                        this.showTimeDisplay();
                        this.showStatus(this.resolveStatus(this.getCurrentUri(), CacheStatus.PLAYING));
                    } else if(state == PlayerState.Paused) {
                        this.showPausedState();
                        this.showStatus(CacheStatus.PAUSED);
                    } else if(state == PlayerState.Stopped) {
                        this.resetProgress();
                        this.showTimeDisplay();
                        this.showStatus(this.resolveStatus(this.getCurrentUri(), CacheStatus.STOPPED));
                    } else if(state == PlayerState.Preparing) {
                        this.showTimeDisplay();
                        if(this.playlist != null) {
                            AudioItem preparingItem = this.playlist.getItem(this.currentTrack);
                            // Buffering is shown only for a downloadable item whose URI the cache
                            // does not report as locked, or when no cache is bound.
                            if(preparingItem != null && preparingItem.isDownloadable() && (this.audioCache == null || !this.audioCache.isLocked(preparingItem.getUri()))) {
                                this.showStatusText(this.getString(R.string.buffering));
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Starts the service and binds to it once. If it is already bound, only the seek bar is
     * refreshed. serviceBinding is raised before bindService so onStart will not request a second
     * binding.
     */
    void startAndBind(final Intent intent) {
        this.startService(intent);
        if(!this.serviceBound) {
            this.serviceBinding = true;
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            this.refreshSeekBar();
        }

    }

    /**
     * Skips ids already in the menu, so repeated calls never add duplicate entries.
     */
    private static void addMenuItem(final ContextMenu menu, final int id, final int titleId) {
        if(menu.findItem(id) == null) {
            menu.add(0, id, 0, titleId);
        }

    }

    /**
     * The bar hides itself once the value reaches the max. For example, 2048 of 2048 hides it, and
     * 1024 of 2048 shows it half full.
     */
    final void updateDownloadProgress(final int value, final int max) {
        if(this.downloadProgress == null) {
            this.downloadProgress = (ProgressBar)this.findViewById(R.id.download_progress);
        }

        if(this.downloadProgress != null) {
            this.downloadProgress.setMax(max);
            this.downloadProgress.setProgress(value);
            this.downloadProgress.setVisibility(value >= max?View.GONE:View.VISIBLE);
        }

    }

    /**
     * Maps a PlayerState onto the buttons, seek bar, time display and status text. States not
     * listed here change only the buttons.
     */
    final void applyPlayerState(final PlayerState state) {
        boolean isPlaying = state == PlayerState.Playing;
        this.updatePlayPauseButtons(isPlaying);
        if(state == PlayerState.Playing) {
            this.refreshSeekBar();
            this.showTimeDisplay();
            // The cache's state wins over PLAYING, so a track the cache reports as STREAMING keeps
            // that label.
            this.showStatus(this.resolveStatus(this.getCurrentUri(), CacheStatus.PLAYING));
        } else if(state == PlayerState.Paused) {
            this.showPausedState();
            this.showStatus(CacheStatus.PAUSED);
        } else if(state == PlayerState.Stopped) {
            this.resetProgress();
            this.showTimeDisplay();
            this.showStatus(this.resolveStatus(this.getCurrentUri(), CacheStatus.STOPPED));
        } else if(state == PlayerState.Preparing) {
            this.showTimeDisplay();
            if(this.playlist != null) {
                AudioItem item = this.playlist.getItem(this.currentTrack);
                if(item != null && item.isDownloadable() && (this.audioCache == null || !this.audioCache.isLocked(item.getUri()))) {
                    this.showStatusText(this.getString(R.string.buffering));
                }
            }
        }

    }

    /**
     * Writes only when a URI, a cache and a playlist are all present. When a bound service reports
     * a position other than -1, that position is stored with the state; otherwise the state is
     * stored alone.
     */
    final void setCacheStatus(final String fileUri, final CacheStatus state) {
        if(fileUri != null && this.audioCache != null && this.playlist != null) {
            int position = -1;
            if(this.audioService != null) {
                position = this.audioService.getPosition();
            }

            if(position != -1) {
                this.audioCache.setStateWithValue(fileUri, position, state);
            } else {
                this.audioCache.setState(fileUri, state);
            }
        }

    }

    /**
     * STOPPED and READY clear the status line instead of showing a label.
     */
    final void showStatus(final CacheStatus status) {
        if(this.statusText == null) {
            this.statusText = (TextView)this.findViewById(R.id.status_text);
        }

        if(this.statusText != null) {
            if(status != CacheStatus.STOPPED && status != CacheStatus.READY) {
                this.statusText.setText(status.getLabel(this));
            } else {
                this.statusText.setText("");
            }
        }

    }

    /**
     * Decides how to play the displayed track. Local files and live streams play directly. For a
     * downloadable item, a locked cache entry plays, STREAM mode streams, and otherwise a download
     * starts if canDownload allows it. Items that are stream-only or not downloadable match no
     * branch, so nothing happens. Every play path reads the current seek bar position, stores it
     * in the cache and sends it as SEEK_TO.
     */
    void play(final PlayMode mode) {
        if(this.playlist != null && this.playlist.isValidIndex(this.currentTrack)) {
            // The whole playlist is handed to the bound service before the play intent, so
            // TRACK_INDEX indexes the same list on both sides.
            if(this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.syncPlaylist();
                this.audioService.setActive(true);
            }

            AudioItem item = this.playlist.getItem(this.currentTrack);
            if(item != null) {
                Intent intent;
                int position;
                // Local and live items skip all the cache and mode checks below.
                if(item.isLocal() || item.isLiveStream()) {
                    intent = new Intent("com.mivorio.dev128364.app353262.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", this.currentTrack);
                    intent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
                    position = this.getProgressValue();
                    intent.putExtra("com.mivorio.dev128364.app353262.extra.SEEK_TO", position);
                    this.audioCache.setInt(item.getUri(), position);
                    this.showStatus(CacheStatus.PLAYING);
                    this.startAndBind(intent);
                } else if(!item.isStreamOnly() && item.isDownloadable()) {
                    if(this.audioCache != null) {
                        // A locked entry is played through the service no matter which mode was
                        // asked for.
                        if(this.audioCache.isLocked(item.getUri())) {
                            intent = new Intent("com.mivorio.dev128364.app353262.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", this.currentTrack);
                            intent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
                            position = this.getProgressValue();
                            intent.putExtra("com.mivorio.dev128364.app353262.extra.SEEK_TO", position);
                            this.audioCache.setInt(item.getUri(), position);
                            // The label follows what the service is already doing with this file:
                            // STREAMING when it streams it, PLAYING otherwise.
                            if(this.audioService != null && this.isCurrentFile(this.audioService.getPlayingUrl()) && this.audioService.isStreaming()) {
                                this.showStatus(CacheStatus.STREAMING);
                            } else {
                                this.showStatus(CacheStatus.PLAYING);
                            }

                            this.startAndBind(intent);
                        } else if(mode == PlayMode.STREAM) {
                            intent = new Intent("com.mivorio.dev128364.app353262.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", this.currentTrack);
                            intent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
                            position = this.getProgressValue();
                            intent.putExtra("com.mivorio.dev128364.app353262.extra.SEEK_TO", position);
                            this.audioCache.setInt(item.getUri(), position);
                            // The reverse of the locked case: PLAYING only when the service is
                            // already playing this file from the cache, STREAMING otherwise.
                            if(this.audioService != null && this.isCurrentFile(this.audioService.getPlayingUrl()) && this.audioService.isCachedPlayback()) {
                                this.showStatus(CacheStatus.PLAYING);
                            } else {
                                this.showStatus(CacheStatus.STREAMING);
                            }

                            this.startAndBind(intent);
                        } else if(this.canDownload(item.getUri())) {
                            String fileUri = item.getUri();
                            if(fileUri != null && fileUri.length() > 0) {
                                if(FileUtils.isExternalStorageWritable()) {
                                    this.audioCache.setInt(item.getUri(), this.getProgressValue());
                                    // Same arguments as context entry 11, whose service fallback
                                    // sends AUTOPLAY true. A false return only produces a toast.
                                    boolean startDownload = this.audioCache.startDownload(fileUri, false, true);
                                    if(!startDownload) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }

        }
    }

    /**
     * The buttons area's listener follows the state, so a tap there pauses while playing and plays
     * otherwise. Each view is looked up once and skipped when it is missing.
     */
    final void updatePlayPauseButtons(final boolean playing) {
        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.buttonsView == null) {
            this.buttonsView = this.findViewById(R.id.buttons);
        }

        if(this.buttonsView != null) {
            this.buttonsView.setOnClickListener(playing?this.pauseClickListener:this.playClickListener);
        }

        if(this.playButton != null) {
            this.playButton.setVisibility(playing?View.GONE:View.VISIBLE);
        }

        if(this.pauseButton != null) {
            this.pauseButton.setVisibility(playing?View.VISIBLE:View.GONE);
        }

    }

    /**
     * A download is offered unless the cache already reports the URI as QUEUED, DOWNLOADING,
     * DOWNLOADED or PLAYING. With no bound cache it is never offered.
     */
    private boolean canDownload(final String uri) {
        if(this.audioCache != null) {
            CacheStatus status = this.audioCache.getState(uri);
            return status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
        } else {
            return false;
        }
    }

    /**
     * True when the bound service's playlist id matches this screen's playlist, whatever track it
     * is on.
     */
    private boolean isServiceOnPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylistId());
    }

    private boolean isQueuedOrDownloading(final String uri) {
        if(this.audioCache != null) {
            CacheStatus status = this.audioCache.getState(uri);
            return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
        } else {
            return false;
        }
    }

    /**
     * Adds one condition to isServiceOnPlaylist: the service's current index must be the displayed
     * track.
     */
    private boolean isCurrentTrackActive() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylistId()) && this.audioService.getCurrentIndex() == this.currentTrack;
    }

    /**
     * Null and empty never match, so an empty current URI cannot match an empty extra.
     */
    final boolean isCurrentFile(final String uri) {
        return uri != null && uri.length() > 0 && uri.equals(this.getCurrentUri());
    }

    /**
     * Pauses only when the service is on the displayed track. The cache is marked PAUSED before
     * the PAUSE intent is sent.
     */
    final void pausePlayback() {
        if(this.audioService != null && this.playlist != null) {
            boolean serviceActive = this.playlist.matches(this.audioService.getPlaylistId()) && this.audioService.getCurrentIndex() == this.currentTrack;
            if(serviceActive) {
                if(this.audioCache != null) {
                    this.audioCache.setState(this.getCurrentUri(), CacheStatus.PAUSED);
                }

                Intent intent = new Intent("com.mivorio.dev128364.app353262.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);
                this.startService(intent);
            }
        }

    }

    final void showStatusText(final String text) {
        if(this.statusText == null) {
            this.statusText = (TextView)this.findViewById(R.id.status_text);
        }

        if(this.statusText != null) {
            this.statusText.setText(text);
        }

    }

    /**
     * The seek bar's progress, or 0 when there is no bar; play uses it as the starting position.
     */
    private int getProgressValue() {
        return this.getSeekBar() != null?this.seekBar.getProgress():0;
    }

    final void updateStatusFor(final String uri) {
        if(this.audioCache != null) {
            CacheStatus itemStatus = this.audioCache.getState(uri);
            this.showStatus(itemStatus);
        }

    }

    /**
     * Returns an empty string when there is no playlist or no item, and isCurrentFile and the
     * receivers' length checks treat that as no match.
     */
    final String getCurrentUri() {
        return this.playlist != null && this.playlist.getItem(this.currentTrack) != null?this.playlist.getItem(this.currentTrack).getUri():"";
    }

    /**
     * Only a positive stored position moves the seek bar. A stored 0 leaves the bar and the time
     * text as they were.
     */
    final void restoreCachedPosition(final String uri) {
        if(this.audioCache != null) {
            int position = this.audioCache.getInt(uri);
            if(position > 0 && this.getSeekBar() != null) {
                this.seekBar.setProgress(position);
                this.setCurrentTime(TimeFormat.formatTime(position));
            }
        }

    }

    /**
     * The item is visible when the service is on this playlist and the playlist's current index
     * differs from the displayed track. The menu is invalidated only when the visibility actually
     * changes. The item reference stays null until onCreateOptionsMenu runs, and until then this
     * does nothing.
     */
    final void updateGotoMenu() {
        if(this.gotoCurrentTrackItem != null) {
            boolean previousVisible = this.gotoCurrentTrackItem.isVisible();
            boolean visible = this.audioService != null && this.currentTrack != -1 && this.isServiceOnPlaylist() && (this.playlist == null || this.playlist.getCurrentIndex() != this.currentTrack);
            if(previousVisible != visible) {
                this.gotoCurrentTrackItem.setVisible(visible);
                this.invalidateOptionsMenu();
            }
        }

    }

    private void setTotalTime(final String timeText) {
        if(this.totalTimeText == null) {
            this.totalTimeText = (TextView)this.findViewById(R.id.time_total);
        }

        if(this.totalTimeText != null) {
            this.totalTimeText.setText(timeText);
        }

    }

    /**
     * Recomputes whether download, cancel and delete are visible from the cache state, and
     * invalidates the menu only when something changed. Without a cache or a playlist all three
     * are hidden.
     */
    final void updateMenuItems() {
        if(this.audioCache != null && this.playlist != null) {
            String uri = this.getCurrentUri();
            AudioItem item = null;
            if(this.playlist != null) {
                item = this.playlist.getItem(this.currentTrack);
            }

            // Shared gate for download and cancel: the item is downloadable and its URI is not
            // locked. Delete needs the opposite lock state.
            boolean itemVisible = item != null && item.isDownloadable() && !this.audioCache.isLocked(uri);
            boolean changed = false;
            boolean shouldShowItem;
            if(this.downloadItem != null) {
                boolean itemEnabled = this.downloadItem.isVisible();
                shouldShowItem = itemVisible && this.canDownload(uri);
                if(itemEnabled != shouldShowItem) {
                    this.downloadItem.setVisible(shouldShowItem);
                    changed = true;
                }
            }

            if(this.cancelDownloadItem != null) {
                boolean itemEnabled = this.cancelDownloadItem.isVisible();
                // Cancel shows only while the cache reports DOWNLOADING.
                shouldShowItem = itemVisible && this.audioCache != null && this.audioCache.getState(uri) == CacheStatus.DOWNLOADING;
                if(itemEnabled != shouldShowItem) {
                    this.cancelDownloadItem.setVisible(shouldShowItem);
                    changed = true;
                }
            }

            if(this.deleteItem != null) {
                boolean previousEnabled = this.deleteItem.isVisible();
                shouldShowItem = item != null && item.isDownloadable() && this.audioCache.isLocked(this.getCurrentUri());
                if(previousEnabled != shouldShowItem) {
                    this.deleteItem.setVisible(shouldShowItem);
                    changed = true;
                }
            }

            if(changed) {
                this.invalidateOptionsMenu();
            }
        } else {
            boolean changed = false;
            if(this.downloadItem != null && this.downloadItem.isVisible()) {
                this.downloadItem.setVisible(false);
                changed = true;
            }

            if(this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
                this.cancelDownloadItem.setVisible(false);
                changed = true;
            }

            if(this.deleteItem != null && this.deleteItem.isVisible()) {
                this.deleteItem.setVisible(false);
                changed = true;
            }

            if(changed) {
                this.invalidateOptionsMenu();
            }
        }

    }

    final void setCurrentTime(final String timeText) {
        if(this.currentTimeText == null) {
            this.currentTimeText = (TextView)this.findViewById(R.id.time_current);
        }

        if(this.currentTimeText != null) {
            this.currentTimeText.setText(timeText);
        }

    }

    /**
     * Looks the bar up again if onStop cleared it. The time text is set to 0:00 even when there is
     * no bar.
     */
    final void resetProgress() {
        if(this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }

        if(this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTime("0:00");
    }

    /**
     * Always finds the seek bar again. If the service is prepared and on the displayed track, the
     * max, position and total time come from the service, and positionUpdater is posted 1000 ms
     * later while it plays. Otherwise the bar shows the track's cached position, or 0. Without a
     * bar or a bound service nothing else happens, and the listener and buttons are refreshed on
     * every call that gets that far.
     */
    final void refreshSeekBar() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if(this.seekBar != null && this.audioService != null) {
            boolean isCurrent = this.playlist != null && this.playlist.matches(this.audioService.getPlaylistId()) && this.audioService.getCurrentIndex() == this.currentTrack;
            if(this.audioService.isPrepared() && isCurrent) {
                this.seekBar.setMax(this.audioService.getDuration());
                int position = this.audioService.getPosition();
                // A position of 0 or less is shown as 0:00.
                if(position > 0) {
                    this.seekBar.setProgress(position);
                    this.setCurrentTime(TimeFormat.formatTime(position));
                } else {
                    this.seekBar.setProgress(0);
                    this.setCurrentTime("0:00");
                }

                int duration = this.audioService.getDuration();
                if(duration > 0) {
                    this.setTotalTime(TimeFormat.formatTime(duration));
                } else {
                    this.setTotalTime("0:00");
                }

                if(this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(this.positionUpdater, 1000L);
                }
            } else {
                AudioItem item = null;
                if(this.playlist != null) {
                    item = this.playlist.getItem(this.currentTrack);
                }

                if(this.audioCache != null && item != null) {
                    int position = this.audioCache.getInt(item.getUri());
                    if(position > 0) {
                        this.seekBar.setProgress(position);
                        this.setCurrentTime(TimeFormat.formatTime(position));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
            }

            this.seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
            this.updatePlayPauseButtons(this.audioService.isPlaying() && isCurrent);
        }

    }

    /**
     * Starts the ticker for the paused look. showTimeDisplay stops it again.
     */
    final void showPausedState() {
        if(this.ticker != null) {
            this.ticker.start();
        }
    }

    /**
     * Has no effect until currentTimeText has been looked up, because both the ticker and the text
     * view must be present. It then stops the ticker and forces the time text visible.
     */
    final void showTimeDisplay() {
        if(this.ticker != null && this.currentTimeText != null) {
            this.ticker.stop();
            this.currentTimeText.setVisibility(View.VISIBLE);
        }

    }

    final void hideDownloadProgress() {
        if(this.downloadProgress == null) {
            this.downloadProgress = (ProgressBar)this.findViewById(R.id.download_progress);
        }

        if(this.downloadProgress != null) {
            this.downloadProgress.setVisibility(View.GONE);
        }

    }

    /**
     * Posted by refreshSeekBar to keep updating the position while the service plays.
     */
    Runnable positionUpdater = new Podcast8301EpisodeProgressRunnable(this);
    boolean blinkVisible = false;

    @Override
    public void onBackPressed() {
        ActivityLifecycle.onBackPressed(this);
        this.finish();
    }

    /**
     * Ids 11 to 19 are the entries added in onCreateContextMenu. Download and delete use the bound
     * cache, or a service intent when no cache is bound. Cancel is skipped when there is no cache.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean itemHandled = true;
        switch(item.getItemId()) {
            // 11 downloads and then plays, and 12 only downloads; the AUTOPLAY extra of each
            // fallback intent shows the difference.
            case 11:
                if(this.audioCache != null) {
                    this.audioCache.startDownload(this.getCurrentUri(), false, true);
                } else {
                    Intent intent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", this.getCurrentUri());
                    intent.putExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", true);
                    this.startService(intent);
                }
                break;
            case 12:
                if(this.audioCache != null) {
                    this.audioCache.startDownload(this.getCurrentUri(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", this.getCurrentUri());
                    intent.putExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", false);
                    this.startService(intent);
                }
                break;
            case 13:
                if(this.audioCache != null) {
                    this.audioCache.cancelDownload(this.getCurrentUri());
                }
                break;
            case 14:
                this.play(PlayMode.STREAM);
                break;
            case 15:
                this.play(this.playMode);
                break;
            case 16:
                // Pause and stop act only when the service is on this track or on this playlist
                // respectively; otherwise the choice is consumed with no effect.
                if(this.isCurrentTrackActive()) {
                    this.pausePlayback();
                }
                break;
            case 17:
                if(this.isServiceOnPlaylist()) {
                    Intent stopIntent = new Intent("com.mivorio.dev128364.app353262.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                    this.startService(stopIntent);
                }
                break;
            case 18:
                if(this.isServiceOnPlaylist()) {
                    // Rewind seeks the service to 0 and zeroes the stored position of the
                    // playlist's current item. The seek bar is reset only when that item is the
                    // displayed track.
                    this.audioService.seekTo(0);
                    if(this.audioCache != null && this.playlist != null) {
                        AudioItem currentItem = this.playlist.getCurrentItem();
                        if(currentItem != null) {
                            this.audioCache.setInt(currentItem.getUri(), 0);
                        }
                    }

                    if(this.getSeekBar() != null && this.isCurrentTrackActive()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                break;
            case 19:
                if(this.audioCache != null) {
                    this.audioCache.deleteItem(this.getCurrentUri());
                } else {
                    Intent intent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", this.getCurrentUri());
                    this.startService(intent);
                }
                break;
            default:
                itemHandled = super.onContextItemSelected(item);
        }

        return itemHandled;
    }

    /**
     * Sets up the views, click listeners, context menus and action bar, and reads currentTrack
     * back from the saved state under "Track". onStart later fetches the playlist and draws that
     * track.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.podcast_episode_podcast8301);
        TextView statusText = (TextView)this.findViewById(R.id.status_text);
        if(statusText != null) {
            try {
                // If parsing fails the exception is swallowed and the layout's color stays.
                statusText.setTextColor(ColorParser.parseHexColor("#bebebe"));
            } catch (IllegalArgumentException e) {
            }
        }

        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            this.playButton.setOnClickListener(this.playClickListener);
            // Long-pressing any of the three button views opens the menu built in
            // onCreateContextMenu.
            this.registerForContextMenu(this.playButton);
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this.pauseClickListener);
            this.registerForContextMenu(this.pauseButton);
        }

        if(this.buttonsView == null) {
            this.buttonsView = this.findViewById(R.id.buttons);
        }

        if(this.buttonsView != null) {
            this.registerForContextMenu(this.buttonsView);
        }

        if(this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this, "com.mivorio.dev128364.app353262.Podcast8301");
        }

        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            ActionBarHelper.applyActionBarStyle(actionBar, true, themeHelper.getThemeValue(this, "list"));
            if(this.themeId >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, this.themeId));
            } else {
                ActionBarHelper.setTitle(actionBar, this.getString(R.string.app_name));
            }
        }

        View frostLayer = this.findViewById(R.id.background_frosting);
        if(frostLayer != null) {
            frostLayer.setBackgroundColor(2134061875);
        }

        if(savedInstanceState != null) {
            this.currentTrack = savedInstanceState.getInt("Track");
            if(this.playlist != null && this.currentTrack != -1) {
                this.showTrack(this.currentTrack);
            }
        }

        if(this.playlist != null && this.currentTrack == -1) {
            Intent intent = this.getIntent();
            if(intent != null) {
                int trackId = intent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast8301_PlaylistManager.getPlaylist();
                this.showTrack(trackId);
            }
        }

        ActivityLifecycle.onCreate(this);
        // While this screen is in front, the volume keys adjust the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Builds the long-press menu from the current state. Without a bound cache and a playlist it
     * has only its header. A downloadable item that is not locked can get download entries,
     * cancel, stream, pause and stop. Any other item gets play, pause and stop. Rewind and delete
     * are then added under their own conditions.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if(menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if(this.audioCache != null && this.playlist != null) {
                AudioItem item = this.playlist.getItem(this.currentTrack);
                if(item != null && item.isDownloadable() && !this.audioCache.isLocked(this.getCurrentUri())) {
                    // Download entries need the static switch on and canDownload true for the
                    // current URI.
                    if(downloadsEnabled && this.canDownload(this.getCurrentUri())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }

                    if(this.isQueuedOrDownloading(this.getCurrentUri())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }

                    boolean streamable = true;
                    String uri = this.getCurrentUri();
                    if(this.audioCache != null) {
                        CacheStatus itemStatus = this.audioCache.getState(uri);
                        // Stream is offered only while the cache reports none of these active or
                        // finished states for the URI.
                        streamable = itemStatus != CacheStatus.STREAMING && itemStatus != CacheStatus.DOWNLOADING && itemStatus != CacheStatus.DOWNLOADED && itemStatus != CacheStatus.PLAYING && itemStatus != CacheStatus.PAUSED;
                    }

                    if(streamable) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }

                    if(this.isCurrentTrackActive() && this.audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if(this.isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if(this.audioService != null) {
                    if(!this.isCurrentTrackActive() || !this.audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }

                    if(this.isCurrentTrackActive() && this.audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if(this.isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if(!this.isCurrentTrackActive() || !this.audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }

                // Rewind needs a seek bar with progress above 0. Delete needs the URI to be locked
                // in the cache.
                if(this.seekBar != null && this.seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }

                if(this.audioCache.isLocked(this.getCurrentUri())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }

    }

    /**
     * Dialog id 0 comes from DialogFactory; every other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Keeps references to the four items that updateMenuItems, updateGotoMenu and
     * onPrepareOptionsMenu change later. The share item is then either set up or removed.
     */
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        this.gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);
        if(this.useShareProvider) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if(shareMenuItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                String shareText = "";
                String pageTitle = this.getTitle().toString();
                if(this.playlist != null) {
                    AudioItem shareItem = this.playlist.getItem(this.currentTrack);
                    if(shareItem != null) {
                        String itemTitle = shareItem.getTitle();
                        String artist = shareItem.getArtist();
                        String album = shareItem.getAlbum();
                        String date = shareItem.getDate();
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;
                        // Builds "title (artist, album, date) " followed by the URI, using only
                        // the parts that are present. For example, title T with album A and no
                        // artist or date gives "T (A) " and then the URI. A date that does not
                        // parse is left out, but the other parts still show.
                        if(hasArtist || hasAlbum || hasDate) {
                            itemTitle = itemTitle + " (";
                            if(hasArtist) {
                                itemTitle = itemTitle + artist;
                                if(hasAlbum) {
                                    itemTitle = itemTitle + ", " + album;
                                }

                                if(hasDate) {
                                    Date parsedDate = DateParser.parse(date);
                                    if(parsedDate != null) {
                                        itemTitle = itemTitle + ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if(hasAlbum) {
                                itemTitle = itemTitle + album;
                                if(hasDate) {
                                    Date parsedDate = DateParser.parse(date);
                                    if(parsedDate != null) {
                                        itemTitle = itemTitle + ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if(hasDate) {
                                Date parsedDate = DateParser.parse(date);
                                if(parsedDate != null) {
                                    itemTitle = itemTitle + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }

                            itemTitle = itemTitle + ")";
                        }

                        itemTitle = itemTitle + " ";
                        shareText = itemTitle + shareItem.getUri();
                    }
                } else {
                    // Without a playlist the activity title is shared. A playlist with no item at
                    // currentTrack shares an empty text.
                    shareText = pageTitle;
                }

                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", this.getString(R.string.listening_to, new Object[]{shareText}));
                shareProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateCommonMenu(inflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycle.onDestroy(this);
        super.onDestroy();
        // The paused-state blink holds this screen; it ends with it.
        this.ticker.stop();
        // Releases both drawables and drops the reference to the image.
        if(this.frostingImage != null) {
            this.frostingImage.setImageDrawable(null);
            this.frostingImage.setBackgroundDrawable(null);
            this.frostingImage = null;
        }

    }

    /**
     * Reuses this instance for a new request. The old playlist is kept when the manager returns
     * null, and the screen is redrawn only when the intent carries a TRACK_INDEX.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if(intent != null) {
            this.setIntent(intent);
            Playlist playlist = Podcast8301_PlaylistManager.getPlaylist();
            if(playlist != null) {
                this.playlist = playlist;
            }

            int trackId = intent.getIntExtra("TRACK_INDEX", -1);
            if(trackId != -1) {
                this.showTrack(trackId);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemHandled = true;
        switch(item.getItemId()) {
            case R.id.preferences:
                Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
                this.startActivity(preferencesIntent);
                break;
            // Jumps the screen to the playlist's current index. A toast is shown instead when
            // there is no current index or no playlist.
            case R.id.goto_current_track:
                if(this.playlist != null) {
                    int currentIndex = this.playlist.getCurrentIndex();
                    if(currentIndex != -1) {
                        this.showTrack(currentIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.stop:
                if(this.isServiceOnPlaylist()) {
                    Intent stopIntent = new Intent("com.mivorio.dev128364.app353262.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);
                    this.startService(stopIntent);
                }
                break;
            case R.id.download:
                if(this.audioCache != null) {
                    this.audioCache.startDownload(this.getCurrentUri(), false, false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", this.getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", false);
                    this.startService(downloadIntent);
                }
                break;
            case R.id.cancel_download:
                if(this.audioCache != null) {
                    this.audioCache.cancelDownload(this.getCurrentUri());
                }
                break;
            case R.id.rewind:
                if(this.isServiceOnPlaylist()) {
                    this.audioService.seekTo(0);
                    if(this.audioCache != null && this.playlist != null) {
                        AudioItem currentItem = this.playlist.getCurrentItem();
                        if(currentItem != null) {
                            this.audioCache.setInt(currentItem.getUri(), 0);
                        }
                    }

                    if(this.getSeekBar() != null && this.isCurrentTrackActive()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                break;
            case R.id.delete:
                if(this.audioCache != null) {
                    this.audioCache.deleteItem(this.getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", this.getCurrentUri());
                    this.startService(deleteIntent);
                }
                break;
            default:
                // Ids not handled here go first to the shared helper and then to the superclass;
                // false is returned only when neither handles them.
                if(!ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
                    itemHandled = false;
                }
        }

        return itemHandled;
    }

    @Override
    protected void onPause() {
        ActivityLifecycle.beforePause();
        ActivityLifecycle.onPause(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Recomputes the same visibility as updateMenuItems just before the menu is shown, without
     * invalidating. Go-to is visible when the service is on this playlist and the playlist's
     * current index is set and differs from the displayed track.
     */
    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        if(this.gotoCurrentTrackItem != null) {
            if(this.playlist != null && this.audioService != null) {
                boolean onPlaylist = this.playlist.matches(this.audioService.getPlaylistId());
                int currentIndex = this.playlist.getCurrentIndex();
                boolean shouldEnable = onPlaylist && currentIndex != -1 && currentIndex != this.currentTrack;
                this.gotoCurrentTrackItem.setVisible(shouldEnable);
            } else {
                this.gotoCurrentTrackItem.setVisible(false);
            }
        }

        // Here the static switch gates the whole download set, and cancel also shows while the URI
        // is QUEUED.
        if(downloadsEnabled && this.audioCache != null && this.playlist != null) {
            String uri = this.getCurrentUri();
            AudioItem item = this.playlist.getItem(this.currentTrack);
            boolean downloadable = item != null && item.isDownloadable() && !this.audioCache.isLocked(uri);
            if(this.downloadItem != null) {
                this.downloadItem.setVisible(downloadable && this.canDownload(uri));
            }

            if(this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(downloadable && this.isQueuedOrDownloading(uri));
            }

            if(this.deleteItem != null) {
                this.deleteItem.setVisible(item != null && item.isDownloadable() && this.audioCache.isLocked(this.getCurrentUri()));
            }
        } else {
            if(this.downloadItem != null) {
                this.downloadItem.setVisible(false);
            }

            if(this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(false);
            }

            if(this.deleteItem != null) {
                this.deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLifecycle.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * currentTrack is the only value saved; onCreate reads it back under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Track", this.currentTrack);
    }

    /**
     * Runs on every return to the foreground. It fetches the playlist if needed and draws
     * currentTrack, or the intent's TRACK_INDEX when no track is set. It then reloads the
     * play-mode preference, binds both services unless they are bound or binding, and registers
     * again the receivers that onStop removed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycle.onStart(this);
        if(this.playlist == null) {
            this.playlist = Podcast8301_PlaylistManager.getPlaylist();
        }

        if(this.playlist != null) {
            if(this.currentTrack != -1) {
                this.showTrack(this.currentTrack);
            } else {
                Intent intent = this.getIntent();
                if(intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if(trackIndex != -1) {
                        this.showTrack(trackIndex);
                    }
                }
            }
        }

        this.playMode = PodcastPreferences.getDefaultPlayMode(this);
        Intent bindIntent;
        // The binding flag is raised before bindService, so a second onStart before the connection
        // callback cannot request another binding.
        if(!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            bindIntent = new Intent("com.mivorio.dev128364.app353262.audio.action.START", null, this.getApplicationContext(), AudioService.class);
            bindIntent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
            this.bindService(bindIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }

        if(!this.cacheBound && !this.cacheBinding) {
            this.cacheBinding = true;
            bindIntent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            this.bindService(bindIntent, this.cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null; onStop nulls the
        // field after unregistering, so the pairs stay balanced.
        IntentFilter filter;
        if(this.audioServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev128364.app353262.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev128364.app353262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev128364.app353262.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev128364.app353262.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev128364.app353262.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Podcast8301_Episode$AudioServiceReceiver(this);
            if(this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if(this.fileDownloaderReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev128364.app353262.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev128364.app353262.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev128364.app353262.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev128364.app353262.FileDownloader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.fileDownloaderReceiver = new Podcast8301_Episode$FileDownloaderReceiver(this);
            if(this.fileDownloaderReceiver != null) {
                this.registerReceiver(this.fileDownloaderReceiver, filter);
            }
        }

        if(this.audioCacheReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev128364.app353262.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.ERROR");
            filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.DOWNLOADING");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioCacheReceiver = new Podcast8301_Episode$AudioCacheServiceReceiver(this);
            if(this.audioCacheReceiver != null) {
                this.registerReceiver(this.audioCacheReceiver, filter);
            }
        }

        // Goes no further than finding the seek bar until the audio service is connected.
        this.refreshSeekBar();
    }

    /**
     * Undoes onStart. It saves the cache, unbinds both services, unregisters the receivers and
     * drops the cached views so they are looked up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(this.audioCache != null) {
            // With no bound cache, the save is asked of the service through a SAVE_CACHE intent.
            // The cache receiver's LOADED branch watches for this same file name.
            this.audioCache.saveCache("Podcast8301_cache.dat");
        } else {
            Intent saveIntent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
            saveIntent.putExtra("com.mivorio.dev128364.app353262.extra.FILENAME", "Podcast8301_cache.dat");
            this.startService(saveIntent);
        }

        if(this.serviceBound || this.serviceBinding) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
            this.audioService = null;
        }

        if(this.cacheBound || this.cacheBinding) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheBinding = false;
            this.audioCache = null;
        }

        if(this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if(this.fileDownloaderReceiver != null) {
            this.unregisterReceiver(this.fileDownloaderReceiver);
            this.fileDownloaderReceiver = null;
        }

        if(this.audioCacheReceiver != null) {
            this.unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }

        // These are cleared because getSeekBar, showStatus and showStatusText look a view up again
        // when its field is null.
        this.statusText = null;
        this.seekBar = null;
        ActivityLifecycle.onStop();
    }
}
