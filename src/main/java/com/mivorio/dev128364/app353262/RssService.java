package com.mivorio.dev128364.app353262;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.feed.parser.FeedParseException;
import com.feed.parser.FeedParser;
import com.feed.parser.handler.ElementHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * IntentService runs onHandleIntent on one worker thread, so the refresh intents sent to one
 * instance are handled one at a time.
 */
public class RssService extends IntentService {
  private WeakReference<Handler> handlerRef = null;
  // Keeps the Handler that handlerRef points at alive as long as the service.
  private Handler handler = null;

  // Writer and parser registry used to process the feed data
  private FeedWriter feedWriter = null;
  private ParserRegistry parserRegistry = new ParserRegistry();

  private long channelId = -1;
  private String currentUrl = "";
  /**
   * This count is static, so it is shared by every instance. It goes up before the fetch and down
   * after it, and FEED_PROCESSED is broadcast only when it is back to zero.
   */
  private static int activeRefreshCount = 0;


  /**
   * This is held statically so onDestroy can abort a parse that is still running on the worker
   * thread.
   */
  private static FeedParser<FeedWriter> activeParser = null;

  public RssService() {
    super("RssService");
  }

  private void postMessage(String message) {
    if (handlerRef != null) {
      Handler h = handlerRef.get();
      if (h != null) {
        h.post(new ToastRunnable(this, message));
      }
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // onCreate runs on the main thread, so this Handler posts the toasts from postMessage to the
    // UI thread rather than the worker.
    handlerRef = new WeakReference<Handler>(handler = new Handler());
  }

  @Override
  public void onDestroy() {
    if (activeParser != null) {
      activeParser.abort();
      activeParser = null;
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Bundle extras = intent.getExtras();
    // Reset this so a missing URL extra never reuses the URL from the previous intent in the
    // broadcasts.
    currentUrl = "";

    if (extras != null) {
      channelId = extras.getLong("CHANNEL_ID");
      currentUrl = extras.getString("URL");
      boolean bInternalMediaPlayer = extras.getBoolean("MEDIA_SUPPORT");
      boolean bFlickrSource = extras.getBoolean("FLICKR_ACTIVITY", false);
      boolean bYouTubeSource = extras.getBoolean("YOU_TUBE_FEED", false);
      if (bYouTubeSource) {
        // Internal media support is disabled for YouTube feeds
        bInternalMediaPlayer = false;
      }

      Intent feedIntent = new Intent();
      feedIntent.setAction("com.mivorio.dev128364.app353262.intent.action.FEED_STARTING");
      feedIntent.addCategory(Intent.CATEGORY_DEFAULT);
      feedIntent.putExtra("URL", currentUrl);
      feedIntent.putExtra("STARTING", true);
      sendBroadcast(feedIntent);

      // Count running refreshes so FEED_PROCESSED is only sent when all are done
      activeRefreshCount++;

      // Taken before the fetch. Items that this refresh does not rewrite keep an older
      // last_update, and the removal step below relies on that.
      String dateBeforeRefresh = DateParser.getCurrentDateString();

      String channelIdText = String.valueOf(channelId);
      SharedPreferences prefs = getSharedPreferences("com.mivorio.dev128364.app353262.RssRefreshDates", Context.MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
          // The key is the channel id as text. For example, channel 42 is stored under "42".
          editor.putString(channelIdText, dateBeforeRefresh);
          editor.commit();
        }
      }

      FeedParser<FeedWriter> oldParser = activeParser;
      // Set once the feed has been parsed, so a failed fetch removes no items.
      boolean bFeedRead = false;

      // Flickr sources skip format sniffing. They always use the RSS handler with media support
      // on.
      if (!bFlickrSource) {

        ContentResolver cr = getContentResolver();
        // Instantiate a writer object to process and write the parsed
        // data from the feed
        boolean bPinterest = false;
        if (currentUrl != null && !currentUrl.equals("")) {
          if (currentUrl.contains("www.pinterest.com")) {
            bPinterest = true;
          }
        }
        // Media support stays on for YouTube even though bInternalMediaPlayer was cleared above.
        this.feedWriter=new FeedWriter(cr, channelId, bInternalMediaPlayer || bYouTubeSource, bPinterest);

        // set user agent
        System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev128364.app353262)");

        // Create a new HTTP Client
        DefaultHttpClient defaultClient = new DefaultHttpClient();
        // Grab the params so we can set the timeout, user agent and redirect handling
        HttpParams params = defaultClient.getParams();

        HttpGet httpGetRequest=null;

        try {
          // build the GET request
          httpGetRequest=new HttpGet(currentUrl);
          // set timeout to 10 seconds
          params.setParameter("http.socket.timeout", new Integer(10000));
          // Set in the user agent for the parser through the httpclient use
          params.setParameter("http.useragent", "Mozilla/5.0 (com.mivorio.dev128364.app353262)");
          // Do not follow redirects
          HttpClientParams.setRedirecting(params, false);
          // HttpClient places the response in HttpResponse object
          HttpResponse httpResponse=defaultClient.execute(httpGetRequest);

          // Get the response body stream
          InputStream in=httpResponse.getEntity().getContent();
          InputStreamWrapper inputStreamWrapper = null;
          PushbackInputStream pbStrm = null;

          // The following block of code detects a gzip encoding and wraps the input stream with the
          // appropriate unzipping translator.

          Header header = httpResponse.getFirstHeader("Content-Encoding");
          // The header is compared case-insensitively, so "GZIP" also triggers decompression.
          if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
            // Wrap in gzip decompressor
            in=new GZIPInputStream(in);
          }

          try {
            // Read the first 1024 bytes (or less) to detect the feed format
            inputStreamWrapper = new InputStreamWrapper(in);
            // The pushback capacity must be at least the 1024 bytes sniffed below, or unread would
            // throw.
            pbStrm = new PushbackInputStream(inputStreamWrapper, 1024);
            byte[] buffer =  new byte[1024];
            // A read may return fewer than 1024 bytes, or -1 at end of stream. A tag cut off by a
            // short read is not detected, and the code then falls back to RSS plus Atom.
            int nRead = pbStrm.read(buffer);
            // Create a string of the first X bytes read into an array
            String feedStart = new String(buffer);
            boolean bRDF = feedStart.contains("<rdf:RDF");
            boolean bAtom = feedStart.contains("<feed");
            boolean bRSS = feedStart.contains("<rss");
            // Push the bytes back so the parser reads the whole stream
            if (nRead > 0) {
              // Only the bytes actually read are pushed back, so no zero padding reaches the
              // parser.
              pbStrm.unread(buffer, 0, nRead);
            }

            // failsafe: unknown format, try both RSS and Atom
            if (!bRDF && !bAtom && !bRSS) {
              bRSS = true;
              bAtom = true;
            }

            //building listOfParsers
            ArrayList<ElementHandler> listOfParsers = new ArrayList<ElementHandler>();
            // RDF needs both the channel handler and the item handler.
            if (bRDF) {
              parserRegistry.addParser(listOfParsers, new RdfParser(), bInternalMediaPlayer, bYouTubeSource, true);
              parserRegistry.addParser(listOfParsers, new RdfItemParser(), bInternalMediaPlayer, bYouTubeSource, true);
            }
            if (bRSS) {
              parserRegistry.addParser(listOfParsers, new RssParser(bInternalMediaPlayer), bInternalMediaPlayer, bYouTubeSource, true);
            }
            if (bAtom) {
              parserRegistry.addParser(listOfParsers, new AtomParser(), bInternalMediaPlayer, bYouTubeSource, true);
            }
            ElementHandler[] arrayOfParsers = listOfParsers.toArray(new ElementHandler[listOfParsers.size()]);

            FeedParser<FeedWriter> parser = new FeedParser<FeedWriter>(arrayOfParsers);
            // Publish the parser before parse() starts so onDestroy can abort it mid-stream.
            oldParser = activeParser;
            activeParser = parser;
            parser.parse(pbStrm, feedWriter);
            bFeedRead = true;
          } catch(FeedParseException pe) {
            postMessage(getString(R.string.error_parsing_xml));
          } catch (IOException ioe) {
            // A dropped connection or corrupt gzip data while sniffing the format
            postMessage(ioe.getMessage());
          } catch (Exception e) {
            // Other failures while reading or parsing the feed are ignored
          } finally {
            if (pbStrm != null){
              pbStrm.close();
            }
            in.close();
          }
        } catch(UnknownHostException uhe) {
          postMessage(getString(R.string.unable_to_resolve_host));
        } catch (IOException ioe) {
          postMessage(ioe.getMessage());
        } catch (IllegalArgumentException iae) {
          postMessage(iae.getMessage());
        } catch(IllegalStateException ise) {
          postMessage(getString(R.string.invalid_url_unable_to_process_data));
        }
      } else {
        ContentResolver cr = getContentResolver();

        // Instantiate a writer object to process and write the parsed
        // data from the feed
        this.feedWriter=new FeedWriter(cr, channelId, true, false);

        // set user agent
        System.setProperty("httpclient.useragent", "com.mivorio.dev128364.app353262");

        // Create a new HTTP Client
        DefaultHttpClient defaultClient = new DefaultHttpClient();
        // Grab the params so we can set the timeout and redirect handling
        HttpParams params = defaultClient.getParams();

        HttpGet httpGetRequest=null;

        try {
          // build the GET request
          httpGetRequest=new HttpGet(currentUrl);
          // set timeout to 10 seconds
          params.setParameter("http.socket.timeout", new Integer(10000));

          HttpClientParams.setRedirecting(params, false);// Do not follow redirects
          // HttpClient places the response in HttpResponse object
          HttpResponse httpResponse=defaultClient.execute(httpGetRequest);

          // Get the response body stream
          InputStream in=httpResponse.getEntity().getContent();
          PushbackInputStream pbStrm = null;

          // The following block of code detects a gzip encoding and wraps the input stream with the
          // appropriate unzipping translator.

          Header header = httpResponse.getFirstHeader("Content-Encoding");
          if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
            // Wrap in gzip decompressor
            in=new GZIPInputStream(in);
          }

          try {

            // The Flickr path never unreads any bytes. The pushback wrapper only feeds the parser.
            pbStrm = new PushbackInputStream(in, 1024);
            // make the new parser
            RssParser rssParser = new RssParser(true);

            // building listOfParsers
            ArrayList<ElementHandler> listOfParsers = new ArrayList<ElementHandler>();

            parserRegistry.addParser(listOfParsers, rssParser, true, false, false);

            ElementHandler[] arrayOfParsers = listOfParsers.toArray(new ElementHandler[listOfParsers.size()]);

            FeedParser<FeedWriter> parser = new FeedParser<FeedWriter>(arrayOfParsers);
            (activeParser = parser).parse(pbStrm, feedWriter);
            bFeedRead = true;
          } catch(FeedParseException pe) {
            postMessage(getString(R.string.error_parsing_xml));
          } catch (Exception e) {
            // Other failures while reading or parsing the feed are ignored
          } finally {
            if (pbStrm != null){
              pbStrm.close();
            }
            in.close();
          }
        } catch(UnknownHostException uhe) {
          postMessage(getString(R.string.unable_to_resolve_host));
        } catch (IOException ioe) {
          postMessage(ioe.getMessage());
        } catch (IllegalArgumentException iae) {
          postMessage(iae.getMessage());
        } catch(IllegalStateException ise) {
          postMessage(getString(R.string.invalid_url_unable_to_process_data));
        }
      }

      // Both branches end here, so the count is balanced whichever source was fetched.
      activeRefreshCount--;

      // Items of this channel whose last_update is older than the pre-fetch date were not written
      // by this refresh. Nothing is removed when the feed was not read.
      boolean bRemoveItemsNotInFeed = extras.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false);
      if (bRemoveItemsNotInFeed && bFeedRead) {
        // delete all items of this channel not updated by this refresh
        ContentResolver cr = getContentResolver();
        channelIdText = String.valueOf(channelId);
        String selection = "channel_id= ? AND last_update < ?";
        String[] selectionArgs = {channelIdText, dateBeforeRefresh};
        cr.delete(FeedItemsProvider.CONTENT_URI, selection, selectionArgs);
      }

      // The broadcast carries only this intent's URL, even when earlier refreshes were also
      // counted.
      if (activeRefreshCount == 0) {
        feedIntent = new Intent();
        feedIntent.setAction("com.mivorio.dev128364.app353262.intent.action.FEED_PROCESSED");
        feedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        feedIntent.putExtra("URL", currentUrl);
        feedIntent.putExtra("STARTING", false);
        sendBroadcast(feedIntent);
      }

      // Clear the parser so a later onDestroy does not abort one that has already finished.
      if (activeParser != null) {
        activeParser = null;
      }
    }
  }
}
