package com.feed.parser.handler;

import org.xml.sax.Attributes;

/**
 * Stand-in for the outside feed parser library, written from its callers only: receives the
 * element events of a parse. Each handler ignores the elements that are not its own.
 */
public interface ElementHandler {

  /** An element opens; target is the object given to FeedParser.parse. */
  void startElement(String uri, String localName, Attributes attributes, Object target);

  /** An element closes; text is its own character data, trimmed. */
  void endElement(String uri, String localName, String text, Object target);
}
