/*
 * Sends the post's current vote to AppController once the vote animation ends: liked takes
 * precedence over disliked, and neither flag means unlike.
 */
package app.ui;

import android.content.Context;

import ly.secret.android.model.StreamItem;

final class PostVoteRunnable implements Runnable {
    final StreamItem post;
    final Context context;

    PostVoteRunnable(StreamItem post, Context context) {
        this.post = post;
        this.context = context;
    }

    @Override
    public void run() {
        if(post.liked)
            AppController.getInstance(context).likePost(post);
        else if (post.disliked)
            AppController.getInstance(context).dislikePost(post);
        else
            AppController.getInstance(context).unlikePost(post);
    }
}
