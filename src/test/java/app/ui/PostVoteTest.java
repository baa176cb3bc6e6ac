/*
 * Tests liking and disliking posts and liking comments, checking the flags and counts the server
 * reports for the newest user. A post's vote reaches the server only when its animation ends, so
 * animate moves the main looper's clock two seconds on before idling. Comment likes are checked
 * straight after the tap. The dislike test skips openPost and opens the Confessions space itself.
 * It finds the space list and the stream pagers by walking the view tree.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import android.view.View;
import com.google.gson.JsonObject;
import ly.secret.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Votes on a post and on its comments, from the post's details in the stream that MainActivity shows. */
@RunWith(RobolectricTestRunner.class)
public class PostVoteTest extends PostTestBase {
  /** Lets the vote animation run to its end, where the vote goes to the server. */
  private void animate() {
    // idleFor advances the looper's clock and runs what falls due in that time; idle alone does
    // not move the clock, so delayed work would not run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    host.idle();
  }

  private JsonObject firstComment() {
    // The comment test adds a single comment, so index 0 is that comment.
    return post().getAsJsonArray("Comments").get(0).getAsJsonObject();
  }

  @Test
  public void theHeartLikesAndUnlikesThePost() {
    View details = openPost();
    tap(details, R.id.heart_icon);
    animate();
    assertTrue(post().get("IsLiked").getAsBoolean());
    // From 0 likes, one like makes the count 1.
    assertEquals(1, post().get("LikeCount").getAsInt());
    tap(details, R.id.heart_icon);
    assertFalse(post().get("IsLiked").getAsBoolean());
  }

  @Test
  public void likeAndUnlikeAComment() {
    host.server.otherUserComments(postId, "Me too");
    openPost();
    tap(commentRow("Me too"), R.id.heart_count_container);
    assertTrue(firstComment().get("IsLiked").getAsBoolean());
    tap(commentRow("Me too"), R.id.heart_count_container);
    assertFalse(firstComment().get("IsLiked").getAsBoolean());
  }

  @Test
  public void aVoteOnAPostThatIsGoneLeavesTheServerUnchanged() {
    View details = openPost();
    // The post is deleted on the server while its details stay open, so the vote targets a post
    // that no longer exists.
    host.server.otherUserDeletesPost(postId);
    tap(details, R.id.heart_icon);
    animate();
    // The count stays 0 and the details stay shown: the failed vote changes nothing on the server
    // and does not close the screen.
    assertEquals(0, post().get("LikeCount").getAsInt());
    assertEquals(View.VISIBLE, details.getVisibility());
  }

  @Test
  public void dislikeAPostInASpaceThatAllowsItThenLikeItInstead() {
    String confession = host.server.seedPost("confessions", "I never read the terms");
    host.signUp("5551234567");
    android.widget.ListView spaces = (android.widget.ListView) spaceList(host.root()).findViewById(R.id.stream_list);
    // The list is scrolled to its last entry first, because find only sees rows the list has
    // created; Confessions is then clicked by its text.
    spaces.setSelection(spaces.getCount() - 1);
    host.idle();
    host.click("\"Confessions\"");
    // Refreshing every pager makes the newly seeded confession load into the space just opened.
    refreshAll(host.root());
    host.idle();
    View row = host.find("\"I never read the terms\"");
    // Climbs from the text to the row container, where the vote buttons are looked up by id.
    while (row.getId() != R.id.phoenix_row_container) {
      row = (View) row.getParent();
    }
    tap(row, R.id.downvote_container);
    animate();
    JsonObject seen = host.server.postSeenByNewestUser(confession);
    assertTrue(seen.get("IsDisliked").getAsBoolean());
    // A dislike on a post at 0 gives -1; switching to a like drops the dislike and adds the like,
    // giving 1 rather than 0.
    assertEquals(-1, seen.get("LikeCount").getAsInt());
    tap(row, R.id.heart_count_container);
    animate();
    seen = host.server.postSeenByNewestUser(confession);
    assertFalse(seen.get("IsDisliked").getAsBoolean());
    assertEquals(1, seen.get("LikeCount").getAsInt());
  }

  /** Pulls every stream in the window to refresh. */
  private void refreshAll(View v) {
    // A pager is refreshed without looking inside it; any other ViewGroup is searched child by
    // child, depth first.
    if (v instanceof StreamPagerView) {
      ((StreamPagerView) v).onRefresh();
    } else if (v instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
        refreshAll(((android.view.ViewGroup) v).getChildAt(i));
      }
    }
  }

  /**
   * Returns the first SpaceListView met in a depth-first walk, or null when the tree holds none.
   */
  private static View spaceList(View v) {
    if (v instanceof SpaceListView) {
      return v;
    }
    if (v instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
        View found = spaceList(((android.view.ViewGroup) v).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
