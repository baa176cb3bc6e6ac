package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.view.View;
import com.google.gson.JsonObject;
import ly.secret.android.Host;
import ly.secret.android.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Subscribe, report and block, from a post's details in the stream that MainActivity shows. */
@RunWith(RobolectricTestRunner.class)
public class PostOptionsTest {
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
  public void subscribeAndUnsubscribe() {
    View details = openPost();
    tap(details, R.id.subscribe);
    assertTrue(post().get("IsSubscribed").getAsBoolean());
    tap(details, R.id.subscribe);
    assertFalse(post().get("IsSubscribed").getAsBoolean());
  }

  @Test
  public void reportAsSpamFromThePostsOptions() {
    View details = openPost();
    host.click("top_right_icon");
    host.click("\"" + host.app.getString(R.string.report) + "\"");
    host.click("spam");
    assertTrue(host.server.logLines().toString(),
        host.server.logLines().stream().anyMatch(l -> l.contains("reported post " + postId + " for")));
  }

  @Test
  public void blockTheAuthorFromTheReportDialog() {
    openPost();
    host.click("top_right_icon");
    host.click("\"" + host.app.getString(R.string.report) + "\"");
    host.click("block_author");
    host.click("yes_button");
    assertTrue(host.server.logLines().toString(),
        host.server.logLines().stream().anyMatch(l -> l.endsWith(" blocks " + host.server.otherUserId())));
  }

  @Test
  public void reportAComment() {
    String commentId = host.server.otherUserComments(postId, "Rude words");
    openPost();
    tap(commentRow("Rude words"), R.id.three_dots);
    host.click("\"" + host.app.getString(R.string.report) + "\"");
    assertTrue(host.server.logLines().toString(),
        host.server.logLines().stream().anyMatch(l -> l.endsWith(" reported comment " + commentId)));
  }
}
