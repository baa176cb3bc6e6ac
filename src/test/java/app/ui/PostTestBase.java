package app.ui;

import android.view.View;
import com.google.gson.JsonObject;
import ly.secret.android.Host;
import ly.secret.android.R;
import org.junit.After;
import org.junit.Before;

/**
 * What the post tests share: a post that another user made in the nearby space, a signed-up user who
 * opens it from the stream MainActivity shows, and the post as the server then holds it.
 */
public abstract class PostTestBase {
  protected Host host;
  protected String postId;

  @Before
  public void setUp() throws Exception {
    host = Host.start();
    postId = host.server.seedPost("nearby", "A secret from someone else");
  }

  @After
  public void tearDown() {
    host.stop();
  }

  /** Signs up and taps the post's row in the stream that opens: its details open. */
  protected View openPost() {
    host.signUp("5551234567");
    View row = host.find("\"A secret from someone else\"");
    while (row.getId() != R.id.phoenix_row_container) {
      row = (View) row.getParent();
    }
    row.performClick();
    host.idle();
    return host.find("details_view");
  }

  protected void tap(View details, int id) {
    details.findViewById(id).performClick();
    host.idle();
  }

  /** The list row that shows this comment. */
  protected View commentRow(String text) {
    View row = host.find("\"" + text + "\"");
    while (!(row.getParent() instanceof GestureListView)) {
      row = (View) row.getParent();
    }
    return row;
  }

  protected JsonObject post() {
    return host.server.postSeenByNewestUser(postId);
  }
}
