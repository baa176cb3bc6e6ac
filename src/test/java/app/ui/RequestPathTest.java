/*
 * Calls AppController's request methods directly and records each ApiResponseListener callback as
 * a string in heard. Tests can then compare the exact replies with a list. Each request is
 * followed by host.idle so that the service, client and server finish and the callback runs before
 * the asserts.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import ly.secret.android.Host;
import ly.secret.android.model.SecretUser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A request's way: AppController, SlyServiceConnection, SlyService, SecretClient, the server, back. */
@RunWith(RobolectricTestRunner.class)
public class RequestPathTest {
  private Host host;
  private AppController controller;
  /**
   * Holds callbacks in arrival order; tests compare it whole or read its last entry.
   */
  private final List<String> heard = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    host = Host.start();
    controller = AppController.getInstance(host.app);
    controller.addListener(new ApiResponseListener() {
      @Override
      public void onError(int statusCode, String userId) {
        // The hello reply arrives through onError, status 200 included, as the first test expects.
        heard.add("hello " + statusCode + " " + userId);
      }

      @Override
      public void onCodeRequested(int statusCode, String errorMessage) {
        heard.add("code " + statusCode);
      }

      @Override
      public void onApiResult(int statusCode, String errorMessage) {
        heard.add("verify " + statusCode + " " + errorMessage);
      }

      @Override
      public void onSessionLoaded(int statusCode, String errorMessage, boolean loggedOut, String mapUrl) {
        heard.add("client info " + statusCode + " logged out " + loggedOut);
      }
    });
  }

  @After
  public void tearDown() {
    host.stop();
  }

  @Test
  public void helloReachesTheServerAndItsReplyTheListener() {
    controller.sendHello("device-1");
    host.idle();
    // The user id the session saved from the hello must match the one the listener got and must
    // appear in the server log.
    String userId = SessionManager.getInstance(host.app).getUserId();
    assertEquals(List.of("hello 200 " + userId), heard);
    assertTrue(host.server.logLines().toString(), host.server.logLines().toString().contains(userId));
  }

  @Test
  public void anErrorCodeReachesTheListenerWithTheServersMessage() {
    controller.sendHello("device-1");
    host.idle();
    controller.requestVerification("4155550123", "test");
    host.idle();
    String code = host.server.lastVerificationCode("4155550123");
    // Chooses a code that differs from the one the server sent, so verification has to fail.
    String wrong = code.equals("0000") ? "1111" : "0000";
    controller.verifyCode("+14155550123", wrong, "test");
    host.idle();
    String last = heard.get(heard.size() - 1);
    // Expects 403 with a non-null message, showing that the server's error text reaches the
    // listener.
    assertTrue(last, last.startsWith("verify 403 ") && !last.endsWith(" null"));
  }

  @Test
  public void anUnknownSessionIsReportedLoggedOut() {
    // A user id the server never issued; refreshing client info must return 401 and report logged
    // out.
    SecretUser stranger = new SecretUser();
    stranger.Id = "nobody";
    SessionManager.getInstance(host.app).saveUser(stranger);
    controller.refreshClientInfo();
    host.idle();
    assertEquals(List.of("client info 401 logged out true"), heard);
  }
}
