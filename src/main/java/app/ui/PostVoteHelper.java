/*
 * Applies like, dislike and unlike votes to a stream post, and each first updates SecretCache.
 * Without animation, the row's vote views are redrawn and the vote is sent to AppController at
 * once. With animation, VoteAnimationRunnable runs on the UI thread and its end action,
 * PostVoteRunnable, sends the vote afterwards. bindVoteViews turns the post's vote state into the
 * heart count, the heart tint and the downvote tint.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import ly.secret.android.R;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.StreamItem;

public class PostVoteHelper {

    public static void like(Context context, StreamItem post, StreamItemViewHolder viewHolder, boolean animate) {
        // A null holder skips everything, including the cache and server updates.
        if(viewHolder == null)
            return;

        SecretCache.likePost(post);
        if(animate) {
            animateVote(context, post, viewHolder, false);
        } else {
            refreshVoteViews(context, viewHolder, post);
            AppController.getInstance(context).likePost(post);
        }
    }

    public static void dislike(Context context, StreamItem post, StreamItemViewHolder viewHolder, boolean animate) {
        if(viewHolder == null)
            return;

        SecretCache.dislikePost(post);

        if(animate) {
            animateVote(context, post, viewHolder, true);
        } else {
            refreshVoteViews(context, viewHolder, post);
            AppController.getInstance(context).dislikePost(post);
        }
    }

    /**
     * Unlike never animates; it always redraws and sends at once.
     */
    public static void unlike(Context context, StreamItem post, final StreamItemViewHolder holder) {
        if(holder == null)
            return;

        SecretCache.unlikePost(post);
        refreshVoteViews(context, holder, post);
        AppController.getInstance(context).unlikePost(post);
    }

    /**
     * context must be an Activity for runOnUiThread. The vote sent at the end is read from the
     * post's flags at that time, not fixed now.
     */
    private static void animateVote(Context context, StreamItem post, StreamItemViewHolder viewHolder, boolean downvote) {
        OvershootInterpolator interpolator = new OvershootInterpolator();
        Runnable onEnd = new PostVoteRunnable(post, context);
        Runnable animRun = new VoteAnimationRunnable(context, viewHolder, post, downvote, interpolator, onEnd);
        ((Activity)context).runOnUiThread(animRun);
    }

    public static void refreshVoteViews(Context context, StreamItemViewHolder holder, StreamItem post) {
        bindVoteViews(holder, post, context);
    }

    public static void bindVoteViews(StreamItemViewHolder holder, StreamItem post, Context context) {
        // When there are zero likes, the count is made INVISIBLE, so it still takes its place in
        // the layout.
        if(post.getLikeCount() > 0) {
            holder.heartCountView.setVisibility(View.VISIBLE);
            holder.heartCountView.setText(ChatUtils.formatCount(post.getLikeCount()));
        } else {
            holder.heartCountView.setVisibility(View.INVISIBLE);
        }

        Resources resources = context.getResources();
        // get voting state drawables and colors
        Drawable heartIcon;
        int heartIconColorDrawable = 0;

        // Both branches load the same heart drawable; only the tint differs, brand red when liked
        // and empty_heart otherwise.
        if (post.liked) {
            heartIcon = resources.getDrawable(R.drawable.icon_heart);
            heartIconColorDrawable = R.color.brand_red;
        } else {
            heartIcon = resources.getDrawable(R.drawable.icon_heart);
            heartIconColorDrawable = R.color.empty_heart;
        }
        // The count text turns red when the post is either liked or disliked.
        if(post.liked || post.disliked) {
            holder.heartCountView.setTextColor(resources.getColor(R.color.brand_red));
        } else {
            holder.heartCountView.setTextColor(resources.getColor(R.color.empty_heart_text));
        }

        // apply as appropriate
        holder.heartIcon.setImageDrawable(heartIcon);
        if (heartIconColorDrawable > 0) {
            holder.heartIcon.setColorFilter(resources.getColor(heartIconColorDrawable));
        }

        // Tints the downvote background only for posts that allow downvotes and rows that have the
        // icon. The tint is red when disliked, secret_downvote_hidden when downvoteHidden, else
        // empty_heart. SRC_ATOP keeps the drawable's shape.
        if(post.canDownvote && post.disliked && holder.downvoteIcon != null) {
            holder.downvoteIcon.getBackground().setColorFilter(resources.getColor(R.color.brand_red), PorterDuff.Mode.SRC_ATOP);

        } else if(post.canDownvote && holder.downvoteIcon != null) {
            if (post.downvoteHidden) {
                holder.downvoteIcon.getBackground().setColorFilter(resources.getColor(R.color.secret_downvote_hidden), PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.downvoteIcon.getBackground().setColorFilter(resources.getColor(R.color.empty_heart), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
