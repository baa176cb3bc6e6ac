/*
 * Walks a first launch through onboarding. MainActivity redirects to the splash, "Get started" and
 * "Use my location" move through the info screens, and "Find my friends" sends hello to the
 * server. The tests read the splash button's label through shown() and the server log through
 * logged(). By changing location availability, server reachability and the list-spaces answer,
 * they reach the Open Settings, Get started and Try again states.
 */
package ly.secret.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;
import app.ui.ChatUtils;
import ly.secret.android.Host;
import ly.secret.android.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A first start: the launcher's redirect, the welcome and info screens, hello, and location. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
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
   * The onboarding button's label changes with the splash's state, so its text shows which screen
   * is up.
   */
  private String shown() {
    return ((TextView) host.find("splash_onboarding").findViewById(R.id.button)).getText().toString();
  }

  private boolean logged(String start) {
    return host.server.logLines().stream().anyMatch(l -> l.startsWith(start));
  }

  /** The launcher, then "Get started" and the two info screens. */
  private void toLastInfoScreen() {
    Activity top = host.launch(MainActivity.class);
    assertTrue(String.valueOf(top), top instanceof PhoenixSplashActivity);
    host.click("\"Get started\"");
    host.click("\"Use my location\"");
  }

  @Test
  public void firstStartSaysHelloAndGoesOnToPhoneVerification() {
    toLastInfoScreen();
    host.click("\"Find my friends\"");
    // The hello log line has to end with the device id that ChatUtils reports.
    String device = ChatUtils.getDeviceId(host.app);
    assertTrue(host.server.logLines().toString(), host.server.logLines().stream()
        .anyMatch(l -> l.startsWith("hello: new user") && l.endsWith(" on device " + device)));
    assertTrue(String.valueOf(host.top()), host.top() instanceof PhoenixPhoneVerifyActivity);
  }

  @Test
  public void withLocationOffTheSettingsButtonLeadsToHelloOnReturn() {
    LocationManager locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(locations).setLocationEnabled(false);
    toLastInfoScreen();
    host.click("\"Find my friends\"");
    // With location off, the button asks for settings, and no hello has been sent yet.
    assertEquals("Open Settings", shown());
    assertFalse(logged("hello:"));

    host.click("button");
    // host.outside records intents aimed outside the app; the last one is the settings request.
    Intent settings = host.outside.get(host.outside.size() - 1);
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    // The user turns location on in the settings screen and comes back.
    shadowOf(locations).setLocationEnabled(true);
    // Returns from settings with RESULT_CANCELED; even a canceled result leads to hello once
    // location is on.
    shadowOf(host.top()).receiveResult(settings, Activity.RESULT_CANCELED, null);
    host.idle();
    assertTrue(logged("hello: new user"));
    assertTrue(String.valueOf(host.top()), host.top() instanceof PhoenixPhoneVerifyActivity);
  }

  @Test
  public void aSignedUpUserWithLocationOffStartsOnTheLocationScreen() {
    host.signUp("4155550123");
    assertTrue(String.valueOf(host.top()), host.top() instanceof MainActivity);
    LocationManager locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
    // Location is turned off only after sign-up, so the relaunch shows the location screen to an
    // existing user.
    shadowOf(locations).setLocationEnabled(false);
    Activity top = host.launch(MainActivity.class);
    assertTrue(String.valueOf(top), top instanceof PhoenixSplashActivity);
    assertEquals("Open Settings", shown());
  }

  @Test
  public void aHelloErrorShowsItsToastAndReturnsToTheWelcomeScreen() {
    toLastInfoScreen();
    // With the server stopped, hello fails with a toast and the button goes back to Get started.
    host.server.stop();
    host.click("\"Find my friends\"");
    assertEquals("Could not reach the server.", ShadowToast.getTextOfLatestToast());
    assertEquals("Get started", shown());
    assertTrue(host.top() instanceof PhoenixSplashActivity);
  }

  @Test
  public void withNoLocationFixALoginErrorOffersTryAgain() {
    toLastInfoScreen();
    // The next list-spaces call is set to answer 503, which brings up Try again; clicking it then
    // reaches phone verification.
    host.server.failNext("/_/v3/list-spaces", 503);
    host.click("\"Find my friends\"");
    assertEquals("Try again", shown());
    assertTrue(host.top() instanceof PhoenixSplashActivity);

    host.click("\"Try again\"");
    assertTrue(String.valueOf(host.top()), host.top() instanceof PhoenixPhoneVerifyActivity);
  }
}
