/*
 * Tests two services. One writes the splash feed cache to a file when the splash pauses and reads
 * it back on the next start. The other is an intent service that logs Session End and Promo Seen
 * through the Mixpanel API, checked here through Robolectric's captured log. The first test seeds
 * SecretCache for key "3", pauses the splash by going back, then stops and restarts the host to
 * show that the file outlives the in-memory cache. The second builds the service's extras by hand
 * and runs handleIntent once.
 */
package ly.secret.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import ly.secret.android.Host;
import ly.secret.android.model.Promo;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.SecretPost;
import ly.secret.android.model.SessionData;
import ly.secret.android.ui.splash.SplashActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Jobs 4 and 5: the disk persistence service and the read-logging service. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {
  /**
   * The persistence test replaces this with a second Host.start, so tearDown always stops the
   * current host.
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

  @Test
  public void splashFeedIsSavedOnPauseAndLoadedBackOnTheNextStart() throws Exception {
    SecretPost post = new SecretPost();
    post.id = "s1";
    post.message = "kept for next time";
    post.likeCount = 7;
    Promo promo = new Promo();
    promo.id = "s2";
    promo.type = Promo.ANNOUNCEMENT;
    // Fills the in-memory cache for key "3" without writing to disk, so only the pause can create
    // the file.
    SecretCache.appendFromDisk("3", Arrays.asList(post, promo));
    host.launch(SplashActivity.class);
    // Leaving the splash pauses it; its onPause starts the service for the logged-out feed only.
    host.back();

    // The file name is secret_posts plus the feed key; no file may appear for key 4.
    assertTrue(new File(host.app.getFilesDir(), "secret_posts3").exists());
    assertFalse(new File(host.app.getFilesDir(), "secret_posts4").exists());
    host.stop();
    // The next start of the app: a new process with the same files; the splash loads feed 3 back.
    host = Host.start();
    // The new host starts with an empty cache for "3", so any items seen after the launch came
    // from the file.
    assertEquals(0, SecretCache.getCount("3"));
    host.launch(SplashActivity.class);
    // The two adapter rows match the two saved items, which come back in the saved order with the
    // post's message and like count and the promo's id intact.
    assertEquals(2, ((ListView) host.find("splashFeed")).getAdapter().getCount());
    SecretPost back = (SecretPost) SecretCache.getItem("3", 0);
    assertEquals("kept for next time", back.message);
    assertEquals(7, back.getLikeCount());
    assertEquals("s2", ((Promo) SecretCache.getItem("3", 1)).id);
  }

  @Test
  public void sessionEndAndPromoSeenAreTracked() {
    Promo promo = new Promo();
    promo.id = "promo1";
    promo.type = "invite";
    Bundle extras = new Bundle();
    extras.putParcelable(MixpanelReadLoggingService.SESSION_DATA_EXTRA, new SessionData());
    extras.putParcelableArrayList(MixpanelReadLoggingService.PROMOS_EXTRA,
        new ArrayList<>(Arrays.asList(promo)));
    Intent intent = new Intent(host.app, MixpanelReadLoggingService.class).putExtras(extras);

    // Creates the service, then delivers the intent once on the test thread.
    Robolectric.buildIntentService(MixpanelReadLoggingService.class, intent).create().handleIntent();

    List<String> tracked = new ArrayList<>();
    // Each message logged under the MixpanelAPI tag becomes one entry; the assertion messages
    // print the whole list when a check fails.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MixpanelAPI")) {
      tracked.add(item.msg);
    }
    assertTrue(tracked.toString(), tracked.stream().anyMatch(m -> m.startsWith("track Session End")));
    assertTrue(tracked.toString(),
        tracked.stream().anyMatch(m -> m.startsWith("track Promo Seen") && m.contains("promo1")));
  }
}
