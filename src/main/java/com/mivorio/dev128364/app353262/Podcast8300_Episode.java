/*
 * Displays one episode of the loaded podcast playlist and lets the user play, pause, stop, rewind,
 * stream, download, cancel and delete it from the options menu, the context menu and the
 * play/pause buttons. currentTrack selects the item in playlist, and getCurrentFile turns it into
 * the URI that keys every cache lookup and every broadcast check. onStart picks up the playlist,
 * loads the track, binds AudioService and AudioCacheService and registers three receivers that
 * push service events back into the screen's update methods. onStop saves the cache and undoes the
 * binding and registration. While a service is unbound its field is null, and download and delete
 * fall back to intents sent with startService.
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

public class Podcast8300_Episode extends SherlockActivity {

  /**
   * Gates the download entries of both menus; the static initializer sets it to true.
   */
  private static boolean downloadsEnabled;
  private static ThemeHelper themeHelper;
  /**
   * -1 means not yet looked up; onCreate resolves it once, and a negative result makes the action
   * bar use the app name as title.
   */
  int themeId;
  /**
   * Bound cache service; null until bound and again after onStop, so cache-dependent code checks
   * it first.
   */
  AudioCacheService audioCache;
  private Podcast8300_Episode$AudioCacheServiceReceiver cacheReceiver;
  /**
   * Index into playlist of the shown episode, -1 until a track is loaded; it is saved under
   * "Track" so it survives recreation.
   */
  int currentTrack;
  boolean blinkVisible;
  Playlist playlist;
  private MenuItem gotoTrackItem;
  private MenuItem downloadItem;
  private MenuItem cancelDownloadItem;
  private MenuItem deleteItem;
  ProgressBar downloadProgress;
  SeekBar seekBar;
  TextView currentTimeView;
  private TextView totalTimeView;
  private TextView statusView;
  private ImageView frostingView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private View buttonsView;
  /**
   * audioBindPending is raised as soon as bindService is called, so onStart does not bind again
   * before the connection reports back. onStop unbinds when either flag is set and clears both.
   */
  boolean audioBound;
  private boolean audioBindPending;
  AudioService audioService;
  private Podcast8300_Episode$AudioServiceReceiver audioReceiver;
  private Podcast8300_Episode$FileDownloaderReceiver downloaderReceiver;
  /**
   * Same bound/pending pair as the audio service, for the cache connection.
   */
  boolean cacheBound;
  private boolean cacheBindPending;
  private boolean shareEnabled;
  /**
   * Default play mode, replaced from preferences on each onStart; used when the context menu's
   * play item (15) is chosen.
   */
  PlayMode playMode;
  /**
   * Created with the activity on the main thread, so posted Runnables run there; the cache
   * receiver posts a delayed task on it after a delete.
   */
  final Handler handler;
  /**
   * updatePlayButtons swaps the buttons area between these two listeners: pauseClick while
   * playing, playClick otherwise.
   */
  private NextClickListener playClick;
  private PlayClickListener pauseClick;
  /**
   * Created once per activity, because unbindService must receive the same connection object that
   * was passed to bindService.
   */
  private ServiceConnection audioConnection;
  private ServiceConnection cacheConnection;
  /**
   * Runs EpisodeBlinker periodically; started by showPausedState and stopped by showTimeDisplay
   * and onDestroy.
   */
  private PeriodicTask ticker;
  /**
   * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
   */
  Runnable seekUpdater;

  static {
    downloadsEnabled = true;
    themeHelper = new ThemeHelper();
  }


  /**
   * Until onCreate and onStart fill them in, no theme or track is resolved and streaming is the
   * play mode.
   */
  public Podcast8300_Episode(){
    themeId = -1;
    currentTrack = -1;
    shareEnabled = false;
    playMode = PlayMode.STREAM;
    handler = new Handler();
    playClick = new NextClickListener(this, (byte) 0);
    pauseClick = new PlayClickListener(this, (byte) 0);
    audioConnection = new Podcast8300EpisodeServiceConnection(this);
    cacheConnection = new EpisodeCacheConnection(this);
    ticker = new PeriodicTask(new EpisodeBlinker(this));
    seekUpdater = new EpisodeProgressUpdater(this);
  }

  /**
   * Skips an id already in the menu, so each id appears at most once.
   */
  private static void addMenuItemIfAbsent(ContextMenu menu, int itemId, int title){
    if(menu.findItem(itemId) == null){
      menu.add(0, itemId, 0, title);
    }
    
  }

  /**
   * Looks the view up lazily; onStop clears the field so the lookup repeats after a restart.
   */
  final SeekBar getSeekBar(){
    if(seekBar == null){
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    }
      return seekBar;
  }
  
  /**
   * Prefers the cache's state for the file and uses the given default only when the cache says
   * NONE or is unbound. Example: a file the cache reports as DOWNLOADED keeps that label while
   * playing, but an uncached one shows PLAYING.
   */
  final CacheStatus resolveStatus(String file, CacheStatus defaultStatus){
    CacheStatus status = ((audioCache != null) ? audioCache.getState(file) : CacheStatus.NONE);
    if(status == CacheStatus.NONE){
      status = defaultStatus;
    }
      return status;
  }
  
  /**
   * Shows the playlist item at index and makes it the current track. Nothing changes when there is
   * no playlist or no item there, so currentTrack keeps its old value. Text views, status, saved
   * position, duration and menus are refreshed before the play controls are matched to the bound
   * service.
   */
  void loadTrack(int index){
    if(playlist != null){
      AudioItem item = playlist.getItem(index);
      if(item != null){
        currentTrack = index;
        String title = item.getTitle();
        String description = item.getDescription();
        String dateStr = "";
        // The publish date is shown relative to now, with a minimum resolution of one minute. A
        // date that DateParser cannot read is shown as the raw string.
        if((item.getDate() != null) && (item.getDate().length() > 0)){
          Date d = DateParser.parse(item.getDate());
          Date now = new Date();
          if(d != null){
            dateStr = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
          } else {
            dateStr = item.getDate();
          }
        }
        TextView tv = (TextView)findViewById(R.id.title_text);
        if(tv != null){
          tv.setText(title);
        }
        tv = (TextView)findViewById(R.id.track_text);
        if((currentTrack != -1) && (playlist != null)){
          // Arguments are one-based: index 0 in a 5-item playlist passes 1 and 5 to the x_of_y
          // string.
          String trackInfo = getString(R.string.x_of_y, new Object[]{
            Integer.valueOf(currentTrack + 1), 
            Integer.valueOf(playlist.size())
          });
          if(tv != null){
            tv.setText(trackInfo);
            tv.setVisibility(View.VISIBLE);
          }
        } else {
          if(tv != null){
            tv.setVisibility(View.GONE);
          }
        }
        tv = (TextView)findViewById(R.id.date_text);
        if((dateStr != null) && (dateStr.length() > 0)){
          if(tv != null){
            tv.setText(dateStr);
            tv.setVisibility(View.VISIBLE);
          }
        } else {
          if(tv != null){
            tv.setVisibility(View.GONE);
          }
        }
        // A null description shows the no_description text instead of an empty view.
        tv = (TextView)findViewById(R.id.description_text);
        if(tv != null){
          if(description != null){
            tv.setText(description);
          } else {
            tv.setText(getString(R.string.no_description));
          }
        }
        TextView heading = (TextView)findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView)findViewById(R.id.artist_text);
        String artistStr = "";
        if(artistStr.length() > 0){
          if(heading != null){
            heading.setVisibility(View.VISIBLE);
          }
          if(artistLine != null){
            artistLine.setVisibility(View.VISIBLE);
          }
          if(artistText != null){
            artistText.setText(artistStr);
            artistText.setVisibility(View.VISIBLE);
          }
        } else {
          if(heading != null){
            heading.setVisibility(View.GONE);
          }
          if(artistLine != null){
            artistLine.setVisibility(View.GONE);
          }
          if(artistText != null){
            artistText.setVisibility(View.GONE);
          }
        }
        // Cache state and saved position are applied first; the service-state block below can then
        // overwrite the status and seek bar.
        updateStatus(item.getUri());
        updateProgress(item.getUri());
        // A duration of 0 or less leaves the total-time text and the seek bar maximum as they
        // were.
        if(item.getDuration() > 0){
          String total = TimeFormat.formatDuration(item.getDuration());
          setTotalTimeText(total);
          if(getSeekBar() != null){
            // Scaled by 1000, so a duration of 90 gives a max of 90000. formatDuration
            // above takes the unscaled value.
            seekBar.setMax(item.getDuration() * 1000);
          }
        }
        updateGotoMenuItem();
        updateMenuItems();
        // Same state handling as updatePlayerState, but driven by the service's current state
        // instead of a broadcast. A track other than the service's shows as stopped.
        if(audioService != null){
          updatePlayButtons(audioService.isPlaying() && isCurrentTrackActive());
          PlayerState audioState = isCurrentTrackActive() ? audioService.getPlayerState() : PlayerState.Stopped;
          if(audioState == PlayerState.Playing){
            updateSeekBar();
            showTimeDisplay();
            setStatus(resolveStatus(getCurrentFile(), CacheStatus.PLAYING));
          } else if(audioState == PlayerState.Paused){
            showPausedState();
            setStatus(CacheStatus.PAUSED);
          } else if(audioState == PlayerState.Stopped){
            resetProgressDisplay();
            showTimeDisplay();
            setStatus(resolveStatus(getCurrentFile(), CacheStatus.STOPPED));
          } else if(audioState == PlayerState.Preparing){
            showTimeDisplay();
            if(playlist != null){
              AudioItem audioItem = playlist.getItem(currentTrack);
              if((audioItem != null) && audioItem.isDownloadable()){
                boolean showBuffering = true;
                if(audioItem.isDownloadable()){
                  if(audioCache != null){
                    if(audioCache.isLocked(audioItem.getUri())){
                      showBuffering = false;
                    }
                  }
                }
                if(showBuffering){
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
   * Always starts the service, so playback does not depend on this binding. Binding happens only
   * once; if already bound, only the seek bar is refreshed.
   */
  void startAudioService(Intent intent){
    startService(intent);
    if(!audioBound){
      // Marked pending before binding so onStart does not start a second bind while this one is
      // outstanding.
      audioBindPending = true;
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    } else {
      updateSeekBar();
    }
    
  }
  
  /**
   * Shows the bar only while progress is below max: 300 of 1200 is visible, while 1200 of 1200
   * hides it, and so does 0 of 0.
   */
  void updateDownloadProgress(int progress, int max){
    if(downloadProgress == null){
      downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
    }
    if(downloadProgress != null){
      downloadProgress.setMax(max);
      downloadProgress.setProgress(progress);
      downloadProgress.setVisibility((progress < max) ? View.VISIBLE : View.GONE);
    }
    
  }
  
  /**
   * Maps a player state to the buttons, time display and status line. Playing refreshes the seek
   * bar, stops the ticker and shows the cache-preferred status. Paused starts the ticker, Stopped
   * rewinds the display to 0:00, and Preparing may show buffering. Any other state only updates
   * the buttons, which show play for everything except Playing.
   */
  void updatePlayerState(PlayerState audioState){
    updatePlayButtons(audioState == PlayerState.Playing);
    if(audioState == PlayerState.Playing){
      updateSeekBar();
      showTimeDisplay();
      setStatus(resolveStatus(getCurrentFile(), CacheStatus.PLAYING));
    } else if(audioState == PlayerState.Paused){
      showPausedState();
      setStatus(CacheStatus.PAUSED);
    } else if(audioState == PlayerState.Stopped){
      resetProgressDisplay();
      showTimeDisplay();
      setStatus(resolveStatus(getCurrentFile(), CacheStatus.STOPPED));
    } else if(audioState == PlayerState.Preparing){
      showTimeDisplay();
      if(playlist != null){
        AudioItem audioItem = playlist.getItem(currentTrack);
        if((audioItem != null) && audioItem.isDownloadable()){
          boolean showBuffering = true;
          if(audioItem.isDownloadable()){
            if(audioCache != null){
              if(audioCache.isLocked(audioItem.getUri())){
                showBuffering = false;
              }
            }
          }
          if(showBuffering){
            setStatusText(getString(R.string.buffering));
          }
        }
      }
    }
    
  }
  
  /**
   * Needs a file, a bound cache and a playlist; otherwise nothing is stored. With a bound service,
   * setStateWithValue also receives its current position; -1 (no service) stores the state alone.
   */
  void updateCacheStatus(String file, CacheStatus status){
    if((file != null) && (audioCache != null) && (playlist != null)){
      int position = -1;
      if(audioService != null){
        position = audioService.getPosition();
      }
      if(position != -1){
        audioCache.setStateWithValue(file, position, status);
      } else {
        audioCache.setState(file, status);
      }
    }
    
  }
  
  /**
   * STOPPED and READY clear the status line; every other state shows its label.
   */
  void setStatus(CacheStatus cacheStatus){
    if(statusView == null){
      statusView = (TextView)findViewById(R.id.status_text);
    }
    if(statusView != null){
      if((cacheStatus == CacheStatus.STOPPED) || (cacheStatus == CacheStatus.READY)){
        statusView.setText("");
      } else {
        statusView.setText(cacheStatus.getLabel(this));
      }
    }
    
  }
  
  /**
   * Plays or fetches the current track according to its kind. Local files and live streams play at
   * once. A downloadable item with a bound cache plays when the cache reports it locked, streams
   * in STREAM mode, and in any other mode starts a download if canDownload allows. Stream-only or
   * non-downloadable items that are neither local nor live start nothing. The parameter shadows
   * the field: context item 14 forces STREAM, item 15 passes the preference.
   */
  void startPlayback(PlayMode playMode){
    if((playlist != null) && playlist.isValidIndex(currentTrack)){
      // The bound service gets this playlist and is made active before any PLAY intent, whose
      // TRACK_INDEX is an index into it.
      if(audioService != null){
        audioService.setPlaylist(playlist);
        audioService.syncPlaylist();
        audioService.setActive(true);
      }
      AudioItem audioItem = playlist.getItem(currentTrack);
      if(audioItem != null){
        if(audioItem.isLocal() || audioItem.isLiveStream()){
          Intent intent = new Intent("com.mivorio.dev128364.app353262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
          intent.putExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", currentTrack);
          intent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
          // The seek bar's progress becomes SEEK_TO and is also stored in the cache under the URI,
          // where updateProgress reads it back.
          int pos = getSeekPosition();
          intent.putExtra("com.mivorio.dev128364.app353262.extra.SEEK_TO", pos);
          if(audioCache != null){
            audioCache.setInt(audioItem.getUri(), pos);
          }
          setStatus(CacheStatus.PLAYING);
          startAudioService(intent);
        } else if(audioItem.isStreamOnly() || !audioItem.isDownloadable()){
        } else {
          if(audioCache != null){
            if(audioCache.isLocked(audioItem.getUri())){
              Intent intent = new Intent("com.mivorio.dev128364.app353262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
              intent.putExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", currentTrack);
              intent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
              int pos = getSeekPosition();
              intent.putExtra("com.mivorio.dev128364.app353262.extra.SEEK_TO", pos);
              audioCache.setInt(audioItem.getUri(), pos);
              // A locked file still shows STREAMING when the service is already playing this file
              // as a stream.
              if((audioService != null) && isCurrentFile(audioService.getPlayingUrl()) && audioService.isStreaming()){
                setStatus(CacheStatus.STREAMING);
              } else {
                setStatus(CacheStatus.PLAYING);
              }
              startAudioService(intent);
            } else if(playMode == PlayMode.STREAM){
              Intent intent = new Intent("com.mivorio.dev128364.app353262.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
              intent.putExtra("com.mivorio.dev128364.app353262.extra.TRACK_INDEX", currentTrack);
              intent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
              int pos = getSeekPosition();
              intent.putExtra("com.mivorio.dev128364.app353262.extra.SEEK_TO", pos);
              audioCache.setInt(audioItem.getUri(), pos);
              // In STREAM mode the label is PLAYING only when the service is already playing this
              // same file from the cache.
              if((audioService != null) && isCurrentFile(audioService.getPlayingUrl()) && audioService.isCachedPlayback()){
                setStatus(CacheStatus.PLAYING);
              } else {
                setStatus(CacheStatus.STREAMING);
              }
              startAudioService(intent);
            } else if(canDownload(audioItem.getUri())){
              String uri = audioItem.getUri();
              if((uri != null) && (uri.length() > 0)){
                if(FileUtils.isExternalStorageWritable()){
                  // The position is stored before the download starts, so updateProgress can
                  // restore it when the track is loaded again.
                  int pos = getSeekPosition();
                  audioCache.setInt(audioItem.getUri(), pos);
                  // Same arguments as the download-and-play context item (11), whose fallback
                  // intent sets AUTOPLAY to true. A false result means no download started, and a
                  // toast says so.
                  boolean downloadStarted = audioCache.startDownload(uri, false, true);
                  if(!downloadStarted){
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
   * Exactly one of the play and pause buttons is visible: playing hides play and shows pause.
   * Views are looked up lazily and skipped when the layout lacks them.
   */
  void updatePlayButtons(boolean playing){
    if(playButton == null){
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if(pauseButton == null){
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if(buttonsView == null){
      buttonsView = findViewById(R.id.buttons);
    }
    if(buttonsView != null){
      buttonsView.setOnClickListener((playing) ? pauseClick : playClick);
    }
    if(playButton != null){
      playButton.setVisibility((playing) ? View.GONE : View.VISIBLE);
    }
    if(pauseButton != null){
      pauseButton.setVisibility((playing) ? View.VISIBLE : View.GONE);
    }
    
  }
  
  /**
   * False when no cache is bound or the file is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING. Any
   * other state, such as CANCELLED or ERROR, allows a new download.
   */
  private boolean canDownload(String itemUri){
    boolean canDownload = false;
    if(audioCache != null){
      CacheStatus cacheState = audioCache.getState(itemUri);
      canDownload = (!((cacheState == CacheStatus.QUEUED) || (cacheState == CacheStatus.DOWNLOADING) || (cacheState == CacheStatus.DOWNLOADED))) && (cacheState != CacheStatus.PLAYING);
    }
    return canDownload;
  }
  
  /**
   * True when the service's playing URL is anywhere in this playlist, whichever track is shown;
   * stop and rewind only need this weaker check.
   */
  private boolean isServiceOnPlaylist(){
    return ((audioService != null) && (playlist != null) && (playlist.containsUrl(audioService.getPlayingUrl())));
  }

  /**
   * Decides whether a cancel entry is offered; false without a bound cache.
   */
  private boolean isQueuedOrDownloading(String itemUri){
    boolean queued = false;
    if(audioCache != null){
      CacheStatus cacheState = audioCache.getState(itemUri);
      queued = (cacheState == CacheStatus.QUEUED) || (cacheState == CacheStatus.DOWNLOADING);
    }
    return queued;
  }
  
  void hideDownloadProgress(){
    if(downloadProgress == null){
      downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
    }
    if(downloadProgress != null){
      downloadProgress.setVisibility(View.GONE);
    }
    
  }
  
  /**
   * Like isServiceOnPlaylist, but also requires the service's track index to equal the displayed
   * track.
   */
  private boolean isCurrentTrackActive(){
    return ((audioService != null) && (playlist != null) && (playlist.containsUrl(audioService.getPlayingUrl())) && (audioService.getCurrentIndex() == currentTrack));
  }

  /**
   * Null or empty never matches, so nothing matches while getCurrentFile returns an empty string.
   */
  final boolean isCurrentFile(String file){
    return (file != null) && (file.length() > 0) && file.equals(getCurrentFile());
  }

  /**
   * Acts only when the service plays this playlist at the shown track; otherwise nothing is stored
   * and no PAUSE intent is sent.
   */
  final void pausePlayback(){
    if((audioService != null) && (playlist != null) && (playlist.containsUrl(audioService.getPlayingUrl()) && (audioService.getCurrentIndex() == currentTrack))){
      if(audioCache != null){
        audioCache.setState(getCurrentFile(), CacheStatus.PAUSED);
      }
      Intent intent = new Intent("com.mivorio.dev128364.app353262.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
      startService(intent);
    }
    
  }
  
  final void setStatusText(String text){
    if(statusView == null){
      statusView = (TextView)findViewById(R.id.status_text);
    }
    if(statusView != null){
      statusView.setText(text);
    }
    
  }
  
  /**
   * 0 when the layout has no seek bar, so SEEK_TO is then 0.
   */
  private int getSeekPosition(){
    return (getSeekBar() != null) ? seekBar.getProgress() : 0;
  }

  /**
   * Without a bound cache the status line is left unchanged.
   */
  final void updateStatus(String file){
    if(audioCache != null){
      CacheStatus cacheState = audioCache.getState(file);
      setStatus(cacheState);
    }
    
  }

  /**
   * Returns an empty string when there is no playlist or no item at the shown track.
   */
  final String getCurrentFile(){
    // This URI is the key for cache lookups and the value the receivers compare against broadcast
    // extras.
    return (playlist != null) && (playlist.getItem(currentTrack) != null) ? playlist.getItem(currentTrack).getUri() : "";
  }

  /**
   * Restores the saved position only when it is above 0; a value of 0 or less leaves the seek bar
   * as it is.
   */
  final void updateProgress(String file){
    if(audioCache != null){
      int pos = audioCache.getInt(file);
      if((pos > 0) && (getSeekBar() != null)){
        seekBar.setProgress(pos);
        String timeStr = TimeFormat.formatTime(pos);
        setCurrentTimeText(timeStr);
      }
    }

  }

  /**
   * The go-to item is shown when the service plays a URL from this playlist and the playlist's
   * current index differs from the shown track, for example track 2 playing while track 5 is
   * shown. The menu is invalidated only when visibility changes.
   */
  final void updateGotoMenuItem(){
    if(gotoTrackItem != null){
      boolean visible = gotoTrackItem.isVisible();
      boolean gotoVisible = ((audioService != null) && (currentTrack != -1) && isServiceOnPlaylist() && ((playlist == null) || (playlist.getCurrentIndex() != currentTrack)));
      if(visible != gotoVisible){
        gotoTrackItem.setVisible(gotoVisible);
        invalidateOptionsMenu();
      }
    }
    
  }

  private void setTotalTimeText(String timeText){
    if(totalTimeView == null){
      totalTimeView = (TextView)findViewById(R.id.time_total);
    }
    if(totalTimeView != null){
      totalTimeView.setText(timeText);
    }
    
  }

  /**
   * Keeps the download, cancel and delete items in step with the cache state of the current file.
   * Download and cancel need a downloadable item the cache does not report as locked; delete needs
   * a downloadable item that is locked. The options menu is invalidated once, and only if some
   * item changed. Without a cache or playlist all three are hidden.
   */
  final void updateMenuItems(){
    boolean optionsMenuChanged = false;
    if((audioCache != null) && (playlist != null)){
      String uri = getCurrentFile();
      boolean showMenuItems = false;
      AudioItem audioItem = playlist.getItem(currentTrack);
      boolean allowCache = (audioItem != null) && audioItem.isDownloadable();
      if(allowCache){
        if(audioCache.isLocked(uri)){
          allowCache = false;
        }
      }
      showMenuItems = allowCache;
      if(downloadItem != null){
        boolean visible = downloadItem.isVisible();
        boolean showDownload = showMenuItems && canDownload(uri);
        if(visible != showDownload){
          downloadItem.setVisible(showDownload);
          optionsMenuChanged = true;
        }
      }
      if(cancelDownloadItem != null){
        boolean visible = cancelDownloadItem.isVisible();
        boolean showCancel = showMenuItems && ((audioCache != null) && (audioCache.getState(uri) == CacheStatus.DOWNLOADING));
        if(visible != showCancel){
          cancelDownloadItem.setVisible(showCancel);
          optionsMenuChanged = true;
        }
      }
      if(deleteItem != null){
        boolean visible = deleteItem.isVisible();
        boolean showDelete = (audioItem != null) && audioItem.isDownloadable() && audioCache.isLocked(getCurrentFile());
        if(visible != showDelete){
          deleteItem.setVisible(showDelete);
          optionsMenuChanged = true;
        }
      }
    } else {
      if((downloadItem != null) && downloadItem.isVisible()){
        downloadItem.setVisible(false);
        optionsMenuChanged = true;
      }
      if((cancelDownloadItem != null) && cancelDownloadItem.isVisible()){
        cancelDownloadItem.setVisible(false);
        optionsMenuChanged = true;
      }
      if((deleteItem != null) && deleteItem.isVisible()){
        deleteItem.setVisible(false);
        optionsMenuChanged = true;
      }
    }
    if(optionsMenuChanged){
      invalidateOptionsMenu();
    }
    
  }

  final void setCurrentTimeText(String timeText){
    if(currentTimeView == null){
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }
    if(currentTimeView != null){
      currentTimeView.setText(timeText);
    }
    
  }

  /**
   * Used when the shown track is stopped or is not the one the service is playing.
   */
  final void resetProgressDisplay(){
    if(seekBar == null){
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    }
    if(seekBar != null){
      seekBar.setProgress(0);
    }
    setCurrentTimeText("0:00");
  }

  /**
   * Always looks the seek bar up again and does nothing without a bound service. When the service
   * is prepared and playing this playlist at the shown track, max, position and total time come
   * from the service, and seekUpdater is posted if it is playing. Otherwise the position saved in
   * the cache for the shown item is used. The listener and play buttons are refreshed on every
   * call.
   */
  final void updateSeekBar(){
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if((seekBar != null) && (audioService != null)){
      boolean validTrack = ((playlist != null) && playlist.containsUrl(audioService.getPlayingUrl()) && (audioService.getCurrentIndex() == currentTrack));
      if(audioService.isPrepared() && validTrack){
        seekBar.setMax(audioService.getDuration());
        int pos = audioService.getPosition();
        // A position of 0 or less shows 0:00 rather than a formatted time.
        if(pos > 0){
          seekBar.setProgress(pos);
          String time = TimeFormat.formatTime(pos);
          setCurrentTimeText(time);
        } else {
          seekBar.setProgress(0);
          setCurrentTimeText("0:00");
        }
        int duration = audioService.getDuration();
        if(duration > 0){
          String total = TimeFormat.formatTime(duration);
          setTotalTimeText(total);
        } else {
          setTotalTimeText("0:00");
        }
        if(audioService.isPlaying()){
          seekBar.postDelayed(seekUpdater, 1000);
        }
      } else {
        AudioItem audioItem = (playlist != null) ? playlist.getItem(currentTrack) : null;
        if((audioCache != null) && (audioItem != null)){
          int pos = audioCache.getInt(audioItem.getUri());
          if(pos > 0){
            seekBar.setProgress(pos);
            String time = TimeFormat.formatTime(pos);
            setCurrentTimeText(time);
          } else {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
        } else {
          seekBar.setProgress(0);
        }
      }
      seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
      updatePlayButtons((audioService.isPlaying()) && validTrack);
    }
    
  }

  /**
   * Only starts the ticker; callers set the status themselves.
   */
  final void showPausedState(){
    if(ticker != null){
      ticker.start();
    }
    
  }

  /**
   * Does nothing until setCurrentTimeText has looked up currentTimeView; the time view is made
   * visible again after the ticker stops.
   */
  final void showTimeDisplay(){
    if((ticker != null) && (currentTimeView != null)){
      ticker.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
    
  }

  @Override
  public void onBackPressed(){
    // ActivityLifecycle is told before finish() ends the screen.
    ActivityLifecycle.onBackPressed(this);
    finish();
  }

  /**
   * Ids 11 to 19 are the entries onCreateContextMenu adds. With the cache service unbound,
   * download (11, 12) and delete (19) are sent as intents to AudioCacheService with FROM_URI set
   * to the current file. Cancel (13) needs the bound service.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item){
    boolean rtnValue = true;
    switch(item.getItemId()){
      case 11:{
        if(audioCache != null){
          audioCache.startDownload(getCurrentFile(), false, true);
        } else {
          Intent intent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", getCurrentFile());
          intent.putExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", true);
          startService(intent);
        }
        break;
      }
      case 12:{
        if(audioCache != null){
          audioCache.startDownload(getCurrentFile(), false, false);
        } else {
          Intent intent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", getCurrentFile());
          intent.putExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", false);
          startService(intent);
        }
        break;
      }
      case 13:{
        if(audioCache != null){
          audioCache.cancelDownload(getCurrentFile());
        }
        break;
      }
      case 19:{
        if(audioCache != null){
          audioCache.deleteItem(getCurrentFile());
        } else {
          Intent intent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", getCurrentFile());
          startService(intent);
        }
        break;
      }
      case 14:{
        startPlayback(PlayMode.STREAM);
        break;
      }
      case 15:{
        startPlayback(playMode);
        break;
      }
      // Pause is sent only when the service is on the shown track.
      case 16:{
        if(isCurrentTrackActive()){
          pausePlayback();
        }
        break;
      }
      case 17:{
        if(isServiceOnPlaylist()){
          Intent intent = new Intent("com.mivorio.dev128364.app353262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
          startService(intent);
        }
        break;
      }
      // Rewind seeks the service to 0 and clears the stored position of the playlist's current
      // item (getCurrentItem), which may differ from the shown track. The seek bar is reset only
      // when the shown track is the active one.
      case 18:{
        if(isServiceOnPlaylist()){
          audioService.seekTo(0);
          if((audioCache != null) && (playlist != null)){
            AudioItem currentItem = playlist.getCurrentItem();
            if(currentItem != null){
              audioCache.setInt(currentItem.getUri(), 0);
            }
          }
          if((getSeekBar() != null) && isCurrentTrackActive()){
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
        }
        break;
      }
      // Unknown ids go to the superclass, whose result is returned.
      default:{
        rtnValue = super.onContextItemSelected(item);
        break;
      }
    }
    return rtnValue;
  }

  /**
   * Builds the views and action bar, then picks the track from saved state or from the launching
   * intent.
   */
  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.podcast_episode_podcast8300);
    TextView statusText = (TextView)findViewById(R.id.status_text);
    if(statusText != null){
      // A color string the parser rejects is ignored, and the default text color stays.
      try {
        statusText.setTextColor(ColorParser.parseHexColor("#bebebe"));
      } catch(IllegalArgumentException e){
      }
    }
    if(playButton == null){
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if(playButton != null){
      playButton.setOnClickListener(playClick);
      // Registered for long-press so onCreateContextMenu builds the audio menu for play, pause and
      // the buttons area.
      registerForContextMenu(playButton);
    }
    if(pauseButton == null){
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if(pauseButton != null){
      pauseButton.setOnClickListener(pauseClick);
      registerForContextMenu(pauseButton);
    }
    if(buttonsView == null){
      buttonsView = findViewById(R.id.buttons);
    }
    if(buttonsView != null){
      registerForContextMenu(buttonsView);
    }
    if(themeId == -1){
      themeId = ActionBarHelper.getThemeId(this, "com.mivorio.dev128364.app353262.Podcast8300");
    }
    ActionBar actionBar = getSupportActionBar();
    if(actionBar != null){
      ActionBarHelper.applyActionBarStyle(actionBar, true, themeHelper.getThemeValue(this, "list"));
      if(themeId >= 0){
        ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, themeId));
      } else {
        ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
      }
    }
    View frosting = findViewById(R.id.background_frosting);
    if(frosting != null){
      frosting.setBackgroundColor(0x7f333333);
    }
    if(savedInstanceState != null){
      // The track saved under "Track" is restored; it is loaded here only if a playlist is already
      // set, and otherwise onStart loads it.
      currentTrack = savedInstanceState.getInt("Track");
      if((playlist != null) && (currentTrack != -1)){
        loadTrack(currentTrack);
      }
    }
    if((playlist != null) && (currentTrack == -1)){
      Intent intent = getIntent();
      if(intent != null){
        int track = intent.getIntExtra("TRACK_INDEX", -1);
        playlist = Podcast8300_PlaylistManager.getLoadedPlaylist();
        loadTrack(track);
      }
    }
    ActivityLifecycle.onCreate(this);
    // The hardware volume keys adjust media volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  /**
   * Builds the long-press menu from the current file's cache and player state. A downloadable item
   * the cache does not report as locked gets download entries and cancel while queued or
   * downloading. It also gets stream unless the file is streaming, downloading, downloaded,
   * playing or paused, and pause or stop when the service is on the shown track. Other items get
   * play, pause and stop. Rewind appears when the seek bar is past 0, and delete when the cache
   * reports the file locked.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
    super.onCreateContextMenu(menu, v, menuInfo);
    if(menu != null){
      menu.setHeaderTitle(R.string.audio_context_menu_title);
      if((audioCache != null) && (playlist != null)){
        AudioItem audioItem = playlist.getItem(currentTrack);
        boolean allowCache = (audioItem != null) && audioItem.isDownloadable();
        if(allowCache){
          if(audioCache != null){
            if(audioCache.isLocked(getCurrentFile())){
              allowCache = false;
            }
          }
        }
        boolean showMenuItems = allowCache;
        if(showMenuItems){
          if(downloadsEnabled && canDownload(getCurrentFile())){
            addMenuItemIfAbsent(menu, 11, R.string.audio_context_menu_download_and_play);
            addMenuItemIfAbsent(menu, 12, R.string.audio_context_menu_download);
          }
          if(isQueuedOrDownloading(getCurrentFile())){
            addMenuItemIfAbsent(menu, 13, R.string.audio_context_menu_cancel_download);
          }
          String uri = getCurrentFile();
          boolean canStream = true;
          if(audioCache != null){
            CacheStatus state = audioCache.getState(uri);
            if((state == CacheStatus.STREAMING) || (state == CacheStatus.DOWNLOADING) || (state == CacheStatus.DOWNLOADED) || (state == CacheStatus.PLAYING) || (state == CacheStatus.PAUSED)){
              canStream = false;
            }
          }
          if(canStream){
            addMenuItemIfAbsent(menu, 14, R.string.audio_context_menu_stream);
          }
          if(isCurrentTrackActive() && audioService.isPlaying()){
            addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
          }
          if(isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())){
            addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
          }
        } else {
          if(audioService != null){
            if(!isCurrentTrackActive() || !audioService.isPlaying()){
              addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
            }
            if(isCurrentTrackActive() && audioService.isPlaying()){
              addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
            }
            if(isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())){
              addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
            }
          } else if(!isCurrentTrackActive() || !audioService.isPlaying()){
            addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
          }
        }
        if((seekBar != null) && (seekBar.getProgress() > 0)){
          addMenuItemIfAbsent(menu, 18, R.string.audio_context_menu_rewind);
        }
        if(audioCache.isLocked(getCurrentFile())){
          addMenuItemIfAbsent(menu, 19, R.string.audio_context_menu_delete);
        }
      }
    }
    
  }

  /**
   * Dialog id 0 is built by DialogFactory; other ids go to the superclass.
   */
  @Override
  protected Dialog onCreateDialog(int id){
    Dialog rtnDialog = null;
    switch(id){
      case 0:{
        rtnDialog = DialogFactory.create(this);
        break;
      }
      default:{
        rtnDialog = super.onCreateDialog(id);
        break;
      }
    }
    return rtnDialog;
  }

  /**
   * Inflates the options menu and keeps the go-to, download, cancel and delete items so the update
   * methods can change their visibility later. With sharing on, the share text is "title (artist,
   * album, date) uri" with missing parts left out, for example "title (album, date) uri" when no
   * artist is set. With sharing off, the share item is removed.
   */
  @Override
  public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu){
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.podcast_episode_options_menu, menu);
    gotoTrackItem = menu.findItem(R.id.goto_current_track);
    downloadItem = menu.findItem(R.id.download);
    cancelDownloadItem = menu.findItem(R.id.cancel_download);
    deleteItem = menu.findItem(R.id.delete);
    if(shareEnabled){
      MenuItem shareMenu = menu.findItem(R.id.share);
      if(shareMenu != null){
        ShareActionProvider provider = (ShareActionProvider)shareMenu.getActionProvider();
        provider.setShareHistoryFileName("share_history.xml");
        String shareText = "";
        String activityTitle = getTitle().toString();
        if(playlist != null){
          AudioItem audioItem = playlist.getItem(currentTrack);
          if(audioItem != null){
            String title = audioItem.getTitle();
            String artist = audioItem.getArtist();
            String album = audioItem.getAlbum();
            String pubDate = audioItem.getDate();
            boolean hasArtist = (artist != null) && (artist.length() > 0);
            boolean hasAlbum = (album != null) && (album.length() > 0);
            boolean hasPubDate = (pubDate != null) && (pubDate.length() > 0);
            if(hasArtist || hasAlbum || hasPubDate){
              title += " (";
              if(hasArtist){
                title += artist;
                if(hasAlbum){
                  title += (", " + album);
                }
                if(hasPubDate){
                  Date d = DateParser.parse(pubDate);
                  if(d != null){
                    title += (", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                  }
                }
              } else if(hasAlbum){
                title += album;
                if(hasPubDate){
                  Date d = DateParser.parse(pubDate);
                  if(d != null){
                    title += (", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                  }
                }
              } else if(hasPubDate){
                Date d = DateParser.parse(pubDate);
                if(d != null){
                  title += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                }
              }
              title += ")";
            }
            title += " ";
            title += audioItem.getUri();
            shareText = title;
          }
        } else {
          // Without a playlist the activity title is shared; with a playlist but no item at the
          // shown track the text stays empty.
          shareText = activityTitle;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, new Object[]{
          shareText
        }));
        provider.setShareIntent(intent);
      }
    } else {
      menu.removeItem(R.id.share);
    }
    ActionBarHelper.inflateCommonMenu(inflater, menu, true);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy(){
    ActivityLifecycle.onDestroy(this);
    super.onDestroy();
    // The paused-state ticker holds this screen; it ends with it.
    if(ticker != null){
      ticker.stop();
    }
    // Drawables are released so the image view does not keep them referenced after the screen is
    // destroyed.
    if(frostingView != null){
      frostingView.setImageDrawable(null);
      frostingView.setBackgroundDrawable(null);
      frostingView = null;
    }
    
  }

  /**
   * Reuses this screen for a new intent: the loaded playlist replaces the current one only if
   * present, and a TRACK_INDEX of -1 or none keeps the shown track.
   */
  @Override
  protected void onNewIntent(Intent intent){
    if(intent != null){
      setIntent(intent);
      Playlist pl = Podcast8300_PlaylistManager.getLoadedPlaylist();
      if(pl != null){
        playlist = pl;
      }
      int track = intent.getIntExtra("TRACK_INDEX", -1);
      if(track != -1){
        loadTrack(track);
      }
    }
    
  }

  /**
   * Options items mirror the context menu. Stop and rewind need the service on this playlist, and
   * download and delete fall back to intents when the cache is unbound. Go-to loads the playlist's
   * current index, or shows a toast when it is -1.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item){
    boolean rtnValue = true;
    switch(item.getItemId()){
      case R.id.stop:{
        if(isServiceOnPlaylist()){
          Intent intent = new Intent("com.mivorio.dev128364.app353262.audio.action.STOP", null, getApplicationContext(), AudioService.class);
          startService(intent);
        }
        break;
      }
      case R.id.preferences:{
        Intent intent = new Intent(Podcast8300_Episode.this, PodcastPreferences.class);
        startActivity(intent);
        break;
      }
      case R.id.download:{
        if(audioCache != null){
          // Plain download without autoplay, the same as context item 12.
          audioCache.startDownload(getCurrentFile(), false, false);
        } else {
          Intent intent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", getCurrentFile());
          intent.putExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", false);
          startService(intent);
        }
        break;
      }
      case R.id.cancel_download:{
        if(audioCache != null){
          audioCache.cancelDownload(getCurrentFile());
        }
        break;
      }
      case R.id.goto_current_track:{
        if(playlist != null){
          int index = playlist.getCurrentIndex();
          if(index != -1){
            loadTrack(index);
          } else {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        break;
      }
      case R.id.rewind:{
        if(isServiceOnPlaylist()){
          audioService.seekTo(0);
          if((audioCache != null) && (playlist != null)){
            AudioItem currentItem = playlist.getCurrentItem();
            if(currentItem != null){
              audioCache.setInt(currentItem.getUri(), 0);
            }
          }
          if((getSeekBar() != null) && isCurrentTrackActive()){
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
        }
        break;
      }
      case R.id.delete:{
        if(audioCache != null){
          audioCache.deleteItem(getCurrentFile());
        } else {
          Intent intent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", getCurrentFile());
          startService(intent);
        }
        break;
      }
      default:{
        boolean handled = ActionBarHelper.handleMenuItem(this, item);
        rtnValue = handled || super.onOptionsItemSelected(item);
        break;
      }
    }
    return rtnValue;
  }

  @Override
  protected void onPause(){
    // Both lifecycle hooks run before the superclass's onPause.
    ActivityLifecycle.beforePause();
    ActivityLifecycle.onPause(this);
    super.onPause();
    
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog){
    super.onPrepareDialog(id, dialog);
  }

  /**
   * Recomputes item visibility each time the menu is shown. Go-to appears when the service plays a
   * URL in this playlist whose current index is set and differs from the shown track. Download
   * items follow the rules of updateMenuItems, except that cancel also shows while queued and
   * downloadsEnabled must be true.
   */
  @Override
  public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu){
  
    if(gotoTrackItem != null){
      if((playlist != null) && (audioService != null)){
        boolean playTrackValid = playlist.containsUrl(audioService.getPlayingUrl());
        int playIndex = playlist.getCurrentIndex();
        boolean canGotoCurrent = playTrackValid && (playIndex != -1) && (playIndex != currentTrack);
        gotoTrackItem.setVisible(canGotoCurrent);
      } else {
        gotoTrackItem.setVisible(false);
      }
    }
    if(downloadsEnabled && (audioCache != null) && (playlist != null)){
      String uri = getCurrentFile();
      boolean showMenuItems = false;
      AudioItem audioItem = playlist.getItem(currentTrack);
      boolean allowCache = (audioItem != null) && audioItem.isDownloadable();
      if(allowCache){
        if(audioCache.isLocked(uri)){
          allowCache = false;
        }
      }
      showMenuItems = allowCache;
      if(downloadItem != null){
        downloadItem.setVisible(showMenuItems && canDownload(uri));
      }
      if(cancelDownloadItem != null){
        cancelDownloadItem.setVisible(showMenuItems && isQueuedOrDownloading(uri));
      }
      if(deleteItem != null){
        deleteItem.setVisible((audioItem != null) && audioItem.isDownloadable() && audioCache.isLocked(getCurrentFile()));
      }
    } else {
      if(downloadItem != null){
        downloadItem.setVisible(false);
      }
      if(cancelDownloadItem != null){
        cancelDownloadItem.setVisible(false);
      }
      if(deleteItem != null){
        deleteItem.setVisible(false);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState){
    super.onRestoreInstanceState(savedInstanceState);
    
  }

  @Override
  protected void onResume(){
    super.onResume();
    ActivityLifecycle.onResume(this);
    
  }

  @Override
  public Object onRetainNonConfigurationInstance(){
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Read back from "Track" in onCreate.
   */
  @Override
  public void onSaveInstanceState(Bundle outState){
    super.onSaveInstanceState(outState);
    outState.putInt("Track", currentTrack);
  }

  /**
   * Loads the track from currentTrack if set, else from the intent's TRACK_INDEX, and rereads
   * playMode from preferences. It then binds both services and registers the receivers. Each step
   * is guarded by its flag or null check, so a repeated onStart without onStop does not bind or
   * register twice.
   */
  @Override
  protected void onStart(){
    super.onStart();
    ActivityLifecycle.onStart(this);
    if(playlist == null){
      Playlist pl = Podcast8300_PlaylistManager.getLoadedPlaylist();
      if(pl != null){
        playlist = pl;
      }
    }
    if(playlist != null){
      if(currentTrack != -1){
        loadTrack(currentTrack);
      } else {
        Intent intent = getIntent();
        if(intent != null){
          int track = intent.getIntExtra("TRACK_INDEX", -1);
          if(track != -1){
            loadTrack(track);
          }
        }
      }
    }
    playMode = PodcastPreferences.getDefaultPlayMode(this);
    if(!audioBound && !audioBindPending){
      audioBindPending = true;
      // This START intent is only passed to bindService, not started; it carries player type 2,
      // the type the service receiver acts on.
      Intent intent = new Intent("com.mivorio.dev128364.app353262.audio.action.START", null, getApplicationContext(), AudioService.class);
      intent.putExtra("com.mivorio.dev128364.app353262.extra.PLAYER_TYPE", 2);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    if(!cacheBound && !cacheBindPending){
      cacheBindPending = true;
      Intent intent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
      bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
    }
    if(audioReceiver == null){
      IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app353262.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev128364.app353262.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev128364.app353262.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev128364.app353262.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev128364.app353262.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new Podcast8300_Episode$AudioServiceReceiver(this);
      if(audioReceiver != null){
        registerReceiver(audioReceiver, filter);
      }
    }
    if(downloaderReceiver == null){
      IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app353262.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev128364.app353262.FileDownloader.broadcast.PROGRESS");
      filter.addAction("com.mivorio.dev128364.app353262.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev128364.app353262.FileDownloader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      downloaderReceiver = new Podcast8300_Episode$FileDownloaderReceiver(this);
      if(downloaderReceiver != null){
        registerReceiver(downloaderReceiver, filter);
      }
    }
    if(cacheReceiver == null){
      IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app353262.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.ERROR");
      filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.LOADED");
      filter.addAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.DOWNLOADING");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      cacheReceiver = new Podcast8300_Episode$AudioCacheServiceReceiver(this);
      if(cacheReceiver != null){
        registerReceiver(cacheReceiver, filter);
      }
    }
    // Refreshes the seek bar from the service; it returns at once while audioService is null.
    updateSeekBar();
  }

  /**
   * Saves the cache under the same file name the cache receiver's LOADED branch matches, by intent
   * when the service is unbound. Both services are then unbound and all receivers unregistered,
   * with their fields nulled so onStart rebuilds them. statusView and seekBar are dropped so the
   * next lookups find the current views.
   */
  @Override
  protected void onStop(){
    super.onStop();
    if(audioCache != null){
      audioCache.saveCache("Podcast8300_cache.dat");
    } else {
      Intent saveIntent = new Intent("com.mivorio.dev128364.app353262.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
      saveIntent.putExtra("com.mivorio.dev128364.app353262.extra.FILENAME", "Podcast8300_cache.dat");
      startService(saveIntent);
    }
    if(audioBound || audioBindPending){
      unbindService(audioConnection);
      audioBound = false;
      audioBindPending = false;
      audioService = null;
    }
    if(cacheBound || cacheBindPending){
      unbindService(cacheConnection);
      cacheBound = false;
      cacheBindPending = false;
      audioCache = null;
    }
    if(audioReceiver != null){
      unregisterReceiver(audioReceiver);
      audioReceiver = null;
    }
    if(downloaderReceiver != null){
      unregisterReceiver(downloaderReceiver);
      downloaderReceiver = null;
    }
    if(cacheReceiver != null){
      unregisterReceiver(cacheReceiver);
      cacheReceiver = null;
    }
    statusView = null;
    seekBar = null;
    ActivityLifecycle.onStop();
  }
  
}
