/*
 * Activity that shows one podcast episode from the loaded playlist and lets the user play, pause,
 * stop, rewind, stream, download, cancel or delete it. onStart binds the audio service and the
 * audio cache service and registers the three receivers. onStop saves the cache file, unbinds both
 * services, clears their fields and unregisters the receivers, so the service fields are checked
 * for null before use. The shown track is currentTrack, an index into playlist. getCurrentUrl
 * turns it into the URL that receivers, menus and cache calls compare against. Requests go to a
 * bound service object when there is one and otherwise as intents to startService; the screen then
 * follows the services' broadcasts.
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

public class Podcast8299_Episode extends SherlockActivity {
    /**
     * setPlayingUi swaps these two listeners on the buttons panel: pauseClickListener while
     * playing, playClickListener otherwise. The play and pause buttons keep their own listener.
     */
    private EpisodeSkipClickListener playClickListener = new EpisodeSkipClickListener(this, (byte) 0);
    private EpisodePlayClickListener pauseClickListener = new EpisodePlayClickListener(this, (byte) 0);
    /**
     * Static and shared by all instances. Here it only supplies the "list" theme value for the
     * action bar style.
     */
    private static ThemeHelper themeResolver = new ThemeHelper();
    /**
     * Non-null only between onStart and onStop. The null checks in onStart stop a receiver from
     * being registered twice.
     */
    private Podcast8299_Episode$AudioServiceReceiver audioReceiver;
    private Podcast8299_Episode$FileDownloaderReceiver downloadReceiver;
    private Podcast8299_Episode$AudioCacheServiceReceiver cacheServiceReceiver;
    /**
     * Cleared in onStop. The audio receiver treats a null value as "service not bound".
     */
    AudioService audioService;
    /**
     * Set as soon as bindService is called, before any connection exists. It keeps onStart and
     * startAudioService from binding twice and tells onStop to unbind.
     */
    private boolean audioBindRequested;
    /**
     * Checked with audioBindRequested both before binding and before unbinding.
     */
    boolean playServiceBound;
    private ServiceConnection audioConnection = new EpisodeServiceConnection(this);
    /**
     * Cleared in onStop. Most download, cancel and delete actions fall back to intents for
     * AudioCacheService while it is null.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    /**
     * Set when the cache bind is requested in onStart and cleared in onStop.
     */
    private boolean cacheBindRequested;
    boolean blinkVisible;
    private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection(this);
    /**
     * Drives the paused-state blink. showPausedState starts it, and showTimeDisplay and onDestroy
     * stop it.
     */
    private PeriodicTask ticker = new PeriodicTask(new EpisodeBlinkRunnable(this));
    /**
     * -1 means "not looked up yet", so onCreate resolves it only once per instance.
     */
    int themeId = -1;
    private ImageView frostingView;
    private TextView statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Package-visible so the receivers can look up and keep the download bar.
     */
    ProgressBar downloadProgress;
    Playlist playlist;
    /**
     * -1 while no track is shown. onSaveInstanceState saves it under "Track" and onCreate reads it
     * back.
     */
    int currentTrack = -1;
    private boolean shareEnabled = false;
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView timeTotal;
    /**
     * Static. It gates the download context entries and the download menu group.
     */
    private static boolean downloadsEnabled = true;
    /**
     * onStart replaces it with the preference default; the Play context item uses it.
     */
    PlayMode playMode = PlayMode.STREAM;
    /**
     * Created with the activity on the main thread, so the runnables the receivers post run on the
     * UI thread.
     */
    final Handler handler = new Handler();
    /**
     * refreshSeekBar posts it one second ahead while the service is playing.
     */
    Runnable progressUpdater = new EpisodeProgressRunnable(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast8299);
        TextView statusView = (TextView) findViewById(R.id.status_text);
        if (statusView != null) {
            try {
                // An IllegalArgumentException from the parser is swallowed, and the layout's own
                // text color stays.
                statusView.setTextColor(ColorParser.parseHexColor("#bebebe"));
            } catch (IllegalArgumentException e) {
            }
        }
        // The buttons are looked up once and kept. Both buttons and the panel get the context menu
        // built in onCreateContextMenu.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this.playClickListener);
            registerForContextMenu(this.playButton);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this.pauseClickListener);
            registerForContextMenu(this.pauseButton);
        }
        if (this.buttonsView == null) {
            this.buttonsView = findViewById(R.id.buttons);
        }
        if (this.buttonsView != null) {
            registerForContextMenu(this.buttonsView);
        }
        // A negative theme id makes the title fall back to the app name below.
        if (this.themeId == -1) {
            // Resolved once per instance, as long as themeId still holds its initial -1.
            this.themeId = ActionBarHelper.getThemeId(this, "com.mivorio.dev128364.app353262.Podcast8299");
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.applyActionBarStyle(ab, true, themeResolver.getThemeValue(this, "list"));
            if (this.themeId >= 0) {
                ActionBarHelper.setTitle(ab, ActionBarHelper.getTitle(this, this.themeId));
            } else {
                ActionBarHelper.setTitle(ab, getString(R.string.app_name));
            }
        }
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(2134061875);
        }
        // A restored track is shown here only if a playlist is already set. Otherwise onStart
        // shows it after loading the playlist, because currentTrack is no longer -1.
        if (savedInstanceState != null) {
            this.currentTrack = savedInstanceState.getInt("Track");
            if (this.playlist != null && this.currentTrack != -1) {
                showTrack(this.currentTrack);
            }
        }
        if (this.playlist != null && this.currentTrack == -1) {
            Intent i = getIntent();
            if (i != null) {
                int index = i.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast8299_PlaylistManager.getLoadedPlaylist();
                showTrack(index);
            }
        }
        ActivityLifecycle.onCreate(this);
        // Makes the volume keys change music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycle.onStart(this);
        // The playlist is taken from the manager only when none is set. If the manager has none
        // either, no track is shown.
        if (this.playlist == null) {
            this.playlist = Podcast8299_PlaylistManager.getLoadedPlaylist();
        }
        if (this.playlist != null) {
            // A track kept from a restore or an earlier start is shown in preference to the
            // launching intent's TRACK_INDEX.
            if (this.currentTrack != -1) {
                showTrack(this.currentTrack);
            } else {
                Intent i = getIntent();
                if (i != null) {
                    int index = i.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }
        // Read again on each start, so a changed preference applies when the user comes back.
        this.playMode = PodcastPreferences.getDefaultPlayMode(this);
        // Binds only when the service is neither bound nor already requested. The START intent
        // carries player type 2, the same type the PLAY intents use.
        if (!(this.playServiceBound || this.audioBindRequested)) {
            this.audioBindRequested = true;
            Intent bindIntent = new Intent("com.mivorio.dev128364.app353262.audio.action.START", null,
                    getApplicationContext(), AudioService.class);
            bindIntent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
            bindService(bindIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!(this.cacheServiceBound || this.cacheBindRequested)) {
            this.cacheBindRequested = true;
            bindService(new Intent("com.mivorio.dev128364.app353262.AudioCache.action.START", null, getApplicationContext(),
                    AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // The receivers are registered here and unregistered in onStop, so broadcasts reach the
        // screen only while it is started.
        if (this.audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev128364.app353262.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev128364.app353262.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev128364.app353262.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev128364.app353262.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev128364.app353262.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new Podcast8299_Episode$AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                registerReceiver(this.audioReceiver, audioFilter);
            }
        }
        if (this.downloadReceiver == null) {
            // The download filter includes DOWNLOADED, which FileDownloaderReceiver has no branch
            // for.
            IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev128364.app353262.FileDownloader.broadcast.DOWNLOADED");
            downloadFilter.addAction("com.mivorio.dev128364.app353262.FileDownloader.broadcast.PROGRESS");
            downloadFilter.addAction("com.mivorio.dev128364.app353262.FileDownloader.broadcast.CANCELLED");
            downloadFilter.addAction("com.mivorio.dev128364.app353262.FileDownloader.broadcast.ERROR");
            downloadFilter.addCategory("android.intent.category.DEFAULT");
            this.downloadReceiver = new Podcast8299_Episode$FileDownloaderReceiver(this);
            if (this.downloadReceiver != null) {
                registerReceiver(this.downloadReceiver, downloadFilter);
            }
        }
        if (this.cacheServiceReceiver == null) {
            // The cache filter lists every action the cache receiver handles.
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev128364.app353262.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.ERROR");
            cacheFilter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.DOWNLOADING");
            cacheFilter.addCategory("android.intent.category.DEFAULT");
            this.cacheServiceReceiver = new Podcast8299_Episode$AudioCacheServiceReceiver(this);
            if (this.cacheServiceReceiver != null) {
                registerReceiver(this.cacheServiceReceiver, cacheFilter);
            }
        }
        // If the service is not connected yet, audioService is still null and refreshSeekBar
        // changes nothing.
        refreshSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.cacheService != null) {
            // The cache is saved under the same file name the cache receiver checks for in LOADED.
            // When the service is not bound, the save is requested through a SAVE_CACHE intent
            // instead.
            this.cacheService.saveCache("Podcast8299_cache.dat");
        } else {
            Intent i = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.SAVE_CACHE", null, getApplicationContext(),
                    AudioCacheService.class);
            i.putExtra("com.mivorio.dev128364.app353262.extra.FILENAME", "Podcast8299_cache.dat");
            startService(i);
        }
        // Unbinds when a bind was only requested as well, since bindService was called in that
        // case too. The flags and the service field are then cleared so onStart binds again.
        if (this.playServiceBound || this.audioBindRequested) {
            unbindService(this.audioConnection);
            this.playServiceBound = false;
            this.audioBindRequested = false;
            this.audioService = null;
        }
        if (this.cacheServiceBound || this.cacheBindRequested) {
            unbindService(this.cacheConnection);
            this.cacheServiceBound = false;
            this.cacheBindRequested = false;
            this.cacheService = null;
        }
        if (this.audioReceiver != null) {
            unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.downloadReceiver != null) {
            unregisterReceiver(this.downloadReceiver);
            this.downloadReceiver = null;
        }
        if (this.cacheServiceReceiver != null) {
            unregisterReceiver(this.cacheServiceReceiver);
            this.cacheServiceReceiver = null;
        }
        // The next use of these two views looks them up again.
        this.statusText = null;
        this.seekBar = null;
        ActivityLifecycle.onStop();
    }

    @Override
    protected void onPause() {
        // ActivityLifecycle is notified before the superclass pause, and in onResume after it.
        ActivityLifecycle.beforePause();
        ActivityLifecycle.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLifecycle.onResume(this);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycle.onDestroy(this);
        super.onDestroy();
        // The paused-state blink holds this screen; it ends with it.
        this.ticker.stop();
        if (this.frostingView != null) {
            this.frostingView.setImageDrawable(null);
            this.frostingView.setBackgroundDrawable(null);
            this.frostingView = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            // A new launch may bring a new playlist. The old one is kept when the manager has
            // none.
            Playlist newPlaylist = Podcast8299_PlaylistManager.getLoadedPlaylist();
            if (newPlaylist != null) {
                this.playlist = newPlaylist;
            }
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            // Without a TRACK_INDEX extra the shown track stays as it was.
            if (index != -1) {
                showTrack(index);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this value back into currentTrack.
        outState.putInt("Track", this.currentTrack);
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        switch (dialogId) {
            // Dialog id 0 is built by DialogFactory; other ids go to the default handling.
            case 0:
                return DialogFactory.create(this);
            default:
                return super.onCreateDialog(dialogId);
        }
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
    }

    /**
     * Shows the title, position, date, description and status of the track at trackIndex and makes
     * it the current track. With no playlist, or no item at that index, it does nothing and
     * currentTrack keeps its old value. Afterwards it updates the menus and mirrors the audio
     * service's state for this track.
     */
    void showTrack(int trackIndex) {
        if (this.playlist != null) {
            AudioItem item = this.playlist.getItem(trackIndex);
            if (item != null) {
                this.currentTrack = trackIndex;
                String title = item.getTitle();
                String desc = item.getDescription();
                String itemDate = "";
                // A date DateParser can read is shown as an abbreviated span relative to now, no
                // finer than minutes. A date it can't read is shown as given.
                if (item.getDate() != null && item.getDate().length() > 0) {
                    Date d = DateParser.parse(item.getDate());
                    Date now = new Date();
                    if (d != null) {
                        itemDate = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        itemDate = item.getDate();
                    }
                }
                TextView titleText = (TextView) findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }
                TextView trackText = (TextView) findViewById(R.id.track_text);
                if (this.currentTrack == -1 || this.playlist == null) {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                } else {
                    // The position is shown 1-based: index 2 in a 10-item playlist reads "3 of 10"
                    // through the x_of_y string.
                    String trackNum = getString(R.string.x_of_y, Integer.valueOf(this.currentTrack + 1),
                            Integer.valueOf(this.playlist.size()));
                    if (trackText != null) {
                        trackText.setText(trackNum);
                        trackText.setVisibility(View.VISIBLE);
                    }
                }
                TextView dateText = (TextView) findViewById(R.id.date_text);
                // An empty date text hides the date view instead of leaving a blank line.
                if (itemDate == null || itemDate.length() <= 0) {
                    if (dateText != null) {
                        dateText.setVisibility(View.GONE);
                    }
                } else if (dateText != null) {
                    dateText.setText(itemDate);
                    dateText.setVisibility(View.VISIBLE);
                }
                TextView descText = (TextView) findViewById(R.id.description_text);
                if (descText != null) {
                    // A missing description shows the no_description text.
                    if (desc != null) {
                        descText.setText(desc);
                    } else {
                        descText.setText(getString(R.string.no_description));
                    }
                }
                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                if ("".length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText("");
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                // Status and saved position come from the cache service first, when it is bound.
                // The live service state below can then override them.
                updateStatus(item.getUri());
                updateProgress(item.getUri());
                // The item duration is multiplied by 1000 for the seek bar max, so 1800 becomes
                // 1,800,000. A duration of 0 or less leaves the total time and max unchanged.
                if (item.getDuration() > 0) {
                    setTotalTime(TimeFormat.formatDuration(item.getDuration()));
                    if (getSeekBar() != null) {
                        this.seekBar.setMax(item.getDuration() * 1000);
                    }
                }
                updateGotoMenu();
                updateMenuItems();
                // Applies the same per-state handling as the STATE_CHANGED branch of
                // AudioServiceReceiver, so the screen is correct without waiting for a broadcast. A
                // track other than the service's shows as stopped.
                if (this.audioService != null) {
                    // Pause is shown only when the service is playing this exact track.
                    setPlayingUi(this.audioService.isPlaying() && isCurrentTrackActive());
                    PlayerState state = isCurrentTrackActive() ? this.audioService.getPlayerState() : PlayerState.Stopped;
                    if (state == PlayerState.Playing) {
                        refreshSeekBar();
                        showTimeDisplay();
                        setPlaybackStatus(resolveStatus(getCurrentUrl(), CacheStatus.PLAYING));
                    } else if (state == PlayerState.Paused) {
                        showPausedState();
                        setPlaybackStatus(CacheStatus.PAUSED);
                    } else if (state == PlayerState.Stopped) {
                        resetProgress();
                        showTimeDisplay();
                        setPlaybackStatus(resolveStatus(getCurrentUrl(), CacheStatus.STOPPED));
                    } else if (state == PlayerState.Preparing) {
                        showTimeDisplay();
                        if (this.playlist != null) {
                            AudioItem curItem = this.playlist.getItem(this.currentTrack);
                            if (curItem != null && curItem.isDownloadable()) {
                                if (this.cacheService == null || !this.cacheService.isLocked(curItem.getUri())) {
                                    setStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks the seek bar up once and keeps it. It returns null if the layout has none.
     */
    final SeekBar getSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return this.seekBar;
    }

    /**
     * Syncs the seek bar, the time labels and the play/pause buttons with the audio service.
     * Unlike getSeekBar it always looks the view up again. When the service is prepared on the
     * shown track, it uses the live position and duration. Otherwise it shows the position stored
     * in the cache service for the track's URL, or 0. It does nothing while the audio service is
     * unbound.
     */
    final void refreshSeekBar() {
        boolean playing = true;
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null && this.audioService != null) {
            boolean hasCurrent;
            // "Current" requires both that the service's URL is in this playlist and that its
            // index equals the shown track.
            if (this.playlist != null && this.playlist.containsUrl(this.audioService.getPlayingUrl())
                    && this.audioService.getCurrentIndex() == this.currentTrack) {
                hasCurrent = true;
            } else {
                hasCurrent = false;
            }
            if (this.audioService.isPrepared() && hasCurrent) {
                this.seekBar.setMax(this.audioService.getDuration());
                int position = this.audioService.getPosition();
                // A position of 0 or less shows as 0:00.
                if (position > 0) {
                    this.seekBar.setProgress(position);
                    setCurrentTime(TimeFormat.formatTime(position));
                } else {
                    this.seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = this.audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(TimeFormat.formatTime(duration));
                } else {
                    setTotalTime("0:00");
                }
                if (this.audioService.isPlaying()) {
                    // While playing, progressUpdater is posted one second ahead on the seek bar's
                    // queue.
                    this.seekBar.postDelayed(this.progressUpdater, 1000);
                }
            } else {
                AudioItem nextItem;
                if (this.playlist != null) {
                    nextItem = this.playlist.getItem(this.currentTrack);
                } else {
                    nextItem = null;
                }
                if (this.cacheService == null || nextItem == null) {
                    this.seekBar.setProgress(0);
                } else {
                    // This is the position that POSITION_CHANGED or startPlayback stored for the
                    // URL; 0 or less shows as 0:00.
                    int currentCachedPosition = this.cacheService.getInt(nextItem.getUri());
                    if (currentCachedPosition > 0) {
                        this.seekBar.setProgress(currentCachedPosition);
                        setCurrentTime(TimeFormat.formatTime(currentCachedPosition));
                    } else {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
            }
            // A fresh listener is set on every refresh.
            this.seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));
            // Pause shows only when the service is playing and on the shown track.
            if (!this.audioService.isPlaying() || !hasCurrent) {
                playing = false;
            }
            setPlayingUi(playing);
        }
    }

    /**
     * Starts the blink ticker for the paused look; showTimeDisplay stops it.
     */
    final void showPausedState() {
        if (this.ticker != null) {
            this.ticker.start();
        }
    }

    final void showTimeDisplay() {
        // Nothing happens until setCurrentTime has looked up timeCurrent, because that is the only
        // place the field is set.
        if (this.ticker != null && this.timeCurrent != null) {
            this.ticker.stop();
            this.timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    private void setTotalTime(String timeStr) {
        if (this.timeTotal == null) {
            this.timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (this.timeTotal != null) {
            this.timeTotal.setText(timeStr);
        }
    }

    final void setCurrentTime(String timeStr) {
        if (this.timeCurrent == null) {
            this.timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (this.timeCurrent != null) {
            this.timeCurrent.setText(timeStr);
        }
    }

    /**
     * Shows exactly one of the play and pause buttons and gives the panel the matching click
     * action. Views are looked up on first use.
     */
    void setPlayingUi(boolean playing) {
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.buttonsView == null) {
            this.buttonsView = findViewById(R.id.buttons);
        }
        if (this.buttonsView != null) {
            this.buttonsView.setOnClickListener(playing ? this.pauseClickListener : this.playClickListener);
        }
        if (this.playButton != null) {
            this.playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    final void setStatusText(String status) {
        if (this.statusText == null) {
            this.statusText = (TextView) findViewById(R.id.status_text);
        }
        if (this.statusText != null) {
            this.statusText.setText(status);
        }
    }

    /**
     * STOPPED and READY clear the status text; any other state shows its label. A null status
     * would throw at getLabel.
     */
    void setPlaybackStatus(CacheStatus status) {
        if (this.statusText == null) {
            this.statusText = (TextView) findViewById(R.id.status_text);
        }
        if (this.statusText != null) {
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
                this.statusText.setText("");
            } else {
                this.statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Returns the seek bar's progress, or 0 when there is no seek bar. Playback uses it as the
     * start position.
     */
    private int getSeekPosition() {
        int currentPosition = 0;
        if (getSeekBar() != null) {
            currentPosition = this.seekBar.getProgress();
        }
        return currentPosition;
    }

    /**
     * Starts the shown track in the given mode. Local files and live streams always play directly.
     * Downloadable items play directly once locked in the cache, stream when mode is STREAM, and
     * otherwise start a download with autoplay if canDownload allows. Remote items that are
     * stream-only or not downloadable start nothing. An invalid currentTrack also starts nothing.
     */
    void startPlayback(PlayMode mode) {
        Intent svcIntent;
        if (this.playlist != null && this.playlist.isValidIndex(this.currentTrack)) {
            // The service gets this playlist and is activated before any PLAY intent is sent, so
            // TRACK_INDEX refers to the same list.
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.syncPlaylist();
                this.audioService.setActive(true);
            }
            AudioItem playItem = this.playlist.getItem(this.currentTrack);
            if (playItem != null) {
                if (playItem.isLocal() || playItem.isLiveStream()) {
                    svcIntent = new Intent("com.mivorio.dev128364.app353262.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);
                    svcIntent.putExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", this.currentTrack);
                    svcIntent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
                    // The current seek position is sent as SEEK_TO and also stored for the URL, so
                    // the screen can show it again later.
                    int currentPosition = getSeekPosition();
                    svcIntent.putExtra("com.mivorio.dev128364.app353262.extra.SEEK_TO", currentPosition);
                    if (this.cacheService != null) {
                        this.cacheService.setInt(playItem.getUri(), currentPosition);
                    }
                    setPlaybackStatus(CacheStatus.PLAYING);
                    startAudioService(svcIntent);
                } else if (!playItem.isStreamOnly() && playItem.isDownloadable()) {
                    if (this.cacheService != null) {
                        // A locked URL counts as cached and plays without a download. STREAMING is
                        // shown only if the service is already streaming this URL.
                        if (this.cacheService.isLocked(playItem.getUri())) {
                            svcIntent = new Intent("com.mivorio.dev128364.app353262.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);
                            svcIntent.putExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", this.currentTrack);
                            svcIntent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
                            int seekTo = getSeekPosition();
                            svcIntent.putExtra("com.mivorio.dev128364.app353262.extra.SEEK_TO", seekTo);
                            this.cacheService.setInt(playItem.getUri(), seekTo);
                            if (this.audioService == null || !isCurrentUrl(this.audioService.getPlayingUrl())
                                    || !this.audioService.isStreaming()) {
                                setPlaybackStatus(CacheStatus.PLAYING);
                            } else {
                                setPlaybackStatus(CacheStatus.STREAMING);
                            }
                            startAudioService(svcIntent);
                        } else if (mode == PlayMode.STREAM) {
                            svcIntent = new Intent("com.mivorio.dev128364.app353262.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);
                            svcIntent.putExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", this.currentTrack);
                            svcIntent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
                            int seekVal = getSeekPosition();
                            svcIntent.putExtra("com.mivorio.dev128364.app353262.extra.SEEK_TO", seekVal);
                            this.cacheService.setInt(playItem.getUri(), seekVal);
                            // PLAYING is shown only if the service is already playing this URL
                            // from the cache; otherwise the status is STREAMING.
                            if (this.audioService == null || !isCurrentUrl(this.audioService.getPlayingUrl())
                                    || !this.audioService.isCachedPlayback()) {
                                setPlaybackStatus(CacheStatus.STREAMING);
                            } else {
                                setPlaybackStatus(CacheStatus.PLAYING);
                            }
                            startAudioService(svcIntent);
                        } else if (canDownload(playItem.getUri())) {
                            String fileUrl = playItem.getUri();
                            if (fileUrl != null) {
                                if (fileUrl.length() > 0) {
                                    if (FileUtils.isExternalStorageWritable()) {
                                        this.cacheService.setInt(playItem.getUri(), getSeekPosition());
                                        boolean result = this.cacheService.startDownload(fileUrl, false, true);
                                        if (!result) {
                                            Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    } else {
                        // Without a bound cache service the cache state can't be checked, so only
                        // a toast is shown.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Always starts the service with the intent. If the service is not bound yet, it also binds
     * with the same intent; if it is bound, it refreshes the seek bar at once.
     */
    void startAudioService(Intent i) {
        startService(i);
        if (this.playServiceBound) {
            refreshSeekBar();
        } else {
            this.audioBindRequested = true;
            bindService(i, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Null and empty values never match, so nothing matches while no track is shown.
     */
    final boolean isCurrentUrl(String url) {
        return url != null && url.length() > 0 && url.equals(getCurrentUrl());
    }

    /**
     * Pauses only when the service is on the shown track of this playlist. PAUSED is written to
     * the cache before the PAUSE intent is sent, and the screen then waits for the state
     * broadcast.
     */
    final void pausePlayback() {
        if (this.audioService != null && this.playlist != null) {
            boolean paused = false;
            if (this.playlist.containsUrl(this.audioService.getPlayingUrl())
                    && this.audioService.getCurrentIndex() == this.currentTrack) {
                paused = true;
            }
            if (paused) {
                if (this.cacheService != null) {
                    this.cacheService.setState(getCurrentUrl(), CacheStatus.PAUSED);
                }
                startService(new Intent("com.mivorio.dev128364.app353262.audio.action.PAUSE", null,
                        getApplicationContext(), AudioService.class));
            }
        }
    }

    /**
     * Zeroes the seek bar and shows 0:00, looking the bar up if needed.
     */
    final void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Shows the cache state for the given URL. Without a bound cache service the status is left
     * unchanged.
     */
    final void updateStatus(String filename) {
        if (this.cacheService != null) {
            setPlaybackStatus(this.cacheService.getState(filename));
        }
    }

    /**
     * Restores a stored position only if it is above 0. A 0 leaves the seek bar as it was.
     */
    final void updateProgress(String filename) {
        if (this.cacheService != null) {
            int position = this.cacheService.getInt(filename);
            if (position > 0 && getSeekBar() != null) {
                this.seekBar.setProgress(position);
                setCurrentTime(TimeFormat.formatTime(position));
            }
        }
    }

    /**
     * Shows the go-to-current-track item only when the service plays from this playlist and the
     * playlist's current index differs from the shown track. The menu is invalidated only when the
     * visibility actually changes.
     */
    final void updateGotoMenu() {
        if (this.gotoCurrentItem != null) {
            boolean visible = this.gotoCurrentItem.isVisible();
            boolean currentTrackOnScreen;
            if (this.audioService == null || this.currentTrack == -1 || !isServiceOnPlaylist()
                    || (this.playlist != null && this.playlist.getCurrentIndex() == this.currentTrack)) {
                currentTrackOnScreen = false;
            } else {
                currentTrackOnScreen = true;
            }
            if (visible != currentTrackOnScreen) {
                this.gotoCurrentItem.setVisible(currentTrackOnScreen);
                invalidateOptionsMenu();
            }
        }
    }

    final String getCurrentUrl() {
        // Returns an empty string when there is no playlist or no item at the shown track.
        return this.playlist != null && this.playlist.getItem(this.currentTrack) != null ? this.playlist.getItem(this.currentTrack).getUri() : "";
    }

    private boolean isServiceOnPlaylist() {
        // Only checks that the service's playing URL belongs to this playlist.
        // isCurrentTrackActive also requires the service's track index to equal the shown track.
        return this.audioService != null && this.playlist != null && this.playlist.containsUrl(this.audioService.getPlayingUrl());
    }

    /**
     * True for QUEUED or DOWNLOADING; false when the cache service is unbound.
     */
    private boolean isQueuedOrDownloading(String url) {
        boolean downloading = false;
        CacheStatus status = CacheStatus.NONE;
        if (this.cacheService != null) {
            status = this.cacheService.getState(url);
            if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
                downloading = true;
            }
        }
        return downloading;
    }

    /**
     * Allows a download unless the URL is queued, downloading, downloaded or playing. Without a
     * cache service it returns false.
     */
    private boolean canDownload(String url) {
        boolean allowed = false;
        if (this.cacheService != null) {
            CacheStatus status = this.cacheService.getState(url);
            if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED
                    && status != CacheStatus.PLAYING) {
                allowed = true;
            }
        }
        return allowed;
    }

    private boolean isCurrentTrackActive() {
        return this.audioService != null && this.playlist != null && this.playlist.containsUrl(this.audioService.getPlayingUrl())
                && this.audioService.getCurrentIndex() == this.currentTrack;
    }

    /**
     * Returns the cache state for the URL, or defaultState when that state is NONE or the service
     * is unbound. For example, DOWNLOADED stays DOWNLOADED, and NONE with PLAYING gives PLAYING.
     */
    final CacheStatus resolveStatus(String filename, CacheStatus defaultState) {
        CacheStatus result = CacheStatus.NONE;
        if (this.cacheService != null) {
            result = this.cacheService.getState(filename);
        }
        return result == CacheStatus.NONE ? defaultState : result;
    }

    /**
     * Sets the download, cancel and delete items from the cache state and calls
     * invalidateOptionsMenu only if some visibility changed. Without a cache service or playlist,
     * all three are hidden. Download needs a downloadable, unlocked item that canDownload allows.
     * Cancel needs an unlocked downloadable item in DOWNLOADING. Delete needs a downloadable item
     * that is locked in the cache.
     */
    final void updateMenuItems() {
        boolean changed;
        if (this.cacheService == null || this.playlist == null) {
            if (this.downloadItem != null && this.downloadItem.isVisible()) {
                this.downloadItem.setVisible(false);
                changed = true;
            } else {
                changed = false;
            }
            if (!(this.cancelDownloadItem == null || !this.cancelDownloadItem.isVisible())) {
                this.cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if (!(this.deleteItem == null || !this.deleteItem.isVisible())) {
                this.deleteItem.setVisible(false);
                changed = true;
            }
        } else {
            String url = getCurrentUrl();
            boolean downloadable;
            AudioItem selectedItem = this.playlist.getItem(this.currentTrack);
            // An item locked in the cache counts as not downloadable, which hides both download
            // and cancel.
            if (selectedItem == null || !selectedItem.isDownloadable() || this.cacheService.isLocked(url)) {
                downloadable = false;
            } else {
                downloadable = true;
            }
            if (this.downloadItem != null) {
                boolean itemVisible;
                boolean downloadVisible = this.downloadItem.isVisible();
                if (downloadable && canDownload(url)) {
                    itemVisible = true;
                } else {
                    itemVisible = false;
                }
                if (downloadVisible != itemVisible) {
                    this.downloadItem.setVisible(itemVisible);
                    changed = true;
                } else {
                    changed = false;
                }
            } else {
                changed = false;
            }
            if (this.cancelDownloadItem != null) {
                boolean cancelVisible = this.cancelDownloadItem.isVisible();
                boolean downloading = false;
                if (downloadable && this.cacheService != null
                        && this.cacheService.getState(url) == CacheStatus.DOWNLOADING) {
                    downloading = true;
                }
                if (cancelVisible != downloading) {
                    this.cancelDownloadItem.setVisible(downloading);
                    changed = true;
                }
            }
            if (this.deleteItem != null) {
                boolean deleteVisible = this.deleteItem.isVisible();
                boolean isAvailable = false;
                if (selectedItem != null && selectedItem.isDownloadable() && this.cacheService.isLocked(getCurrentUrl())) {
                    isAvailable = true;
                }
                if (deleteVisible != isAvailable) {
                    this.deleteItem.setVisible(isAvailable);
                    changed = true;
                }
            }
        }
        if (changed) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Adds the item only if its id is not there yet, so an id added by two branches appears once.
     */
    private static void addMenuItem(ContextMenu menu, int menuItemId, int textResId) {
        if (menu.findItem(menuItemId) == null) {
            menu.add(0, menuItemId, 0, textResId);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (!(this.cacheService == null || this.playlist == null)) {
                boolean allowDownload = false;
                AudioItem selectedItem = this.playlist.getItem(this.currentTrack);
                if (selectedItem == null || !selectedItem.isDownloadable() || this.cacheService.isLocked(getCurrentUrl())) {
                    if (this.audioService != null) {
                        // Play is offered unless the service is playing this very track.
                        if (!isCurrentTrackActive() || !this.audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }
                        if (isCurrentTrackActive() && this.audioService.isPlaying()) {
                            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                        }
                        if (isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                        }
                    } else if (!isCurrentTrackActive() || !this.audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                } else {
                    // Ids 11 and 12 are download-and-play and download-only, handled in
                    // onContextItemSelected.
                    if (downloadsEnabled && canDownload(getCurrentUrl())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }
                    // Cancel is offered for QUEUED as well as DOWNLOADING.
                    if (isQueuedOrDownloading(getCurrentUrl())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }
                    String url = getCurrentUrl();
                    CacheStatus state = CacheStatus.NONE;
                    if (this.cacheService != null) {
                        state = this.cacheService.getState(url);
                        // Stream is offered only when the URL is not already streaming,
                        // downloading, downloaded, playing or paused.
                        if (state != CacheStatus.STREAMING && state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED
                                && state != CacheStatus.PLAYING && state != CacheStatus.PAUSED) {
                            allowDownload = true;
                        }
                    }
                    if (allowDownload) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }
                    if (isCurrentTrackActive() && this.audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
                // Uses the kept seekBar field, which is null after onStop until it is looked up
                // again.
                if (!(this.seekBar == null || this.seekBar.getProgress() <= 0)) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }
                // Delete depends only on the lock, not on whether the item is downloadable.
                if (this.cacheService.isLocked(getCurrentUrl())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        Intent svcIntent;
        switch (item.getItemId()) {
            case 12:
                if (this.cacheService != null) {
                    this.cacheService.startDownload(getCurrentUrl(), false, false);
                } else {
                    svcIntent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                            AudioCacheService.class);
                    svcIntent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", getCurrentUrl());
                    svcIntent.putExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", false);
                    startService(svcIntent);
                }
                return true;
            case 11:
                if (this.cacheService != null) {
                    // The intent fallback pairs this call with AUTOPLAY true, just as case 12
                    // pairs its call with false.
                    this.cacheService.startDownload(getCurrentUrl(), false, true);
                } else {
                    svcIntent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                            AudioCacheService.class);
                    svcIntent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", getCurrentUrl());
                    svcIntent.putExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", true);
                    startService(svcIntent);
                }
                return true;
            case 14:
                // Stream forces STREAM mode, while Play (15) uses the preference mode read in
                // onStart.
                startPlayback(PlayMode.STREAM);
                return true;
            case 17:
                // Stop is sent only when the service plays from this playlist, whichever track
                // that is.
                if (isServiceOnPlaylist()) {
                    startService(new Intent("com.mivorio.dev128364.app353262.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class));
                }
                return true;
            case 13:
                if (this.cacheService != null) {
                    this.cacheService.cancelDownload(getCurrentUrl());
                }
                return true;
            case 15:
                startPlayback(this.playMode);
                return true;
            case 16:
                if (isCurrentTrackActive()) {
                    pausePlayback();
                }
                return true;
            case 18:
                if (isServiceOnPlaylist()) {
                    // Rewind seeks the service to 0 and zeroes the stored position of the
                    // playlist's current item, which may differ from the shown track. The seek bar
                    // is reset only when the shown track is the active one.
                    this.audioService.seekTo(0);
                    if (!(this.cacheService == null || this.playlist == null)) {
                        AudioItem firstItem = this.playlist.getCurrentItem();
                        if (firstItem != null) {
                            this.cacheService.setInt(firstItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                return true;
            case 19:
                if (this.cacheService != null) {
                    this.cacheService.deleteItem(getCurrentUrl());
                } else {
                    svcIntent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DELETE", null, getApplicationContext(),
                            AudioCacheService.class);
                    svcIntent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", getCurrentUrl());
                    startService(svcIntent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        this.gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);
        if (this.shareEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) menuItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                String shareSubject = "";
                String pageTitle = getTitle().toString();
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(this.currentTrack);
                    if (item != null) {
                        String title = item.getTitle();
                        String artist = item.getArtist();
                        String album = item.getAlbum();
                        String epDateString = item.getDate();
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = epDateString != null && epDateString.length() > 0;
                        // When the item has an artist, album or date, these are added in
                        // parentheses after the title.
                        if (hasArtist || hasAlbum || hasDate) {
                            String s = title + " (";
                            Date epDate;
                            if (hasArtist) {
                                s += artist;
                                if (hasAlbum) {
                                    s += ", " + album;
                                }
                                if (hasDate) {
                                    epDate = DateParser.parse(epDateString);
                                    if (epDate != null) {
                                        s += ", " + DateUtils.formatDateTime(this, epDate.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasAlbum) {
                                s += album;
                                if (hasDate) {
                                    epDate = DateParser.parse(epDateString);
                                    if (epDate != null) {
                                        s += ", " + DateUtils.formatDateTime(this, epDate.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            }
                            if (hasDate) {
                                epDate = DateParser.parse(epDateString);
                                if (epDate != null) {
                                    s += DateUtils.formatDateTime(this, epDate.getTime(),
                                            DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            title = s + ")";
                        }
                        // The shared subject is the title, extended or not, followed by the track
                        // URL.
                        shareSubject = (title + " ") + item.getUri();
                    }
                } else {
                    // Without a playlist the activity title is shared instead.
                    shareSubject = pageTitle;
                }
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", getString(R.string.listening_to, new Object[]{shareSubject}));
                shareProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.inflateCommonMenu(inflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (this.gotoCurrentItem != null) {
            if (this.playlist == null || this.audioService == null) {
                this.gotoCurrentItem.setVisible(false);
            } else {
                boolean playlistActive = this.playlist.containsUrl(this.audioService.getPlayingUrl());
                int currentTrackIndex = this.playlist.getCurrentIndex();
                // Go-to is shown only when the service plays from this playlist, the playlist has
                // a current index other than -1, and that index differs from the shown track.
                this.gotoCurrentItem.setVisible((!playlistActive || currentTrackIndex == -1 || currentTrackIndex == this.currentTrack)
                        ? false : true);
            }
        }
        if (downloadsEnabled) {
            if (this.cacheService == null || this.playlist == null) {
                if (this.downloadItem != null) {
                    this.downloadItem.setVisible(false);
                }
                if (this.cancelDownloadItem != null) {
                    this.cancelDownloadItem.setVisible(false);
                }
                if (this.deleteItem != null) {
                    this.deleteItem.setVisible(false);
                }
            } else {
                String url = getCurrentUrl();
                boolean downloadable;
                AudioItem selectedItem = this.playlist.getItem(this.currentTrack);
                if (selectedItem == null || !selectedItem.isDownloadable() || this.cacheService.isLocked(url)) {
                    downloadable = false;
                } else {
                    downloadable = true;
                }
                if (this.downloadItem != null) {
                    this.downloadItem.setVisible(!downloadable || !canDownload(url) ? false : true);
                }
                if (this.cancelDownloadItem != null) {
                    this.cancelDownloadItem.setVisible(!downloadable || !isQueuedOrDownloading(url) ? false : true);
                }
                if (this.deleteItem != null) {
                    this.deleteItem.setVisible(selectedItem == null || !selectedItem.isDownloadable() || !this.cacheService.isLocked(getCurrentUrl()) ? false : true);
                }
            }
        } else {
            if (this.downloadItem != null) {
                this.downloadItem.setVisible(false);
            }
            if (this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(false);
            }
            if (this.deleteItem != null) {
                this.deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        Intent downloadIntent;
        switch (item.getItemId()) {
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                result = true;
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    // Jumps to the playlist's current index. -1 means nothing is current, and only
                    // a toast is shown.
                    int currentIndex = this.playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        showTrack(currentIndex);
                        result = true;
                        break;
                    }
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    result = true;
                    break;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                result = true;
                break;
            case R.id.download:
                if (this.cacheService != null) {
                    this.cacheService.startDownload(getCurrentUrl(), false, false);
                } else {
                    downloadIntent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                            AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", getCurrentUrl());
                    downloadIntent.putExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                result = true;
                break;
            case R.id.cancel_download:
                if (this.cacheService != null) {
                    this.cacheService.cancelDownload(getCurrentUrl());
                }
                result = true;
                break;
            case R.id.stop:
                if (isServiceOnPlaylist()) {
                    startService(new Intent("com.mivorio.dev128364.app353262.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class));
                }
                result = true;
                break;
            case R.id.rewind:
                if (isServiceOnPlaylist()) {
                    // Same as context id 18: seek to 0, zero the stored position of the current
                    // item, and reset the seek bar only for the active track.
                    this.audioService.seekTo(0);
                    if (!(this.cacheService == null || this.playlist == null)) {
                        AudioItem firstItem = this.playlist.getCurrentItem();
                        if (firstItem != null) {
                            this.cacheService.setInt(firstItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                result = true;
                break;
            case R.id.delete:
                if (this.cacheService != null) {
                    this.cacheService.deleteItem(getCurrentUrl());
                } else {
                    downloadIntent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DELETE", null, getApplicationContext(),
                            AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", getCurrentUrl());
                    startService(downloadIntent);
                }
                result = true;
                break;
            default:
                if (ActionBarHelper.handleMenuItem(this, item)) {
                    result = true;
                    break;
                }
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // ActivityLifecycle is notified before the activity finishes, instead of using the default
        // back handling.
        ActivityLifecycle.onBackPressed(this);
        finish();
    }
}
