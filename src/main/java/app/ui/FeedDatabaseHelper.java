/*
 * Stores the feed cache in SQLite as a table of feed items keyed by feed id, a table of group rows
 * that place feed ids into typed and ordered groups, and a view joining the two for the provider's
 * queries. One process-wide instance is created on first use. Any schema version change drops and
 * recreates everything, so stored rows are discarded rather than migrated. The delete methods run
 * inside a transaction, remove group rows and their items, and report counts through MergeResult.
 * endTransactionSafely closes each of those transactions.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

public class FeedDatabaseHelper extends SQLiteOpenHelper 
{
	private static FeedDatabaseHelper instance;
    
	private final ContentResolver contentResolver;
    
	/**
	 * Synchronized so that concurrent first calls build only one helper. The application context
	 * is stored, so the static instance never holds the caller's own context.
	 */
	public static synchronized FeedDatabaseHelper getInstance(Context context) 
	{
        if (instance == null) 
        {
            instance = new FeedDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private FeedDatabaseHelper(Context context) 
    {
        // Raising or lowering this version number runs onUpgrade or onDowngrade, which drop all
        // tables and data.
        super(context, "sly-db", null, 7);
        this.contentResolver = context.getContentResolver();
    }

    @Override
    public void onCreate(SQLiteDatabase db) 
    {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
        dropTables(db);
        createTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
        dropTables(db);
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) 
    {
        String stmt = "CREATE TABLE "
        		+ "feed_items (_id INTEGER PRIMARY KEY,"
        		+ "feed_id TEXT,"
        		+ "data BLOB,"
        		+ "type INT,"
        		+ "created_at INT"
        		+ ");";
        
        db.execSQL(stmt);
        
        stmt = "CREATE TABLE "
        		+ "feed_item_groups (_id INTEGER PRIMARY KEY,"
	        	+ "feed_id TEXT,"
	            + "group_type INT,"
	            + "group_order INT,"
	            + "tag BLOB"
	            + ");";

        db.execSQL(stmt);
        
        // The LEFT JOIN keeps group rows whose item is not stored yet; their item columns read as
        // null.
        stmt = "CREATE VIEW feed_item_groups_view AS "
        		+ "SELECT feed_item_groups._id AS _id,"
        		+ "feed_item_groups.group_type AS group_type,"
        		+ "feed_item_groups.group_order AS group_order,"
        		+ "feed_item_groups.tag AS tag,"
        		+ "feed_items.feed_id AS feed_id,"
        		+ "feed_items.data AS data,"
        		+ "feed_items.type AS type,"
        		+ "feed_items.created_at AS created_at"
        		+ " FROM feed_item_groups LEFT JOIN feed_items ON feed_item_groups.feed_id=feed_items.feed_id;";
        
        db.execSQL(stmt);
    }

    private void dropTables(SQLiteDatabase db) 
    {
    	// IF EXISTS lets this run on a fresh or partially created schema without failing.
    	db.execSQL("DROP TABLE IF EXISTS feed_item_groups;");
    	db.execSQL("DROP TABLE IF EXISTS feed_items;");
    	db.execSQL("DROP VIEW IF EXISTS feed_item_groups_view;");
    	
    	Logger.logVerbose("SlyDatabaseHelper", "Tables dropped.");
    }
    
    /**
     * Deletes the group rows for one feed id and group type, then deletes the item too if no other
     * group still refers to it. Reports at most one deletion and sends no change notification.
     */
    public synchronized MergeResult deleteFeedItemGroup(String feedId, int groupType)
	{
        SQLiteDatabase db = getWritableDatabase();
        int numDeleted = 0;

        try 
        {
            db.beginTransaction();

            int count = db.delete(
            		"feed_item_groups", 
            		"feed_id=? AND group_type=?",
                    new String[] 
                    { 
            			feedId, 
            			String.valueOf(groupType) 
                    }
            );
            // Any number of matched group rows counts as a single deletion, e.g. 3 rows gives 1.
            numDeleted = count > 0 ? 1 : 0;
            
            // Drop the item itself once no group refers to it any more
            Cursor cursor = db.query("feed_item_groups", new String[] {"feed_id"}, "feed_id=?", new String[] {feedId}, null, null, null);
            boolean exists = false;
            if (cursor !=null)
            {
                if (cursor.moveToFirst())
                {
                	exists = true;
                }
                
                cursor.close();
            }
            
            if (!exists)
            {
        		db.delete(
	"feed_items", 
	"feed_id=?", 
	new String[] 
	                  {
		feedId
	                  });
            }

            // Without this mark, endTransaction rolls back both deletes.
            db.setTransactionSuccessful();

        } 
        finally 
        {
            endTransactionSafely(db);
        }

        MergeResult result = new MergeResult(0, 0, numDeleted);
        return result;
	}

    /**
     * Removes a feed id from every group and deletes its item. If anything was found, it then
     * notifies the circle and beyond views. deletedCount is the number of group rows the query
     * returned, e.g. 2 for an id placed in groups 4 and 5.
     */
    public synchronized MergeResult deletePromo(String feedId)
	{
        SQLiteDatabase db = getWritableDatabase();
        int numDeleted = 0;

        try 
        {
            db.beginTransaction();

            // The group table has one row per group, so a feedId in several groups is visited and
            // counted once per group, also when its item is not stored yet.
            Cursor cursor = db.query("feed_item_groups", new String[] {"feed_id"}, "feed_id=?", new String[] {feedId}, null, null, null);
            if (cursor != null) 
            {
                if (cursor.moveToFirst() && cursor.getCount() > 0) 
                {
                    do 
                    {
                        Logger.logVerbose("s", "deleting promo " + cursor.getString(0));
                        // The first pass already removes every group row and the item for this id.
                        // Later rows of the same cursor repeat deletes that match nothing but
                        // still raise the count.
                        db.delete
                        (
                        		"feed_item_groups", 
                        		"feed_id=?", 
                        		new String[] {cursor.getString(0)}
                        );
                        
                        db.delete
                        (
                        		"feed_items", 
                        		"feed_id=?", 
                        		new String[] {cursor.getString(0)}
                        );
                        
                        numDeleted++;
                    } 
                    while (cursor.moveToNext());
                }
                cursor.close();
            }

            db.setTransactionSuccessful();

        } 
        finally 
        {
        	endTransactionSafely(db);
        }

        if (numDeleted > 0)
        {
            // Only these two view URIs are notified; cursors opened on other group URIs are not
            // told of the change.
            contentResolver.notifyChange(FeedContract.FeedItemGroups.MAIN_CIRCLE_URI, null);
            contentResolver.notifyChange(FeedContract.FeedItemGroups.MAIN_BEYOND_URI, null);
        }
        
        MergeResult result = new MergeResult(0, 0, numDeleted);
        return result;
	}
	
    /**
     * Ends the open transaction, or returns at once if none is open, so a second call does
     * nothing. Disk I/O errors and other SQLite errors propagate. On a full-disk error it ends the
     * transaction again if it is still open and does not rethrow.
     */
    public static void endTransactionSafely(SQLiteDatabase db) 
    {
        if (!db.inTransaction()) 
        {
            return;
        }
        try 
        {
            db.endTransaction();
        } 
        catch (SQLiteDiskIOException e) 
        {
            throw e;
        } 
        catch (SQLiteFullException e) 
        {
            if (db.inTransaction()) 
            {
                db.endTransaction();
            }
        } 
        catch (SQLiteException e) 
        {
            throw e;
        }
    }

	
	/**
	 * Counts of new, updated and deleted rows. The delete methods here fill only deletedCount,
	 * e.g. toString gives "MergeResult: 0 new, 0 updated, and 2 deleted."
	 */
	public static class MergeResult
	{
		int newCount;
		int updatedCount;
		int deletedCount;
		
		public MergeResult(int newCount, int updatedCount, int deletedCount)
		{
			this.newCount = newCount;
			this.updatedCount = updatedCount;
			this.deletedCount = deletedCount;
		}
		
		@Override
		public String toString()
		{
			return "MergeResult: " + newCount + " new, " + updatedCount + " updated, and " + deletedCount + " deleted.";
		}
	}
}
