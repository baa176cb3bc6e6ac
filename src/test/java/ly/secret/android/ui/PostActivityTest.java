/*
 * Robolectric tests drive the compose screen through a Host harness: they sign up or launch the
 * screen, type into and tap views by id name, then read the PendingSecretPost from the result
 * intent. A new Host is started before each test and stopped after it, so server and activity
 * state start fresh in every test. The swipe helper feeds raw touch events to the activity, and a
 * background change is detected by comparing Drawable objects before and after. A camera photo is
 * faked by writing a JPEG to the output Uri that the capture intent carries and then delivering
 * RESULT_OK for the chooser request.
 */
package ly.secret.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import ly.secret.android.Host;
import ly.secret.android.model.PendingSecretPost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older compose screen: text, background, photo, den toggle, and its result. */
@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {
  /**
   * Set in setUp and stopped in tearDown, so each test works against its own harness.
   */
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
   * One drag from (160,200): a DOWN, five MOVE events 10 ms apart that each advance a fifth of the
   * distance, then an UP 60 ms after the start. For dx=-200 the moves reach x=120, 80, 40, 0 and
   * -40, and the UP lands at -40.
   */
  private static void swipe(Activity a, float dx, float dy) {
    long t = SystemClock.uptimeMillis();
    float x = 160, y = 200;
    a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int i = 1; i <= 5; i++) {
      // dx and dy are floats, so dx * i / 5 keeps fractional steps instead of truncating them.
      a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
          x + dx * i / 5, y + dy * i / 5, 0));
    }
    a.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
  }

  @Test
  public void composeFromMainReturnsThePendingPostThatMainPosts() {
    // The cast throws ClassCastException if sign-up ends on some other screen, which fails the
    // test early.
    MainActivity main = (MainActivity) host.signUp("4155550123");
    main.beginCompose(new Bundle());
    host.idle();
    // The compose activity is read only after idle(), which gives the start a chance to complete.
    Activity compose = host.top();
    assertTrue(String.valueOf(compose), compose instanceof PostActivity);

    host.type("text", "Nobody knows I can juggle.");
    Drawable before = host.find("text").getBackground();
    // A 200 px leftward swipe must change the text view's background; the check is on Drawable
    // identity, so any new Drawable passes.
    swipe(compose, -200, 0);
    host.idle();
    assertNotEquals(before, host.find("text").getBackground());
    host.click("shuffleButton");

    host.click("sendButton");
    // Either state is accepted, because the screen may be finishing or already destroyed once the
    // harness has run.
    assertTrue(compose.isFinishing() || compose.isDestroyed());
    Intent result = shadowOf(compose).getResultIntent();
    assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
    PendingSecretPost post = result.getParcelableExtra("extra_pending");
    assertNotNull(post);
    assertEquals("Nobody knows I can juggle.", post.message);
    // The result is handed back to MainActivity, which is on top again.
    assertTrue(String.valueOf(host.top()), host.top() instanceof MainActivity);
    // The server log proves that MainActivity sent the post; a matching line starts with "post "
    // and ends with the message.
    assertTrue(host.server.logLines().toString(), host.server.logLines().stream()
        .anyMatch(l -> l.startsWith("post ") && l.endsWith(": Nobody knows I can juggle.")));
    // The post appears in the stream only after delayed work, so the clock is advanced 5000 ms
    // before the text is looked for.
    host.later(5000);
    assertNotNull(Host.findText(host.root(), "Nobody knows I can juggle."));
  }

  @Test
  public void photoFromCameraIsCroppedAndDragsSetBlurAndBrightness() throws Exception {
    // The device's shared storage, where the crop screen's output file is made.
    org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(
        android.os.Environment.MEDIA_MOUNTED);
    host.signUp("4155550123");
    // Launched directly, so the result lands on this activity's shadow with no MainActivity under
    // it.
    Activity compose = host.launch(PostActivity.class);
    host.click("cameraButton");
    host.find("\"Take a photo\"");
    // Item 0 is the first row of the dialog that was just checked for "Take a photo".
    shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    host.idle();
    // The newest outside intent is a chooser that wraps the camera intent in EXTRA_INTENT.
    Intent chooser = host.outside.get(host.outside.size() - 1);
    Intent camera = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    // The camera would write to this Uri; instead the test writes a 400x300 JPEG there at quality
    // 90.
    android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
    android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(400, 300,
        android.graphics.Bitmap.Config.ARGB_8888);
    shot.eraseColor(0xff3366cc);
    try (java.io.FileOutputStream file = new java.io.FileOutputStream(out.getPath())) {
      shot.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, file);
    }
    // The result data is an empty intent, so the screen must get the photo from the file it named
    // in EXTRA_OUTPUT.
    shadowOf(compose).receiveResult(chooser, Activity.RESULT_OK, new Intent());
    host.idle();
    assertTrue(String.valueOf(host.top()), host.top() == compose);
    Drawable plain = host.find("text").getBackground();

    // A diagonal drag, 120 px right and 80 px down, over the photo has to change the background.
    swipe(compose, 120, 80);
    host.idle();
    assertNotEquals(plain, host.find("text").getBackground());

    host.type("text", "Not my cat.");
    host.click("sendButton");
    PendingSecretPost post = shadowOf(compose).getResultIntent().getParcelableExtra("extra_pending");
    assertTrue(post.getImageSelected());
    assertNotNull(post.getPendingUri());
    // The pending Uri points to a file that holds bytes, not just a name.
    assertTrue(new java.io.File(post.getPendingUri().getPath()).length() > 0);
  }

  @Test
  public void composeOpenedWithAColorSendsThatColorAsThePostsBackground() {
    host.signUp("4155550123");
    Activity compose = host.launch(new Intent(host.app, PostActivity.class)
        .putExtra("compose-color-name", "Cobalt"));
    host.type("text", "Blue all over.");
    host.click("sendButton");
    PendingSecretPost post = shadowOf(compose).getResultIntent().getParcelableExtra("extra_pending");
    assertEquals("Blue all over.", post.message);
    // Even with no photo, the chosen color reaches the post as a non-empty file behind the pending
    // Uri.
    assertTrue(new java.io.File(post.getPendingUri().getPath()).length() > 0);
  }

  @Test
  public void withADenTheTagOrItsLabelPostsToTheDenAndFriendsTakesItBack() {
    // The server gives this number a den with a name and a tag, so the compose screen shows the
    // den bar.
    host.server.setDen("4155550123", "Acme Corp", "#acme");
    MainActivity main = (MainActivity) host.signUp("4155550123");
    main.beginCompose(new Bundle());
    host.idle();
    Activity compose = host.top();
    assertEquals(View.VISIBLE, host.find("user_bar").getVisibility());
    TextView den = (TextView) host.find("denLabel");
    TextView friends = (TextView) host.find("friendsLabel");
    assertEquals("Acme Corp", den.getText().toString());
    // Friends starts out selected, so its color is the one a selected label has.
    int active = friends.getCurrentTextColor();

    host.type("text", "Lunch at #acme is cold again.");
    // Typing the den's tag in the text is enough to select the den label.
    assertEquals(active, den.getCurrentTextColor());
    host.click("friendsLabel");
    assertEquals(active, friends.getCurrentTextColor());
    // Den is selected again before sending, so the post goes to the den.
    host.click("denLabel");
    host.click("sendButton");
    PendingSecretPost post = shadowOf(compose).getResultIntent().getParcelableExtra("extra_pending");
    assertTrue(post.isDen());
  }

  @Test
  public void learnMoreExplainsTheAudience() {
    host.signUp("4155550123");
    host.launch(PostActivity.class);
    host.click("learn_more");
    // After the tap the harness's root is no longer the top activity's decor view, so a separate
    // window is in front.
    assertTrue(host.root() != host.top().getWindow().getDecorView());
  }
}
