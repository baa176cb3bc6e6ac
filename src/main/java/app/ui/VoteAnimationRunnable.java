/*
 * First half of the vote pop animation, meant for the UI thread. It redraws the vote views from
 * the post, then scales the voted control up to 1.2 over 200 ms. AnimateBackRunnable then scales
 * it back and runs onEnd.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;

import ly.secret.android.model.StreamItem;

final class VoteAnimationRunnable implements Runnable {
    final StreamItem post;
    final StreamItemViewHolder viewHolder;
    final boolean downvote;
    final Interpolator intpl;
    final Runnable onEnd;
    final Context context;

    VoteAnimationRunnable(Context context, StreamItemViewHolder viewHolder, StreamItem post, boolean downvote, Interpolator intpl, Runnable onEnd) {
        this.context = context;
        this.viewHolder = viewHolder;
        this.post = post;
        this.downvote = downvote;
        this.intpl = intpl;
        this.onEnd = onEnd;
    }

    @Override
    public void run() {
        PostVoteHelper.refreshVoteViews(context, viewHolder, post);
        // animate the voted control
        View animView;
        // A downvote animates the downvote container. An upvote animates the heart count container
        // on posts that allow downvotes, and the heart icon alone otherwise.
        if(downvote)
            animView = viewHolder.downvoteContainer;
        else if(post.canDownvote)
            animView = viewHolder.heartCountContainer;
        else
            animView = viewHolder.heartIcon;

        // translationX(0) also brings back any horizontal offset the view had.
        ChatUtils.animateWithEndAction(animView.animate()
                .scaleX(1.2f)
                .scaleY(1.2f)
                .translationX(0)
                .setDuration(200)
                .setInterpolator(intpl),
                new AnimateBackRunnable(this, animView), context);
    }
}
