/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, keeping results in a static playlist shared by the process and reporting each outcome by
 * broadcast. LOAD reads a playlist file and keeps it only when its timestamp is within the maximum
 * age. EXPAND rebuilds the loaded playlist with tracks from four string-array resources and can
 * save the result, and SAVE writes the loaded playlist to a named file. Each status goes to a
 * field and to this class's own SharedPreferences file, which the static is-methods poll, while
 * CANCEL is acted on at once in onStartCommand.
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

public class Podcast8300_PlaylistManager extends IntentService {
    /**
     * Most recent status from setStatus. Error and not-loaded broadcasts carry its name, and
     * onDestroy checks it to avoid flagging a save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Written on the main thread when a CANCEL arrives and read on the worker thread, so it is
     * volatile. Nothing resets it, so each later LOAD or EXPAND in the same service instance
     * reports itself cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Holds the file task of the current load or save, so the main-thread handlers can set its
     * state to CANCELLED while the worker uses it.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Holds the builder of the current expansion, so a main-thread cancel can stop it during the
     * build.
     */
    private volatile PlaylistBuilder playlistBuilder;

    /**
     * Shared by every caller in the process and kept after this service instance ends. LOAD and
     * EXPAND overwrite it before broadcasting, and EXPAND and SAVE take it as input.
     */
    private static Playlist loadedPlaylist;


    public Podcast8300_PlaylistManager() {
        // Names the worker thread that IntentService starts for onHandleIntent.
        super("Podcast8300_PlaylistManager");
    }


    // -----------------------------------------------------------------------------------
    // Static accessors
    // -----------------------------------------------------------------------------------

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Returns the status name committed by setStatus under the same file and key, or UNKNOWN if
     * none has been written. Reading storage instead of the field lets callers outside the service
     * check progress.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager", Context.MODE_PRIVATE);

        if (null != sharedPreferences) {
            if (sharedPreferences.contains("STATUS")) {
                String name = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(name);
            }
        }
        return status;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * EXPANDING also counts as loading, so pollers treat an expansion as a load still under way.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as saving, because an EXPAND request may finish by calling
     * savePlaylist.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    // -----------------------------------------------------------------------------------
    // Service lifecycle
    // -----------------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        // A save in progress keeps status at SAVING until it ends, so only a load task is set to
        // CANCELLED here.
        if (status != PlaylistStatus.SAVING && playlistFile != null) {
            if (playlistFile.isPending() || playlistFile.isRunning()) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }

        // A builder that has already finished is left alone, and only a pending or running one is
        // cancelled.
        if (playlistBuilder != null) {
            if (playlistBuilder.isPending() || playlistBuilder.isRunning()) {
                playlistBuilder.cancel();
            }
        }

        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents arrive one at a time on the worker thread, so the LOAD, EXPAND and SAVE branches
        // never run together. Only onStartCommand and onDestroy run at the same time as this, on
        // the main thread.
        if (null != intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.action.LOAD".equals(action)) {
                // Committed before the read starts, so isLoading reports true for its whole
                // length.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME");
                // The default of 86,400,000 ms equals 24 hours. A value of zero or less disables
                // the age check in loadPlaylist.
                long maxAgeInMillis = intent.getLongExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // An empty or absent filename fails at once without a file task, and a null
                // filename is left out of the error broadcast.
                if (null == filename || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Gives null for stale, missing or unreadable files, and loadPlaylist records
                    // which case occurred in status.
                    Playlist playlist = loadPlaylist(filename, maxAgeInMillis);

                    // A cancel may have arrived through onStartCommand during the read, so the
                    // flag and both tasks are checked afterwards. A cancel wins even over a
                    // playlist that was read.
                    boolean loadCancelled = cancelled
                            || (playlistFile != null && playlistFile.isCancelled())
                            || (playlistBuilder != null && playlistBuilder.isCancelled());

                    if (loadCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // Tell other interested components the playlist has been loaded
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before sendBroadcast, so any receiver calling
                            // getLoadedPlaylist gets this playlist.
                            loadedPlaylist = playlist;

                            broadcastIntent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME", filename);

                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Tell other interested components the playlist hasn't been loaded
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Carries the reason set by loadPlaylist, such as STALE or NOT_FOUND, so
                        // receivers can react to each case.
                        broadcastIntent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME", filename);

                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if ("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.action.EXPAND".equals(action)) {
                // With EXPANDING committed, isLoading and isSaving both report true until the
                // branch ends.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist currentPlaylist = loadedPlaylist;
                Playlist expandedPlaylist = null;

                // Expanding requires a playlist already loaded or set through setLoadedPlaylist.
                // With none, the error broadcast has no filename or id.
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String id = currentPlaylist.getId();
                    // The four ids must each name a string-array resource, and each falls back to
                    // 0 when its extra is missing.
                    int filesResId = intent.getIntExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String filename = intent.getStringExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME");
                    // Needs the flag set and a filename that is not empty. A missing filename is
                    // null and passes this test, after which savePlaylist reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A cancel already flagged stops the branch before any resource is read or any
                    // build starts.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    } else {
                        Resources resources = getResources();

                        if (currentPlaylist != null && resources != null) {
                            // Build a new playlist from the loaded one

                            playlistBuilder = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getFolder());

                            if (null != playlistBuilder) {
                                // The builder sits in the field while these arrays are read and
                                // the build runs, so onStartCommand can cancel it part way.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Playback settings and the owner class carry over unchanged from
                                // the current playlist, and only the tracks come from the
                                // resources.
                                expandedPlaylist = playlistBuilder
                                        .setPosition(currentPlaylist.getCurrentIndex())
                                        .setPlayMode(currentPlaylist.getPlayMode())
                                        .setRepeatMode(currentPlaylist.getRepeatMode())
                                        .setLastUpdated(currentPlaylist.getLastUpdated())
                                        .setDetailActivity(currentPlaylist.getOwnerClass())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // a cancel seen before building has been reported already
                    } else if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        // This cancel came in while the build ran and shows only in the builder's
                        // own flag.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (expandedPlaylist != null) {
                        // Committed before the broadcast, so receivers reading the stored status
                        // see EXPANDED.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            // Tell other interested components the playlist has been expanded
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Store the newly built playlist as the currently loaded playlist
                            loadedPlaylist = expandedPlaylist;

                            broadcastIntent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());

                            sendBroadcast(broadcastIntent);
                        }

                        // Comes after the PLAYLIST_EXPANDED broadcast, so receivers hear of the
                        // expansion before the status passes through SAVING to SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                }
            } else if ("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.action.SAVE".equals(action)) {
                // Writes the playlist loaded at this moment, so a LOAD, EXPAND or
                // setLoadedPlaylist must come first. A null playlist or filename ends in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = loadedPlaylist;
                String filename = intent.getStringExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME");

                savePlaylist(playlist, filename);
            } else if ("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.action.CANCEL".equals(action)) {
            }

        }
    }


    /**
     * Called on the main thread for each arriving intent before super queues it. A CANCEL
     * therefore acts on the task the worker is running now instead of waiting in the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            if ("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }

                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                // Requests that the service stop, and onDestroy then checks both tasks again.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }


    // -----------------------------------------------------------------------------------
    // Private methods
    // -----------------------------------------------------------------------------------


    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
        // Reads into a new PlaylistFile and hands back its playlist only if the load was neither
        // cancelled nor failed and the file is young enough. Otherwise it returns null, with the
        // reason in status, except for a cancel, which the caller reports.
        Playlist playlist = null;

        playlistFile = new PlaylistFile();
        if (null != playlistFile) {
            try {
                // Captured before the read, so a slow load does not add to the measured age.
                long timeNow = System.currentTimeMillis();

                playlistFile.load(this, filename);

                // A cancelled load is reported by the caller. One that fails without throwing is
                // ERROR_LOADING.
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long fileAge = (timeNow - playlistFile.timestamp);
                    // With the default 86,400,000 ms, a file stamped 100,000,000 ms before timeNow
                    // is STALE, and so is one stamped 500 ms after it, because the age is minus
                    // 500. With a maximum of 0, both would be FRESH.
                    if (maxAgeInMillis > 0 && (fileAge < 0 || fileAge > maxAgeInMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // The more specific FileNotFoundException is caught ahead of IOException, so a
                // missing file gives NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }


    /**
     * Rejects a null playlist and a null or empty filename with ERROR_SAVING before any file task
     * exists.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            // Takes the field over from any earlier load, so a CANCEL or onDestroy now sees this
            // save task.
            playlistFile = new PlaylistFile(playlist);

            if (null != playlistFile) {
                try {
                    playlistFile.save(this, filename);

                    // Runs only when save returns normally. The broadcast comes after, so pollers
                    // of isSaving already see false.
                    setStatus(PlaylistStatus.SAVED);

                    // Tell other interested components the playlist has been saved
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    broadcastIntent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME", filename);

                    sendBroadcast(broadcastIntent);
                } catch (IOException ioe) {
                    ioe.printStackTrace();

                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }


    /**
     * Sets the field and commits the name under STATUS in this class's preferences file. commit
     * returns only after the write, so readStatus sees the value before any broadcast that
     * follows.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager", Context.MODE_PRIVATE);

        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (null != editor) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }


    /**
     * Broadcasts ERROR with the current status name, so the caller must set the status before
     * calling. The filename and id are included only when non-null.
     */
    private void broadcastError(String filename, String id) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev128364.app353262.Podcast8300.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.STATUS", status.name());

        if (null != filename) {
            intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.FILENAME", filename);
        }
        if (null != id) {
            intent.putExtra("com.mivorio.dev128364.app353262.PlaylistManager.extra.PLAYLIST_ID", id);
        }

        sendBroadcast(intent);
    }
}
