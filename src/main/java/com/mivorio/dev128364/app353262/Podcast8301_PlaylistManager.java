/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, driven by LOAD,
 * EXPAND and SAVE action intents, and reports each outcome as a broadcast. The single playlist in
 * use is held in a static field, so other components read it through getPlaylist after a loaded or
 * expanded broadcast. Each step records a PlaylistStatus twice, in the volatile field that this
 * instance reads and in private shared preferences that the static getStatus helpers read without
 * a running service. A CANCEL intent is caught in onStartCommand on the main thread, where it sets
 * the cancelled flag and cancels the in-flight PlaylistFile or PlaylistBuilder, and onHandleIntent
 * checks these after its work.
 */
package com.mivorio.dev128364.app353262;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;


public class Podcast8301_PlaylistManager extends IntentService {
	/**
	 * Static so the playlist outlives this service instance, which the IntentService stops once
	 * its queue is drained. It is always assigned before the matching broadcast is sent.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Volatile because the worker thread writes these and onStartCommand and onDestroy read them
	 * on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent. LOAD checks it after loading and EXPAND checks it before
	 * building.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistBuilder expander;

	
	public Podcast8301_PlaylistManager() {
		super("Podcast8301_PlaylistManager");
	}
	
	
	static Playlist getPlaylist() {
		return currentPlaylist;
	}
	
	
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	
	/**
	 * Reads the persisted status rather than the instance field, so it answers with no service
	 * running, and returns UNKNOWN when nothing was stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
				"com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager",
				Context.MODE_PRIVATE);
		if (sharedPreferences == null)
			return defaultStatus;
		else {
			String sKey = "STATUS";
			if (sharedPreferences.contains(sKey))
				return PlaylistStatus.valueOf(
						sharedPreferences.getString(sKey, PlaylistStatus.UNKNOWN.name()));
			else
				return defaultStatus;
		}
	}

	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING);
	}
	
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING);
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	
	@Override
	public void onDestroy() {
	    // While SAVING, the file task is left alone so a save in progress can finish. Otherwise a
	    // pending or running load is marked cancelled.
	    if (status != PlaylistStatus.SAVING &&
	    	playlistFile != null &&
			(playlistFile.isPending() || playlistFile.isRunning()))
	    	playlistFile.state = TaskState.CANCELLED;
	    
	    if (expander != null && (expander.isPending() || expander.isRunning()))
	    	expander.cancel();
	    
		super.onDestroy();
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Gets data from the incoming Intent
		if (intent != null) {
			String action = intent.getAction();

			if ("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME");
				// Defaults to one day
				long millisecsForValid = intent.getLongExtra(
						"com.mivorio.dev128364.app353262.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				// The default maximum age of 86400000 ms is 24 hours. In loadPlaylist, a value of
				// zero or less turns the age check off.
				Playlist playlist = null;
				if (filename != null && !"".equals(filename)) {
					playlist = this.loadPlaylist(filename, millisecsForValid);
				
					// Any cancel wins even when a playlist came back, so a cancelled load never
					// replaces currentPlaylist.
					if (cancelled ||
						(playlistFile != null && playlistFile.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						// Raise loaded event
						if (playlist != null) {
							Intent intentLoaded = new Intent();
							intentLoaded.setAction("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.broadcast.PLAYLIST_LOADED");
							intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// Set currentPlaylist before the broadcast is sent
							currentPlaylist = playlist;
							intentLoaded.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(intentLoaded);
						}
					}
					else {
						// Reached when loadPlaylist returned null without a cancel. The STATUS
						// extra then carries whatever status it left, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						Intent intentNotLoaded = new Intent();
						intentNotLoaded.setAction("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						intentNotLoaded.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.STATUS", status.name());
						intentNotLoaded.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(intentNotLoaded);
					}
				}
				else {
					// A missing or empty filename is reported without trying a load.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Taken as a local copy so that a setPlaylist call during the build cannot swap
				// the source halfway through.
				Playlist actionSourcePlaylist = currentPlaylist;
				if (actionSourcePlaylist != null) {
					String playlistName = actionSourcePlaylist.getId();
					// A missing extra gives 0, and Resources.getStringArray throws for an id of 0.
					// The four arrays are passed to addTracks in this order.
					int filesResId = intent.getIntExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME");
					// An empty filename disables saving. A null filename still passes this test,
					// and savePlaylist then rejects it with ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) &&
						intent.getBooleanExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
						
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, actionSourcePlaylist.getId());
					}
					else if (actionSourcePlaylist != null) {
						Resources resources = this.getResources();
						if (resources != null) {
							// Kept in the field so that onStartCommand or onDestroy can cancel it
							// while build runs.
							expander = new PlaylistBuilder(actionSourcePlaylist.getId(), actionSourcePlaylist.getFolder());
							if (expander != null) {
								String[] streamFiles = resources.getStringArray(filesResId);
								String[] streamTitles = resources.getStringArray(titlesResId);
								String[] streamDescs = resources.getStringArray(descriptionsResId);
								String[] streamTypes = resources.getStringArray(trackTypesResId);
								// Carries position, play mode, repeat mode, last-updated time and
								// owner class over from the source playlist, then appends the
								// tracks from resources.
								playlist = expander
									.setPosition(actionSourcePlaylist.getCurrentIndex())
										.setPlayMode(actionSourcePlaylist.getPlayMode())
										.setRepeatMode(actionSourcePlaylist.getRepeatMode())
										.setLastUpdated(actionSourcePlaylist.getLastUpdated())
										.setDetailActivity(actionSourcePlaylist.getOwnerClass())
										.addTracks(streamFiles, streamTitles, streamDescs, streamTypes)
											.build();
							}
						}
					}
					
					// Checked in order: a cancel before building, a cancel during building, then a
					// build that produced nothing.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// a cancel seen before building has been reported already
					}
					else if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistName);
					}
					else if (playlist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistName);
					}
					else {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent intentExpanded = new Intent();
							intentExpanded.setAction("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							intentExpanded.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(intentExpanded);
						}
						// The save runs after the EXPANDED broadcast, so the status then moves on
						// to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
					}
				}
				else {
					// With no current playlist there is no id to report, so the error carries
					// neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME");
				// A null currentPlaylist or filename ends in ERROR_SAVING inside savePlaylist.
				savePlaylist(currentPlaylist, filename);
			}
			else if ("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.action.CANCEL".equals(action)) {
				// Do nothing. Action is handled in onStartCommand instead.
			}
		}
	}
	
	
	// Load
	private Playlist loadPlaylist(String filename, long millisecsForValid) {
		Playlist playlist = null;
		// Stored in the field so that a CANCEL can mark it cancelled while load is running.
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// Captured before the load, so time spent reading the file does not count toward
				// the playlist's age.
				long nowMillisecs = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A load that fails without throwing is ERROR_LOADING.
				if (playlistFile.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				if (playlistFile.isCancelled() || playlistFile.hasFailed())
					playlist = null;
				else {
					// Example: saved 2 hours ago with the 1-day default gives 7200000, which is
					// not above 86400000, so the playlist is FRESH. A negative age, meaning a
					// timestamp in the future, counts as STALE.
					long savedMillisecs = nowMillisecs - playlistFile.timestamp;
					if (millisecsForValid > 0 &&
						(savedMillisecs < 0 || savedMillisecs > millisecsForValid)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						// This is the only path that returns a playlist.
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}
	
	
	// Save
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			// Set again here because EXPAND also calls this after its own EXPANDING status.
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent intentSaved = new Intent();
					intentSaved.setAction("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intentSaved.addCategory(Intent.CATEGORY_DEFAULT);
					intentSaved.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intentSaved);
					// Returning skips the error report below. An IOException falls through to it
					// instead.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	
	// Stores the status in memory and in shared preferences
	private void setStatus(PlaylistStatus status) {
		// broadcastError and onDestroy read the field, while getStatus reads the preference.
		this.status = status;
		
		SharedPreferences sharedPreferences = this.getSharedPreferences(
			"com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager",
			Context.MODE_PRIVATE
		);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so the status is stored before any broadcast that
				// follows.
				editor.commit();
			}
		}
	}
	
	
	// Broadcasts an error
	private void broadcastError(String filename, String id) {
		Intent intentError = new Intent();
		intentError.setAction("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.broadcast.ERROR");
		intentError.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the current status, so callers must call setStatus before broadcastError.
		intentError.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intentError.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME", filename);
		if (id != null)
			intentError.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.PLAYLIST_ID", id);
		sendBroadcast(intentError);
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev128364.app353262.Podcast8301.PlaylistManager.action.CANCEL".equals(action)) {
				// onStartCommand runs on the main thread before the intent is queued, so this
				// takes effect while an earlier job is still being handled. The queued CANCEL is
				// then ignored by onHandleIntent.
				cancelled = true;
				if (playlistFile != null)
					playlistFile.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// Stopping the service leads to onDestroy, which repeats the cancel checks.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
