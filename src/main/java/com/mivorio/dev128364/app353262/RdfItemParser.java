/*
 * Turns RSS 1.0 item elements into FeedWriter items. startElement opens an item and records its
 * guid. endElement stores the text of title, link and description from the RSS 1.0 namespace,
 * along with module fields through setModuleValue, and then closes the item. The inItem flag
 * limits endElement to the span of an item, so channel-level titles and descriptions are ignored.
 */
package com.mivorio.dev128364.app353262;

import com.feed.parser.handler.ElementHandler;

import org.xml.sax.Attributes;

/**
 * Handles the items of an RSS 1.0 (RDF) feed, which sit beside the channel element. The item's
 * rdf:about is its guid.
 */
public class RdfItemParser implements ElementHandler {
  static final String RSS1_NS = "http://purl.org/rss/1.0/";
  static final String RDF_NS = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
  static final String DC_NS = "http://purl.org/dc/elements/1.1/";
  static final String CONTENT_NS = "http://purl.org/rss/1.0/modules/content/";
  /**
   * Set when an item starts and cleared when it ends; while false, endElement returns at once.
   */
  private boolean inItem = false;

  /** The Dublin Core and content module fields that RSS feeds of every version use. */
  static void setModuleValue(FeedWriter writer, String uri, String localName, String text) {
    // Elements in other namespaces or with other names are ignored. Example: the text of dc:date
    // becomes pub_date, and dc:creator becomes author.
    if (uri.equals(DC_NS) && localName.equals("date")) {
      writer.setItemValue("pub_date", text);
    } else if (uri.equals(DC_NS) && localName.equals("creator")) {
      writer.setItemValue("author", text);
    } else if (uri.equals(CONTENT_NS) && localName.equals("encoded")) {
      writer.setItemValue("description", text);
    }
  }

  @Override
  public void startElement(String uri, String localName, Attributes attributes, Object target) {
    if (uri.equals(RSS1_NS) && localName.equals("item")) {
      inItem = true;
      ((FeedWriter) target).beginItem();
      ((FeedWriter) target).setItemValue("guid", attributes.getValue(RDF_NS, "about"));
    }
  }

  @Override
  public void endElement(String uri, String localName, String text, Object target) {
    if (!inItem) {
      return;
    }
    FeedWriter writer = (FeedWriter) target;
    if (uri.equals(RSS1_NS)) {
      if (localName.equals("item")) {
        inItem = false;
        writer.endItem();
      } else if (localName.equals("title") || localName.equals("link") || localName.equals("description")) {
        // The local name is used as the item key, so these three keep their element names.
        writer.setItemValue(localName, text);
      }
    } else {
      setModuleValue(writer, uri, localName, text);
    }
  }
}
