/*
 * Tests what a post's details screen does once PostTestBase has seeded a post and openPost has
 * signed up and tapped its row. It checks that comments show and back hides the details. It checks
 * that focusing the comment box scrolls to the last comment. It checks that links in comments
 * either leave the app as a VIEW intent or open another post inside it. Each test seeds server
 * data before opening the post, so the comments load with it.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import android.view.View;
import ly.secret.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A post that another user made, opened from the stream that MainActivity shows: its details and comments. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest extends PostTestBase {
  @Test
  public void openingAPostShowsItsCommentsAndBackReturnsToTheStream() {
    host.server.otherUserComments(postId, "Me too, every night");
    View details = openPost();
    assertEquals(View.VISIBLE, details.getVisibility());
    // A quoted string makes find match a shown TextView by its exact text and throw when there is
    // none, so this line is itself an assertion.
    host.find("\"Me too, every night\"");
    host.back();
    // Back hides the same details view rather than removing it, so its visibility can still be
    // read; the stream row must then be findable again.
    assertEquals(View.GONE, details.getVisibility());
    host.find("\"A secret from someone else\"");
  }

  @Test
  public void focusingTheCommentBoxScrollsToTheLastComment() {
    for (int i = 1; i <= 20; i++) {
      host.server.otherUserComments(postId, "Comment number " + i);
    }
    View details = openPost();
    GestureListView list = (GestureListView) details.findViewById(R.id.commentList);
    list.setSelection(0); // the list's transcript mode may already follow comments that arrived late
    host.idle();
    // Sets the starting point: with 20 comments the list sits at the top, so a later position
    // above 0 can only come from the focus.
    assertEquals(0, list.getFirstVisiblePosition());
    details.findViewById(R.id.comment_content).requestFocus();
    host.idle();
    host.find("\"Comment number 20\"");
    assertTrue(list.getFirstVisiblePosition() > 0);
  }

  @Test
  public void aLinkInACommentOpensTheBrowser() {
    host.server.otherUserComments(postId, "Read www.example.org/story first");
    openPost();
    TextView body = (TextView) host.find("\"Read www.example.org/story first\"");
    ClickableSpan[] links = ((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class);
    links[0].onClick(body);
    host.idle();
    // host.outside collects intents that resolve to no activity of this app; the browser intent is
    // the last one added.
    Intent sent = host.outside.get(host.outside.size() - 1);
    assertEquals(Intent.ACTION_VIEW, sent.getAction());
    assertEquals("http://www.example.org/story", sent.getDataString());
  }

  @Test
  public void aLinkToAnotherPostInACommentOpensThatPost() {
    String other = host.server.seedPost("tech", "The other secret");
    String link = host.server.baseUrl() + "/p/" + other;
    host.server.otherUserComments(postId, "Read " + link);
    openPost();
    TextView body = (TextView) host.find("\"Read " + link + "\"");
    ((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class)[0].onClick(body);
    host.idle();
    // The other post's text shown while the details view stays visible means the link opened
    // inside the app, not in a browser.
    assertTrue(host.find("\"The other secret\"").isShown());
    assertEquals(View.VISIBLE, host.find("details_view").getVisibility());
  }
}
