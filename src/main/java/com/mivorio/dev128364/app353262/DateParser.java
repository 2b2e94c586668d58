package com.mivorio.dev128364.app353262;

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
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date());
  }
}
