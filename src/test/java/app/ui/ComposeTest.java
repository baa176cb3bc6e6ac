/*
 * Robolectric tests of writing and posting in a space's compose row. They cover the pending row
 * and the posted one, a gallery photo, the camera experiment, the character counter, the server's
 * warnings about personal details, refused posts, and the guidelines a space can demand first.
 * openCompose signs up, opens the space and opens compose. Each test then watches the screen and
 * counts server log lines. A line holding "in tech by" or "in campus by" stands for one post made
 * in that space, so a count of 0 proves nothing was posted.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import java.io.File;
import java.io.FileOutputStream;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import ly.secret.android.Host;
import ly.secret.android.R;
import ly.secret.android.ui.MainActivity;
import ly.secret.android.ui.PostingGuidelinesActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Writing a post in a stream's compose row, the server's warnings, and posting. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {
  /**
   * A fresh host for each test. Sign-up happens in openCompose, not in setUp.
   */
  private Host host;

  @Before
  public void setUp() throws Exception {
    // No sign-up here, so a test can set server state first, as the camera test does with its
    // experiment.
    host = Host.start();
  }

  @After
  public void tearDown() {
    host.stop();
  }

  /** A signed-up user opens a space from the menu and opens its compose row. */
  private void openCompose(String space) {
    host.signUp("4155550123");
    host.click("back");
    host.click("\"" + space + "\"");
    // top_right_icon is what opens the compose row in the stream.
    host.findShown("top_right_icon").performClick();
    host.idle();
  }

  private void write(String text) {
    ((EditText) host.findShown("compose_edit")).setText(text);
    host.idle();
  }

  private void post() {
    host.findShown("post_button").performClick();
    host.idle();
  }

  /**
   * Counts log lines that contain the given part; the tests use it to count posts and refusals.
   */
  private long serverLines(String part) {
    return host.server.logLines().stream().filter(l -> l.contains(part)).count();
  }

  /**
   * Climbs from a text view to its stream row, phoenix_row_container. If no ancestor has that id,
   * the walk ends in an exception at the top of the view tree.
   */
  private static View row(View message) {
    View v = message;
    while (v.getId() != R.id.phoenix_row_container) {
      v = (View) v.getParent();
    }
    return v;
  }

  @Test
  public void postShowsPendingThenThePostedOne() {
    openCompose("Tech");
    write("Half of my tests are flaky.");
    post();

    TextView label = row(host.find("\"Half of my tests are flaky.\""))
        .findViewById(R.id.timestamp);
    // Before the post settles, its row's timestamp slot reads "Posting…", even though the server
    // has already logged the post once.
    assertEquals("Posting…", label.getText().toString());
    assertEquals(1, serverLines("in tech by"));

    // Advances the clock by 4 s. After that the same row's timestamp no longer mentions posting.
    host.later(4000);
    label = row(host.find("\"Half of my tests are flaky.\"")).findViewById(R.id.timestamp);
    assertFalse(label.getText().toString(), label.getText().toString().contains("Posting"));
  }

  @Test
  public void photoFromTheGalleryIsPostedWithTheText() throws Exception {
    openCompose("Tech");
    host.findShown("camera_button").performClick();
    host.idle();
    host.find("\"Choose from library\"");
    // Item 1, the second item, is the "Choose from library" entry found above.
    shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    host.idle();
    // The last intent sent outside the app is a chooser that wraps the actual pick intent in
    // EXTRA_INTENT.
    Intent chooser = host.outside.get(host.outside.size() - 1);
    Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_PICK, pick.getAction());

    // The gallery app hands back a picture.
    File picture = new File(host.app.getCacheDir(), "picked.jpg");
    // A plain 300×200 picture is written as a JPEG into the cache dir, so the result can point to
    // a real file.
    Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(0xff884422);
    try (FileOutputStream out = new FileOutputStream(picture)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    // The result is delivered against the chooser intent, the one the activity started.
    shadowOf(host.top()).receiveResult(chooser, Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(picture)));
    host.idle();
    assertEquals(View.VISIBLE, host.findShown("image_preview_container").getVisibility());

    write("Found this on my desk.");
    post();
    assertEquals(1, serverLines("in tech by"));
    host.later(4000);
    View posted = row(host.find("\"Found this on my desk.\""));
    assertEquals(View.VISIBLE, posted.findViewById(R.id.image_preview).getVisibility());
  }

  @Test
  public void cameraExperimentOffOpensTheGalleryDirectly() {
    // Set before openCompose, so the experiment is on before the app signs up. With it on, the
    // camera button goes straight to the gallery chooser, with no dialog.
    host.server.setExperiment("DisableCamera", true);
    openCompose("Tech");
    host.findShown("camera_button").performClick();
    host.idle();

    Intent chooser = host.outside.get(host.outside.size() - 1);
    Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_PICK, pick.getAction());
  }

  @Test
  public void emptyTextCannotBePostedAndLongTextCounts() {
    openCompose("Tech");
    // With nothing typed, the post button is disabled.
    assertFalse(host.findShown("post_button").isEnabled());

    // Worked example: 195 characters leave a counter of "5", so the limit is 200 (200 − 195 = 5).
    // Clearing the text disables the button again.
    write("x".repeat(195));
    assertTrue(host.findShown("post_button").isEnabled());
    assertEquals("5", ((TextView) host.findShown("counter")).getText().toString());

    write("");
    assertFalse(host.findShown("post_button").isEnabled());
  }

  @Test
  public void warningPostsOnlyWhenTheUserAgrees() {
    openCompose("Tech");
    // An email address draws the "Personal details" warning. Nothing is posted until "Post anyway"
    // is tapped.
    write("Mail me at someone@example.com");
    post();
    host.find("\"Personal details\"");
    assertEquals(0, serverLines("in tech by"));

    host.click("\"Post anyway\"");
    assertEquals(1, serverLines("in tech by"));
  }

  @Test
  public void warningEditDoesNotPost() {
    openCompose("Tech");
    // A phone number draws the warning too, and choosing Edit posts nothing.
    write("Call me on 415 555 0199");
    post();
    host.click("\"Edit\"");

    assertEquals(0, serverLines("in tech by"));
  }

  @Test
  public void refusedPostCanBeRetriedOrCancelled() {
    openCompose("Tech");
    write("Same again");
    post();
    // The first post settles after 4 s. Posting the same text again is refused with "You already
    // posted that here.", and the row then offers a retry.
    host.later(4000);
    host.findShown("top_right_icon").performClick();
    host.idle();
    write("Same again");
    post();

    assertEquals(1, serverLines("You already posted that here."));
    // Tapping the failed row retries, which makes a second refusal in the log. The cross then
    // removes the row.
    View failed = row(host.find("\"Could not post. Tap to retry.\""));
    failed.performClick();
    host.idle();
    assertEquals(2, serverLines("You already posted that here."));

    row(host.find("\"Could not post. Tap to retry.\""))
        .findViewById(R.id.pending_post_cross).performClick();
    host.idle();
    assertFalse(shows("Could not post. Tap to retry."));
  }

  /**
   * Treats the IllegalArgumentException that host.find throws when nothing matches as "not shown".
   */
  private boolean shows(String text) {
    try {
      host.find("\"" + text + "\"");
      return true;
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  @Test
  public void guidelinesComeFirstAndConfirmingPosts() throws Exception {
    // Campus requires its posting guidelines first: posting opens PostingGuidelinesActivity and
    // nothing is logged yet.
    openCompose("Campus");
    write("The library is always cold.");
    post();

    Activity top = host.top();
    assertTrue(String.valueOf(top), top instanceof PostingGuidelinesActivity);
    assertEquals(0, serverLines("in campus by"));
    WebView web = top.findViewById(R.id.generic_webview);
    String url = shadowOf(web).getLastLoadedUrl();
    // Reads the guidelines page directly from the URL the WebView was given, so the test can check
    // its text.
    String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(page, page.contains("Do not name other students or staff."));
    // Robolectric's WebView loads nothing, so the test fires onPageFinished itself, as a loaded
    // page would.
    shadowOf(web).getWebViewClient().onPageFinished(web, url);

    // Agreeing returns to MainActivity and makes exactly one campus post.
    host.click("\"I agree\"");
    assertTrue(String.valueOf(host.top()), host.top() instanceof MainActivity);
    assertEquals(1, serverLines("in campus by"));
  }

  @Test
  public void cancellingGuidelinesStopsThePost() {
    openCompose("Campus");
    write("The library is always cold.");
    post();
    // Backing out of the guidelines returns to MainActivity without posting.
    host.back();

    assertTrue(String.valueOf(host.top()), host.top() instanceof MainActivity);
    assertEquals(0, serverLines("in campus by"));
  }
}
