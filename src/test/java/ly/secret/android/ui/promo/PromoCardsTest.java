package ly.secret.android.ui.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import java.util.ArrayList;
import java.util.List;
import ly.secret.android.Host;
import ly.secret.android.model.Promo;
import ly.secret.android.model.PromoAction;
import ly.secret.android.ui.GenericWebViewActivity;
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

  private static PromoAction action(String id, String buttonAction, String text) {
    PromoAction a = new PromoAction();
    a.ActionId = id;
    a.ButtonAction = buttonAction;
    a.ButtonText = text;
    return a;
  }

  private void showInFeed(Promo promo) {
    List<Object> saved = new ArrayList<>();
    saved.add(promo);
    DiskPersistenceUtil.saveSecrets(3, saved, host.app);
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
    assertTrue(String.valueOf(host.top()), host.top() instanceof GenericWebViewActivity);
    host.back();
    host.click("\"Nearby\"");
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.outside.get(host.outside.size() - 1).getAction());
  }

  @Test
  public void webPromoLoadsItsPageWithTheHooks() {
    Promo promo = new Promo();
    promo.id = "p2";
    promo.type = Promo.WEBVIEW;
    // A web promo is for a user with a session: one logs in on the splash first.
    host.server.userWithLogin("ann@example.com", "secret1");
    host.launch(new Intent(host.app, SplashActivity.class));
    host.click("login_btn");
    host.type("fragment_login_phone_field", "ann@example.com");
    host.type("fragment_login_password_field", "secret1");
    host.click("fragment_login_login_button");
    host.click("button1");
    promo.arguments.url = host.server.baseUrl() + "/posting-guidelines";
    showInFeed(promo);
    WebView web = (WebView) host.find("promo_web_view");
    assertEquals(promo.arguments.url, shadowOf(web).getLastLoadedUrl());
    assertNotNull(shadowOf(web).getJavascriptInterface("secret_hooks"));
  }
}
