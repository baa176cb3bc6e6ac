/*
 * Holds the views of one stream row for a RecyclerView and binds a StreamItem into them through
 * the static bind method. The constructor looks up views by id. promoDismiss and imagePreview may
 * be absent from the inflated layout, so each is null-checked and, when present, gets the holder
 * as its tag. bind sets margins, counts, the timestamp and vote views, then loads the preview
 * image into a screen-sized BitmapTarget, skipping the load when loadedImageUrl already matches.
 * The holder also acts as a swipe target whose timer is on only after an image URL has been
 * requested.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ly.secret.android.R;
import ly.secret.android.model.StreamItem;

public class StreamItemViewHolder extends RecyclerView.ViewHolder implements SwipeTouchListener.SwipeTarget {

    public TextView messageView;
    public TextView heartCountView;
    public TextView commentCountView;
    public ImageView heartIcon;
    public ImageView commentIcon;
    public ImageView downvoteIcon;
    public View downvoteContainer;
    public ImageView imagePreview;
    public TextView timestampView;
    public View heartCountContainer;
    public ImageView pendingCross;
    public String imageUrl;
    public StreamItem item = null;
    public boolean highlighted;
    public View rootView;
    public BitmapTarget imageTarget;
    /**
     * URL of the last image load started for this holder. It lets bind skip reloads and turns on
     * the swipe timer, and it is cleared when the item has no default image.
     */
    public String loadedImageUrl;
    public ImageView promoDismiss;

    /**
     * The static bind reads these values, so at least one holder must have been constructed before
     * bind gets real margins; until then they are 0. Each new holder overwrites them.
     */
    private static int imageMarginPx;
    private static int noImageMarginPx;
    private final int phoenixCenterY;
    private final int phoenixCenterX;
    private final int phoenixRadius;


    public StreamItemViewHolder(final View view, Context context) {
        super(view);

        messageView = (TextView) view.findViewById(R.id.message);
        heartCountView = (TextView) view.findViewById(R.id.heart_count);
        commentCountView = (TextView) view.findViewById(R.id.comment_count);
        heartIcon = (ImageView) view.findViewById(R.id.heart_icon);
        downvoteIcon = (ImageView) view.findViewById(R.id.downvote);
        downvoteContainer = view.findViewById(R.id.downvote_container);
        imagePreview = (ImageView) view.findViewById(R.id.image_preview);
        timestampView = (TextView) view.findViewById(R.id.timestamp);
        heartCountContainer = view.findViewById(R.id.heart_count_container);
        pendingCross = (ImageView) view.findViewById(R.id.pending_post_cross);
        commentIcon = (ImageView) view.findViewById(R.id.comment_icon);
        // The target reports the screen width and height as its size through getTargetSize.
        imageTarget = new BitmapTarget(
                DisplayUtils.getScreenWidth(view.getContext()),
                DisplayUtils.getScreenHeight(view.getContext()));
        promoDismiss = (ImageView) view.findViewById(R.id.promo_dismiss);
        if (promoDismiss != null) {
            promoDismiss.setTag(this);
        }

        Resources res = context.getResources();

        imageMarginPx = res.getDimensionPixelOffset(R.dimen.image_margin);
        noImageMarginPx = res.getDimensionPixelOffset(R.dimen.no_image_margin);

        if (imagePreview != null) {
            imagePreview.setTag(this);
            imagePreview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        rootView = view;

        phoenixCenterY = res.getDimensionPixelOffset(R.dimen.phoenix_image_center_y);
        phoenixCenterX = res.getDimensionPixelOffset(R.dimen.phoenix_image_center_x);
        phoenixRadius = res.getDimensionPixelOffset(R.dimen.phoenix_image_radius);
    }

    /**
     * Load target with a fixed size that puts the finished bitmap into this holder's imagePreview.
     */
    public class BitmapTarget extends ImageTarget {

        private int mWidth;
        private int mHeight;

        public BitmapTarget(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        @Override
        protected int[] getTargetSize() {
            return new int[]{mWidth, mHeight};
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, boolean fromCache) {
            imagePreview.setImageBitmap(bitmap);
        }

    }

    @Override
    public boolean isTimerEnabled() {
        // The timer depends on whether a non-empty URL has been requested, not on whether the
        // bitmap has arrived.
        return !TextUtils.isEmpty(loadedImageUrl);
    }

    @Override
    public ImageView getImageView() {
        return imagePreview;
    }

    @Override
    public TextView getTimerView() {
        // No separate timer view is provided; callers get null.
        return null;
    }

    public static void bind(Context context, StreamItemViewHolder holder, StreamItem item) {
        // The message margin is changed only for items that cannot be downvoted; otherwise the
        // margin the row already has, possibly from a recycled bind, stays.
        if (!item.canDownvote) {
            if (item.hasImage) {
                 ((RelativeLayout.LayoutParams)holder.messageView.getLayoutParams()).setMargins(
                         0, 0, imageMarginPx, 0);
            } else {
                 ((RelativeLayout.LayoutParams)holder.messageView.getLayoutParams()).setMargins(
                         0, 0, noImageMarginPx, 0);
            }
        }

        holder.messageView.setText(item.message);

        // Zero likes makes the count INVISIBLE, so it still takes space, while zero comments below
        // uses GONE.
        if (item.likeCount > 0) {
            holder.heartCountView.setVisibility(View.VISIBLE);
            holder.heartCountView.setText(ChatUtils.formatCount(item.likeCount));
        } else {
            holder.heartCountView.setVisibility(View.INVISIBLE);
        }

        // The current comment count wins over the legacy one: commentCount 0 with legacy 3 shows
        // 3, and commentCount 2 with legacy 3 shows 2.
        if (item.commentCount > 0 || item.getLegacyCommentCount() > 0) {
            holder.commentCountView.setVisibility(View.VISIBLE);
            if (item.commentCount > 0) {
                holder.commentCountView.setText(ChatUtils.formatCount(item.commentCount));
            } else if (item.getLegacyCommentCount() > 0) {
                holder.commentCountView.setText(ChatUtils.formatCount(
                        item.getLegacyCommentCount()));
            }
            holder.commentIcon.setColorFilter(context.getResources().getColor(
                    R.color.secret_grey_c));
            holder.commentIcon.setVisibility(View.VISIBLE);
        } else {
            holder.commentCountView.setVisibility(View.GONE);
            holder.commentIcon.setVisibility(View.GONE);
        }

       // With no delivered label only the relative time is shown, and the view is made visible.
       // With a label, the label and time are joined through a string resource, and the view
       // is hidden when sentTime is not positive.
       if (TextUtils.isEmpty(item.deliveredLabel)) {
            holder.timestampView.setVisibility(View.VISIBLE);
            holder.timestampView.setText(ChatUtils.formatRelativeTime(context, item.sentTime));
       } else {
            if (item.sentTime > 0) {
                holder.timestampView.setVisibility(View.VISIBLE);
                holder.timestampView.setText(
                    context.getResources().getString(
                        R.string.lightbox_author_line,
                        item.deliveredLabel,
                        ChatUtils.formatRelativeTime(context, item.sentTime)));
            } else {
                holder.timestampView.setVisibility(View.GONE);
            }
        }

        if (holder.promoDismiss != null) {
            // bind always hides the dismiss button when the layout has one.
            holder.promoDismiss.setVisibility(View.GONE);
        }

        holder.item = item;

        PostVoteHelper.bindVoteViews(holder, item, context);

        if (item.hasImage) {
            holder.imagePreview.setVisibility(View.VISIBLE);


            // The image loads only when the default image differs from the last requested URL, so
            // rebinding the same item keeps its bitmap. The preview is cleared and the earlier
            // request on the shared target is cancelled first.
            if (!TextUtils.isEmpty(item.getDefaultImage()) &&
                    !item.getDefaultImage().equals(holder.loadedImageUrl)) {
                holder.imagePreview.setImageDrawable(null);
                holder.imagePreview.setBackground(null);
                ImageLoader.cancel(holder.imageTarget);
                ImageLoader.load(new ImageContext(context))
                        .url(item.getDefaultImage())
                        .into(holder.imageTarget).start(context);
                holder.loadedImageUrl = item.getDefaultImage();
            } else if (TextUtils.isEmpty(item.getDefaultImage())) {
                holder.imagePreview.setImageDrawable(null);
                ImageLoader.cancel(holder.imageTarget);
                holder.loadedImageUrl = null;
            }
        } else {
            // Without an image the preview is only hidden and loadedImageUrl keeps its earlier
            // value.
            holder.imagePreview.setVisibility(View.GONE);
        }

    }
}
