/*
 * Gives the download code three steps in order. openConnection returns a connection already past
 * redirects and error codes. hasContentType lets the caller reject a body by MIME type. download
 * writes the body to disk, reports progress to a DownloadTask and polls its cancelled flag.
 * download takes over the connection and disconnects it in every case.
 */
package com.mivorio.dev128364.app353262;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Map;

/**
 * HTTP helpers: opening a connection that follows redirects, checking its content type, and
 * downloading its body to a file.
 */
final class ConnectionFilter {

    private ConnectionFilter() {
    }

    /**
     * Opens the URL and follows up to 5 redirects, across http and https too. A status of 400 or
     * more throws an IOException naming it.
     */
    static HttpURLConnection openConnection(String url, String acceptHeader, Map<String, String> headers,
            int connectTimeoutMs, int readTimeoutMs) throws IOException {
        URL target = new URL(url);
        // Redirects are followed by hand because automatic following is turned off. Each hop
        // reopens the connection with the same timeouts and headers.
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection c = (HttpURLConnection) target.openConnection();
            c.setConnectTimeout(connectTimeoutMs);
            c.setReadTimeout(readTimeoutMs);
            c.setInstanceFollowRedirects(false);
            if (acceptHeader != null) {
                c.setRequestProperty("Accept", acceptHeader);
            }
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    c.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            int code = c.getResponseCode();
            String location = c.getHeaderField("Location");
            // After five redirects, a 3xx response is returned to the caller as is, and so is a
            // 3xx with no Location header.
            if (code >= 300 && code < 400 && location != null && redirects < 5) {
                c.disconnect();
                // Resolving against target lets a relative Location such as /a/b keep the current
                // host and scheme.
                target = new URL(target, location);
                continue;
            }
            if (code >= 400) {
                c.disconnect();
                throw new IOException("HTTP " + code + " " + c.getResponseMessage());
            }
            return c;
        }
    }

    /**
     * True when the MIME type of the response (before any ';') is one of the types.
     */
    static boolean hasContentType(URLConnection c, Collection<String> types) {
        String type = c.getContentType();
        if (type == null) {
            return false;
        }
        int semi = type.indexOf(';');
        // For example, "audio/MPEG; charset=x" becomes "audio/MPEG", which matches "audio/mpeg"
        // because the compare ignores case.
        type = (semi >= 0 ? type.substring(0, semi) : type).trim();
        for (String t : types) {
            if (type.equalsIgnoreCase(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Streams the body to a temporary file, renamed to target only once complete. On cancel the
     * partial file is deleted and the method returns normally.
     */
    static void download(HttpURLConnection c, File target, DownloadTask task) throws IOException {
        File temp = new File(target.getPath() + ".part");
        // An unknown length (-1) becomes 0, so onProgress then receives a total of 0.
        long total = Math.max(c.getContentLength(), 0);
        long done = 0;
        InputStream in = c.getInputStream();
        OutputStream out = new FileOutputStream(temp);
        boolean complete = false;
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Cancellation is checked before each read, so at most the chunk already read, up to 8
            // KB, is written after it is set.
            while (!task.cancelled && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                task.onProgress(done, total);
            }
            out.close();
            // The rename runs only when not cancelled, so a cancelled download never replaces
            // target.
            complete = !task.cancelled && temp.renameTo(target);
            if (!complete && !task.cancelled) {
                throw new IOException("Unable to write " + target);
            }
        } finally {
            out.close();
            in.close();
            c.disconnect();
            // complete stays false on cancel, on a failed rename or on any exception, so the .part
            // file is removed in each of these cases.
            if (!complete) {
                temp.delete();
            }
        }
    }
}
