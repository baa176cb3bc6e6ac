/*
 * Serves read-only queries over the feed database: insert, delete and update do nothing and return
 * null or 0, and query is the only working entry point. A static UriMatcher maps each view path to
 * a code, and query turns that code into a fixed group_type filter on feed_item_groups_view. The
 * resulting cursor is registered for change notifications on the requested URI.
 */
package ly.secret.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import app.ui.FeedContract;
import app.ui.FeedDatabaseHelper;
import app.ui.Logger;

public class SlyProvider extends ContentProvider {

  private static final String LOG_TAG = "SlyProvider";

  private static final int FEED_ITEMS = 1;
  private static final int FEED_ITEM_GROUPS = 2;

  private static final int FEED_ITEM_GROUP_VIEW_MAIN = 10;
  private static final int FEED_ITEM_GROUP_VIEW_NOTIFICATIONS = 11;
  private static final int FEED_ITEM_GROUP_VIEW_SINGLE = 12;
  private static final int FEED_ITEM_GROUP_VIEW_MAINCIRCLE = 13;
  private static final int FEED_ITEM_GROUP_VIEW_MAINBEYOND = 14;
  private static final int FEED_ITEM_GROUP_VIEW_HIDDEN = 15;

  private static final UriMatcher URI_MATCHER;

  static {
    URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    URI_MATCHER.addURI(FeedContract.AUTHORITY, "feed_items", FEED_ITEMS);
    URI_MATCHER.addURI(FeedContract.AUTHORITY, "feed_item_groups", FEED_ITEM_GROUPS);

    URI_MATCHER.addURI(FeedContract.AUTHORITY, "feed_item_groups_view/main",
        FEED_ITEM_GROUP_VIEW_MAIN);
    URI_MATCHER.addURI(FeedContract.AUTHORITY, "feed_item_groups_view/notifications",
        FEED_ITEM_GROUP_VIEW_NOTIFICATIONS);
    // The "*" matches exactly one path segment, which query later reads as the feed id; URIs
    // outside these patterns match as NO_MATCH.
    URI_MATCHER.addURI(FeedContract.AUTHORITY, "feed_item_groups_view/single/*",
        FEED_ITEM_GROUP_VIEW_SINGLE);
    URI_MATCHER.addURI(FeedContract.AUTHORITY, "feed_item_groups_view/main_circle",
        FEED_ITEM_GROUP_VIEW_MAINCIRCLE);
    URI_MATCHER.addURI(FeedContract.AUTHORITY, "feed_item_groups_view/main_beyond",
        FEED_ITEM_GROUP_VIEW_MAINBEYOND);
    URI_MATCHER.addURI(FeedContract.AUTHORITY, "feed_item_groups_view/hidden",
        FEED_ITEM_GROUP_VIEW_HIDDEN);
  }

  @Override
  public boolean onCreate() {
    // Nothing is opened here; the database is fetched on each query through FeedDatabaseHelper.
    return true;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    Cursor cursor;
    SQLiteDatabase db;
    try {
      // A database that cannot be opened is logged and rethrown unchecked, so the caller gets an
      // exception instead of a null cursor.
      db = FeedDatabaseHelper.getInstance(getContext()).getReadableDatabase();
    } catch (SQLiteException e) {
      Logger.logErrorWithThrowable(LOG_TAG, "Unable to get readable database.", e);
      throw new RuntimeException(e);
    }

    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    // Every query is capped at 1000 rows unless the single-item case lowers it.
    String limit = "1000";
    String defaultSort = null;

    Logger.logDebug(LOG_TAG, "QUERY: uri " + uri + " -> " + URI_MATCHER.match(uri));
    // Each matched view case replaces the caller's selection and selectionArgs entirely;
    // feed_items, feed_item_groups and unmatched URIs hit no case, leaving no table set and the
    // caller's filter unchanged.
    switch (URI_MATCHER.match(uri)) {
      case FEED_ITEM_GROUP_VIEW_MAIN:
        qb.setTables("feed_item_groups_view");
        defaultSort = "group_order ASC";
        selection = "group_type=?";
        selectionArgs = new String[] { "1" };
        break;
      case FEED_ITEM_GROUP_VIEW_NOTIFICATIONS:
        qb.setTables("feed_item_groups_view");
        defaultSort = "group_order ASC";
        selection = "group_type=?";
        selectionArgs = new String[] { "2" };
        break;
      case FEED_ITEM_GROUP_VIEW_SINGLE:
        qb.setTables("feed_item_groups_view");
        // Example: a URI ending in single/abc queries group_type 3 with feed_id "abc", returns at
        // most one row and has no default sort.
        limit = "1";
        selection = "group_type=? AND feed_id=?";
        selectionArgs = new String[] { "3", uri.getLastPathSegment() };
        break;
      case FEED_ITEM_GROUP_VIEW_MAINCIRCLE:
        qb.setTables("feed_item_groups_view");
        defaultSort = "group_order ASC";
        selection = "group_type=?";
        selectionArgs = new String[] { "4" };
        break;
      case FEED_ITEM_GROUP_VIEW_MAINBEYOND:
        qb.setTables("feed_item_groups_view");
        defaultSort = "group_order ASC";
        selection = "group_type=?";
        selectionArgs = new String[] { "5" };
        break;
      case FEED_ITEM_GROUP_VIEW_HIDDEN:
        qb.setTables("feed_item_groups_view");
        defaultSort = "group_order ASC";
        selection = "group_type=?";
        selectionArgs = new String[] { "6" };
        break;
    }
    String orderBy;

    // A non-empty caller sortOrder overrides the case default; for the single case with none
    // given, orderBy stays null and no ordering is requested.
    if (TextUtils.isEmpty(sortOrder)) {
      orderBy = defaultSort;
    } else {
      orderBy = sortOrder;
    }

    try {
      cursor = qb.query(db, projection, selection, selectionArgs, null, null, orderBy, limit);
      // Lets loaders reload when something calls notifyChange on this same URI.
      cursor.setNotificationUri(getContext().getContentResolver(), uri);
      return cursor;
    } catch (Exception ex) {
      // Any query error is wrapped unchecked, matching how database-open failures are reported
      // above.
      throw new RuntimeException(ex);
    }
  }
}
