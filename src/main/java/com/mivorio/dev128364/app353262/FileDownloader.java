/*
 * Downloads one URI per queued intent into a local file on the IntentService worker thread and
 * reports each stage through DEFAULT-category broadcasts: DOWNLOADING, PROGRESS, DOWNLOADED, ERROR
 * and CANCELLED. onStartCommand runs on the main thread and acts on CANCEL actions at once.
 * onHandleIntent reads the request extras, calls downloadFile, and then sends either the cancelled
 * or the completed broadcast. Both threads share currentUri, the cancelled flag and the current
 * DownloadTask, and a cancel sets both the service flag and the task's own flag.
 */
package com.mivorio.dev128364.app353262;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

	// URI of the download currently being handled.
	private volatile String currentUri;
	
	// Set once the current download has been cancelled.
	private volatile boolean cancelled;
	 
	/**
	 * Replaced for each download in downloadFile, and never cleared afterwards; onStartCommand and
	 * onDestroy set its cancelled flag from the main thread.
	 */
	DownloadTask task;
	
	/**
	 * An {@link IntentService} subclass for handling asynchronous task requests
	 */
	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Download a file to the specified location.
	 */
	private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableContentTypes, boolean overwrite) {
		// Returns the target file on success, or when it already exists and overwrite is false.
		// Returns null on null inputs or on an IOException; null inputs return before any
		// broadcast.
		if (fromUri == null || toPath == null) {
			return null;
		}
		File file = new File(toPath);
		// TO_PATH may name a folder, in which case the file name is guessed from the URI; this
		// IllegalArgumentException is thrown before the try block, so it sends no ERROR broadcast.
		if (file.isDirectory()) {
			String filename = URLUtil.guessFileName(fromUri, null, null);
			if (filename == null) {
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			}
			file = new File(file, filename);
		}
		// With overwrite false, an existing file is returned without opening a connection or
		// sending DOWNLOADING, and onHandleIntent then reports it as DOWNLOADED.
		if (!overwrite && file.exists()) {
			return file;
		}
		
		// The lock is not reference counted, so the single release in finally frees it; an acquire
		// that throws UnsupportedOperationException is only logged and the download goes on.
		WifiManager.WifiLock lock = ((WifiManager)getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
		try {
			if (lock != null) {
				lock.setReferenceCounted(false);
				try {
					lock.acquire();
				} catch (UnsupportedOperationException uoe) {
					uoe.printStackTrace();
				}
			}
			
			// Notify caller that download is about to begin.
			String toFilename = file.getAbsolutePath();
			Intent intent = new Intent();
			intent.setAction("com.mivorio.dev128364.app353262.FileDownloader.broadcast.DOWNLOADING");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", fromUri);
			intent.putExtra("com.mivorio.dev128364.app353262.extra.TO_PATH", toFilename);
			sendBroadcast(intent);

			this.task = new DownloadTask(this, fromUri);
			if (fromUri == null) {
				throw new IllegalArgumentException("spec cannot be null");
			}
			HttpURLConnection connection = ConnectionFilter.openConnection(fromUri, acceptHeader, null, 30000, 60000);
			if (connection != null) {
				// Reject responses whose content type is in the unacceptable list.
				if (unacceptableContentTypes != null && ConnectionFilter.hasContentType(connection, unacceptableContentTypes)) {
					connection.disconnect();
					throw new FileNotFoundException("Unacceptable content-type.");
				}
				ConnectionFilter.download(connection, file, this.task);
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			
			// Notify caller of download error.
			String errorMessage = e.getMessage();
			sendErrorBroadcast(fromUri, errorMessage);
			
		} finally {
			if (lock != null && lock.isHeld()) {
				lock.release();
			}
		}
		return null;
	}
	

	private void sendCancelledBroadcast(String fromUri) {
		Intent intent = new Intent();	
		intent.setAction("com.mivorio.dev128364.app353262.FileDownloader.broadcast.CANCELLED");
		intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", fromUri);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
	
	private void sendErrorBroadcast(String fromUri, String errorMessage) {
		Intent intent = new Intent();	
		intent.setAction("com.mivorio.dev128364.app353262.FileDownloader.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev128364.app353262.extra.ERROR_MESSAGE", errorMessage);
		sendBroadcast(intent);		
	}
	
	/**
	 * Package-visible and final so other classes in this package can report progress; both byte
	 * counts are passed through unchanged as long extras.
	 */
	final void sendProgressBroadcast(String fromUri, long progressBytes, long totalBytes) {
		Intent intent = new Intent();	
		intent.setAction("com.mivorio.dev128364.app353262.FileDownloader.broadcast.PROGRESS");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev128364.app353262.extra.PROGRESS_BYTES", progressBytes);
		intent.putExtra("com.mivorio.dev128364.app353262.extra.TOTAL_BYTES", totalBytes);
		sendBroadcast(intent);
	}
	
	@Override
	public void onDestroy() {
		// Destruction counts as a cancel: both flags are set, so when downloadFile returns,
		// onHandleIntent sends CANCELLED rather than DOWNLOADED.
		cancelled = true;
		// Cancel the current download.
		if (this.task != null) {
			this.task.cancelled = true;
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// CANCEL requests were handled in onStartCommand; a new download starts uncancelled.
		if ("com.mivorio.dev128364.app353262.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			return;
		}
		cancelled = false;
		this.currentUri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
		
		String toPath = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableContentTypes = intent.getStringArrayListExtra("com.mivorio.dev128364.app353262.extra.UNACCEPTABLE_MIME_TYPES");
		// OVERWRITE defaults to true and AUTOPLAY to false when absent; AUTOPLAY is only echoed
		// into the DOWNLOADED broadcast.
		boolean overwrite = intent.getBooleanExtra("com.mivorio.dev128364.app353262.extra.OVERWRITE", true);
		if (this.currentUri != null && toPath != null) {
			File file = downloadFile(this.currentUri, toPath, acceptHeader, unacceptableContentTypes, overwrite);
			// Checked after downloadFile returns, so a cancel during the transfer suppresses
			// DOWNLOADED even when a file object came back.
			if (cancelled) {
				sendCancelledBroadcast(this.currentUri);
				return;
			}
			if (file != null) {
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", false);
				String fromUri = this.currentUri;
				String toFilename = file.getAbsolutePath();
				// Notify caller the download is complete.
				Intent broadcastIntent = new Intent();	
				broadcastIntent.setAction("com.mivorio.dev128364.app353262.FileDownloader.broadcast.DOWNLOADED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.mivorio.dev128364.app353262.extra.FROM_URI", fromUri);
				broadcastIntent.putExtra("com.mivorio.dev128364.app353262.extra.TO_PATH", toFilename);
				broadcastIntent.putExtra("com.mivorio.dev128364.app353262.extra.AUTOPLAY", autoplay);
				sendBroadcast(broadcastIntent);
			}
		}
		else {
			sendErrorBroadcast(this.currentUri, getString(R.string.error_invalid_parameters));
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handle cancel instructions here!
		
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals("com.mivorio.dev128364.app353262.FileDownloader.action.CANCEL")) {
				// Cancel if no URI is given or it matches the current download.
				String uri = intent.getStringExtra("com.mivorio.dev128364.app353262.extra.FROM_URI");
				// && binds tighter than ||. With currentUri equal to u, an extra of null or u
				// cancels the download, while an empty string never cancels.
				if (uri == null || uri.length() > 0 && uri.equals(this.currentUri)) {
					cancelled = true;
					// Cancel the current download.
					if (this.task != null) {
						this.task.cancelled = true;
					}
					sendCancelledBroadcast(this.currentUri);
					// stopSelf without a start id asks the service to stop even if other download
					// intents are still queued.
					stopSelf();
				}
			}
		}
		// The super call still queues every intent, CANCEL ones included; onHandleIntent skips them.
		return super.onStartCommand(intent, flags, startId);
	}
}
