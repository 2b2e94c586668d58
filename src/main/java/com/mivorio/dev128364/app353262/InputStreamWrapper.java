/*
 * Adds no overrides, so each read, skip, mark and close is FilterInputStream's own forwarding to
 * the wrapped stream.
 */
package com.mivorio.dev128364.app353262;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Passes the HTTP body through unchanged to the format sniffing and the parser.
 */
public class InputStreamWrapper extends FilterInputStream {

  public InputStreamWrapper(InputStream in) {
    super(in);
  }
}
