/*
 * Tests the actions reached from a post's details: toggling the subscription, reporting a post or
 * a comment, and blocking the author from the report dialog. Results are read on the server side,
 * from the post as the newest user sees it or from the server's log lines. Each test therefore
 * checks that the request reached the server, not only what the screen shows.
 */
package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.view.View;
import ly.secret.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Subscribe, report and block, from a post's details in the stream that MainActivity shows. */
@RunWith(RobolectricTestRunner.class)
public class PostOptionsTest extends PostTestBase {
  @Test
  public void subscribeAndUnsubscribe() {
    View details = openPost();
    tap(details, R.id.subscribe);
    assertTrue(post().get("IsSubscribed").getAsBoolean());
    // The same button tapped again must turn the subscription back off, so the server state flips
    // on each tap.
    tap(details, R.id.subscribe);
    assertFalse(post().get("IsSubscribed").getAsBoolean());
  }

  @Test
  public void reportAsSpamFromThePostsOptions() {
    View details = openPost();
    host.click("top_right_icon");
    host.click("\"" + host.app.getString(R.string.report) + "\"");
    host.click("spam");
    // The log lines serve as the failure message, so a miss shows what the server did record.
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
