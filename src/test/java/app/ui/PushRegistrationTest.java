/*
 * Checks that after sign-up the push registration id stored under prop_reg_id is non-empty and
 * equals the token the server holds for that phone number.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.PreferenceManager;
import ly.secret.android.Host;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the app registers for push on start and the server gets the id in the tickle. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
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
  public void registrationIdReachesTheServer() {
    host.signUp("4155550123");

    String id = PreferenceManager.getDefaultSharedPreferences(host.app).getString("prop_reg_id", "");
    // The empty default makes a missing preference fail here rather than match an empty token.
    assertFalse(id.isEmpty());
    assertEquals(id, host.server.pushToken("4155550123"));
  }
}
