/*
 * Fetches the status page of the server behind the first URL argument in the background. It strips
 * markup, splits the text into seven comma-separated fields and builds a StreamSource; any failure
 * gives the shared empty instance. The listener is dropped on cancel and checked again in
 * onPostExecute, so a cancelled task never reports.
 */
package com.mivorio.dev128364.app353262;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the status page (/7.html) of the server of a live stream off the main thread and passes
 * the StreamSource to the listener only if the task was not cancelled.
 */
public final class TextLoadTask extends AsyncTask<String, Void, StreamSource> implements
        CancelableTask {

    private StreamSourceListener listener;

    public TextLoadTask(StreamSourceListener metadataListener) {
        listener = metadataListener;
    }

    /**
     * The page body is "current,status,peak,max,unique,bitrate,song title", possibly inside
     * html tags. A failed read or a short line gives StreamSource.empty().
     */
    private static StreamSource readStatus(String streamUrl) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(streamUrl);
            // Keeps only the protocol, host and port of the stream URL and replaces its path and
            // query with /7.html. A URL with no explicit port carries -1, which makes the
            // connection use the protocol's default port.
            conn = (HttpURLConnection) new URL(url.getProtocol(), url.getHost(), url.getPort(),
                    "/7.html").openConnection();
            // The server sends the page instead of the stream only to a browser agent.
            conn.setRequestProperty("User-Agent", "Mozilla/5.0");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), "ISO-8859-1"));
            StringBuilder body = new StringBuilder();
            String line;
            // readLine strips line breaks, so the lines are joined with nothing between them.
            while ((line = in.readLine()) != null) {
                body.append(line);
            }
            in.close();
            // A limit of 7 keeps commas inside the title: "5,1,9,100,4,128,Hello, World" gives the
            // title "Hello, World". The counters are trimmed one by one; the title keeps its inner
            // spaces.
            String[] fields = body.toString().replaceAll("<[^>]*>", "").trim().split(",", 7);
            if (fields.length == 7) {
                return new StreamSource(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                        Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                        Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
            }
        }
        catch (final IOException ioe) {
            ioe.printStackTrace();
        }
        catch (final RuntimeException rte) {
            // Includes a malformed number or a non-http address.
            rte.printStackTrace();
        }
        finally {
            if (conn != null) {
                // Runs on every path, including a failed connect or parse.
                conn.disconnect();
            }
        }
        return StreamSource.empty();
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(StreamSource source) {
        if (!isCancelled() && listener != null) {
            listener.onStreamResolved(source);
        }
    }

    @Override
    protected final StreamSource doInBackground(String... urls) {
        return readStatus(urls[0]);
    }
}
