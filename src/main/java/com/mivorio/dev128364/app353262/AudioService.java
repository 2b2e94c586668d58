/*
 * Plays one track at a time through a fresh AudioPlayer. openTrack releases the old player,
 * cancels pending status-page and ICY work, sets the data source and prepares asynchronously, and
 * onPrepared then starts playback. Every state change goes through setState, which mirrors it onto
 * the playlist and broadcasts it. A main-looper Handler drives the once-a-second position
 * broadcast, the status-page polls and the ICY requests. With caching on, the bound
 * AudioCacheService decides whether a remote track plays from its downloaded copy and records each
 * downloadable track's status and position.
 */
package com.mivorio.dev128364.app353262;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Plays the tracks of the playlist a screen hands over with setPlaylist. Screens start it with
 * the PLAY, PAUSE, STOP, NEXT and PREVIOUS actions, bind it for queries, and follow it through
 * its broadcasts (STATE_CHANGED, POSITION_CHANGED, TRACK_CHANGED, NOW_PLAYING_TEXT_CHANGED,
 * ERROR). A live stream's now-playing title is read from its server status page and its ICY
 * metadata; a file's from its tags.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusListener {

    static final String PREFIX = "com.mivorio.dev128364.app353262.";
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_SEEK_TO = PREFIX + "extra.SEEK_TO";
    static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";

    /** Delay between two status-page reads of a live stream, by connectivity. */
    static final long STREAM_DELAY_CONNECTED = 30000L;
    static final long STREAM_DELAY_DEFAULT = 60000L;
    /** ICY polling: polls without a title allowed, and the delays after a title and after none. */
    static final int CONNECTED_MAX_RETRIES = 10;
    static final int DISCONNECTED_MAX_RETRIES = 3;
    static final long CONNECTED_DELAY = 15000L;
    static final long DISCONNECTED_DELAY = 30000L;
    static final long CONNECTED_RETRY_DELAY = 20000L;
    static final long DISCONNECTED_RETRY_DELAY = 60000L;
    private static final int NOTIFICATION_ID = 1;
    private static final long POSITION_INTERVAL = 1000L;

    /**
     * Changed through setState, except in onCompletion, which sets it directly so no broadcast or
     * cache mark is made for the finished track.
     */
    PlayerState state = PlayerState.Stopped;
    AudioPlayer player;
    AudioFocusState audioFocus = AudioFocusState.NoFocusNoDuck;
    AudioFocusHelper focusHelper;
    AudioCacheService cacheService;
    boolean cacheBound;
    AudioItem currentItem;
    /** The live stream whose status page is being polled. */
    AudioItem fallbackStream;
    Handler handler;
    Runnable stopRunnable;
    /** True while the current track plays from its cached copy. */
    boolean isCaching;
    /**
     * Reset by resetRetryCount each time a live stream starts playing.
     */
    int retryCount;

    private Playlist playlist;
    private boolean cacheEnabled;
    private CacheServiceConnection cacheConnection;
    /**
     * Player type sent with every state broadcast; taken from PLAYER_TYPE of the last PLAY or
     * playUrl.
     */
    private int mode = 2;
    /**
     * Milliseconds to seek to once the player is prepared; startMediaPlayer applies and clears it,
     * and seekTo stores here while a seek is not yet possible.
     */
    private int pendingSeek;
    /**
     * True only after a pause caused by focus loss, so regaining focus resumes that pause but
     * never one the user asked for.
     */
    private boolean pausedByFocusLoss;
    /**
     * Set to the track title on each open and replaced by applyItem; getNowPlayingText falls back
     * to a string resource when it is empty.
     */
    private String nowPlayingText = "";
    private String metadataUrl;
    private TextLoadTask resolveTask;
    private StreamMetadataTask metadataTask;
    private StreamLoadTask stationTask;
    private final Runnable metadataRunnable = new ServiceRunnable(this);
    private Runnable pollRunnable;
    /**
     * Reposts itself every POSITION_INTERVAL while Playing; once the state changes it stops
     * rescheduling, and releasePlayer removes any pending run.
     */
    private final Runnable positionRunnable = new Runnable() {
        @Override
        public void run() {
            if (state == PlayerState.Playing && player != null) {
                Intent intent = new Intent(PREFIX + "broadcast.POSITION_CHANGED");
                intent.putExtra(PREFIX + "extra.FILE", getPlayingUrl());
                intent.putExtra(PREFIX + "extra.SEEK_POSITION", getPosition());
                sendBroadcast(intent);
                updateNotificationProgress(getCurrentTitle(), getPosition());
                handler.postDelayed(this, POSITION_INTERVAL);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // On the main looper, so every posted runnable runs on the same thread as the service's
        // lifecycle and player callbacks.
        handler = new Handler(Looper.getMainLooper());
        focusHelper = new AudioFocusHelper(this, this);
        stopRunnable = new Runnable() {
            @Override
            public void run() {
                releasePlayer();
            }
        };
    }

    @Override
    public void onDestroy() {
        // Releases the player first, then the ICY work, status-page polls and cache binding, so no
        // pending work is left running.
        releasePlayer();
        cancelPending();
        stopStream(null);
        if (cacheConnection != null) {
            unbindService(cacheConnection);
            cacheConnection = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent has no action and matches nothing; START_NOT_STICKY keeps the system from
        // restarting the service after it is killed.
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            startPlayback(intent);
        } else if (getPauseAction().equals(action)) {
            pause(true);
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            skip();
        } else if (getPreviousAction().equals(action)) {
            rewind();
        }
        return START_NOT_STICKY;
    }

    // ---- actions and hooks that SoundboardService replaces

    public String getPlayAction() {
        return PREFIX + "audio.action.PLAY";
    }

    public String getPauseAction() {
        return PREFIX + "audio.action.PAUSE";
    }

    public String getStopAction() {
        return PREFIX + "audio.action.STOP";
    }

    public String getNextAction() {
        return PREFIX + "audio.action.NEXT";
    }

    public String getPreviousAction() {
        return PREFIX + "audio.action.PREVIOUS";
    }

    /** Player type of a PLAY that names none. */
    int getServiceType() {
        return 2;
    }

    /** Player type of an address played with playUrl. */
    int getSecondaryType() {
        return 2;
    }

    /** Takes audio focus for the music stream; audioFocus becomes Focused when granted. */
    void updateFocus() {
        // If focus is refused, audioFocus keeps its value and playback still starts, at 0.1 volume
        // when the last state was NoFocusCanDuck.
        if (audioFocus != AudioFocusState.Focused && focusHelper != null
                && focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            audioFocus = AudioFocusState.Focused;
        }
    }

    void abandonFocus() {
        if (audioFocus != AudioFocusState.NoFocusNoDuck && focusHelper != null) {
            focusHelper.abandonFocus();
        }
        // Reset even when nothing was held, so the next updateFocus always asks again.
        audioFocus = AudioFocusState.NoFocusNoDuck;
    }

    /** The cache keeps where each track was left and how it plays. */
    protected void onPlaybackStarted() {
        // PLAYING for a cached copy and STREAMING for a remote read; markCache ignores items that
        // are not downloadable.
        markCache(isCaching ? CacheStatus.PLAYING : CacheStatus.STREAMING);
    }

    protected void onPlaybackPaused() {
        markCache(CacheStatus.PAUSED);
    }

    protected void onPlaybackStopped() {
        markCache(CacheStatus.STOPPED);
    }

    protected void onPlaybackCompleted() {
        if (cacheService != null && currentItem != null && currentItem.isDownloadable()) {
            // Position 0, so the next open of this track starts from the beginning rather than
            // where it ended.
            cacheService.setStateWithValue(currentItem.getUri(), 0, CacheStatus.STOPPED);
        }
    }

    protected void updateNotificationTitle(String title) {
        showNotification(title, null);
    }

    protected void updateNotificationProgress(String title, long progress) {
        // progress is the player position in milliseconds, as positionRunnable passes it.
        showNotification(title, TimeFormat.formatTime((int) progress));
    }

    // ---- playback

    /** PLAY: the track TRACK_INDEX of the playlist (its current one when absent) from SEEK_TO ms. */
    void startPlayback(Intent intent) {
        // mode is taken even when PLAY ends up resuming, so the next state broadcast carries the
        // new type.
        mode = intent.getIntExtra(EXTRA_PLAYER_TYPE, getServiceType());
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        boolean seek = intent.hasExtra(EXTRA_SEEK_TO);
        // A SEEK_TO extra forces a fresh open even of the paused track, because playback must
        // start at the given offset.
        boolean paused = state == PlayerState.Paused && player != null && !seek;
        if (playlist == null || playlist.size() == 0) {
            // An address played with playUrl has no playlist: PLAY resumes it.
            if (paused) {
                resume();
            }
            return;
        }
        if (!playlist.isValidIndex(index)) {
            // With five tracks, current index 3 and no TRACK_INDEX, the default -1 is invalid and
            // 3 is used; with no valid current index, 0.
            index = playlist.isValidIndex(playlist.getCurrentIndex()) ? playlist.getCurrentIndex() : 0;
        }
        AudioItem item = playlist.getItem(index);
        // Resuming needs the requested track to be the paused one, compared by URI.
        paused = paused && item.matches(currentItem);
        // A stream paused at 42000 ms whose download finished meanwhile has isCaching false and
        // isCached true, so it skips this branch and reopens at 42000.
        if (paused && (isCaching || !isCached(item))) {
            playlist.setCurrentIndex(index);
            resume();
            return;
        }
        // A paused track downloaded meanwhile goes on from its cached copy where it was paused.
        play(index, seek ? intent.getIntExtra(EXTRA_SEEK_TO, 0) : paused ? getPosition() : 0);
    }

    /** Prepares track index of the playlist; it starts when prepared. */
    void play(int index, int seekTo) {
        // The track it leaves is no longer playing: the cache keeps it stopped where it was left.
        if (state != PlayerState.Stopped) {
            onPlaybackStopped();
        }
        playlist.setCurrentIndex(index);
        // Replaced only after onPlaybackStopped, which marks the cache for the old currentItem
        // with the old player's position.
        currentItem = playlist.getItem(index);
        sendBroadcast(new Intent(PREFIX + "broadcast.TRACK_CHANGED").putExtra(EXTRA_TRACK_INDEX, index));
        openTrack(currentItem, seekTo);
    }

    private void openTrack(AudioItem item, int seekTo) {
        // Clears everything tied to the previous track, including the tag lookup and any
        // status-page poll, before the new player exists.
        releasePlayer();
        cancelPending();
        stopStream(null);
        nowPlayingText = item.getTitle();
        pendingSeek = seekTo;
        // Decided once per open: a copy downloaded later is picked up only by reopening, as
        // startPlayback does.
        isCaching = isCached(item);
        player = new AudioPlayer(this);
        try {
            if (item.isAsset()) {
                // Asset tracks are read from the playlist's folder in the app assets: folder songs
                // with uri a.mp3 gives songs/a.mp3.
                AssetFileDescriptor fd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
                player.mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // MediaPlayer needs the descriptor only during setDataSource, so it is closed at
                // once.
                fd.close();
            } else {
                player.mediaPlayer.setDataSource(isCaching ? cacheService.getPath(item.getUri()) : item.getUri());
            }
            setState(PlayerState.Preparing);
            player.mediaPlayer.prepareAsync();
        } catch (Exception e) {
            showError(getString(R.string.error_accessing_audio_file));
        }
    }

    /** The item plays from its AudioCacheService copy: caching is on and the copy is downloaded. */
    private boolean isCached(AudioItem item) {
        // Local items never use the cache; a remote one needs caching on, the service bound and
        // its copy marked downloaded.
        return !item.isLocal() && cacheEnabled && cacheService != null && cacheService.isLocked(item.getUri());
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The state becomes Playing before the player starts, so positionRunnable, posted in
        // startMediaPlayer, sees Playing when it first runs.
        setState(PlayerState.Playing);
        updateNotification(getTrackTitle());
        startMediaPlayer();
    }

    /** Starts the prepared player at the pending seek position, with focus and position updates. */
    void startMediaPlayer() {
        if (player == null) {
            return;
        }
        // Also reached from resume, where the flag is already set.
        player.setPrepared();
        if (pendingSeek > 0) {
            player.seekTo(pendingSeek);
            pendingSeek = 0;
        }
        updateFocus();
        // 0.1 while focus only allows ducking, full volume otherwise.
        player.setVolume(audioFocus == AudioFocusState.NoFocusCanDuck ? 0.1f : 1.0f);
        player.start();
        // Removed before posting, so a resume never runs two position loops.
        handler.removeCallbacks(positionRunnable);
        handler.post(positionRunnable);
        onPlaybackStarted();
        // Each start of a live stream, a resume included, restarts its status-page read and an
        // immediate ICY request. Other remote tracks get one tag lookup per player, which
        // releasePlayer or refreshStation clears.
        if (currentItem != null && currentItem.isLiveStream()) {
            fallbackStream = currentItem;
            startStream(currentItem.getTitle());
            resetRetryCount();
            requestMetadata(currentItem.getUri(), 0);
        } else if (currentItem != null && !currentItem.isLocal() && stationTask == null) {
            stationTask = new StreamLoadTask(new StationChangeListener(this));
            stationTask.execute(isCaching ? cacheService.getPath(currentItem.getUri()) : currentItem.getUri());
        }
    }

    /** Goes on with the paused player. */
    private void resume() {
        // setState comes after startMediaPlayer here; positionRunnable still sees Playing because
        // the handler runs it later on this same thread.
        startMediaPlayer();
        setState(PlayerState.Playing);
    }

    /** Pauses; a pause the user asked for also gives up audio focus. */
    void pause(boolean userRequest) {
        if (state == PlayerState.Playing && player != null) {
            player.pause();
            // A user pause clears the flag, so a later focus gain does not restart it; a
            // focus-loss pause keeps the focus request so onFocusGained can still arrive.
            pausedByFocusLoss = !userRequest;
            if (userRequest) {
                abandonFocus();
            }
            setState(PlayerState.Paused);
            updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_paused) + ")");
            onPlaybackPaused();
        }
    }

    void stop() {
        if (state != PlayerState.Stopped) {
            // Marked before releasePlayer, because markCache reads the position from the player
            // that release removes.
            onPlaybackStopped();
        }
        releasePlayer();
        cancelPending();
        stopStream(null);
        abandonFocus();
        setState(PlayerState.Stopped);
        // Also removes the notification.
        stopForeground(true);
    }

    /** The next track by the playlist's order (NEXT). */
    void skip() {
        // When next returns false, nothing changes and the current track keeps playing.
        if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
            play(playlist.getCurrentIndex(), 0);
        }
    }

    /** The previous track (PREVIOUS). */
    void rewind() {
        if (playlist != null && playlist.size() > 0) {
            // Whatever index previous leaves as current is played from 0, even if it did not move.
            playlist.previous();
            play(playlist.getCurrentIndex(), 0);
        }
    }

    /** Plays the address in the intent's data, outside the playlist. */
    void playUrl(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            mode = intent.getIntExtra(EXTRA_PLAYER_TYPE, getSecondaryType());
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.uri = uri.toString();
            builder.name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : uri.toString();
            currentItem = builder.build();
            openTrack(currentItem, 0);
        }
    }

    /** At the end of a track, the playlist moves on by its repeat mode and order, or playback stops. */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        onPlaybackCompleted();
        // The finished track stays where onPlaybackCompleted put it: play() and stop() mark no stop.
        state = PlayerState.Stopped;
        // The URI check keeps an address from playUrl, or a playlist set meanwhile, from advancing
        // the playlist; such a completion just stops.
        if (playlist != null && currentItem != null && currentItem.matches(playlist.getCurrentItem())
                && playlist.next(AdvanceReason.COMPLETED)) {
            play(playlist.getCurrentIndex(), 0);
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (currentItem != null && currentItem.isLiveStream()) {
            // Find out from the stream server why the stream failed.
            new TextLoadTask(new StreamResolveCallback(this)).execute(currentItem.getUri());
        } else {
            showError(getString(R.string.error_accessing_audio_file));
        }
        // Returning true marks the error handled, so MediaPlayer does not call onCompletion
        // afterwards; a live stream is not stopped here.
        return true;
    }

    /** Broadcasts ERROR with the message and stops. */
    void showError(String message) {
        sendBroadcast(new Intent(PREFIX + "broadcast.ERROR").putExtra(PREFIX + "extra.ERROR_MESSAGE", message));
        stop();
    }

    void setState(PlayerState newState) {
        // Broadcasts even when the state is unchanged, which refreshStreamInfo relies on to resend
        // the current item.
        state = newState;
        if (playlist != null) {
            playlist.setPlayerState(newState);
        }
        Intent intent = new Intent(PREFIX + "broadcast.STATE_CHANGED");
        intent.putExtra(PREFIX + "extra.STATE", newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, mode);
        // currentItem goes as a Parcelable and is null before any track has been opened.
        intent.putExtra(PREFIX + "extra.CURRENT_ITEM", currentItem);
        sendBroadcast(intent);
    }

    private void releasePlayer() {
        // stopRunnable is removed too, so a pending delayed release cannot reach the next player.
        handler.removeCallbacks(positionRunnable);
        handler.removeCallbacks(stopRunnable);
        if (player != null) {
            player.release();
            player = null;
        }
        if (stationTask != null) {
            stationTask.cancel(true);
            stationTask = null;
        }
    }

    private void markCache(CacheStatus status) {
        if (cacheService != null && currentItem != null && currentItem.isDownloadable()) {
            // getPosition is -1 without a prepared player; that case is stored as 0.
            int position = getPosition();
            cacheService.setStateWithValue(currentItem.getUri(), Math.max(position, 0), status);
        }
    }

    // ---- audio focus

    @Override
    public void onFocusGained() {
        audioFocus = AudioFocusState.Focused;
        if (player != null) {
            player.setVolume(1.0f);
        }
        // Only a pause caused by focus loss is resumed; a stopped or user-paused player stays as
        // it is.
        if (state == PlayerState.Paused && pausedByFocusLoss) {
            resume();
        }
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        audioFocus = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
        if (canDuck && player != null) {
            player.setVolume(0.1f);
        } else if (!canDuck) {
            // A loss without ducking pauses but leaves pausedByFocusLoss true, so the next gain
            // resumes playback.
            pause(false);
        }
    }

    // ---- notification and now-playing text

    void updateNotification(String text) {
        updateNotificationTitle(text);
    }

    void updateNotification() {
        updateNotification(getCurrentTitle());
    }

    private void showNotification(String title, String text) {
        Intent open = new Intent();
        // The notification opens the screen that owns the playlist; with no owner, the intent
        // names no component.
        if (playlist != null && playlist.getOwnerClass().length() > 0) {
            open.setClassName(this, playlist.getOwnerClass());
        }
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(title)
                .setOngoing(state == PlayerState.Playing)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE));
        if (text != null) {
            builder.setContentText(text);
        }
        // Each call reposts under the same id, which replaces the notification and keeps the
        // service in the foreground; ongoing is set only while Playing.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    String getTrackTitle() {
        return currentItem != null ? currentItem.getTitle() : "";
    }

    /** The live title when the stream gave one, else the track title. */
    String getCurrentTitle() {
        if (currentItem == null) {
            return "";
        }
        String live = currentItem.getMediaId();
        // mediaId holds the live stream title once one is known.
        return live != null && live.length() > 0 ? live : currentItem.getTitle();
    }

    void applyItem(String title) {
        nowPlayingText = title;
        sendBroadcast(new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED"));
    }

    String getNowPlayingText() {
        return nowPlayingText.length() > 0 ? nowPlayingText : getString(R.string.no_track);
    }

    /** The current item changed its live title: screens get it with a state broadcast. */
    void refreshStreamInfo() {
        setState(state);
    }

    /** The tag lookup of the current file is over. */
    void refreshStation() {
        stationTask = null;
    }

    // ---- live stream status page and ICY metadata

    /** Reads the status page of the live stream named; AudioMediaListener schedules the next read. */
    void startStream(String name) {
        // A call naming another title, or made while the current item is not a live stream, reads
        // nothing, so a poll scheduled for an earlier stream does nothing.
        if (currentItem != null && currentItem.isLiveStream() && currentItem.getTitle().equals(name)) {
            resolveTask = new TextLoadTask(new AudioMediaListener(this));
            resolveTask.execute(currentItem.getUri());
        }
    }

    void scheduleStream(String name, long delayMs) {
        // Only one poll is pending at a time; a new schedule drops the earlier one.
        handler.removeCallbacks(pollRunnable);
        pollRunnable = new AudioPlayRunnable(this, name);
        handler.postDelayed(pollRunnable, delayMs);
    }

    /** Stops the status-page reads of the stream (null: of any stream). */
    void stopStream(String address) {
        if (address == null || fallbackStream == null || address.equals(fallbackStream.getUri())) {
            handler.removeCallbacks(pollRunnable);
            if (resolveTask != null) {
                resolveTask.cancel(true);
                resolveTask = null;
            }
            fallbackStream = null;
        }
    }

    void onResolveFinished() {
        resolveTask = null;
    }

    /** Asks the stream for its ICY title after the delay. */
    void requestMetadata(String url, long delayMs) {
        // Only the latest URL is kept; fetchStream reads it when it runs.
        metadataUrl = url;
        handler.postDelayed(metadataRunnable, delayMs);
    }

    void fetchStream() {
        // Skipped unless Playing, so a request that fires after a pause or stop starts no task.
        if (metadataUrl != null && state == PlayerState.Playing) {
            metadataTask = new StreamMetadataTask(new StreamUpdateListener(this), 10000L);
            metadataTask.execute(metadataUrl);
        }
    }

    void cancelPending() {
        handler.removeCallbacks(metadataRunnable);
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
    }

    void resetRetryCount() {
        retryCount = 0;
    }

    // ---- what bound screens ask and set

    Playlist getPlaylist() {
        return playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Takes over a playlist just set: its current track is the one playing, its state the player's. */
    void syncPlaylist() {
        if (playlist != null) {
            if (currentItem != null && state != PlayerState.Stopped) {
                // -1 when the playing track is not in the new playlist; the playlist's own current
                // index is then left as it was.
                int index = playlist.indexOfUri(currentItem.getUri());
                if (index != -1) {
                    playlist.setCurrentIndex(index);
                }
            }
            playlist.setPlayerState(state);
        }
    }

    /** With true, tracks play from their AudioCacheService copy once downloaded. */
    void setActive(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        // Binds only once; passing false later keeps the binding but stops isCached from choosing
        // copies.
        if (cacheEnabled && cacheConnection == null) {
            cacheConnection = new CacheServiceConnection(this);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
    }

    void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    PlaybackOrder getPlaybackOrder() {
        return playlist != null ? playlist.getPlaybackOrder() : PlaybackOrder.SEQUENTIAL;
    }

    PlayerState getPlayerState() {
        return state;
    }

    boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    boolean isPaused() {
        return state == PlayerState.Paused;
    }

    boolean isStopped() {
        return state == PlayerState.Stopped;
    }

    boolean isPrepared() {
        return player != null && player.isPrepared();
    }

    /** A track is loaded, so the now-playing text is meaningful. */
    boolean isRunning() {
        return currentItem != null && state != PlayerState.Stopped;
    }

    boolean isStreaming() {
        // A remote track read over the network, not from its cached copy.
        return isRunning() && !isCaching && !currentItem.isLocal();
    }

    boolean isCachedPlayback() {
        return isRunning() && isCaching;
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    int getCurrentIndex() {
        // -1 until a track has been opened, even if the playlist has a current index.
        return playlist != null && currentItem != null ? playlist.getCurrentIndex() : -1;
    }

    String getPlayingUrl() {
        return currentItem != null ? currentItem.getUri() : null;
    }

    String getPlaylistId() {
        return playlist != null ? playlist.getId() : null;
    }

    /** Milliseconds; -1 with no prepared track. */
    int getPosition() {
        return player != null ? player.getPosition() : -1;
    }

    int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    void seekTo(int ms) {
        // Before preparation the seek is held in pendingSeek and applied when playback starts.
        if (player != null && player.supports(PlayerCommand.SEEK_TO)) {
            player.seekTo(ms);
        } else {
            pendingSeek = ms;
        }
    }

    /** The player type of the session, sent as PLAYER_TYPE. */
    int getMode() {
        return mode;
    }
}
