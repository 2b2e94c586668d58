/*
 * Formats the current time as a sortable UTC string, and parses feed dates by trying a fixed list
 * of patterns in turn.
 */
package com.mivorio.dev128364.app353262;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers shared by the feed refresh and the list screens.
 */
public class DateParser {

  /**
   * Returns the current time in UTC as "yyyy-MM-dd HH:mm:ss.SSS". The fields are fixed width and
   * most significant first, so these strings sort in time order (the feed prune compares them).
   */
  public static String getCurrentDateString() {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    // UTC makes the string independent of the device time zone, so stored values still compare in
    // time order after a zone change.
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date());
  }

  /** Feed (RFC 822, ISO 8601) and tag (year only) date forms, most specific first. */
  private static final String[] PATTERNS = {
      "EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss zzz", "dd MMM yyyy HH:mm:ss Z",
      "dd MMM yyyy HH:mm:ss zzz", "EEE, dd MMM yyyy HH:mm Z", "EEE, dd MMM yyyy",
      "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ssZ",
      "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy"};

  /**
   * Reads a feed item or tag date. Returns null when no known form matches the whole string.
   */
  public static Date parse(String text) {
    if (text == null)
      return null;
    text = text.trim();
    for (String pattern : PATTERNS) {
      // A new formatter is built for each pattern and call because SimpleDateFormat is not
      // thread-safe and keeps state while parsing.
      SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
      // Non-lenient mode rejects out-of-range fields such as month 13 instead of rolling them into
      // the next year.
      format.setLenient(false);
      ParsePosition pos = new ParsePosition(0);
      Date date = format.parse(text, pos);
      // Requiring the parse to end at text.length() rejects partial matches. For example,
      // "2020-05-01 10:00" stops at index 10 under "yyyy-MM-dd" and at index 4 under "yyyy", so
      // the method returns null.
      if (date != null && pos.getIndex() == text.length())
        return date;
    }
    return null;
  }
}
