package app.ui;

import static org.junit.Assert.assertEquals;


import android.view.View;
import com.google.gson.JsonObject;
import ly.secret.android.Host;
import ly.secret.android.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Writing, sending and deleting comments on a post opened from the stream that MainActivity shows. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
  private Host host;
  private String postId;

  @Before
  public void setUp() throws Exception {
    host = Host.start();
    postId = host.server.seedPost("nearby", "A secret from someone else");
  }

  @After
  public void tearDown() {
    host.stop();
  }

  /** Signs up, pulls the stream to refresh, and taps the post's row: its details open. */
  private View openPost() {
    host.signUp("5551234567");
    ((StreamPagerView) host.find("tabs_pager")).onRefresh();
    host.idle();
    View row = host.find("\"A secret from someone else\"");
    while (row.getId() != R.id.phoenix_row_container) {
      row = (View) row.getParent();
    }
    row.performClick();
    host.idle();
    return host.find("details_view");
  }

  private void tap(View details, int id) {
    details.findViewById(id).performClick();
    host.idle();
  }

  /** The list row that shows this comment. */
  private View commentRow(String text) {
    View row = host.find("\"" + text + "\"");
    while (!(row.getParent() instanceof GestureListView)) {
      row = (View) row.getParent();
    }
    return row;
  }

  private JsonObject post() {
    return host.server.postSeenByNewestUser(postId);
  }

  @Test
  public void aSentCommentAppearsAndTheCountRises() {
    View details = openPost();
    host.type("comment_content", "Same here");
    tap(details, R.id.comment_post_button);
    host.find("\"Same here\"");
    assertEquals(1, post().get("CommentCount").getAsInt());
  }

  @Test
  public void anEmptyCommentIsNotSent() {
    View details = openPost();
    host.type("comment_content", "   ");
    tap(details, R.id.comment_post_button);
    assertEquals(host.app.getString(R.string.empty_comment_message), ShadowToast.getTextOfLatestToast());
    assertEquals(0, post().get("CommentCount").getAsInt());
  }

  @Test
  public void deleteOnesOwnComment() {
    View details = openPost();
    host.type("comment_content", "Never mind");
    tap(details, R.id.comment_post_button);
    tap(commentRow("Never mind"), R.id.three_dots);
    host.click("\"" + host.app.getString(R.string.delete) + "\"");
    host.click("button1");
    assertEquals(0, post().get("CommentCount").getAsInt());
  }
}
