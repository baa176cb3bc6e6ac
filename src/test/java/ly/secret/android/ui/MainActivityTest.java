package ly.secret.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import ly.secret.android.Host;
import ly.secret.android.service.SlyGcmIntentService;
import app.ui.SessionManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher for a logged-in user, resume and pause, and a forced logout. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private Host host;

  @Before
  public void setUp() throws Exception {
    host = Host.start();
  }

  @After
  public void tearDown() {
    host.stop();
  }

  @Test
  public void loggedInUserLandsOnTheDefaultSpaceStream() {
    host.server.seedPost("nearby", "Nobody here knows I sing.");
    Activity top = host.signUp("4155550123");

    assertTrue(String.valueOf(top), top instanceof MainActivity);
    assertEquals(1, ((ViewPager) host.find("main_view_pager")).getCurrentItem());
    assertEquals(View.GONE, host.find("cover").getVisibility());
    // The nearby stream, the first one MainActivity builds, is the one on screen.
    assertTrue(host.find("tabs_pager").isShown());
    // Its first tab shows the server's items, even when they came before the spaces list.
    assertTrue(host.find("\"Nobody here knows I sing.\"").isShown());
    // The tickle on resume brought the karma score into the menu.
    assertEquals("0", ((TextView) host.find("karma_count_text")).getText().toString());
  }

  @Test
  public void leavingSavesTheCacheToDisk() {
    host.signUp("4155550123");
    File spaces = new File(host.app.getFilesDir(), "secret_space_groups_all");
    assertFalse(spaces.exists());

    host.back();

    assertTrue(spaces.exists());
  }

  @Test
  public void loggedOutByTheServerRestartsAtOnboarding() {
    host.signUp("4155550123");
    host.server.endSession("4155550123");

    // A notification count broadcast makes the app refresh its client info.
    host.app.sendBroadcast(new Intent(SlyGcmIntentService.BROADCAST_NOTIFICATION_COUNT));
    host.idle();

    assertFalse(SessionManager.getInstance(host.app).isSessionActive());
    assertTrue(String.valueOf(host.top()), host.top() instanceof PhoenixSplashActivity);
  }
}
