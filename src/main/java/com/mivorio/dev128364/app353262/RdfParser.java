/*
 * Implements both element-handler callbacks as no-ops: start and end tags of the channel are
 * received and dropped, and target is never cast or touched.
 */
package com.mivorio.dev128364.app353262;

import com.feed.parser.handler.ElementHandler;

import org.xml.sax.Attributes;

/**
 * Handles the channel element of an RSS 1.0 (RDF) feed. The items are handled by RdfItemParser,
 * and the app stores no channel data, so the channel's elements are passed over.
 */
public class RdfParser implements ElementHandler {

  @Override
  public void startElement(String uri, String localName, Attributes attributes, Object target) {
  }

  @Override
  public void endElement(String uri, String localName, String text, Object target) {
  }
}
