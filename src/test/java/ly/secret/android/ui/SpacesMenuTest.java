/*
 * Tests the spaces menu on MainActivity's ViewPager. page() reads the pager's current item: 0 is
 * the menu and 1 is a space's stream. Each test first signs up, or walks onboarding without a
 * phone, and then taps the "back" view to move from the stream to the menu. It then checks the
 * menu's rows, the screen each row leads to, and how back presses close a view laid over the menu.
 */
package ly.secret.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import ly.secret.android.Host;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the spaces menu, MainActivity's page 0. */
@RunWith(RobolectricTestRunner.class)
public class SpacesMenuTest {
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
   * Returns the pager index: 0 for the menu, 1 for a stream.
   */
  private int page() {
    return ((ViewPager) host.find("main_view_pager")).getCurrentItem();
  }

  @Test
  public void menuListsTheServersSpacesAndTappingOneShowsItsStream() {
    host.signUp("4155550123");

    // Sign-up ends on the stream page, and this tap brings the menu into view.
    host.click("back");

    assertEquals(0, page());
    host.find("\"Spaces\"");
    host.find("\"Explore\"");
    host.find("\"Campus\"");
    host.click("\"Tech\"");
    // Tapping a row switches to page 1, where the server's post for that space is shown.
    assertEquals(1, page());
    host.find("\"Half of our unit tests only pass on Tuesdays.\"");
  }

  @Test
  public void spaceForVerifiedAccountsSendsAnUnverifiedUserToPhoneVerification() {
    host.server.seedPost("friends", "Only friends read this.");
    host.launch(MainActivity.class);
    // Three taps through onboarding, then do_me_later, leave a session with no verified phone.
    host.click("button");
    host.click("button");
    host.click("button");
    host.click("do_me_later");
    host.click("back");

    // The menu's row: a post in the stream can show the same word.
    Host.findText((View) host.find("space_list_header").getParent(), "Friends").performClick();
    host.idle();

    assertTrue(String.valueOf(host.top()), host.top() instanceof PhoenixPhoneVerifyActivity);
    host.type("phone_number_edit", "4155550199");
    host.click("next");
    // After the code the server issued is typed, MainActivity is back on top and shows the Friends
    // stream.
    host.type("code_1", host.server.lastVerificationCode("4155550199"));
    assertTrue(String.valueOf(host.top()), host.top() instanceof MainActivity);
    assertEquals(1, page());
    host.find("\"Only friends read this.\"");
  }

  @Test
  public void settingsRowOpensSettings() {
    host.signUp("4155550123");
    host.click("back");

    host.click("settings");

    assertTrue(String.valueOf(host.top()), host.top() instanceof PhoenixSettingsActivity);
  }

  @Test
  public void backClosesTheKarmaViewThenTheMenu() {
    host.signUp("4155550123");
    host.click("back");
    // The karma view opens over the menu. The first back press hides it and stays on page 0; the
    // second one returns to the stream.
    host.click("karma_count_text");
    assertEquals(View.VISIBLE, host.find("karma_container").getVisibility());

    host.back();
    assertEquals(View.GONE, host.find("karma_container").getVisibility());
    assertEquals(0, page());

    host.back();
    assertEquals(1, page());
  }
}
