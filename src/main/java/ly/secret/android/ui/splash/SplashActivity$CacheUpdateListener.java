/*
 * Refreshes the splash feed when the shared secret cache reports a change, then resumes the feed's
 * auto scroll so it keeps moving over the new rows.
 */
package ly.secret.android.ui.splash;

import ly.secret.android.model.SecretCache;
import ly.secret.android.model.SecretCacheUpdatesListener;

class SplashActivity$CacheUpdateListener extends SecretCacheUpdatesListener {
    final SplashActivity activity;

    SplashActivity$CacheUpdateListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCacheUpdated(int location, int timeCode) {
        // An update while slot 3 is still empty leaves the list and the scroller untouched.
        if (SecretCache.getCount(String.valueOf(3)) > 0) {
            if (activity.feedAdapter != null) {
                activity.feedAdapter.notifyDataSetChanged();
            }
            if (activity.autoScrollHelper != null) {
                activity.autoScrollHelper.resume();
            }
        }
    }
}
