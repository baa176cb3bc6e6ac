/*
 * Drives the old splash screen under Robolectric through a Host harness. Each test starts a new
 * Host and launches SplashActivity. It then clicks views and types into fields by id name, and
 * checks which activity ends on top or what text is shown. host.find gets a bare id name where a
 * test needs a view, and a quoted string where it looks for shown text. Tests that expect a login
 * to succeed first register the account on host.server.
 */
package ly.secret.android.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;
import ly.secret.android.Host;
import ly.secret.android.model.Promo;
import ly.secret.android.model.SecretPost;
import ly.secret.android.ui.MainActivity;
import ly.secret.android.utils.DiskPersistenceUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older splash: its feed, log in, sign up by email, Facebook log in with add phone, walkthrough. */
@RunWith(RobolectricTestRunner.class)
public class OldSplashTest {
  /**
   * A new Host is made in setUp for each test and stopped in tearDown.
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

  private Activity splash() {
    return host.launch(new Intent(host.app, SplashActivity.class));
  }

  /**
   * Launches a fresh splash on every call, so one test can try several logins in a row. It only
   * fills in and submits the form and asserts nothing.
   */
  private void logIn(String login, String password) {
    splash();
    host.click("login_btn");
    host.type("fragment_login_phone_field", login);
    host.type("fragment_login_password_field", password);
    host.click("fragment_login_login_button");
  }

  private String shown(String idName) {
    return ((TextView) host.find(idName)).getText().toString();
  }

  @Test
  public void splashShowsTheSavedFeedBehindTheWelcomeButtons() {
    // The feed holds two announcement promos and then one post, so the adapter count checked below
    // is 3.
    List<Object> saved = new ArrayList<>();
    for (String text : new String[] {"Welcome back", "Tell your friends"}) {
      Promo promo = new Promo();
      promo.id = text;
      promo.type = Promo.ANNOUNCEMENT;
      promo.arguments.text = text;
      saved.add(promo);
    }
    SecretPost post = new SecretPost();
    post.id = "p1";
    post.message = "A saved secret";
    saved.add(post);
    DiskPersistenceUtil.saveSecrets(3, saved, host.app);
    splash();
    ListView feed = (ListView) host.find("splashFeed");
    assertEquals(3, feed.getAdapter().getCount());
    assertNotNull(host.find("\"Tell your friends\""));
    assertTrue(host.find("signup_email_btn").isShown());
    assertTrue(host.find("walkthroughs_btn").isShown());
    // The post is the third item, at index 2; the harness idles before the post's text is looked
    // up.
    feed.setSelection(2);
    host.idle();
    assertNotNull(host.find("\"A saved secret\""));
  }

  @Test
  public void logInWithEmailGoesToMain() {
    // The account must exist on the server before logIn. The assertion message shows the actual
    // top activity if it is not MainActivity.
    host.server.userWithLogin("ann@example.com", "secret1");
    logIn("ann@example.com", "secret1");
    assertTrue(String.valueOf(host.top()), host.top() instanceof MainActivity);
  }

  @Test
  public void refusedLogInShowsTheServersMessage() {
    host.server.userWithLogin("ann@example.com", "secret1");
    // Same account with a wrong password: the splash stays on top and shows the server's message.
    logIn("ann@example.com", "wrong1");
    assertTrue(host.top() instanceof SplashActivity);
    assertNotNull(host.find("\"Wrong login or password.\""));
  }

  @Test
  public void invalidPhoneNumberOrShortPasswordIsRefusedBeforeTheServer() {
    // Each attempt relaunches the splash: first a login the app refuses, then a password shorter
    // than the app accepts, then a well-formed login with the network off.
    logIn("12ab", "secret1");
    assertNotNull(host.find("\"" + host.app.getString(ly.secret.android.R.string.negative_login_message) + "\""));
    logIn("ann@example.com", "abc");
    assertNotNull(host.find("\"" + host.app.getString(ly.secret.android.R.string.negative_login_password_message) + "\""));
    host.network(false);
    logIn("ann@example.com", "secret1");
    assertNotNull(host.find("\"" + host.app.getString(ly.secret.android.R.string.network_error_wifi) + "\""));
    // The server's log lines are this assertion's failure message.
    assertTrue(host.server.logLines().toString(), host.top() instanceof SplashActivity);
  }

  @Test
  public void signUpByEmailGoesToMain() {
    splash();
    host.click("signup_email_btn");
    host.type("fragment_signup_email_field", "bea@example.com");
    host.type("fragment_signup_password_field", "secret2");
    host.click("fragment_signup_button");
    assertTrue(String.valueOf(host.top()), host.top() instanceof MainActivity);
  }

  @Test
  public void facebookLogInThenAddPhoneNumber() {
    splash();
    host.click("login_btn");
    // With a Facebook session open, the flow goes to the phone step; the test checks that the
    // server recorded a verification code for that number.
    host.click("fragment_login_facebook_button");
    host.type("phone_edittext", "4155550123");
    host.click("submit_button");
    assertNotNull(host.server.lastVerificationCode("4155550123"));
    assertTrue(String.valueOf(host.top()), host.top() instanceof MainActivity);
  }

  @Test
  public void facebookLogInCanSkipThePhoneNumber() {
    splash();
    host.click("login_btn");
    host.click("fragment_login_facebook_button");
    // Skips the phone step, then confirms the dialog that follows.
    host.click("midpitcher_advancedtextview");
    host.click("custom_choice_dialog_yes");
    assertTrue(String.valueOf(host.top()), host.top() instanceof MainActivity);
  }

  @Test
  public void walkthroughHasFourPages() {
    splash();
    host.click("walkthroughs_btn");
    ViewPager pager = (ViewPager) host.find("pager");
    assertEquals(4, pager.getAdapter().getCount());
    // Index 3 is the last of the four pages; going back afterwards returns to the splash with its
    // login button shown.
    pager.setCurrentItem(3);
    host.idle();
    assertEquals(3, pager.getCurrentItem());
    host.back();
    assertTrue(String.valueOf(host.top()), host.top() instanceof SplashActivity);
    assertTrue(host.find("login_btn").isShown());
  }
}
