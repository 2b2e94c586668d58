/*
 * Adds a feed handler to a list at most once, after setting internalMediaPlayer on an AtomParser.
 */
package com.mivorio.dev128364.app353262;

import com.feed.parser.handler.ElementHandler;

import java.util.List;

/**
 * Builds the list of feed handlers for one parse. The handlers built without the media flag get it
 * here; the writer already knows whether media are stored, so the other two flags need no use.
 */
public class ParserRegistry {

  public void addParser(List<ElementHandler> list, ElementHandler handler, boolean internalMediaPlayer,
      boolean youTube, boolean moduleHandlers) {
    if (handler instanceof AtomParser) {
      ((AtomParser) handler).internalMediaPlayer = internalMediaPlayer;
    }
    // contains uses equals, so adding the same handler again leaves one entry.
    if (!list.contains(handler)) {
      list.add(handler);
    }
  }
}
