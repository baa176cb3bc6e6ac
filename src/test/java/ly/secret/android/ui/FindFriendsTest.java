package ly.secret.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import app.ui.SessionManager;
import ly.secret.android.Host;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Find friends: invite through the share sheet, connect Facebook (the Facebook SDK stand-in opens a
 * session; the app logs in to its server with it). Nothing in the code starts this screen, so it is
 * started by its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {
  private Host host;

  @Before
  public void setUp() throws Exception {
    host = Host.start();
    // Onboarding up to the phone screen: the app has its session (and location) from the server.
    host.launch(MainActivity.class);
    host.click("button");
    host.click("button");
    host.click("button");
  }

  @After
  public void tearDown() {
    host.stop();
  }

  private long facebookCalls() {
    return host.server.logLines().stream().filter(l -> l.startsWith("facebook connect of ")).count();
  }

  @Test
  public void inviteFriendsAndConnectFacebook() {
    Activity friends = host.launch(PhoenixFindFriendsActivity.class);
    assertTrue(host.find("\"Add friends\"").isShown());

    host.click("invite_friends");
    Intent chooser = host.outside.get(host.outside.size() - 1);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).length() > 0);

    host.click("connect_facebook");
    String userId = SessionManager.getInstance(friends).getUserId();
    assertEquals(1, facebookCalls());
    assertTrue(host.server.logLines().stream()
        .anyMatch(l -> l.startsWith("facebook connect of " + userId + " as ") && l.endsWith(" from SDK")));
    assertEquals("Facebook connected.", ShadowToast.getTextOfLatestToast());
    TextView connected = (TextView) host.find("connected");
    assertEquals(View.VISIBLE, connected.getVisibility());
    assertEquals("Connected to Facebook", connected.getText().toString());
    assertEquals(View.GONE, host.find("forward_facebook").getVisibility());
  }

  @Test
  public void aConnectedAccountShowsConnectedAndIgnoresAnotherTap() {
    host.launch(PhoenixFindFriendsActivity.class);
    host.click("connect_facebook");
    host.back();

    host.launch(PhoenixFindFriendsActivity.class);
    assertEquals(View.VISIBLE, host.find("connected").getVisibility());
    assertEquals(View.GONE, host.find("forward_facebook").getVisibility());
    host.click("connect_facebook");
    assertEquals(1, facebookCalls());
  }
}
