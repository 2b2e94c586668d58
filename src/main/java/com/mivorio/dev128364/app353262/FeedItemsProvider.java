/*
 * Content provider over one SQLite table, items, in feed_items.db. Each query, insert, update and
 * delete passes its selection straight to that table and uses the URI only for change
 * notification, so every URI reaches the same rows. Writes notify observers of the URI they were
 * given, and query cursors register for their URI, so an open item list refreshes after a write.
 */
package com.mivorio.dev128364.app353262;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the items of every feed channel, one row per item, written by FeedWriter during an
 * RssService refresh.
 */
public class FeedItemsProvider extends ContentProvider {
  public static final String AUTHORITY = "com.mivorio.dev128364.app353262.FeedItemsProvider";
  public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/items");
  private static final String TABLE = "items";

  /**
   * Created in onCreate; the database file itself is opened only by the first getReadableDatabase
   * or getWritableDatabase call.
   */
  private SQLiteOpenHelper helper;

  @Override
  public boolean onCreate() {
    helper = new SQLiteOpenHelper(getContext(), "feed_items.db", null, 1) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        // channel_id is INTEGER so the text id in the prune's arguments compares equal;
        // last_update holds DateParser.getCurrentDateString() values, compared as text.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,"
            + " guid TEXT, title TEXT, link TEXT, description TEXT, pub_date TEXT, author TEXT,"
            + " media_url TEXT, media_type TEXT, image_url TEXT, last_update TEXT)");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    };
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    Cursor c = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    c.setNotificationUri(getContext().getContentResolver(), uri);
    return c;
  }

  @Override
  public String getType(Uri uri) {
    // Every URI gets the same directory type, since the provider does not tell single rows apart.
    return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".item";
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    long id = helper.getWritableDatabase().insert(TABLE, null, values);
    notifyChange(uri);
    // The returned URI appends the new row id to CONTENT_URI, not to the uri passed in;
    // SQLiteDatabase.insert yields -1 on failure, and that value is appended as it is.
    return ContentUris.withAppendedId(CONTENT_URI, id);
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    notifyChange(uri);
    return count;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    notifyChange(uri);
    return count;
  }

  private void notifyChange(Uri uri) {
    getContext().getContentResolver().notifyChange(uri, null);
  }
}
