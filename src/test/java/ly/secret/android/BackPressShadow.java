package ly.secret.android;

import android.app.Activity;
import android.app.FragmentManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Back as a device does it: Robolectric's Activity.onBackPressed only finishes, while the
 * platform's first pops the fragment back stack (an activity's own override still runs first).
 */
@Implements(Activity.class)
public class BackPressShadow extends ShadowActivity {
  @RealObject private Activity activity;

  @Implementation
  @Override
  protected void onBackPressed() {
    FragmentManager fragments = activity.getFragmentManager();
    if (!fragments.isStateSaved() && fragments.popBackStackImmediate()) {
      return;
    }
    activity.finish();
  }
}
