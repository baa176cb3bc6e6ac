/*
 * Tests the ways a post is shared from its details. The share button's dialog offers SMS text,
 * Facebook, a system chooser, and WhatsApp when it is absent. The top-right options menu has a
 * Share entry that sends the post as an image. Intents that leave the app land in host.outside, so
 * most tests read the last one added; Facebook publishing is checked through what was logged under
 * the SimpleFacebook tag.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import ly.secret.android.R;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The share dialog of a post opened from the stream that MainActivity shows. */
@RunWith(RobolectricTestRunner.class)
public class PostShareTest extends PostTestBase {
  @Test
  public void shareBySmsSendsTheShareTextAndLink() {
    View details = openPost();
    tap(details, R.id.share);
    host.click("text");
    Intent sent = host.outside.get(host.outside.size() - 1);
    // The Bundle's string form lists its entries, so the text and post id can be found without
    // knowing which extra holds them.
    String body = String.valueOf(sent.getExtras());
    assertTrue(body, body.contains("A secret from someone else"));
    assertTrue(body, body.contains(postId));
  }

  @Test
  public void shareToFacebookPublishesTheShareTextAndLink() {
    View details = openPost();
    tap(details, R.id.share);
    host.click("facebook");
    String published = String.valueOf(ShadowLog.getLogsForTag("SimpleFacebook"));
    assertTrue(published, published.contains("A secret from someone else"));
    assertTrue(published, published.contains("/p/" + postId));
  }

  @Test
  public void shareViaMoreOffersTheShareTextAndLinkToAnyApp() {
    View details = openPost();
    tap(details, R.id.share);
    host.click("more_options");
    Intent chooser = host.outside.get(host.outside.size() - 1);
    // The chooser wraps the real SEND intent in EXTRA_INTENT; the text is read from that inner
    // intent.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    String text = send.getStringExtra(Intent.EXTRA_TEXT);
    assertTrue(text, text.contains("A secret from someone else") && text.contains("/p/" + postId));
  }

  @Test
  public void shareFromTheOptionsMenuSharesTheStoredImageOfThePost() throws Exception {
    openPost();
    host.click("top_right_icon");
    host.click("\"" + host.app.getString(R.string.share) + "\"");
    Intent sent = host.outside.get(host.outside.size() - 1);
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    assertEquals("image/jpeg", sent.getType());
    Uri stored = sent.getParcelableExtra(Intent.EXTRA_STREAM);
    // Decodes the image behind the content URI the app shared, to compare it with the image the
    // server serves for this post under /ssi/.
    Bitmap image = BitmapFactory.decodeStream(host.app.getContentResolver().openInputStream(stored));
    Bitmap served = BitmapFactory.decodeStream(new URL(host.server.baseUrl() + "/ssi/" + postId).openStream());
    assertEquals(served.getWidth(), image.getWidth());
    int want = served.getPixel(0, 0), got = image.getPixel(0, 0);
    // Shifts 0, 8 and 16 pick blue, green and red from the ARGB int, leaving alpha out; for
    // example 0xFF336699 yields 0x99, 0x66, 0x33.
    for (int shift = 0; shift < 24; shift += 8) {
      // stored as a JPEG: each colour channel within a few steps
      assertEquals((want >> shift) & 0xff, (got >> shift) & 0xff, 8);
    }
  }

  @Test
  public void shareToWhatsAppWhenItIsMissingOnlySaysSo() {
    View details = openPost();
    tap(details, R.id.share);
    // Counting before the tap lets the last assertion prove that no intent left the app and only a
    // toast appeared.
    int before = host.outside.size();
    host.click("whatsapp");
    assertEquals(host.app.getString(R.string.whatsapp_not_installed), ShadowToast.getTextOfLatestToast());
    assertEquals(before, host.outside.size());
  }
}
