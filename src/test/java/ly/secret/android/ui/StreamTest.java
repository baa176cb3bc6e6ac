/*
 * Tests a space's stream: posts are seeded on the server, the space is opened from the menu, and
 * only views that are on screen are checked. Several streams share view ids, so lookups go through
 * shown(), a depth-first search that skips any subtree that is not VISIBLE and returns the first
 * view with a matching id. Refreshing is driven by calling the pager's OnRefreshListener, because
 * the pull animation does not finish here.
 */
package ly.secret.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import ly.secret.android.Host;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: a space's stream, MainActivity's page 1. */
@RunWith(RobolectricTestRunner.class)
public class StreamTest {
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
   * Goes back to the menu, then taps the row whose text is the space's name.
   */
  private void openSpace(String name) {
    host.click("back");
    host.click("\"" + name + "\"");
  }

  /** The shown view with this id name: several streams hold the same ids, only one is on screen. */
  private View shown(String idName) {
    // The id name is resolved through getIdentifier. The method throws instead of returning null,
    // so a missing view fails the test at the lookup.
    View v = shown(host.root(), host.app.getResources().getIdentifier(idName, "id", host.app.getPackageName()));
    if (v == null) {
      throw new IllegalArgumentException("no shown view " + idName);
    }
    return v;
  }

  private static View shown(View v, int id) {
    // INVISIBLE or GONE prunes the whole subtree, even when a child has the wanted id.
    if (v.getVisibility() != View.VISIBLE) {
      return null;
    }
    if (v.getId() == id) {
      return v;
    }
    if (v instanceof ViewGroup) {
      // Children are searched in index order, and the first hit wins.
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View found = shown(((ViewGroup) v).getChildAt(i), id);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private String text(String idName) {
    return ((TextView) shown(idName)).getText().toString();
  }

  @Test
  public void streamShowsTheServersItemsUnderTwoTabs() {
    host.signUp("4155550123");

    // Seeded before the space opens, so the first fetch already returns it.
    host.server.seedPost("tech", "Our build server is a laptop under a desk.");
    openSpace("Tech");

    assertEquals("Latest", text("tab_first"));
    assertEquals("Popular", text("tab_second"));
    host.find("\"Our build server is a laptop under a desk.\"");
    // The Popular tab lists the post the server already had for Tech.
    shown("tab_second").performClick();
    host.idle();
    assertEquals(View.VISIBLE, host.find("\"Half of our unit tests only pass on Tuesdays.\"").getVisibility());
  }

  @Test
  public void pullingDownFetchesNewItems() {
    host.signUp("4155550123");
    openSpace("Tech");
    // Seeded after the space opens, so only a refresh can bring it in.
    host.server.seedPost("tech", "I deploy on Fridays.");

    pullDown(shown("swipe_container"));

    host.find("\"I deploy on Fridays.\"");
  }

  @Test
  public void emptySpaceShowsItsTitleAndRetryFetchesAgain() {
    host.signUp("4155550123");

    openSpace("Campus");

    assertEquals("Campus", text("title_text"));
    host.server.seedPost("campus", "The library closes too early.");
    // The empty space offers retry, which fetches again and picks up the post seeded after
    // opening.
    shown("retry").performClick();
    host.idle();
    host.find("\"The library closes too early.\"");
  }

  @Test
  public void failedFetchLeavesTheEmptyStateWithRetry() {
    host.signUp("4155550123");
    openSpace("Campus");
    // With the server down, retry fails and the empty state with its retry view must stay; shown()
    // throws if it is gone.
    host.server.stop();

    shown("retry").performClick();
    host.idle();

    shown("retry");
  }

  /**
   * A pull past the threshold ends in the layout calling its OnRefreshListener when the spinner's
   * animation ends; animations don't run undrawn here, so the test makes that call: the stream's pager.
   */
  private void pullDown(View swipeContainer) {
    ((SwipeRefreshLayout) swipeContainer).setRefreshing(true);
    ((SwipeRefreshLayout.OnRefreshListener) shown("tabs_pager")).onRefresh();
    // Lets the refresh's fetch finish.
    host.idle();
    // When the fetch is done the stream clears the spinner on its own.
    assertEquals(false, ((SwipeRefreshLayout) swipeContainer).isRefreshing());
  }
}
