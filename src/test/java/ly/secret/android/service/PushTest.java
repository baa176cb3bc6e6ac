/*
 * Drives pushes end to end. push() broadcasts a RECEIVE intent carrying string extras to the app's
 * own package and then idles; the tests then read the posted notifications from the shadowed
 * NotificationManager and fire their content intents. meta() builds the Metadata JSON around the
 * signed-up user's id, and server fixtures create the posts, comments and chats that the payloads
 * name. The tests cover stacking of plain pushes, where comment and chat pushes lead, one-second
 * gathering of inbox pushes, the limit of three post notifications, and dropping pushes meant for
 * another user. Each test signs up first so that a user id exists.
 */
package ly.secret.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import java.time.Duration;
import java.util.List;
import ly.secret.android.Host;
import ly.secret.android.ui.MainActivity;
import app.ui.SessionManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: push messages, their notifications, and what tapping one opens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
  private Host host;

  @Before
  public void setUp() throws Exception {
    host = Host.start();
  }

  @After
  public void tearDown() {
    host.stop();
  }

  /**
   * Arguments alternate key and value, so callers pass an even count; for example push("Message",
   * "x") adds one extra.
   */
  private void push(String... kv) {
    Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
    // Naming the package keeps the broadcast within this app's receivers.
    push.setPackage(host.app.getPackageName());
    for (int i = 0; i < kv.length; i += 2) {
      push.putExtra(kv[i], kv[i + 1]);
    }
    host.app.sendBroadcast(push);
    // Idling lets the receiver, and anything it starts, finish before a test reads the
    // notifications.
    host.idle();
  }

  /**
   * A null id, sid or commentId leaves that key out; for example meta("u", null, "c9", null) gives
   * {"Uid":"u","Sid":"c9"}.
   */
  private String meta(String uid, String id, String sid, String commentId) {
    return "{\"Uid\":\"" + uid + "\"" + (id == null ? "" : ",\"Id\":\"" + id + "\"")
        + (sid == null ? "" : ",\"Sid\":\"" + sid + "\"")
        + (commentId == null ? "" : ",\"CommentId\":\"" + commentId + "\"") + "}";
  }

  private String me() {
    // Uid must match this id; a push carrying another user's id is dropped, as
    // pushForAnotherUserIsDropped shows.
    return SessionManager.getInstance(host.app).getUserId();
  }

  private List<Notification> shown() {
    return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE))
        .getAllNotifications();
  }

  private static String text(Notification n) {
    // String.valueOf turns missing text into "null", so comparing against real text fails instead
    // of throwing.
    return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
  }

  private void tap(Notification n) throws Exception {
    // Sends the PendingIntent as a tap would, then idles so the opened activity is running.
    n.contentIntent.send();
    host.idle();
  }

  @Test
  public void pushWithoutMetadataStacksAndTapOpensTheSpaces() throws Exception {
    host.signUp("4155550123");

    push("Message", "first news");
    push("Message", "second news");

    // Two pushes without metadata share one notification: its text is the newest message, and its
    // big text lists the messages newest first, separated by newlines.
    assertEquals(1, shown().size());
    Notification n = shown().get(0);
    assertEquals("second news", text(n));
    assertEquals("second news\nfirst news",
        String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));
    tap(n);
    assertTrue(host.top() instanceof MainActivity);
    // This notification opens page 0 of the main pager, and the tap clears it.
    assertEquals(0, ((ViewPager) host.find("main_view_pager")).getCurrentItem());
    assertTrue(shown().isEmpty());
  }

  @Test
  public void commentAndChatPushesEachOpenWhereThePushPointsAndAreDismissed() throws Exception {
    host.signUp("4155550123");
    String post = host.server.seedPost("nearby", "a post someone commented on");
    String comment = host.server.otherUserComments(post, "a comment on it");
    String mine = host.server.userPosts("4155550123", "nearby", "chat about this");
    String chat = host.server.otherUserStartsChat(mine, null);
    host.server.otherUserSendsMessage(chat, "about your post");

    // The comment push carries the post and comment ids; the chat push carries only the chat id,
    // as Sid.
    push("Message", "New comment", "Metadata", meta(me(), post, null, comment));
    push("Message", "New message", "Metadata", meta(me(), null, chat, null));

    assertEquals(2, shown().size());
    Intent toComment = target("New comment");
    assertEquals(MainActivity.class.getName(), toComment.getComponent().getClassName());
    assertEquals("push_lightbox_activity_comments", toComment.getStringExtra("extra_action_goto"));
    assertEquals(post, toComment.getStringExtra("extra_post_id"));
    assertEquals(comment, toComment.getStringExtra("extra_comment_id"));
    Intent toChat = target("New message");
    assertEquals("push_chat", toChat.getStringExtra("extra_action_goto"));
    // The chat id is delivered under extra_comment_id, the same key that carries the comment id
    // for a comment push.
    assertEquals(chat, toChat.getStringExtra("extra_comment_id"));

    tap(notification("New comment"));
    assertTrue(host.top() instanceof MainActivity);
    assertTrue(host.find("details_view").isShown());
    host.find("\"a post someone commented on\"");
    host.find("\"a comment on it\"");
    // Opening one notification removes only that one; the chat notification stays until it is
    // tapped.
    assertEquals(1, shown().size());

    tap(notification("New message"));
    assertTrue(host.find("messaging_view").isShown());
    assertTrue(host.find("\"about your post\"").isShown());
    assertTrue(shown().isEmpty());
  }

  private Intent target(String text) {
    // The shadow exposes the Intent saved in the PendingIntent, so its target and extras can be
    // checked without sending it.
    return shadowOf(notification(text).contentIntent).getSavedIntent();
  }

  /**
   * Matches the exact EXTRA_TEXT and throws AssertionError when nothing matches, so the failure
   * names the missing text.
   */
  private Notification notification(String text) {
    for (Notification n : shown()) {
      if (text.equals(text(n))) {
        return n;
      }
    }
    throw new AssertionError("no notification " + text);
  }

  @Test
  public void inboxPushIsShownAfterTheActivityStreamIsFetched() throws Exception {
    host.signUp("4155550123");
    String post = host.server.seedPost("nearby", "inbox post");

    push("Message", "Someone liked your post", "FromInbox", "true",
        "Metadata", meta(me(), post, null, null));
    // Inbox pushes are gathered for a second before one notification is built.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // Idles again after the one-second advance so that work started by the timer finishes before
    // the notifications are counted.
    host.idle();

    assertEquals(1, shown().size());
    assertEquals("Someone liked your post", text(shown().get(0)));
  }

  @Test
  public void atMostThreePostNotificationsAreKept() throws Exception {
    host.signUp("4155550123");
    // Four post pushes arrive with ids p0 to p3; three stay, and none of them reads post 0, so the
    // oldest is the one removed.
    for (int i = 0; i < 4; i++) {
      push("Message", "post " + i, "Metadata", meta(me(), "p" + i, null, null));
    }

    assertEquals(3, shown().size());
    for (Notification n : shown()) {
      assertFalse(text(n).equals("post 0"));
    }
  }

  @Test
  public void pushForAnotherUserIsDropped() {
    host.signUp("4155550123");

    // The Uid belongs to a different user, taken from the server fixture.
    push("Message", "not for you", "Metadata", meta(host.server.otherUserId(), "p1", null, null));

    assertTrue(shown().isEmpty());
  }
}
