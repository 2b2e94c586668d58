package com.mivorio.dev128364.app353262;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads ICY metadata from a stream URL in the background and reports the stream title and name to
 * a listener on the main thread.
 */
final class StreamMetadataTask extends AsyncTask<String, Void, StreamMetadata> {

	private String url;
	private MetadataListener listener;
	private long startTime;
	private long streamStartTime;
	private long timeoutMillis; 
	private boolean finished;
	
	/**
	 * timeoutMillis bounds only the scan for header lines sent inside the stream body.
	 */
	public StreamMetadataTask(final MetadataListener listener, final long timeoutMillis) {
		super();
		this.finished = false;
		this.listener = listener;
		this.timeoutMillis = timeoutMillis;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final StreamMetadata doInBackground(final String... params) {
		return fetchMetadata(params);
	}

	/**
	 * Fetches the metadata from the server.
	 * @param params only params[0] is used and contains the URL
	 * @return the stream metadata
	 */
	private StreamMetadata fetchMetadata(final String... params) {
		StreamMetadata res = new StreamMetadata();
		InputStream iStream = null;
		try 
		{					
			// At least one parameter is required, and params[0] is the stream URL.
			url = params[0];
			int metaDataInterval = -1;
			startTime = System.currentTimeMillis();
			URL oUrl = new URL(url);
			URLConnection conn = oUrl.openConnection();
			// "Icy-MetaData: 1" asks the server to interleave metadata blocks with the audio.
			// Without it no metadata interval is announced.
			conn.setRequestProperty("Icy-MetaData", "1");
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Accept", "*/*");
			conn.connect();
			
			Map<String, List<String>> headers = conn.getHeaderFields();
			iStream = new BufferedInputStream(conn.getInputStream());
			
			if(headers.containsKey("icy-name")) {
				res.streamName = headers.get("icy-name").get(0);
			}
			
			if (!headers.containsKey("icy-metaint")) 
			{
				// No metadata interval in the response headers: give up for the filtered content types,
				// otherwise look for it in header lines at the start of the stream.
				final List<String> contentTypeList = new ArrayList<String>(AudioContentTypes.types.size() + ImageContentTypes.types.size() + ExcludedContentTypes.types.size() + VideoContentTypes.types.size());
				contentTypeList.addAll(AudioContentTypes.types);
				contentTypeList.addAll(ImageContentTypes.types);
				contentTypeList.addAll(ExcludedContentTypes.types);
				contentTypeList.addAll(VideoContentTypes.types);
				if (ConnectionFilter.hasContentType(conn, contentTypeList)) 
				{
					finished = true;
					return res;
				}
				{
					// Reads one byte at a time into a 4096-char ring buffer until the CRLF CRLF
					// that ends the header lines appears. Only the latest 4096 chars are kept.
					final CharRingBuffer headerCharBuffer = new CharRingBuffer(4096);
					int i = 0;
					int readCount = 0;
					boolean timedOut = false;
					final long startReadTime = System.currentTimeMillis();
					while ((i = iStream.read()) != -1) 
					{
						headerCharBuffer.addLast((char)i);
						if (headerCharBuffer.endsWithSequence("\r\n\r\n")) 
						{
							break;
						}
						if (isCancelled()) {
							return res;
						}
						// the timeout is only checked every 32768 bytes
						if (readCount++ > 32768)
						{
							readCount = 0;
							long elapsedMillis = System.currentTimeMillis() - startReadTime;
							// A negative elapsed time, caused by the clock moving back, also
							// counts as a timeout.
							if (elapsedMillis < 0 || elapsedMillis >= timeoutMillis)
							{
								timedOut = true;
								break;
							}
						}						
					}
					if (timedOut)
					{
						finished = true;
						return res;
					}				
					Pattern p = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
					Matcher m = p.matcher(headerCharBuffer.toString());
					if (m.find()) 
					{
						metaDataInterval = Integer.parseInt(m.group(2));
					}											
				}
			} else {
				metaDataInterval = Integer.parseInt(headers.get("icy-metaint").get(0));
			}
			
			// -1 means no interval was found in either place, so there is no metadata block to
			// read.
			if (metaDataInterval == -1) 
			{
				finished = true;
				return res;
			}
			
			{
				StringBuilder buffer;
				int next;
				int metaLength = 0;
				int metaDataLength = 4080;
				streamStartTime = System.currentTimeMillis();
				buffer = new StringBuilder(metaDataLength);
				// The stream layout is metaDataInterval audio bytes, then one length byte, then
				// the metadata. With an interval of 16000, byte 16001 holds the length, and a
				// value of 2 means 32 metadata bytes.
				int bytesBeforeMetadata = metaDataInterval;
				int bytesRead = 0;
				while ((next = iStream.read()) != -1) 
				{
					bytesRead++;
					// the byte after the audio block holds the metadata length in units of 16 bytes
					if (bytesRead == bytesBeforeMetadata + 1) 
					{
						metaLength = next * 16;
					}
					// the metadata follows the length byte: bytesBeforeMetadata + 2 up to and
					// including bytesBeforeMetadata + 1 + metaLength
					boolean inData = bytesRead > bytesBeforeMetadata + 1 && (bytesRead <= (bytesBeforeMetadata + 1 + metaLength));
					if (inData) 
					{
						if (next != 0) {
							// NUL padding is dropped. Each byte becomes one char, so text is read
							// as Latin-1.
							buffer.append((char) next);
						}
					}
					// Stops after the first metadata block's last byte, at end of stream, or on
					// cancellation. A length byte of 0 stops right after that byte.
					if (bytesRead < bytesBeforeMetadata + 1 + metaLength && !isCancelled())
					{
						continue;
					}
					break;
				}
				String metaString = buffer.toString();
				Map<String, String> meta = parseKeyValues(metaString);
				// Only StreamTitle is used, and other keys are ignored.
				if (meta.containsKey("StreamTitle")) 
				{
					res.streamTitle = meta.get("StreamTitle");
					res.streamTitle = res.streamTitle.trim();
				}
			}
		} 
		catch (MalformedURLException e) 
		{
			// no metadata available; return what was collected so far
		} 
		catch (IOException e) 
		{
			// no metadata available; return what was collected so far
		}
		finally 
		{
			if (iStream != null) 
			{
				try {
					iStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	/**
	 * Parses key-value pairs of metadata from stream in the format: key='value'
	 * @param meta the metadata string to parse
	 * @return a map of values
	 */
	private static Map<String, String> parseKeyValues(final String meta) {
		Map<String, String> res = new HashMap<String, String>();
		String[] line;
		// Splits on every ';', so a value containing ';' no longer matches and is dropped. Keys
		// must be ASCII letters. "StreamTitle='A - B';StreamUrl='';" yields StreamTitle = "A - B"
		// and StreamUrl = "".
		line = meta.split(";");
		Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
		for (int i = 0; i < line.length; i++) 
		{
			Matcher m = p.matcher(line[i]);
			if (m.find()) 
			{
				res.put(m.group(1),m.group(2));
			}
		}
		return res;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected final void onCancelled() {
		// With the listener dropped, nothing is delivered after cancellation, and getUrl returns
		// "".
		listener = null;
		url = "";
		streamStartTime = 0;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(StreamMetadata result) {
		// Results are discarded after cancellation or clearListener. A null result is reported as
		// two empty strings.
		if (!isCancelled() && listener != null) {
			if (result != null) {
				listener.onStreamMetadata(result.streamTitle, result.streamName);
			} else {
				listener.onStreamMetadata("", "");
			}
		}
	 }

	/**
	 * Detaches the listener so that a running fetch finishes without reporting.
	 */
	public final void clearListener() {
		listener = null;
	}
	
	public final String getUrl() {
		return url != null ? url : "";
	}
	
}
