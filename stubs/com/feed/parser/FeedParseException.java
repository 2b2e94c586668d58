package com.feed.parser;

/**
 * Stand-in for the outside feed parser library, written from its callers only: the feed could not
 * be read as XML.
 */
public class FeedParseException extends Exception {

  public FeedParseException(String message, Throwable cause) {
    super(message, cause);
  }
}
