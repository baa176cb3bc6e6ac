package ly.secret.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import app.ui.LocalizedStrings;
import ly.secret.android.Host;
import ly.secret.android.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Post links: the system hands a VIEW intent for a post's share link to UrlInterceptorActivity,
 * which starts MainActivity on that post. (MainActivity's own handling of the post, its stream
 * views and lightbox, is issues 5 and 6; here the check stops at the intent it is given.)
 */
@RunWith(RobolectricTestRunner.class)
public class PostLinkTest {
  private Host host;

  @Before
  public void setUp() throws Exception {
    host = Host.start();
  }

  @After
  public void tearDown() {
    host.stop();
  }

  private static Intent link(String url) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
  }

  @Test
  public void aPostLinkOpensMainActivityOnThatPost() {
    String postId = host.server.seedPost("nearby", "Seen through a link");
    // The link the app itself shares for a post.
    Intent view = link(LocalizedStrings.getInstance(host.app).getFormattedString(R.string.share_url, postId));
    ResolveInfo taker = host.app.getPackageManager().resolveActivity(view, 0);
    assertEquals(UrlInterceptorActivity.class.getName(), taker.activityInfo.name);

    UrlInterceptorActivity interceptor = Robolectric.buildActivity(UrlInterceptorActivity.class,
        view.setComponent(new ComponentName(host.app, taker.activityInfo.name))).create().get();
    assertTrue(interceptor.isFinishing());
    Intent main = shadowOf(interceptor).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    assertEquals("push_lightbox_activity", main.getStringExtra(MainActivity.EXTRA_ACTION_GOTO));
    assertEquals(postId, main.getStringExtra(MainActivity.EXTRA_POST_ID));
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
        main.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
  }

  @Test
  public void aLinkWithNoPostIdIsLeftToTheBrowser() {
    String post = LocalizedStrings.getInstance(host.app).getFormattedString(R.string.share_url, "");
    assertNull(host.app.getPackageManager().resolveActivity(link(post), 0));
    String site = Uri.parse(post).buildUpon().path("/").toString();
    assertNull(host.app.getPackageManager().resolveActivity(link(site), 0));
  }
}
