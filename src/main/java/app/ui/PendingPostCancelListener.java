/*
 * Click handler for a pending post. When the post has failed, it records an analytics event and
 * removes the post from the local cache for the current space, using its client id. It then asks
 * the adapter to redraw.
 */
package app.ui;

import android.view.View;

import ly.secret.android.model.PendingSecretPost;
import ly.secret.android.model.SecretCache;

class PendingPostCancelListener implements View.OnClickListener {

    final StreamAdapter holder;
    final PendingSecretPost post;

    PendingPostCancelListener(StreamAdapter holder, PendingSecretPost post) {
        this.holder = holder;
        this.post = post;
    }

    @Override
    public void onClick(View v) {
        // Clicks on posts that have not failed do nothing.
        if (this.post.isFailed) {
            AnalyticsTracker.getInstance(holder.context).trackEvent("Cancel Pending Secret");
            SecretCache.deleteSecretLocally(
                    holder.streamCallback.getCurrentSpaceId(),
                    this.post.clientId);
            holder.notifyDataSetChanged();
        }
    }
}
