package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.content.Intent;
import android.view.View;
import ly.secret.android.Host;
import ly.secret.android.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The share dialog of a post opened from the stream that MainActivity shows. */
@RunWith(RobolectricTestRunner.class)
public class PostShareTest {
  private Host host;
  private String postId;

  @Before
  public void setUp() throws Exception {
    host = Host.start();
    postId = host.server.seedPost("nearby", "A secret from someone else");
  }

  @After
  public void tearDown() {
    host.stop();
  }

  /** Signs up, pulls the stream to refresh, and taps the post's row: its details open. */
  private View openPost() {
    host.signUp("5551234567");
    ((StreamPagerView) host.find("tabs_pager")).onRefresh();
    host.idle();
    View row = host.find("\"A secret from someone else\"");
    while (row.getId() != R.id.phoenix_row_container) {
      row = (View) row.getParent();
    }
    row.performClick();
    host.idle();
    return host.find("details_view");
  }

  private void tap(View details, int id) {
    details.findViewById(id).performClick();
    host.idle();
  }

  @Test
  public void shareBySmsSendsTheShareTextAndLink() {
    View details = openPost();
    tap(details, R.id.share);
    host.click("text");
    Intent sent = host.outside.get(host.outside.size() - 1);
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
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    String text = send.getStringExtra(Intent.EXTRA_TEXT);
    assertTrue(text, text.contains("A secret from someone else") && text.contains("/p/" + postId));
  }

  @Test
  public void shareToWhatsAppWhenItIsMissingOnlySaysSo() {
    View details = openPost();
    tap(details, R.id.share);
    int before = host.outside.size();
    host.click("whatsapp");
    assertEquals(host.app.getString(R.string.whatsapp_not_installed), ShadowToast.getTextOfLatestToast());
    assertEquals(before, host.outside.size());
  }
}
