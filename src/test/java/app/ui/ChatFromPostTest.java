/*
 * Robolectric tests that drive the app through Host and its test server, starting a chat from a
 * post's details. Each test seeds a post by the other user in the tech space, opens it from the
 * Tech space, and taps either the post's chat icon or a comment's avatar. They then check both the
 * server's log and what the messaging view shows. setUp signs up a fresh user before each test and
 * tearDown stops the host after it, so no chat or post carries over from one test to the next.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import ly.secret.android.Host;
import ly.secret.android.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starting a chat from a post's details: with the post's author, or with a comment's author. */
@RunWith(RobolectricTestRunner.class)
public class ChatFromPostTest {
  /**
   * Made anew for each test by setUp; every lookup, click and server call goes through it.
   */
  private Host host;

  @Before
  public void setUp() throws Exception {
    host = Host.start();
    host.signUp("5551234567");
  }

  @After
  public void tearDown() {
    host.stop();
  }

  /** Opens the details of the newest post in the Tech space. */
  private void openPost(String text) {
    // Goes back before tapping the space, which is then chosen by its shown name.
    host.click("back");
    host.click("\"Tech\"");
    // The matched text view often has no click listener of its own. The loop climbs its parents
    // until it reaches one that does, which is the clickable post row. If no ancestor has a
    // listener, the walk ends in an exception at the top of the view tree rather than looping
    // forever.
    View row = host.find("\"" + text + "\"");
    while (!row.hasOnClickListeners()) {
      row = (View) row.getParent();
    }
    row.performClick();
    host.idle();
  }

  /**
   * Depth-first search for a visible view with the id, taking children in order and returning the
   * first match. A view that is not VISIBLE hides its whole subtree, so a matching view inside a
   * gone parent is not returned.
   */
  private static View shown(View v, int id) {
    if (v.getVisibility() != View.VISIBLE) {
      return null;
    }
    if (v.getId() == id) {
      return v;
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View found = shown(((ViewGroup) v).getChildAt(i), id);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * An exact match of the whole text through contentEquals, not a substring search; it looks
   * through every descendant whether shown or not.
   */
  private static boolean hasText(View v, String text) {
    if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
      return true;
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        if (hasText(((ViewGroup) v).getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * The assertion message is the id's resource entry name, so a failed lookup names the view it
   * wanted, for example "start_chat_icon".
   */
  private View shown(int id) {
    View v = shown(host.root(), id);
    assertNotNull(host.app.getResources().getResourceEntryName(id), v);
    return v;
  }

  @Test
  public void chatWithThePostsAuthor() {
    // The returned post id is what the server's chat log line must end with.
    String post = host.server.seedPost("tech", "their secret");
    openPost("their secret");
    shown(R.id.start_chat_icon).performClick();
    host.idle();
    // Read after the chat has started: the id of the chat the tap just made. The assertion's
    // message prints every log line, so a failure shows what the server did log.
    String chat = host.server.lastChatSessionId();
    assertTrue(host.server.logLines().toString(), host.server.logLines().stream().anyMatch(l ->
        l.startsWith("chat " + chat + " started by ")
            && l.endsWith(" with " + host.server.otherUserId() + " about " + post)));
    View messaging = shown(R.id.messaging_view);

    ((EditText) messaging.findViewById(R.id.compose_text)).setText("about your post");
    host.idle();
    // Sends from the chat that opened, then has the other user reply; both texts must then be on
    // screen.
    messaging.findViewById(R.id.send_button).performClick();
    host.idle();
    host.server.otherUserSendsMessage(chat, "ask away");
    host.idle();
    assertNotNull(host.find("\"about your post\""));
    assertNotNull(host.find("\"ask away\""));
  }

  @Test
  public void replyInPrivateToACommentsAuthor() {
    String post = host.server.seedPost("tech", "their secret");
    host.server.otherUserComments(post, "a comment");
    openPost("their secret");
    // Tapping the comment's avatar rather than the post's icon starts the chat with the comment's
    // author.
    shown(R.id.comment_avatar_tap_target).performClick();
    host.idle();
    String chat = host.server.lastChatSessionId();
    assertNotNull(chat);
    host.server.otherUserSendsMessage(chat, "you wanted me?");
    host.idle();
    assertNotNull(host.find("\"you wanted me?\""));
    // The chat is about the comment: its first row.
    assertTrue(hasText(shown(R.id.messaging_view), "a comment"));
  }
}
