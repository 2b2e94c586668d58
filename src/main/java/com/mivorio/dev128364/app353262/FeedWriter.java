/*
 * Turns parsed feed fields into one ContentValues per item and writes it through the
 * ContentResolver. item is null between endItem and the next beginItem, so values set outside an
 * item are dropped. The guid fallback, the image lookup for the pinterest flag and the channel and
 * time stamps are all applied in endItem just before the write.
 */
package com.mivorio.dev128364.app353262;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes the items of one channel into FeedItemsProvider. The feed handlers call beginItem, then
 * setItemValue for each field, then endItem; an item already stored (same channel and guid) is
 * updated, any other is inserted, and either way its last_update is set to now.
 */
public class FeedWriter {
  /**
   * Captures the src value of the first img tag, in single or double quotes and in any case; the
   * lazy [^>]*? stops at the first src inside that tag.
   */
  private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

  private final ContentResolver cr;
  private final long channelId;
  private final boolean mediaSupport;
  private final boolean pinterest;
  private ContentValues item = null;

  public FeedWriter(ContentResolver cr, long channelId, boolean mediaSupport, boolean pinterest) {
    this.cr = cr;
    this.channelId = channelId;
    this.mediaSupport = mediaSupport;
    this.pinterest = pinterest;
  }

  void beginItem() {
    item = new ContentValues();
  }

  /** The first non-empty value of a column wins; media columns are kept only with media support. */
  void setItemValue(String column, String value) {
    if (item == null || value == null || value.length() == 0 || item.containsKey(column)) {
      return;
    }
    if (!mediaSupport && (column.equals("media_url") || column.equals("media_type") || column.equals("image_url"))) {
      return;
    }
    item.put(column, value);
  }

  void endItem() {
    ContentValues values = item;
    item = null;
    if (values == null) {
      return;
    }
    // With no guid the link is used, then the title; example: an item with only a title gets that
    // title as its guid.
    if (!values.containsKey("guid")) {
      values.put("guid", values.containsKey("link") ? values.getAsString("link") : values.getAsString("title"));
    }
    String guid = values.getAsString("guid");
    // Neither guid, link nor title was set, so there is no key to match on and the item is
    // skipped.
    if (guid == null) {
      return;
    }
    // Pinterest items carry the pin image only inside the description HTML.
    String description = values.getAsString("description");
    if (pinterest && !values.containsKey("image_url") && description != null) {
      Matcher m = IMG_SRC.matcher(description);
      if (m.find()) {
        values.put("image_url", m.group(1));
      }
    }
    values.put("channel_id", channelId);
    values.put("last_update", DateParser.getCurrentDateString());
    String[] args = {String.valueOf(channelId), guid};
    // An update overwrites only the columns present in values, so a field that the new copy of the
    // item lacks keeps its stored value.
    if (cr.update(FeedItemsProvider.CONTENT_URI, values, "channel_id=? AND guid=?", args) == 0) {
      cr.insert(FeedItemsProvider.CONTENT_URI, values);
    }
  }
}
