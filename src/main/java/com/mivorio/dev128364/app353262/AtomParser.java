/*
 * Receives SAX-style start and end events and writes item fields into the FeedWriter passed as
 * target. Attributes are read when a tag starts (links, thumbnails) and text when it ends (id,
 * title, dates, descriptions, author). A single inEntry flag, kept between calls, ties fields to
 * the open entry, so one instance parses one document at a time.
 */
package com.mivorio.dev128364.app353262;

import com.feed.parser.handler.ElementHandler;

import org.xml.sax.Attributes;

/**
 * Handles Atom entries, YouTube's media:group thumbnails and descriptions included. With the
 * internal media player on, a link with rel="enclosure" becomes the entry's playable media.
 */
public class AtomParser implements ElementHandler {
  static final String ATOM_NS = "http://www.w3.org/2005/Atom";
  static final String MEDIA_NS = "http://search.yahoo.com/mrss/";
  boolean internalMediaPlayer = false;
  private boolean inEntry = false;

  @Override
  public void startElement(String uri, String localName, Attributes attributes, Object target) {
    FeedWriter writer = (FeedWriter) target;
    if (uri.equals(ATOM_NS) && localName.equals("entry")) {
      inEntry = true;
      writer.beginItem();
    } else if (inEntry && uri.equals(ATOM_NS) && localName.equals("link")) {
      String rel = attributes.getValue("rel");
      // A link without rel counts as alternate, as Atom defines.
      if (rel == null || rel.equals("alternate")) {
        writer.setItemValue("link", attributes.getValue("href"));
      } else if (rel.equals("enclosure") && internalMediaPlayer) {
        writer.setItemValue("media_url", attributes.getValue("href"));
        writer.setItemValue("media_type", attributes.getValue("type"));
      }
    } else if (inEntry && uri.equals(MEDIA_NS) && localName.equals("thumbnail")) {
      writer.setItemValue("image_url", attributes.getValue("url"));
    }
  }

  @Override
  public void endElement(String uri, String localName, String text, Object target) {
    if (!inEntry) {
      return;
    }
    FeedWriter writer = (FeedWriter) target;
    if (uri.equals(ATOM_NS)) {
      if (localName.equals("entry")) {
        // Cleared before endItem, so any later element falls outside the entry.
        inEntry = false;
        writer.endItem();
      } else if (localName.equals("id")) {
        writer.setItemValue("guid", text);
      } else if (localName.equals("title")) {
        writer.setItemValue("title", text);
      } else if (localName.equals("summary") || localName.equals("content")) {
        writer.setItemValue("description", text);
      } else if (localName.equals("published") || localName.equals("updated")) {
        writer.setItemValue("pub_date", text);
      } else if (localName.equals("name")) {
        writer.setItemValue("author", text);
      }
    } else if (uri.equals(MEDIA_NS) && localName.equals("description")) {
      writer.setItemValue("description", text);
    }
  }
}
