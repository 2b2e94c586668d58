/*
 * Maps the SAX callbacks of RSS items onto the FeedWriter passed as target. An unnamespaced item
 * start opens an item, child elements set item values, and the item's end closes it. The inItem
 * flag is the only state, so one instance must receive one document's events in order. Elements
 * outside an item are ignored, and namespaced children ending inside an item are passed to
 * RdfItemParser.setModuleValue.
 */
package com.mivorio.dev128364.app353262;

import com.feed.parser.handler.ElementHandler;

import org.xml.sax.Attributes;

/**
 * Handles RSS 0.9x / 2.0 items (elements without a namespace). With the internal media player on,
 * an enclosure or media:content becomes the item's playable media.
 */
public class RssParser implements ElementHandler {
  private final boolean internalMediaPlayer;
  /**
   * Set between an unnamespaced item's start and end, so channel-level title or link elements are
   * never written as item values.
   */
  private boolean inItem = false;

  public RssParser(boolean internalMediaPlayer) {
    this.internalMediaPlayer = internalMediaPlayer;
  }

  @Override
  public void startElement(String uri, String localName, Attributes attributes, Object target) {
    FeedWriter writer = (FeedWriter) target;
    if (uri.length() == 0 && localName.equals("item")) {
      inItem = true;
      writer.beginItem();
    } else if (inItem) {
      boolean media = (uri.length() == 0 && localName.equals("enclosure"))
          || (uri.equals(AtomParser.MEDIA_NS) && localName.equals("content"));
      // Media is taken only with the player flag on; without it an enclosure is skipped, and
      // media:content cannot match the thumbnail branch either.
      if (media && internalMediaPlayer) {
        writer.setItemValue("media_url", attributes.getValue("url"));
        writer.setItemValue("media_type", attributes.getValue("type"));
      } else if (uri.equals(AtomParser.MEDIA_NS) && localName.equals("thumbnail")) {
        writer.setItemValue("image_url", attributes.getValue("url"));
      }
    }
  }

  @Override
  public void endElement(String uri, String localName, String text, Object target) {
    if (!inItem) {
      return;
    }
    FeedWriter writer = (FeedWriter) target;
    if (uri.length() == 0) {
      if (localName.equals("item")) {
        inItem = false;
        writer.endItem();
      } else if (localName.equals("pubDate")) {
        writer.setItemValue("pub_date", text);
      } else if (localName.equals("title") || localName.equals("link") || localName.equals("guid")
          || localName.equals("description") || localName.equals("author")) {
        writer.setItemValue(localName, text);
      }
    } else {
      RdfItemParser.setModuleValue(writer, uri, localName, text);
    }
  }
}
