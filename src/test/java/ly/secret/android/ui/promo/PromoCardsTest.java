/*
 * Tests promo cards shown in the splash screen's feed. Each test builds a Promo, usually with two
 * PromoActions, saves it with DiskPersistenceUtil.saveSecrets, and launches SplashActivity, which
 * reads its feed from disk. It then taps a card button by its text and checks the screen, outside
 * intent or server log line that follows. Tests that need a session run logIn() first, which
 * registers a login on the server and signs in through the splash's login form.
 */
package ly.secret.android.ui.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import ly.secret.android.Host;
import ly.secret.android.model.Promo;
import ly.secret.android.model.PromoAction;
import ly.secret.android.ui.GenericWebViewActivity;
import ly.secret.android.ui.PostActivity;
import ly.secret.android.ui.splash.SplashActivity;
import ly.secret.android.utils.DiskPersistenceUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Promo cards in the older feed (the splash's backdrop, loaded from disk). */
@RunWith(RobolectricTestRunner.class)
public class PromoCardsTest {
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
   * Fills the public fields a card button is built from: its id, what it does and its label.
   */
  private static PromoAction action(String id, String buttonAction, String text) {
    PromoAction a = new PromoAction();
    a.ActionId = id;
    a.ButtonAction = buttonAction;
    a.ButtonText = text;
    return a;
  }

  /**
   * Always type ACTION with fixed text; the two actions become the card's buttons in the order
   * given.
   */
  private static Promo promo(String id, PromoAction first, PromoAction second) {
    Promo promo = new Promo();
    promo.id = id;
    promo.type = Promo.ACTION;
    promo.arguments.text = "A card";
    promo.arguments.actions.add(first);
    promo.arguments.actions.add(second);
    return promo;
  }

  /** A user with a session, logged in on the splash (which then moves on to MainActivity). */
  private void logIn() {
    // The server must know this login before the form is submitted.
    host.server.userWithLogin("ann@example.com", "secret1");
    host.launch(new Intent(host.app, SplashActivity.class));
    host.click("login_btn");
    host.type("fragment_login_phone_field", "ann@example.com");
    host.type("fragment_login_password_field", "secret1");
    host.click("fragment_login_login_button");
    host.click("button1");
  }

  private int cardsInFeed() {
    // The splash's own list, also while a dialog is in front of it.
    return ((ListView) host.top().findViewById(ly.secret.android.R.id.splashFeed)).getAdapter().getCount();
  }

  private Intent lastOutside() {
    return host.outside.get(host.outside.size() - 1);
  }

  private void showInFeed(Promo promo) {
    // A list holding only this promo, so the feed shows a single card.
    List<Object> saved = new ArrayList<>();
    saved.add(promo);
    DiskPersistenceUtil.saveSecrets(3, saved, host.app);
    // Launched after the save, so the splash reads the new list.
    host.launch(new Intent(host.app, SplashActivity.class));
  }

  @Test
  public void cardButtonsOpenTheUrlAndTheLocationSettings() {
    Promo promo = new Promo();
    promo.id = "p1";
    promo.type = Promo.ACTION;
    promo.arguments.text = "Find out more";
    promo.arguments.url = host.server.baseUrl() + "/posting-guidelines";
    promo.arguments.actions.add(action("a1", Promo.ACTION_OPEN_URL, "Read"));
    promo.arguments.actions.add(action("a2", Promo.ACTION_ENABLE_NEARBY, "Nearby"));
    showInFeed(promo);
    host.click("\"Read\"");
    // Read opens the promo's url in GenericWebViewActivity; back then returns to the feed.
    assertTrue(String.valueOf(host.top()), host.top() instanceof GenericWebViewActivity);
    host.back();
    host.click("\"Nearby\"");
    // Nearby sends the location source settings intent out of the app.
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.outside.get(host.outside.size() - 1).getAction());
  }

  @Test
  public void aFlaggedAnnouncementShowsAsACard() {
    Promo promo = promo("p6", action("a1", Promo.ACTION_DISMISS, "Got it"), action("a2", Promo.ACTION_REFRESH_STREAM, "Refresh"));
    // The type is changed after promo() fixes it to ACTION; a flagged announcement still shows its
    // buttons.
    promo.type = Promo.ANNOUNCEMENT_FLAG;
    showInFeed(promo);
    assertNotNull(host.find("\"Got it\""));
  }

  @Test
  public void webPromoLoadsItsPageWithTheHooks() {
    Promo promo = new Promo();
    promo.id = "p2";
    promo.type = Promo.WEBVIEW;
    // A web promo is for a user with a session: one logs in on the splash first.
    logIn();
    promo.arguments.url = host.server.baseUrl() + "/posting-guidelines";
    showInFeed(promo);
    WebView web = (WebView) host.find("promo_web_view");
    assertEquals(promo.arguments.url, shadowOf(web).getLastLoadedUrl());
    // The page gets the secret_hooks bridge, the same name the settings page uses.
    assertNotNull(shadowOf(web).getJavascriptInterface("secret_hooks"));
  }

  @Test
  public void refreshFetchesTheFeedAgainAndDismissTakesTheCardOut() {
    showInFeed(promo("p3", action("a1", Promo.ACTION_REFRESH_STREAM, "Refresh"),
        action("a2", Promo.ACTION_DISMISS, "Not now")));
    // The next feed fetch meets an outage, so the server's log shows that the refresh asked.
    host.server.failNext("/_/v3/fetch-streams", 503);
    host.click("\"Refresh\"");
    assertTrue(host.server.logLines().contains("/_/v3/fetch-streams -> HTTP 503"));
    host.click("\"Not now\"");
    // The card was the only item, so dismissing it leaves an empty adapter.
    assertEquals(0, cardsInFeed());
  }

  @Test
  public void shareAndInviteOpenTheOlderDialogs() {
    PromoAction share = action("a1", Promo.ACTION_BEGIN_SHARE, "Share");
    share.ShareText = "Come and see";
    share.ShareUrl = "http://app.example/s/1";
    showInFeed(promo("p4", share, action("a2", Promo.ACTION_INVITE_FRIENDS, "Invite")));
    host.click("\"Share\"");
    // In the share dialog, more_btn sends a chooser; the shared text sits in its wrapped
    // EXTRA_INTENT and carries both ShareText and ShareUrl.
    host.click("more_btn");
    String shared = lastOutside().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    assertTrue(shared, shared.contains("Come and see") && shared.contains("http://app.example/s/1"));
    host.click("\"Invite\"");
    // The SMS invite's text must contain the app's download address.
    host.click("sms_button");
    String invite = lastOutside().getStringExtra(Intent.EXTRA_TEXT);
    assertTrue(invite, invite.contains("http://app.example/download"));
  }

  @Test
  public void composeOpensWithThePrefillAndAnAddedPhoneTakesTheCardOut() {
    logIn();
    PromoAction compose = action("a2", Promo.ACTION_BEGIN_COMPOSE, "Write");
    compose.ComposeTextPrefix = "My secret is";
    showInFeed(promo("p5", action("a1", Promo.ACTION_ADD_PHONE, "Add phone"), compose));
    host.click("\"Write\"");
    assertTrue(String.valueOf(host.top()), host.top() instanceof PostActivity);
    // ComposeTextPrefix arrives as the compose screen's starting text.
    assertEquals("My secret is", ((EditText) host.find("text")).getText().toString());
    host.back();
    host.click("\"Add phone\"");
    host.type("phone_edittext", "4155550123");
    // Submitting the number makes the server issue a code and shows the verify dialog; the card is
    // then gone from the feed.
    host.click("submit_button");
    assertNotNull(host.server.lastVerificationCode("4155550123"));
    assertNotNull(host.find("\"Verify your phone\""));
    assertEquals(0, cardsInFeed());
  }
}
