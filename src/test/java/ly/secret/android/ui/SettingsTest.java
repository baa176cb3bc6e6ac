package ly.secret.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import app.ui.SecretJsBridge;
import app.ui.SessionManager;
import com.google.gson.JsonSyntaxException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import ly.secret.android.Host;
import ly.secret.android.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings: the stand-in's settings page in the web view and its calls through the secret_hooks
 * bridge. The WebView here runs no JavaScript, so the tests call the bridge and the chrome client
 * as the page and the WebView would. Settings is started by its intent, as MainActivity starts it
 * for the spaces menu's settings row (the menu is issue 5's).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  private Host host;
  private PhoenixSettingsActivity settings;
  private WebView web;
  private SecretJsBridge bridge;

  @Before
  public void setUp() throws Exception {
    host = Host.start();
    // Onboarding up to the phone screen: the app has its session (and location) from the server.
    host.launch(MainActivity.class);
    host.click("button");
    host.click("button");
    host.click("button");
    settings = (PhoenixSettingsActivity) host.launch(PhoenixSettingsActivity.class);
    web = (WebView) settings.findViewById(R.id.web_view);
    bridge = (SecretJsBridge) shadowOf(web).getJavascriptInterface("secret_hooks");
  }

  @After
  public void tearDown() {
    host.stop();
  }

  private String title() {
    return ((TextView) settings.findViewById(R.id.title_text)).getText().toString();
  }

  private String userId() {
    return SessionManager.getInstance(settings).getUserId();
  }

  /** The page answers the app's alert(secret.api.callback(...)) with its return value. */
  private void pageAlerts(String message) {
    WebChromeClient chrome = shadowOf(web).getWebChromeClient();
    chrome.onJsAlert(web, shadowOf(web).getLastLoadedUrl(), message, new JsResult(r -> { }));
    host.idle();
  }

  /** The page the stand-in serves at that address. */
  private static String page(String url) throws Exception {
    try (InputStream in = new URL(url).openStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  @Test
  public void settingsPageLoadsAndItsCallsReachTheApp() throws Exception {
    String continueUrl = host.server.baseUrl() + "/v3/continue?uid=" + userId();
    assertEquals(continueUrl, shadowOf(web).getLastLoadedUrl());
    assertTrue(page(continueUrl).contains("id=\"invite-friends\""));
    assertEquals("Settings", title());

    // The page's links, as its act()/show() scripts call the bridge.
    bridge.callApi("setTitle", "{\"title\":\"About\"}");
    host.idle();
    assertEquals("About", title());

    bridge.callApi("inviteFriends", "{}");
    host.idle();
    Intent chooser = host.outside.get(host.outside.size() - 1);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());

    bridge.callApi("openLink", "{\"link\":\"https://play.google.com/store/apps/details?id=ly.secret.android\","
        + "\"deepLink\":\"market://details?id=ly.secret.android\"}");
    host.idle();
    Intent view = host.outside.get(host.outside.size() - 1);
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("market://details?id=ly.secret.android", view.getDataString());

    // Back asks the page, which (on its main section) answers false: the screen closes.
    host.back();
    assertEquals("javascript:alert(secret.api.callback({action: \"backPressed\"}));",
        shadowOf(web).getLastLoadedUrl());
    assertTrue(host.top() == settings);
    pageAlerts("false");
    assertTrue(settings.isFinishing());
    assertFalse(host.top() == settings);
  }

  @Test
  public void createAccountVerifiesThePhoneThenReloadsWithTheContinueAction() throws Exception {
    bridge.callApi("createAccount", "{\"continueAction\":\"verified\"}");
    host.idle();
    Activity verify = host.top();
    assertTrue(String.valueOf(verify), verify instanceof PhoenixPhoneVerifyActivity);
    assertEquals("Settings", verify.getIntent().getStringExtra(PhoenixPhoneVerifyActivity.EXTRA_SOURCE));

    // A cancelled verification leaves the page as it is.
    host.back();
    assertTrue(host.top() == settings);
    String continueUrl = host.server.baseUrl() + "/v3/continue?uid=" + userId();
    assertEquals(continueUrl, shadowOf(web).getLastLoadedUrl());

    // The verification screen ends with RESULT_OK once the code is accepted (issue 4's flow);
    // here it ends that way directly.
    bridge.callApi("createAccount", "{\"continueAction\":\"verified\"}");
    host.idle();
    verify = host.top();
    verify.setResult(Activity.RESULT_OK);
    verify.finish();
    host.idle();
    assertTrue(host.top() == settings);
    assertEquals(continueUrl + "&action=verified", shadowOf(web).getLastLoadedUrl());
    assertTrue(page(continueUrl + "&action=verified").contains("Done: verified"));
  }

  @Test
  public void backStaysWhenThePageKeepsTheUserAndLeavesOnAScriptError() {
    host.back();
    pageAlerts("true");
    assertFalse(settings.isFinishing());

    // A console error with no back press pending is only logged.
    WebChromeClient chrome = shadowOf(web).getWebChromeClient();
    chrome.onConsoleMessage(new ConsoleMessage("secret is not defined", "", 1, ConsoleMessage.MessageLevel.ERROR));
    assertFalse(settings.isFinishing());

    // While a back press waits for the page, a script error means it cannot answer: leave.
    host.back();
    chrome.onConsoleMessage(new ConsoleMessage("secret is not defined", "", 1, ConsoleMessage.MessageLevel.ERROR));
    host.idle();
    assertTrue(settings.isFinishing());
  }

  @Test
  public void badJsonFromThePageChangesNothing() {
    try {
      bridge.callApi("setTitle", "{title: ");
      fail("bad JSON was taken");
    } catch (JsonSyntaxException expected) {
      // The WebView hands a bridge exception back to the page as a script error.
    }
    host.idle();
    assertEquals("Settings", title());

    // An empty action or empty parameters are ignored.
    bridge.callApi("", "{\"title\":\"x\"}");
    bridge.callApi("setTitle", "");
    bridge.callApi("createAccount", null);
    host.idle();
    assertEquals("Settings", title());
    assertTrue(host.top() == settings);
  }

  @Test
  public void storeAddressesOpenOutsideAndOtherPagesStayInTheWebView() {
    int before = host.outside.size();
    String store = "market://details?id=ly.secret.android";
    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, store));
    String page = host.server.baseUrl() + "/terms?ma=true";
    assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page));
    host.idle();
    assertEquals(before + 1, host.outside.size());
    assertEquals(store, host.outside.get(before).getDataString());
  }

  @Test
  public void openLinkFallsBackToTheWebLinkWhenNoAppTakesTheDeepLink() {
    // A browser is installed; no app takes market:// links.
    ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("https");
    shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(browser);
    shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    shadowOf(host.app).checkActivities(true);
    int before = host.outside.size();

    bridge.callApi("openLink", "{\"link\":\"https://play.google.com/store/apps/details?id=ly.secret.android\","
        + "\"deepLink\":\"market://details?id=ly.secret.android\"}");
    host.idle();
    assertEquals(before + 1, host.outside.size());
    assertEquals("https://play.google.com/store/apps/details?id=ly.secret.android",
        host.outside.get(before).getDataString());
    assertNull(host.outside.get(before).getComponent());
  }
}
