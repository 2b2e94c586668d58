/*
 * Drives the feed-refresh service against a local HTTP server and reads what it stored back
 * through the feed-items provider. Each test sets the shared body, gzip and corrupt fields, then
 * calls refresh. Refresh builds the service intent with a channel id, a URL and optional boolean
 * flags, calls onHandleIntent on the test thread and drains the main looper. column queries one
 * column for one channel ordered by _id, so assertions see items in insertion order. A new server
 * on a new port is made for every test.
 */
package com.mivorio.dev128364.app353262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RssServiceTest {
  /**
   * The single %s takes the item elements, and the channel title is always C.
   */
  private static final String RSS = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>C</title>%s</channel></rss>";
  private HttpServer server;
  private String body;
  /**
   * The handler reads gzip and corrupt on every request, so setting them mid-test affects every
   * later refresh in that test.
   */
  private boolean gzip;
  private boolean corrupt;

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system pick a free port, which url() reads back.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // body is read per request, so refresh can swap the feed before each call without restarting
      // the server.
      byte[] bytes = body.getBytes("UTF-8");
      if (gzip) {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(zipped)) {
          z.write(bytes);
        }
        bytes = zipped.toByteArray();
        // Index 10 is the first byte after the fixed 10-byte gzip header, so only compressed data
        // is damaged.
        if (corrupt) {
          bytes[10] = (byte) 0xFF; // the first deflate block names no valid type
        }
        exchange.getResponseHeaders().add("Content-Encoding", "gzip");
      }
      // The declared length is the byte count actually sent, compressed or not.
      exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private String url() {
    // The context is mounted at "/", so the /feed path is answered like any other.
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/feed";
  }

  /**
   * For example, rssItems("a", "b") yields two items titled "T a" and "T b" with guids a and b.
   */
  private static String rssItems(String... guids) {
    StringBuilder sb = new StringBuilder();
    for (String g : guids) {
      sb.append("<item><title>T ").append(g).append("</title><guid>").append(g).append("</guid></item>");
    }
    return String.format(RSS, sb);
  }

  /** Serves the feed and runs one refresh of it for the channel, as a started intent would. */
  private void refresh(String feed, long channel, String url, String... flags) {
    body = feed;
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssService.class)
        .putExtra("CHANNEL_ID", channel).putExtra("URL", url);
    for (String flag : flags) {
      intent.putExtra(flag, true);
    }
    // Calling onHandleIntent directly, rather than starting the service, runs the whole refresh
    // synchronously before the next line.
    Robolectric.buildService(RssService.class, intent).create().get().onHandleIntent(intent);
    // Idling the main looper runs anything the service posted there, such as toasts, before the
    // assertions.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Filtering on channel_id keeps each test's channels apart, and ordering by _id returns rows in
   * the order they were inserted.
   */
  private static List<String> column(long channel, String column) {
    List<String> values = new ArrayList<String>();
    try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(FeedItemsProvider.CONTENT_URI,
        new String[] {column}, "channel_id=?", new String[] {String.valueOf(channel)}, "_id")) {
      while (c.moveToNext()) {
        values.add(c.getString(0));
      }
    }
    return values;
  }

  @Test
  public void rssFeedLandsWithBroadcastsAndRefreshDate() {
    refresh(rssItems("a", "b"), 7L, url());
    assertEquals(Arrays.asList("a", "b"), column(7L, "guid"));
    assertEquals(Arrays.asList("T a", "T b"), column(7L, "title"));
    Application app = RuntimeEnvironment.getApplication();
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    assertEquals("com.mivorio.dev128364.app353262.intent.action.FEED_STARTING", sent.get(0).getAction());
    assertEquals("com.mivorio.dev128364.app353262.intent.action.FEED_PROCESSED", sent.get(1).getAction());
    assertEquals(url(), sent.get(0).getStringExtra("URL"));
    assertEquals(url(), sent.get(1).getStringExtra("URL"));
    // Refresh dates are keyed by the channel id as a string, and an empty string is read when none
    // was stored.
    String refreshed = app.getSharedPreferences("com.mivorio.dev128364.app353262.RssRefreshDates", 0).getString("7", "");
    assertTrue(refreshed.compareTo(column(7L, "last_update").get(0)) <= 0);
  }

  @Test
  public void atomFeedLands() {
    // In the Atom entry, id becomes the guid, the alternate link's href becomes the link, and the
    // author's name becomes the author.
    refresh("<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>C</title><entry><id>urn:e1</id><title>E1</title>"
        + "<link rel=\"alternate\" href=\"http://h/e1\"/><author><name>Ann</name></author></entry></feed>", 8L, url());
    assertEquals(Arrays.asList("urn:e1"), column(8L, "guid"));
    assertEquals(Arrays.asList("http://h/e1"), column(8L, "link"));
    assertEquals(Arrays.asList("Ann"), column(8L, "author"));
  }

  @Test
  public void rdfFeedLands() {
    // In RSS 1.0, items sit beside the channel rather than inside it, and dc:date is expected back
    // as pub_date unchanged.
    refresh("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\""
        + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel rdf:about=\"http://h/\"><title>C</title></channel>"
        + "<item rdf:about=\"http://h/1\"><title>R1</title><link>http://h/1</link><dc:date>2020-01-02</dc:date></item>"
        + "</rdf:RDF>", 9L, url());
    assertEquals(Arrays.asList("R1"), column(9L, "title"));
    assertEquals(Arrays.asList("2020-01-02"), column(9L, "pub_date"));
  }

  @Test
  public void gzipFeedIsRead() {
    gzip = true;
    refresh(rssItems("z"), 10L, url());
    assertEquals(Arrays.asList("z"), column(10L, "guid"));
  }

  @Test
  public void unknownFormatFallsBackToRssAndAtom() {
    // The root tag lies beyond the 1024 sniffed bytes, so neither format is detected.
    char[] pad = new char[1100];
    Arrays.fill(pad, 'x');
    String comment = "<?xml version=\"1.0\"?><!--" + new String(pad) + "-->";
    // substring(21) drops the 21-character XML declaration from the RSS text so it is not repeated
    // after the padded comment.
    refresh(comment + rssItems("r").substring(21), 11L, url());
    refresh(comment + "<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry><id>e</id></entry></feed>", 12L, url());
    assertEquals(Arrays.asList("r"), column(11L, "guid"));
    assertEquals(Arrays.asList("e"), column(12L, "guid"));
  }

  @Test
  public void pruneRemovesOnlyThisChannelsItemsMissingFromTheFeed() throws Exception {
    refresh(rssItems("a", "b", "c"), 1L, url());
    refresh(rssItems("x"), 2L, url());
    // The short pauses give each refresh a later clock reading than the one before it.
    Thread.sleep(5);
    // Without REMOVE_ITEMS_NOT_IN_FEED a refresh only adds: a and b stay although the feed lists
    // only c, and c is not stored twice.
    refresh(rssItems("c"), 1L, url());
    assertEquals(Arrays.asList("a", "b", "c"), column(1L, "guid"));
    Thread.sleep(5);
    // With the flag set, a and c are removed and d is added after b, while channel 2's x is left
    // alone.
    refresh(rssItems("b", "d"), 1L, url(), "REMOVE_ITEMS_NOT_IN_FEED");
    assertEquals(Arrays.asList("b", "d"), column(1L, "guid"));
    assertEquals(Arrays.asList("x"), column(2L, "guid"));
    // A fetch that fails removes nothing.
    Thread.sleep(5);
    // Port 1 on localhost is used as an address with nothing listening, so the connection fails
    // before any feed is read.
    refresh("", 1L, "http://127.0.0.1:1/feed", "REMOVE_ITEMS_NOT_IN_FEED");
    assertEquals(Arrays.asList("b", "d"), column(1L, "guid"));
  }

  @Test
  public void errorsShowToasts() {
    // The item element is never closed, so the parse fails.
    refresh("<rss><channel><item></channel>", 3L, url());
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
    // "feed" has no scheme or host, so it cannot be opened as a URL.
    refresh("", 3L, "feed");
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_url_unable_to_process_data),
        ShadowToast.getTextOfLatestToast());
    gzip = true;
    corrupt = true;
    refresh(rssItems("q"), 3L, url());
    // The expected text is the decompressor's own exception message, not a string resource.
    assertEquals("invalid block type", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void mediaAreStoredOnlyWhenSupported() {
    // One item carries three image or media sources: an img inside the escaped description HTML,
    // an audio enclosure, and a media:content element.
    String feed = String.format(RSS, "<item xmlns:media=\"http://search.yahoo.com/mrss/\"><guid>g</guid>"
        + "<description>&lt;img src=\"http://h/pin.jpg\"&gt;</description><enclosure url=\"http://h/a.mp3\" type=\"audio/mpeg\"/>"
        + "<media:content url=\"http://h/p.jpg\"/></item>");
    refresh(feed, 20L, url());
    refresh(feed, 21L, url(), "MEDIA_SUPPORT");
    refresh(feed.replace("<enclosure", "<x"), 22L, url(), "FLICKR_ACTIVITY");
    refresh(feed, 23L, url() + "?www.pinterest.com");
    // The list holds a single null, meaning one row was stored with no media_url.
    assertEquals(Arrays.asList((String) null), column(20L, "media_url"));
    assertEquals(Arrays.asList("http://h/a.mp3"), column(21L, "media_url"));
    assertEquals(Arrays.asList("http://h/p.jpg"), column(22L, "media_url"));
    assertEquals(Arrays.asList("http://h/pin.jpg"), column(23L, "image_url"));
  }
}
