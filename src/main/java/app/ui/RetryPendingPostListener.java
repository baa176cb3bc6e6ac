/*
 * Resends a failed pending post when tapped. It clears the failed flag, deletes the local copy
 * stored under the post's client id in the current space, then posts it again to that same space.
 * Taps on a post that is not failed are ignored.
 */
package app.ui;

import android.view.View;

import ly.secret.android.model.PendingSecretPost;
import ly.secret.android.model.SecretCache;

class RetryPendingPostListener implements View.OnClickListener {
  final StreamAdapter adapter;
  final PendingSecretPost post;

  RetryPendingPostListener(StreamAdapter adapter, PendingSecretPost post) {
    this.adapter = adapter;
    this.post = post;
  }

  @Override
  public void onClick(View v) {
    if (post.isFailed) {
      // Clearing the flag first means further taps do nothing until the post is marked failed
      // again.
      post.setFailed(false, adapter.context);

      SecretCache.deleteSecretLocally(adapter.streamCallback.getCurrentSpaceId(), post.clientId);
      AppController.getInstance(adapter.context).postSecret(
          adapter.streamCallback.getCurrentSpaceId(), post);
    }
  }
}
