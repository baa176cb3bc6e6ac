// Stand-in for the repackaged simple-facebook helper (not served): only the members this app calls.
package ly.secret.android.facebooksdkhelper.listener;

import android.util.Log;

/** Publish callbacks: a(Object) with the new post's id, a(String) with the reason it failed. */
public abstract class OnPublishListener {
    /** Published. */
    public void a(Object response) {
        Log.d("SimpleFacebook", "published " + response);
    }

    /** Publishing failed. */
    public void a(String reason) {
        Log.d("SimpleFacebook", "publish failed: " + reason);
    }
}
