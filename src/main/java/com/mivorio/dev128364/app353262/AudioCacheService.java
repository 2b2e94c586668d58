/*
 * Keeps a map of cached audio items keyed by source URI, passes every AudioCacheStore call on to
 * the current map in `cache`, and drives three helper services (FileDownloader, AudioCacheSaver,
 * AudioCacheLoader) by starting them with intents. It follows their results through the three
 * nested receivers that onCreate registers. Those receivers update item states and this service's
 * save and load bookkeeping fields, then send AudioCache.broadcast.* events for the rest of the
 * app. Switching cache files goes through requestFile. The loaded file is saved first and the new
 * name waits in pendingLoadFileName until the saver reports back, and only then is the load
 * started. Commands come in through onStartCommand actions or through the ServiceBinder returned
 * by onBind.
 */
package com.mivorio.dev128364.app353262;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Each AudioCacheStore getter and setter here forwards to `cache` when it is non-null; when it is
 * null the getters return fixed defaults (-1, "", false, CacheStatus.NONE, CacheItem.empty()) and
 * the setters do nothing, so callers never see a null map after onDestroy.
 */
public class AudioCacheService extends Service implements AudioCacheStore {
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private final Handler handler = new Handler();

    /**
     * Name of the load now in flight, or "" when none; loadCache refuses to start a second load of
     * the same name, and the loader receiver clears it on LOADED, CANCELLED or ERROR for that
     * name.
     */
    String loadFileName;
    boolean isLoading;
    /**
     * Name of the save now in flight, or "" when none; saveCache skips a repeat save of this name,
     * and the saver receiver clears it when the saver reports that name.
     */
    String saveFileName;
    boolean isSaving;
    /**
     * Name of the last file whose load completed; saveCache writes only to this name, and
     * requestFile compares against it to decide between loading directly and saving first.
     */
    String loadedFileName;
    /**
     * File to load once the current save finishes; set by requestFile, consumed by the saver
     * receiver, and cleared by loadCache or the loader receiver when that same name is loaded.
     */
    String pendingLoadFileName;
    /**
     * Stored by addListener only; it is not passed on to the map in `cache`.
     */
    CacheListener listener;
    /**
     * Replaced as a whole by the loader receiver on LOADED, and set to null by onDestroy, after
     * which every delegating method falls back to its default.
     */
    AudioCacheStore cache;

    public AudioCacheService()
    {
        // Empty names mean nothing is loaded yet, so the first requestFile call goes straight to
        // loadCache instead of saving first.
        loadedFileName = "";
        pendingLoadFileName = "";
        // A fresh map lets lookups answer before any cache file has been loaded.
        cache = new AudioCacheMap();
    }

    @Override
    public final int getInt(String key)
    {
        return cache != null ? cache.getInt(key) : -1;
    }

    public final boolean deleteItem(String key)
    {
        // Returns false when there is no map, the key is empty, external storage is not writable,
        // or the entry is not locked; past that check the method returns true even if the entry
        // has no path, so true means the delete was accepted, not finished.
        if (cache == null || key == null || key.length() <= 0 || !FileUtils.isExternalStorageWritable() || !isLocked(key))
        {
            return false;
        } else
        {
	        // The stored path for the key is the file to remove; an empty or null path means there
	        // is nothing on disk and nothing is changed.
	        String entryPath = getString(key);
	        if(entryPath != null && entryPath.length() > 0)
	        {
	            File file = new File(entryPath);
	            if(file.exists())
	            {
	            	// The file is removed asynchronously by DeleteFileTask, and DeleteCallback
	            	// gets this service, the key and the path to finish the entry once the task
	            	// ends.
	            	new DeleteFileTask(new DeleteCallback(this, key, entryPath)).execute(entryPath);
	            } else {
	            	// With no file on disk the entry is updated at once: its flag is cleared (the
	            	// same flag the downloader receiver sets on DOWNLOADED) and its state goes
	            	// back to READY.
	            	cache.setBoolean(key, false);
	                cache.setState(key, CacheStatus.READY);
	            }
	        }
        }
        return true;
    }


    @Override
    public final String getString(String key)
    {
        return cache != null ? cache.getString(key) : "";
    }

    @Override
    public final boolean isLocked(String key)
    {
        return cache != null ? cache.isLocked(key) : false;
    }

    @Override
    public final boolean hasEntry(String key)
    {
        return cache != null ? cache.hasEntry(key) : false;
    }

    @Override
    public final CacheStatus getState(String key)
    {
        return cache != null ? cache.getState(key) : CacheStatus.NONE;
    }

    @Override
    public final CacheItem getCacheItem(String key)
    {
        return cache != null ? cache.getCacheItem(key) : CacheItem.empty();
    }

    @Override
    public final String getPath(String key)
    {
        return cache != null ? cache.getPath(key) : "";
    }

    @Override
    public final String getKey(String key)
    {
        return cache != null ? cache.getKey(key) : "";
    }

    @Override
    public final String getCacheDirPath()
    {
        return cache != null ? cache.getCacheDirPath() : "";
    }

    // Saves the currently loaded cache first when a different cache file is requested.
    public final void requestFile(String mediaFileName)
    {
        // Null or empty names are ignored without touching any state.
        if (mediaFileName == null || mediaFileName.length() <= 0)
            return;
        if (loadedFileName == null || loadedFileName.length() == 0)
        {
            loadCache(mediaFileName);
        } else
        if (!mediaFileName.equals(loadedFileName))
        {
            // Example: with "a.dat" loaded, requestFile("b.dat") stores "b.dat" here and saves
            // "a.dat"; when the saver reports SAVED, CANCELLED or ERROR for "a.dat", the saver
            // receiver calls loadCache("b.dat"). If a save of "a.dat" is already running,
            // saveCache does nothing and that running save's outcome triggers the load.
            pendingLoadFileName = mediaFileName;
            saveCache(loadedFileName);
        } else
        {
            // Asking again for the file already loaded drops any queued switch; requesting "b.dat"
            // then "a.dat" while "a.dat" is loaded leaves "a.dat" in place.
            pendingLoadFileName = "";
        }
    }

    public final void cancelDownload(String itemKey)
    {
        if (cache == null || itemKey == null || itemKey.length() <= 0)
            return;
        CacheStatus status = getState(itemKey);
        // The cancel intent goes out only when the item is DOWNLOADING; a QUEUED item or one in
        // any other state gets no cancel request from here.
        if (status != CacheStatus.QUEUED && status == CacheStatus.DOWNLOADING)
        {
            // The cancel is addressed to FileDownloader explicitly and names the download by the
            // item key as FROM_URI, the same extra startDownload uses to start it.
            Intent intent = new Intent("com.mivorio.dev128364.app353262.FileDownloader.action.CANCEL");
            intent.setClass(this, FileDownloader.class);
            intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", itemKey);
            startService(intent);
        }
    }

    public final boolean startDownload(String key, boolean overwriteFile, boolean playOnCompletion)
    {
        // Returns false when there is no map or the key is empty; returns true both when the item
        // is already cached and when a download has been handed to FileDownloader.
        if (cache == null || key == null || key.length() <= 0)
            return false;
        // The network is skipped only when overwriting is not asked for, the entry is locked, and
        // its file still exists; a locked entry whose file has vanished falls through and is
        // downloaded again.
        if (!overwriteFile && isLocked(key))
        {
            String entryPath = getString(key);
            if ((new File(entryPath)).exists())
            {
                // The item is marked READY and ALREADY_IN_CACHE carries the path and the AUTOPLAY
                // flag, so listeners can play at once just as they would after DOWNLOADED.
                setState(key, CacheStatus.READY);
                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", key);
                intent.putExtra("com.mivorio.dev128364.app353262.extra.TO_PATH", entryPath);
                intent.putExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", playOnCompletion);
                sendBroadcast(intent);
                return true;
            }
        }
        // Without writable external storage nothing is queued and the state is left unchanged.
        if (FileUtils.isExternalStorageWritable())
        {
            // QUEUED is set before the downloader starts; the downloader receiver later moves the
            // item to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR, but only for keys the map still
            // has.
            setState(key, CacheStatus.QUEUED);
            File cacheDir = new File(getCacheDirPath());
            // The cache directory is created first so the downloader can write into it; the mkdirs
            // result is not checked.
            cacheDir.mkdirs();
            // getKey derives the destination path from the item key, and setString stores it so
            // the TO_PATH below, deleteItem and the cache check above all read the same path back.
            String destPath = getKey(key);
            setString(key, destPath);
            Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", key);
            intent.putExtra("com.mivorio.dev128364.app353262.extra.TO_PATH", getString(key));
            intent.putExtra("com.mivorio.dev128364.app353262.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", playOnCompletion);
            intent.putExtra("com.mivorio.dev128364.app353262.extra.OVERWRITE", false);
            ArrayList<String> blackList = new ArrayList<String>();
            blackList.add("text/html");
            intent.putStringArrayListExtra("com.mivorio.dev128364.app353262.extra.UNACCEPTABLE_MIME_TYPES",
                    blackList);
            startService(intent);
            return true;
        } else
        {
            return false;
        }
    }

    final void broadcastSaved(String fileName)
    {
        // Each broadcast below is implicit, with only an action and CATEGORY_DEFAULT, so any
        // receiver whose filter matches that action and category gets it.
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev128364.app353262.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev128364.app353262.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUri, String toPath)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev128364.app353262.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromUri, String path, boolean playOnCompletion)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev128364.app353262.extra.TO_PATH", path);
        intent.putExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", playOnCompletion);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev128364.app353262.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String fileName, String errorMessage)
    {
        // The key passed as fileName goes out under FROM_URI, the same extra that download
        // broadcasts use for the source URI.
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev128364.app353262.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", fileName);
        sendBroadcast(intent);
    }

    final void broadcastError()
    {
        // This ERROR form carries an empty FILE and no message, so ERROR receivers must cope with
        // either this shape or the one from broadcastErrorMessage.
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev128364.app353262.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String itemKey, String entryPath)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", itemKey);
        intent.putExtra("com.mivorio.dev128364.app353262.extra.TO_PATH", entryPath);
        sendBroadcast(intent);
    }

    final void broadcastStatusChange(String itemKey, CacheStatus status)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev128364.app353262.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is sent as its enum name, so receivers turn it back with CacheStatus.valueOf;
        // the key goes under FILE rather than FROM_URI.
        intent.putExtra("com.mivorio.dev128364.app353262.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev128364.app353262.extra.FILE", itemKey);
        sendBroadcast(intent);
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a new ServiceBinder wrapping this instance, through which clients reach
        // the public methods directly.
        return new ServiceBinder<AudioCacheService>(this);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true asks the system to call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    @Override
    public void onCreate()
    {
        // The cache directory is static on AudioCacheMap, so it must be set here before any map,
        // including one later delivered by the loader, builds paths with getCacheDirPath.
        AudioCacheMap.cacheDir = new File(getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "cache").getAbsolutePath();
        // The shared EMPTY_CACHE sentinel is treated like a missing map and replaced with a fresh
        // one.
        if (cache == null || cache == AudioCacheMap.EMPTY_CACHE)
        {
            cache = new AudioCacheMap();
        }
        // Changes in the starting map are passed to CacheForwarder; a map delivered later by the
        // loader gets a CacheLoaderForwarder instead.
        cache.addListener(new CacheForwarder(this));
        // Each receiver is created and registered only when its field is null, and onDestroy nulls
        // it after unregistering, so registration and unregistration stay paired.
        if (downloaderReceiver == null)
        {
            IntentFilter receiveFilter = new IntentFilter("com.mivorio.dev128364.app353262.FileDownloader.broadcast.DOWNLOADED");
            receiveFilter.addAction("com.mivorio.dev128364.app353262.FileDownloader.broadcast.DOWNLOADING");
            receiveFilter.addAction("com.mivorio.dev128364.app353262.FileDownloader.broadcast.CANCELLED");
            receiveFilter.addAction("com.mivorio.dev128364.app353262.FileDownloader.broadcast.ERROR");
            receiveFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null)
            {
                registerAppReceiver(downloaderReceiver, receiveFilter);
            }
        }
        if (saverReceiver == null)
        {
            IntentFilter saveFilter = new IntentFilter("com.mivorio.dev128364.app353262.AudioCacheSaver.broadcast.SAVED");
            saveFilter.addAction("com.mivorio.dev128364.app353262.AudioCacheSaver.broadcast.CANCELLED");
            saveFilter.addAction("com.mivorio.dev128364.app353262.AudioCacheSaver.broadcast.ERROR");
            saveFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null)
            {
                registerAppReceiver(saverReceiver, saveFilter);
                // The save bookkeeping starts cleared, so no leftover name makes saveCache skip
                // the first save.
                isSaving = false;
                saveFileName = "";
            }
        }
        if (loaderReceiver == null)
        {
            IntentFilter loadFilter = new IntentFilter("com.mivorio.dev128364.app353262.AudioCacheLoader.broadcast.LOADED");
            loadFilter.addAction("com.mivorio.dev128364.app353262.AudioCacheLoader.broadcast.CANCELLED");
            loadFilter.addAction("com.mivorio.dev128364.app353262.AudioCacheLoader.broadcast.ERROR");
            loadFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null)
            {
                registerAppReceiver(loaderReceiver, loadFilter);
                // Likewise the load bookkeeping starts cleared, so loadCache accepts the first
                // requested file.
                isLoading = false;
                loadFileName = "";
            }
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        // The RECEIVER_NOT_EXPORTED flag exists from Tiramisu on and limits these receivers to
        // broadcasts sent from inside this app; older releases use the two-argument registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else
        {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy()
    {
        // Receivers are unregistered before the final save, so the saver's outcome for that save
        // is never handled by this instance.
        if (downloaderReceiver != null)
        {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null)
        {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            isSaving = false;
            saveFileName = "";
        }
        if (loaderReceiver != null)
        {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            isLoading = false;
            loadFileName = "";
        }
        // The save must run while `cache` is still set, because saveCache does nothing without a
        // map; it writes only when a file was actually loaded.
        saveCache(loadedFileName);
        if (cache != null)
        {
            // The listener is detached before the map is dropped so the map no longer calls back
            // into this destroyed service.
            cache.addListener(null);
        }
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent.getAction();
        // The START action only brings the service up; SET_ITEM and any unknown action also fall
        // through with no effect.
        if (!action.equals("com.mivorio.dev128364.app353262.AudioCache.action.START"))
        {
            if (action.equals("com.mivorio.dev128364.app353262.AudioCache.action.SAVE_CACHE"))
            {
                String fileName = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILENAME");
                if (fileName == null || fileName.length() == 0)
                {
                    // A missing or empty FILENAME falls back to the fixed default cache file name;
                    // LOAD_CACHE below uses the same default.
                    fileName = "com.mivorio.dev128364.app353262_cache.dat";
                }
                // saveCache still writes only when this name matches the loaded file, so a
                // SAVE_CACHE for any other name is ignored.
                saveCache(fileName);
            } else
            if (action.equals("com.mivorio.dev128364.app353262.AudioCache.action.LOAD_CACHE"))
            {
                String fileName = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILENAME");
                if (fileName == null || fileName.length() == 0)
                {
                    fileName = "com.mivorio.dev128364.app353262_cache.dat";
                }
                loadCache(fileName);
            } else
            if (!action.equals("com.mivorio.dev128364.app353262.AudioCache.action.SET_ITEM"))
            {
                if (action.equals("com.mivorio.dev128364.app353262.AudioCache.action.DOWNLOAD"))
                {
                    String cacheUri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
                    boolean overwriteFile = intent.getBooleanExtra("com.mivorio.dev128364.app353262.extra.OVERWRITE",
                            false);
                    boolean playOnCompletion = intent.getBooleanExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", false);
                    // The key, OVERWRITE and AUTOPLAY come from the intent; a missing FROM_URI
                    // gives null, which startDownload rejects.
                    startDownload(cacheUri, overwriteFile, playOnCompletion);
                } else
                if (action.equals("com.mivorio.dev128364.app353262.AudioCache.action.DELETE"))
                {
                    String cacheUri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
                    deleteItem(cacheUri);
                }
            }
        }
        // NOT_STICKY keeps the system from recreating the service after it is killed unless a new
        // start intent arrives.
        return START_NOT_STICKY;
    }



    @Override
    public final void setBoolean(String key, boolean value)
    {
        if (cache != null)
        {
            cache.setBoolean(key, value);
        }
    }

    @Override
    public final void setString(String key, String path)
    {
        if (cache != null)
        {
            cache.setString(key, path);
        }
    }

    @Override
    public final void setState(String key, CacheStatus itemState)
    {
        if (cache != null)
        {
            cache.setState(key, itemState);
        }
    }

    @Override
    public final void setStateWithValue(String key, int state, CacheStatus itemState)
    {
        if (cache != null)
        {
            cache.setStateWithValue(key, state, itemState);
        }
    }

    @Override
    public final void setInt(String key, int state)
    {
        if (cache != null)
        {
            cache.setInt(key, state);
        }
    }

    @Override
    public final void addListener(CacheListener listener)
    {
        // Kept on the service only; the maps report through the forwarders added in onCreate and
        // by the loader receiver.
        this.listener = listener;
    }

    final void saveCache(String fileName)
    {
        // Only the loaded file is saved: a map that was never loaded would overwrite it.
        if (fileName != null && fileName.length() > 0 && fileName.equals(loadedFileName))
        {
            if (cache != null)
            {
                // A save of the same name already in flight is not started twice; saveFileName is
                // cleared only when the saver reports that name.
                if (!fileName.equals(saveFileName))
                {
                    Intent saveIntent = new Intent(this, AudioCacheSaver.class);
                    // The map travels to AudioCacheSaver as a Parcelable extra, so this cast
                    // requires `cache` to be an AudioCacheMap.
                    saveIntent.putExtra("com.mivorio.dev128364.app353262.extra.AUDIO_CACHE", (AudioCacheMap) cache);
                    saveIntent.putExtra("com.mivorio.dev128364.app353262.extra.FILENAME", fileName);
                    isSaving = true;
                    saveFileName = fileName;
                    startService(saveIntent);
                }
            }
        }
    }

    final void loadCache(String fileName)
    {
        if (fileName != null && fileName.length() > 0)
        {
            if (cache != null)
            {
                // A load of the same name already in flight is not started again; loading does not
                // wait for a save that is running.
                if (!fileName.equals(loadFileName))
                {
                    Intent loadIntent = new Intent(this, AudioCacheLoader.class);
                    loadIntent.putExtra("com.mivorio.dev128364.app353262.extra.FILENAME", fileName);
                    isLoading = true;
                    loadFileName = fileName;
                    startService(loadIntent);
                    // Clearing a matching pending name keeps the saver receiver from starting this
                    // same load a second time.
                    if (fileName.equals(pendingLoadFileName))
                    {
                        pendingLoadFileName = "";
                    }
                }
            }
        }
    }

    public static class AudioCacheLoaderReceiver extends BroadcastReceiver
    {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service)
        {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev128364.app353262.AudioCacheLoader.broadcast.LOADED".equals(action))
            {
                String filename = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILENAME");
                // Only the reply for the load now in flight is used; a LOADED for a name that was
                // superseded is ignored and its map dropped.
                if (filename != null && filename.equals(service.loadFileName))
                {
                	service.loadedFileName = filename;
                	// The loaded map replaces the current one as a whole, and from then on every
                	// delegating method reads and writes the new map.
                	service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev128364.app353262.extra.AUDIO_CACHE");
                	if (filename.equals(service.pendingLoadFileName))
                    {
                		service.pendingLoadFileName = "";
                    }
                    // The new map gets its own forwarder, since the listener added in onCreate
                    // stays on the old map.
                    service.cache.addListener(new CacheLoaderForwarder(this));
                    service.broadcastLoaded(filename);
                    // The flags are cleared last, after the new map is installed and LOADED has
                    // been sent.
                    service.isLoading = false;
                    service.loadFileName = "";
                }
            } else
            if ("com.mivorio.dev128364.app353262.AudioCacheLoader.broadcast.CANCELLED".equals(action))
            {
            	String filename = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILENAME");
                // A cancelled or failed load leaves loadedFileName and the current map unchanged.
                if (filename != null && filename.equals(service.loadFileName))
                {
                	service.broadcastCancelled(filename);
                	service.isLoading = false;
                	service.loadFileName = "";
                }
            } else
            if ("com.mivorio.dev128364.app353262.AudioCacheLoader.broadcast.ERROR".equals(action))
            {
            	String filename = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILENAME");
                if (filename != null && filename.equals(service.loadFileName))
                {
                	service.broadcastError();
                	service.isLoading = false;
                	service.loadFileName = "";
                }
            }
        }
    }

    public static class AudioCacheSaverReceiver extends BroadcastReceiver
    {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service)
        {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev128364.app353262.AudioCacheSaver.broadcast.SAVED".equals(action))
            {
                String filename = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILENAME");
                // As with loads, only the outcome of the save now in flight is acted on; replies
                // for other names change nothing.
                if (filename != null && filename.equals(service.saveFileName))
                {
                	service.broadcastSaved(filename);
                	service.isSaving = false;
                	service.saveFileName = "";
                    // The queued file is loaded whether the save succeeded, was cancelled or
                    // failed, so a file switch always goes ahead once the save ends.
                    if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0)
                    {
                    	service.loadCache(service.pendingLoadFileName);
                    	// Cleared again here because loadCache leaves the pending name set when a
                    	// load of that same name is already in flight.
                    	service.pendingLoadFileName = "";
                    }
                }
            } else
            if ("com.mivorio.dev128364.app353262.AudioCacheSaver.broadcast.CANCELLED".equals(action))
            {
            	String filename = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILENAME");
                if (filename != null && filename.equals(service.saveFileName))
                {
                	service.broadcastCancelled(filename);
                	service.isSaving = false;
                	service.saveFileName = "";
                    if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0)
                    {
                    	service.loadCache(service.pendingLoadFileName);
                        service.pendingLoadFileName = "";
                    }
                }
            } else
            if ("com.mivorio.dev128364.app353262.AudioCacheSaver.broadcast.ERROR".equals(action))
            {
            	String filename = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FILENAME");
                if (filename != null && filename.equals(service.saveFileName))
                {
                	service.broadcastError();
                	service.isSaving = false;
                	service.saveFileName = "";
                    if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0)
                    {
                    	service.loadCache(service.pendingLoadFileName);
                    	service.pendingLoadFileName = "";
                    }
                }
            }
        }
    }

    public static class FileDownloaderReceiver extends BroadcastReceiver
    {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service)
        {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            String uri;
            if ("com.mivorio.dev128364.app353262.FileDownloader.broadcast.DOWNLOADING".equals(action))
            {
                uri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
                if (uri != null && uri.length() > 0)
                {
                    // Events for URIs no longer in the map, for example after another cache file
                    // was loaded, are ignored.
                    if (service.cache.hasEntry(uri))
                    {
                        String destPath = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.TO_PATH");
                        service.setState(uri, CacheStatus.DOWNLOADING);
                        service.broadcastDownloading(uri, destPath);
                    }
                }
            }
            if ("com.mivorio.dev128364.app353262.FileDownloader.broadcast.DOWNLOADED".equals(action))
            {
                uri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
                if (uri != null && uri.length() > 0)
                {
                    if (service.cache.hasEntry(uri))
                    {
                        String destPath = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.TO_PATH");
                        // The flag set here is the one deleteItem clears, marking that the file is
                        // now on disk.
                        service.setBoolean(uri, true);
                        // DOWNLOADED is set before the app broadcast, so listeners that query the
                        // state see the final value.
                        service.setState(uri, CacheStatus.DOWNLOADED);
                        boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", false);
                        service.broadcastDownloaded(uri, destPath, autoPlay);
                    }
                }
            } else
            if ("com.mivorio.dev128364.app353262.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                uri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && service.cache.hasEntry(uri))
                {
                    // A cancelled download only changes the item state; no CANCELLED event is sent
                    // to the app from here.
                    service.setState(uri, CacheStatus.CANCELLED);
                }
            } else
            if ("com.mivorio.dev128364.app353262.FileDownloader.broadcast.ERROR".equals(action))
            {
                uri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && service.cache.hasEntry(uri))
                {
                    // ERROR is set before either error broadcast below is sent.
                    service.setState(uri, CacheStatus.ERROR);
                    String errorMessage = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.ERROR_MESSAGE");
                    // When the downloader's ERROR carries a message, it goes out as ERROR_MESSAGE
                    // with the URI. Without one, the generic ERROR with an empty FILE is sent.
                    if (errorMessage != null && errorMessage.length() > 0)
                    {
                        service.broadcastErrorMessage(uri, errorMessage);
                    } else
                    {
                        service.broadcastError();
                    }
                }
            }
        }
    }
}
