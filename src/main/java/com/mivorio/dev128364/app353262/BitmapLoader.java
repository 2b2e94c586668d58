/*
 * Downloads an image from a URL and decodes it into a Bitmap in one blocking call, turning any I/O
 * failure into a null result.
 */
package com.mivorio.dev128364.app353262;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches and decodes an image. Blocks, so it runs on LoadWorker's thread.
 */
final class BitmapLoader {
	/**
	 * @return the decoded image, or null if it could not be fetched or decoded
	 */
	static Bitmap loadBitmap(final String url) {
		try {
			final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				final InputStream in = conn.getInputStream();
				try {
					// decodeStream also returns null when the bytes are not an image, so null
					// covers both a failed fetch and a failed decode.
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				// The nested finally blocks close the stream before the connection is released,
				// even when decoding throws.
				conn.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
