/*
 * Comment tests built on PostTestBase, which supplies host, openPost, tap, commentRow and post().
 * Each test opens a post, types into comment_content, taps the post button, and then checks the
 * CommentCount in the JSON that post() returns, the latest toast, or the text left in the box.
 */
package app.ui;

import static org.junit.Assert.assertEquals;


import android.view.View;
import android.widget.TextView;
import ly.secret.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Writing, sending and deleting comments on a post opened from the stream that MainActivity shows. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest extends PostTestBase {
  @Test
  public void aSentCommentAppearsAndTheCountRises() {
    View details = openPost();
    host.type("comment_content", "Same here");
    tap(details, R.id.comment_post_button);
    host.find("\"Same here\"");
    assertEquals(1, post().get("CommentCount").getAsInt());
  }

  @Test
  public void aCommentThatFailsToSendStaysInTheBox() {
    View details = openPost();
    // Makes the next comment call fail with 503. The test expects the generic 5xx toast and
    // expects the typed text to stay in the box for another try.
    host.server.failNext("/_/v3/comment", 503);
    host.type("comment_content", "Same here");
    tap(details, R.id.comment_post_button);
    assertEquals(host.app.getString(R.string.api_error_50x), ShadowToast.getTextOfLatestToast());
    assertEquals("Same here", ((TextView) host.find("comment_content")).getText().toString());
  }

  @Test
  public void anEmptyCommentIsNotSent() {
    View details = openPost();
    // Whitespace only counts as empty: the empty-comment toast shows and the count stays at 0.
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
    // button1 is the positive button of an Android AlertDialog, the one that confirms the delete.
    host.click("button1");
    assertEquals(0, post().get("CommentCount").getAsInt());
  }
}
