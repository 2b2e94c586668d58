package com.feed.parser;

import com.feed.parser.handler.ElementHandler;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the outside feed parser library, written from its callers only: a namespace-aware
 * SAX parse that hands every element, with its own text, to each handler in turn. abort() may be
 * called from another thread; the parse then stops at the next event and returns normally.
 */
public class FeedParser<T> {
  private final ElementHandler[] handlers;
  private volatile boolean aborted = false;

  public FeedParser(ElementHandler[] handlers) {
    this.handlers = handlers;
  }

  public void abort() {
    aborted = true;
  }

  public void parse(InputStream in, final T target) throws FeedParseException {
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      try {
        // Never fetch a DOCTYPE's DTD (RSS 0.91 feeds name one).
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      } catch (Exception e) {
        // the platform parser does not fetch DTDs
      }
      SAXParser saxParser = factory.newSAXParser();
      saxParser.parse(new InputSource(in), new DefaultHandler() {
        private final ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();

        private void check() throws SAXException {
          if (aborted) {
            throw new SAXException("aborted");
          }
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
          check();
          texts.add(new StringBuilder());
          for (ElementHandler handler : handlers) {
            handler.startElement(uri, localName, attributes, target);
          }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
          check();
          if (!texts.isEmpty()) {
            texts.get(texts.size() - 1).append(ch, start, length);
          }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
          check();
          String text = texts.remove(texts.size() - 1).toString().trim();
          for (ElementHandler handler : handlers) {
            handler.endElement(uri, localName, text, target);
          }
        }
      });
    } catch (Exception e) {
      // SAX, I/O and set-up errors; after abort() the parse just ends
      if (!aborted) {
        throw new FeedParseException(e.getMessage(), e);
      }
    }
  }
}
