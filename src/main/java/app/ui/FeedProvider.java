/*
 * Serves queries on the feed group view. The matched URI fixes the group type, filter, ordering
 * and row limit. Rows are read through the database helper's single instance, and the returned
 * cursor is registered for change notification on the URI it was queried with.
 */
package app.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class FeedProvider extends ContentProvider
{
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static 
    {
        URI_MATCHER.addURI(FeedContract.AUTHORITY, "feed_items", 1);
        URI_MATCHER.addURI(FeedContract.AUTHORITY, "feed_item_groups", 2);
        URI_MATCHER.addURI(FeedContract.AUTHORITY, "feed_item_groups_view/main", 10);
        URI_MATCHER.addURI(FeedContract.AUTHORITY, "feed_item_groups_view/notifications", 11);
        // The "*" segment carries the feed id, read back later with getLastPathSegment.
        URI_MATCHER.addURI(FeedContract.AUTHORITY, "feed_item_groups_view/single/*", 12);
        URI_MATCHER.addURI(FeedContract.AUTHORITY, "feed_item_groups_view/main_circle", 13);
        URI_MATCHER.addURI(FeedContract.AUTHORITY, "feed_item_groups_view/main_beyond", 14);
        URI_MATCHER.addURI(FeedContract.AUTHORITY, "feed_item_groups_view/hidden", 15);
    }
    
	@Override
	public boolean onCreate()
	{
		// Reports a successful start without opening anything; the database is opened on the first
		// query.
		return true;
	}
	
    @Override
    public String getType(Uri uri) 
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) 
    {
        return null;
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) 
    {
        return 0;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
    {

        return 0;
    }

	@Override
	public Cursor query
	(
			Uri uri, 
			String[] projection, 
			String selection,
			String[] selectionArgs, 
			String sortOrder
	) 
	{
        SQLiteDatabase db = null;
        try 
        {
            // An open failure is logged and rethrown unchecked, so the query fails instead of
            // returning null.
            db = FeedDatabaseHelper.getInstance(getContext()).getReadableDatabase();
        }
        catch (SQLiteException e)
        {
        	Logger.logErrorWithThrowable("SlyProvider", "Unable to get readable database.", e);
        	throw new RuntimeException(e);
        }
        
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String orderBy = null;
        // Queries return at most 1000 rows unless the single-item case lowers the limit.
        String limit = "1000";

        Logger.logDebug("SlyProvider", "QUERY: uri " + uri + " -> " + URI_MATCHER.match(uri));
        // Each view URI selects one group type
        switch (URI_MATCHER.match(uri)) 
        {
	        // In each matched case the caller's selection and arguments are replaced rather than
	        // combined, so client filters do not apply to these URIs.
	        case 10:
	            qb.setTables("feed_item_groups_view");
	            selection = "group_type=?";
	            selectionArgs = new String[] { String.valueOf(1) };
	            orderBy = "group_order ASC";
	            break;

	        case 11:
	            qb.setTables("feed_item_groups_view");
	            selection = "group_type=?";
	            selectionArgs = new String[] { String.valueOf(2) };
	            orderBy = "group_order ASC";
	            break;
	            
	        case 12:
	            qb.setTables("feed_item_groups_view");
	            selection = "group_type=? AND feed_id=?";
	            // Example: ".../single/abc" queries group_type=3 AND feed_id=abc, with limit 1 and
	            // no default order.
	            selectionArgs = new String[] { String.valueOf(3), uri.getLastPathSegment() };
	            limit = String.valueOf(1);
	            break;

	        case 13:
	            qb.setTables("feed_item_groups_view");
	            selection = "group_type=?";
	            selectionArgs = new String[] { String.valueOf(4) };
	            orderBy = "group_order ASC";
	            break;

	        case 14:
	            qb.setTables("feed_item_groups_view");
	            selection = "group_type=?";
	            selectionArgs = new String[] { String.valueOf(5) };
	            orderBy = "group_order ASC";
	            break;

	        case 15:
	            qb.setTables("feed_item_groups_view");
	            selection = "group_type=?";
	            selectionArgs = new String[] { String.valueOf(6) };
	            orderBy = "group_order ASC";
	            break;
        }
        // A non-empty caller sort order replaces the group_order default.
        if (!TextUtils.isEmpty(sortOrder)) 
        {
            orderBy = sortOrder;
        }

        try 
        {
        	Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy, limit);
            // Registering the queried URI lets notifyChange on that exact URI, such as the
            // notifications sent by deletePromo, tell this cursor to reload.
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        } 
        catch (Exception e) 
        {
        	// Any query error reaches the caller wrapped as an unchecked exception.
        	throw new RuntimeException(e);
        }
	}

}
