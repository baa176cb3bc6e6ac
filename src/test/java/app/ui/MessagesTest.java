/*
 * Robolectric tests of the messages inbox and of one chat. The other user acts through
 * host.server: starting a chat about the signed-up user's post, typing, sending texts and photos,
 * reading, and leaving. The tests read the result from the inbox's views. Every chat is opened
 * through openChat, which stores its id in the chat field. inbox and inChat then reach the
 * messaging view, and shown() lists its visible texts in order. Timers for photo hold-to-view and
 * the message time are driven with later, which advances the main looper's clock.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import ly.secret.android.Host;
import ly.secret.android.R;
import ly.secret.android.api.SecretApi;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The messages inbox and a chat, with the other user writing through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
  /**
   * The same number is used to sign up and to seed the post, so the seeded post belongs to the
   * signed-up user.
   */
  private static final String PHONE = "5551234567";
  private Host host;
  /**
   * Set by openChat; the tests use it to address server calls to the open chat.
   */
  private String chat;

  @Before
  public void setUp() throws Exception {
    host = Host.start();
    host.signUp(PHONE);
  }

  @After
  public void tearDown() {
    host.stop();
  }

  /** The other user starts a chat about the user's post and writes in it; returns its id. */
  private String otherUserWrites(String post, String text) {
    // The post is seeded in the nearby space as the user's own, and the other user starts a chat
    // about it; the second argument is left null.
    String id = host.server.otherUserStartsChat(
        host.server.userWithPhonePosts(PHONE, "nearby", post), null);
    host.server.otherUserSendsMessage(id, text);
    return id;
  }

  private View inbox() {
    // The list's grandparent is the container that holds both the inbox list and the messaging
    // view.
    return (View) host.find("messages_inbox_list").getParent().getParent();
  }

  private View inChat(int id) {
    return inbox().findViewById(R.id.messaging_view).findViewById(id);
  }

  private void openChat(String post, String text) {
    chat = otherUserWrites(post, text);
    host.click("\"Messages\"");
    // Row 0 is the chat just made; in these tests it is the only chat or the newest.
    host.clickItem("messages_inbox_list", 0);
  }

  private void send(String text) {
    ((EditText) inChat(R.id.compose_text)).setText(text);
    host.idle();
    inChat(R.id.send_button).performClick();
    host.idle();
  }

  /** The texts the chat shows, in order. */
  private List<String> shown() {
    List<String> texts = new ArrayList<>();
    collect(inChat(R.id.messaging_list), texts);
    return texts;
  }

  /**
   * Skips any view that is not VISIBLE, together with its subtree. EditText is left out so the
   * compose box's text never counts as a shown message. Depth-first order follows the screen's
   * top-to-bottom order.
   */
  private static void collect(View v, List<String> out) {
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    if (v instanceof TextView && !(v instanceof EditText)) {
      out.add(((TextView) v).getText().toString());
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        collect(((ViewGroup) v).getChildAt(i), out);
      }
    }
  }

  @Test
  public void inboxListsChatsOpensOneAndMarksItRead() {
    otherUserWrites("my own secret", "hey there");
    host.click("\"Messages\"");
    View row = ((ViewGroup) host.find("messages_inbox_list")).getChildAt(0);
    assertEquals("my own secret", ((TextView) row.findViewById(R.id.inbox_title)).getText().toString());
    assertEquals("hey there", ((TextView) row.findViewById(R.id.inbox_last_message)).getText().toString());
    // Before the chat is opened, its row shows the title of the post, the last message and the new
    // dot.
    assertEquals(View.VISIBLE, row.findViewById(R.id.inbox_new_dot).getVisibility());

    host.clickItem("messages_inbox_list", 0);
    assertEquals(View.VISIBLE, inbox().findViewById(R.id.messaging_view).getVisibility());
    assertTrue(shown().toString(), shown().contains("hey there"));

    host.back();
    assertEquals(View.GONE, inbox().findViewById(R.id.messaging_view).getVisibility());
    // Pull to refresh: the list comes again from the server, which has the chat as read.
    ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) host.top()).onRefresh();
    host.idle();
    row = ((ViewGroup) host.find("messages_inbox_list")).getChildAt(0);
    assertEquals(View.GONE, row.findViewById(R.id.inbox_new_dot).getVisibility());
  }

  @Test
  public void inboxWithoutChatsShowsItsEmptyState() {
    host.click("\"Messages\"");
    assertEquals(View.VISIBLE, inbox().findViewById(R.id.custom_empty).getVisibility());
    assertEquals(View.GONE, host.find("messages_inbox_list").getVisibility());
    // A chat that starts later shows once the list is pulled down.
    otherUserWrites("my own secret", "hey there");
    ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) host.top()).onRefresh();
    host.idle();
    assertEquals(View.GONE, inbox().findViewById(R.id.custom_empty).getVisibility());
    assertEquals(1, ((ViewGroup) host.find("messages_inbox_list")).getChildCount());
  }

  @Test
  public void chatShowsTypingAndNewMessagesAndSendsReplies() {
    openChat("my own secret", "hey there");
    TextView typing = (TextView) inChat(R.id.typing_indicator);
    assertEquals(View.GONE, typing.getVisibility());

    host.server.otherUserTyping(chat);
    host.idle();
    assertEquals(View.VISIBLE, typing.getVisibility());

    host.server.otherUserSendsMessage(chat, "are you there?");
    host.idle();
    assertEquals(View.GONE, typing.getVisibility());
    // Two messages in a row from the same side show as one text joined by a newline. The new
    // message also hides the typing line.
    assertTrue(shown().toString(), shown().contains("hey there\nare you there?"));

    send("hello back");
    assertTrue(shown().toString(), shown().contains("hello back"));
    // After sending, the message shows and the compose box is empty again.
    assertEquals("", ((EditText) inChat(R.id.compose_text)).getText().toString());

    // The other user reads it: the chat marks it read.
    host.server.otherUserReadsChat(chat);
    host.idle();
    List<String> texts = shown();
    // Once the other user reads the chat, the last shown text is the chat_read mark.
    assertEquals(texts.toString(), host.app.getString(R.string.chat_read), texts.get(texts.size() - 1));
  }

  @Test
  public void aPhotoShowsAtOnceWhileItIsSentThenHasTheServersCopy() throws Exception {
    openChat("my own secret", "hey there");
    inChat(R.id.add_photo).performClick();
    host.idle();
    // Item 1 picks from the library; the result below answers the last intent sent out.
    shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    host.idle();
    java.io.File picture = new java.io.File(host.app.getCacheDir(), "picked.jpg");
    try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
      Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    shadowOf(host.top()).receiveResult(host.outside.get(host.outside.size() - 1), android.app.Activity.RESULT_OK,
        new android.content.Intent().setData(android.net.Uri.fromFile(picture)));
    host.idle();
    assertEquals(View.VISIBLE, inChat(R.id.image_preview_container).getVisibility());

    // No idle after the click, so the checks below see the message before the upload finishes.
    inChat(R.id.send_button).performClick();
    ListView list = (ListView) inChat(R.id.messaging_list);
    int last = list.getCount() - 1;
    // Walks back from the end of the list to the last ChatMessage, since the list can end in rows
    // that are not messages.
    while (!(list.getAdapter().getItem(last) instanceof SecretApi.ChatMessage)) {
      last--;
    }
    SecretApi.ChatMessage mine = (SecretApi.ChatMessage) list.getAdapter().getItem(last);
    View row = list.getAdapter().getView(last, null, list);
    assertTrue(((android.widget.ImageView) row.findViewById(R.id.image)).getDrawable() != null);
    // While sending, the message is the user's own and is marked optimistic. Its image comes from
    // the local bitmap, and ImageUrl is still null.
    assertTrue(mine.Self && mine.optimisticPhoto && mine.ImageUrl == null);
    host.idle();
    // The same object is checked after idling: its ImageUrl now points at the server's copy.
    assertTrue(String.valueOf(mine.ImageUrl), mine.ImageUrl.startsWith(host.server.baseUrl()));
  }

  @Test
  public void emptyMessageIsNotSent() {
    openChat("my own secret", "hey there");
    List<String> before = shown();
    // With the box empty, the send button is GONE. The click in send("") still reaches its
    // listener, so the check is that no send-message line is logged and the texts are unchanged.
    assertEquals(View.GONE, inChat(R.id.send_button).getVisibility());
    send("");
    assertEquals(before, shown());
    for (String line : host.server.logLines()) {
      assertFalse(line, line.contains("send-message"));
    }
  }

  @Test
  public void messageToAChatTheOtherUserLeftIsRefused() {
    openChat("my own secret", "hey there");
    // Once the other user leaves, the chat shows a line with "left the chat", and the server
    // answers the next send with 410.
    host.server.otherUserLeavesChat(chat);
    host.idle();
    assertTrue(shown().toString(), shown().stream().anyMatch(t -> t.contains("left the chat")));
    send("still there?");
    assertTrue(host.server.logLines().toString(),
        host.server.logLines().contains("/_/v3/send-message -> 410 This chat has ended."));
  }

  @Test
  public void reportAndLeaveFromTheChatMenu() {
    openChat("my own secret", "hey there");
    // The avatar opens the chat menu. Report logs a line that starts "report: " and ends with the
    // chat's id.
    inbox().findViewById(R.id.chat_avatar).performClick();
    host.click("\"" + host.app.getString(R.string.report) + "\"");
    assertTrue(host.server.logLines().toString(),
        host.server.logLines().stream().anyMatch(l -> l.startsWith("report: ") && l.endsWith("reported chat " + chat)));

    // A second chat comes in. After a refresh and going back, row 0 opens it and it shows "hi
    // again".
    String second = otherUserWrites("another secret", "hi again");
    ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) host.top()).onRefresh();
    host.idle();
    host.back();
    host.clickItem("messages_inbox_list", 0);
    assertTrue(shown().toString(), shown().contains("hi again"));
    inbox().findViewById(R.id.chat_avatar).performClick();
    host.click("\"" + host.app.getString(R.string.leave_chat) + "\"");
    // Leaving goes back to the inbox.
    assertEquals(View.GONE, inbox().findViewById(R.id.messaging_view).getVisibility());
  }

  private void touch(View v, int action) {
    long t = SystemClock.uptimeMillis();
    // A touch at (5, 5) in the view's own coordinates, with the same time for down and event and
    // no meta state.
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
  }

  private void later(int millis) {
    // Advances the main looper's clock by the given time, then lets the app settle.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    host.idle();
  }

  @Test
  public void photoShowsWhileHeldForItsTimeThenIsSeen() {
    openChat("my own secret", "hey there");
    Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
    host.server.otherUserSendsPhoto(chat, png.toByteArray());
    host.idle();
    ListView list = (ListView) inChat(R.id.messaging_list);
    // The photo is the row at index 2; index 1 holds the first message, as in the last test.
    View image = list.getChildAt(2).findViewById(R.id.image);
    View expanded = inbox().findViewById(R.id.expandable_imageview);
    TextView timer = (TextView) expanded.findViewById(R.id.timer_text);

    // Worked example: held for 300 ms, the photo expands and its timer shows "10". After 3000 ms
    // more (3.3 s in all) it shows "7". Letting go hides it.
    touch(image, MotionEvent.ACTION_DOWN);
    later(300);
    assertEquals(View.VISIBLE, expanded.getVisibility());
    assertEquals("10", timer.getText().toString());
    later(3000);
    assertEquals("7", timer.getText().toString());
    touch(image, MotionEvent.ACTION_UP);
    host.idle();
    assertEquals(View.GONE, expanded.getVisibility());

    // Held again, the same countdown goes on to its end; then the photo is gone for good.
    touch(image, MotionEvent.ACTION_DOWN);
    later(300);
    assertEquals(View.VISIBLE, expanded.getVisibility());
    later(8000);
    assertEquals(View.GONE, expanded.getVisibility());
    touch(image, MotionEvent.ACTION_UP);
    host.back();
    host.clickItem("messages_inbox_list", 0);
    // Opened again from the server: the photo is marked seen there too.
    assertEquals(2, countVisible(list, R.id.message_text));
    assertEquals(0, countVisible(list, R.id.image_container));
  }

  /**
   * Counts only the ListView's child views, that is, the rows currently laid out, not every item
   * in the adapter.
   */
  private static int countVisible(ListView list, int id) {
    int n = 0;
    for (int i = 0; i < list.getChildCount(); i++) {
      View v = list.getChildAt(i).findViewById(id);
      if (v != null && v.getVisibility() == View.VISIBLE) {
        n++;
      }
    }
    return n;
  }

  @Test
  public void tappingAMessageOpensAndClosesItsTime() {
    openChat("my own secret", "hey there");
    ListView list = (ListView) inChat(R.id.messaging_list);
    View row = list.getChildAt(1);
    View time = row.findViewById(R.id.message_timestamp);
    // The timestamp starts collapsed at height 0. A tap on the text opens it within 300 ms, and a
    // second tap closes it again.
    assertEquals(0, time.getLayoutParams().height);
    row.findViewById(R.id.message_text).performClick();
    later(300);
    assertTrue(time.getLayoutParams().height > 0);
    row.findViewById(R.id.message_text).performClick();
    later(300);
    assertEquals(0, time.getLayoutParams().height);
  }
}
