/*
 * Tests GenericWebViewActivity. Each test launches it with one extra, either a path (EXTRA_URL) or
 * a full address (EXTRA_COMPLETE_URL), and reads the last URL handed to its WebView. A path is
 * resolved against the server base with ma=true appended, joined with & when the path already has
 * a query. With the network off, terms and privacy switch to bundled asset pages, while other
 * paths still go to the server. Further tests cover a launch with no address and a page opening a
 * popup window.
 */
package ly.secret.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import ly.secret.android.Host;
import ly.secret.android.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Web pages: GenericWebViewActivity with a path under the API base, a complete URL, offline pages, popups. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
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
   * Puts exactly one extra on the intent, launches it, and returns the activity.
   */
  private GenericWebViewActivity open(String key, String value) {
    Intent intent = new Intent(host.app, GenericWebViewActivity.class).putExtra(key, value);
    return (GenericWebViewActivity) host.launch(intent);
  }

  private static String loaded(GenericWebViewActivity page) {
    // The shadow records the last URL given to the WebView; no page is rendered.
    return shadowOf((WebView) page.findViewById(R.id.generic_webview)).getLastLoadedUrl();
  }

  @Test
  public void pageUnderTheApiBaseLoadsAndTitleBackLeaves() throws Exception {
    GenericWebViewActivity page = open(GenericWebViewActivity.EXTRA_URL, GenericWebViewActivity.TOS);
    // The TOS constant resolves to /terms on the server, with ma=true added.
    String url = host.server.baseUrl() + "/terms?ma=true";
    assertEquals(url, loaded(page));
    // Confirms that the server really answers that address with 200.
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    assertEquals(200, c.getResponseCode());

    // The title bar's back control finishes the activity.
    host.click("back");
    assertTrue(page.isFinishing());
  }

  @Test
  public void aCompleteUrlLoadsAsItIsAndAPathWithAQueryGetsMaAppended() {
    String complete = host.server.baseUrl() + "/privacy";
    assertEquals(complete, loaded(open(GenericWebViewActivity.EXTRA_COMPLETE_URL, complete)));
    // The path already has a query, so ma=true is appended with & instead of ?.
    assertEquals(host.server.baseUrl() + "/posting-guidelines?gid=default&ma=true",
        loaded(open(GenericWebViewActivity.EXTRA_URL, "posting-guidelines?gid=default")));
  }

  @Test
  public void offlineTermsAndPrivacyComeFromTheBundledPages() throws Exception {
    host.network(false);

    assertEquals("file:///android_asset/terms.html", loaded(open(GenericWebViewActivity.EXTRA_URL, "terms")));
    assertEquals("file:///android_asset/privacy.html", loaded(open(GenericWebViewActivity.EXTRA_URL, "privacy")));
    // All three bundled pages, including unavailable.html, must be real HTML with a body.
    for (String asset : new String[] {"terms.html", "privacy.html", "unavailable.html"}) {
      try (InputStream in = host.app.getAssets().open(asset)) {
        assertTrue(asset, new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<body>"));
      }
    }
    // Other pages have no offline copy and are loaded from the server all the same.
    assertEquals(host.server.baseUrl() + "/android-attribution?ma=true",
        loaded(open(GenericWebViewActivity.EXTRA_URL, GenericWebViewActivity.ATTRIBUTION)));
  }

  @Test
  public void noPageClosesTheScreen() {
    host.launch(new Intent(host.app, GenericWebViewActivity.class));
    // With neither extra, the screen finishes at once and nothing is left on top.
    assertEquals(null, host.top());
  }

  @Test
  public void aPopupOpensInAWebViewOverThePage() {
    GenericWebViewActivity page = open(GenericWebViewActivity.EXTRA_URL, "terms");
    WebView web = (WebView) page.findViewById(R.id.generic_webview);
    // The child count before the popup, so the new view can be found at this index.
    int views = page.mContainer.getChildCount();
    // The activity is expected to put its popup WebView into this transport.
    WebView.WebViewTransport transport = web.new WebViewTransport();
    // The message targets the main looper with what=1 and the transport as obj, shaped like the
    // message a WebView passes when a page opens a window.
    Message created = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);

    // As the WebView asks when the page opens a window.
    assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, created));
    host.idle();
    // The popup is appended as the last child of the container, and it is the same view the
    // transport holds.
    assertEquals(views + 1, page.mContainer.getChildCount());
    assertSame(page.mWebviewPop, transport.getWebView());
    assertSame(page.mWebviewPop, page.mContainer.getChildAt(views));
  }
}
