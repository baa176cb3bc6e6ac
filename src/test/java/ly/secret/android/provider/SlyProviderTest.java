/*
 * Exercises the content provider that serves feed groups from the app's SQLite feed database,
 * querying it through a ContentResolver under Robolectric. setUp starts the host and writes three
 * feed items, each with a matching group row, straight into the writable database, so every test
 * reads rows it seeded itself; tearDown stops the host. The tests check which view paths return
 * which rows and in what order, that a delete on a view removes nothing, and that an unknown path
 * throws.
 */
package ly.secret.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import ly.secret.android.Host;
import app.ui.FeedDatabaseHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the feed content provider over the sly-db database. */
@RunWith(RobolectricTestRunner.class)
public class SlyProviderTest {
  /**
   * Every test URI is this authority prefix followed by a path such as feed_item_groups_view/main.
   */
  private static final String BASE = "content://ly.secret.android.provider.SlyProvider/";
  private Host host;
  private ContentResolver resolver;

  @Before
  public void setUp() throws Exception {
    host = Host.start();
    resolver = host.app.getContentResolver();
    // The helper needs host.app, so seeding has to come after Host.start and before any query.
    SQLiteDatabase db = FeedDatabaseHelper.getInstance(host.app).getWritableDatabase();
    // f1 and f2 get group_type 1 with orders 2 and 1, and f3 gets type 3 with order 0; the main
    // view is expected to return only the two type-1 rows.
    group(db, "f1", 1, 2, "first post");
    group(db, "f2", 1, 1, "second post");
    group(db, "f3", 3, 0, "single post");
  }

  @After
  public void tearDown() {
    host.stop();
  }

  /**
   * Writes one feed_items row, whose data is the string's bytes, item type is fixed at 1 and
   * created_at is 0, and one feed_item_groups row for the same feed_id. The type argument fills
   * only group_type, never the item's own type column.
   */
  private static void group(SQLiteDatabase db, String feedId, int type, int order, String data) {
    ContentValues item = new ContentValues();
    item.put("feed_id", feedId);
    item.put("data", data.getBytes());
    item.put("type", 1);
    item.put("created_at", 0);
    db.insert("feed_items", null, item);
    ContentValues g = new ContentValues();
    g.put("feed_id", feedId);
    g.put("group_type", type);
    g.put("group_order", order);
    db.insert("feed_item_groups", null, g);
  }

  @Test
  public void viewUrisAnswerTheirGroupsInOrder() {
    // main gives f1 and f2 with f2 first, because its group_order of 1 comes before f1's 2; data
    // comes back as a blob decoded with the default charset.
    try (Cursor main = resolver.query(Uri.parse(BASE + "feed_item_groups_view/main"), null, null, null, null)) {
      assertEquals(2, main.getCount());
      main.moveToFirst();
      assertEquals("f2", main.getString(main.getColumnIndexOrThrow("feed_id")));
      assertEquals("second post", new String(main.getBlob(main.getColumnIndexOrThrow("data"))));
    }
    // The single path carries a feed id, and exactly one row comes back for f3, the only seeded
    // group of type 3.
    try (Cursor single = resolver.query(Uri.parse(BASE + "feed_item_groups_view/single/f3"), null, null, null, null)) {
      assertEquals(1, single.getCount());
    }
    // No seeded group is expected under hidden, so the cursor exists but is empty.
    try (Cursor hidden = resolver.query(Uri.parse(BASE + "feed_item_groups_view/hidden"), null, null, null, null)) {
      assertEquals(0, hidden.getCount());
    }
  }

  @Test
  public void deleteLeavesTheReadOnlyFeed() {
    // A delete through a view URI reports 0 rows, and the query that follows still counts both
    // main rows.
    assertEquals(0, resolver.delete(Uri.parse(BASE + "feed_item_groups_view/main"), null, null));

    try (Cursor main = resolver.query(Uri.parse(BASE + "feed_item_groups_view/main"), null, null, null, null)) {
      assertEquals(2, main.getCount());
    }
  }

  @Test
  public void unknownUriFails() {
    // An unmatched path must make query throw a RuntimeException.
    assertThrows(RuntimeException.class,
        () -> resolver.query(Uri.parse(BASE + "nothing_here"), null, null, null, null));
  }
}
