/*
 * View holder for one post card: the constructor looks up each child view once and creates one
 * image target per holder. Binding is split: bindPost hands like state to PostViewHelper,
 * setOnClickAction wires a detail dialog, and bindVisibility shows or hides the header, icons and
 * counts, loading the delivered icon through Glide when visible. The image target and fadeInImage
 * drive the switch from spinner to image. The nested targets read holder fields such as item,
 * context and iconSize directly.
 */
package ly.secret.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ly.secret.android.R;
import ly.secret.android.model.Post;
import ly.secret.android.model.SecretPost;
import ly.secret.android.ui.MainActivity;
import ly.secret.android.ui.widget.AdvancedTextView;
import ly.secret.android.utils.S;
import ly.secret.android.utils.SizeUtils;

public class PostViewHolder extends BasePostViewHolder {
    public View container;
    public ImageView postImage;
    public TextView commentCountView;
    public ImageView commentIcon;
    public ImageView likeIcon;
    public ImageView flagIcon;
    public ImageView thumbnail;
    public int itemPosition;
    public AdvancedTextView primaryText;
    public AdvancedTextView secondaryText;
    public ImageView overflowIcon;
    public ImageView shareIcon;
    public String dateText;
    public ProgressBar loadingSpinner;
    public ImageView badgeIcon;
    public TextView footerText;
    public boolean isSelected;
    public RelativeLayout clickableLayout;
    public ImageView moreIcon;
    public long postTimestamp;
    /**
     * The current list entry; setOnClickAction and both image targets read item.post.
     */
    public PostListItem item;
    /**
     * When true, the image target shows a new bitmap without the fade-in.
     */
    public boolean imageShown;
    /**
     * Built once in the constructor with the image size in pixels.
     */
    public PostViewHolder$SecretImageTarget imageTarget;
    Context context;
    public AsyncTask<Integer, Void, Bitmap> blurTask;
    /**
     * Pixel size of 15 dp, used by the delivered icon target as both width and height.
     */
    int iconSize;
    public Integer[] blurParams = null;
    public TextView headerText;
    public float progress = 0;
    public ImageView deliveredIconView;
    public boolean isBound = false;

    public boolean isVisibleItem = true;
    public TextView replyCountView;
    public RelativeLayout headerLayout;
    public TextView usernameText;
    public TextView subtitleText;
    public TextView timeView;
    public TextView likeCountText;
    public int likeIconOffset;
    public View swipeHeart;
    public View subscribeView;
    public ImageView subscribeImage;
    public TextView subscribeLabel;
    public boolean imageTaskPending;
    public boolean imageDisabled;

    public PostViewHolder(View view, int imageSizePx, Context context) {
        super();

        this.context = context;
        container = view.findViewById(R.id.post_container);
        postImage = (ImageView) view.findViewById(R.id.post_image_background);
        thumbnail = (ImageView) view.findViewById(R.id.avatar_thumbnail);
        commentCountView = (TextView) view.findViewById(R.id.text_comment_count);
        commentIcon = (ImageView) view.findViewById(R.id.icon_comment);
        likeIcon = (ImageView) view.findViewById(R.id.icon_nudge);
        flagIcon = (ImageView) view.findViewById(R.id.icon_flagged);
        primaryText = (AdvancedTextView) view.findViewById(R.id.text_primary);
        secondaryText = (AdvancedTextView) view.findViewById(R.id.text_secondary);
        headerText = (TextView) view.findViewById(R.id.text_header);
        deliveredIconView = (ImageView) view.findViewById(R.id.icon_delivered);
        replyCountView = (TextView) view.findViewById(R.id.text_reply_count);
        overflowIcon = (ImageView) view.findViewById(R.id.overflow_icon);
        shareIcon = (ImageView) view.findViewById(R.id.icon_share);
        loadingSpinner = (ProgressBar) view.findViewById(R.id.spinner_loading);
        // The spinner starts hidden; afterwards the image target and the fade-in animation control
        // it.
        loadingSpinner.setVisibility(View.INVISIBLE);
        badgeIcon = (ImageView) view.findViewById(R.id.icon_badge);
        footerText = (TextView) view.findViewById(R.id.text_footer);
        clickableLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_clickable);
        moreIcon = (ImageView) view.findViewById(R.id.icon_more);
        usernameText = (TextView) view.findViewById(R.id.text_username);
        subtitleText = (TextView) view.findViewById(R.id.text_subtitle);
        timeView = (TextView) view.findViewById(R.id.text_time);
        headerLayout = (RelativeLayout) view.findViewById(R.id.header_layout);
        likeCountText = (TextView) view.findViewById(R.id.text_like_count);
        swipeHeart = view.findViewById(R.id.swipe_heart);
        subscribeView = view.findViewById(R.id.subscribe_panel);
        subscribeImage = (ImageView) view.findViewById(R.id.subscribe_image);
        subscribeLabel = (TextView) view.findViewById(R.id.subscribe_label);

        imageTarget = new PostViewHolder$SecretImageTarget(this, imageSizePx);

        itemView = view;
        iconSize = SizeUtils.dpToPx(context, 15);
    }

    /**
     * Like state is bound through PostViewHelper on the holder argument, which need not be this
     * instance.
     */
    public void bindPost(Context context, final PostViewHolder holder, Post post) {
        PostViewHelper.bindLikes(holder, post, context);
    }

    /**
     * Attaches a listener that opens a dialog with a title formatted from the post id and with the
     * post's message. It returns without touching the layout when the context is not a
     * MainActivity or the item has no post, so any listener set earlier stays in place.
     */
    public void setOnClickAction(final Context context) {
        // Accepting only a MainActivity guarantees that the Activity cast inside the listener
        // succeeds.
        if(!(context instanceof MainActivity)) {
            return;
        }
        // item itself must be non-null here.
        if(item.post == null) {
            return;
        }
        String dialogTitle = S.with(context).format(R.string.channels_detail_title, item.post.id);
        // The title and message are captured now, so the dialog shows the values the post had when
        // this method ran.
        final String dialogMessage = item.post.message;
        final String primaryText = dialogTitle;

        clickableLayout.setOnClickListener(new PostViewHolder$1(this, context, dialogMessage, primaryText));
    }

    /**
     * Applies one visibility to the header, flag, comment, overflow, reply and secondary text
     * views. The delivered icon is shown, and a Glide load that later shifts the header is
     * started, only for VISIBLE with a SecretPost that has a delivered icon. Every other case
     * hides the icon and resets the header margin to the content padding.
     */
    public void bindVisibility(Post post, int visibility) {
        if(visibility == View.VISIBLE) {
            if(post instanceof SecretPost && ((SecretPost) post).hasDeliveredIcon()) {
                deliveredIconView.setVisibility(visibility);
                // Resolves a density-specific image name for the icon before loading it.
                String url = SizeUtils.getDensityImageName(context, ((SecretPost) post).deliveredIcon);
                Glide.with(context).load(url).asBitmap().into(new PostViewHolder$DeliveredIconTarget(this));
            } else {
                deliveredIconView.setVisibility(View.GONE);

                // Resetting the margin undoes any shift that an earlier delivered icon load
                // applied to this header.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerText.getLayoutParams();
                params.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.card_content_padding);
                headerText.setLayoutParams(params);
            }
        } else {
            deliveredIconView.setVisibility(View.GONE);

            // Same reset as above, so a hidden card never keeps an icon-sized header offset.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerText.getLayoutParams();
            params.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.card_content_padding);
            headerText.setLayoutParams(params);
        }
        headerText.setVisibility(visibility);
        flagIcon.setVisibility(visibility);
        commentIcon.setVisibility(visibility);
        commentCountView.setVisibility(visibility);
        overflowIcon.setVisibility(visibility);
        replyCountView.setVisibility(visibility);
        secondaryText.setVisibility(visibility);
        // A zero comment count hides the count even when visible; a null post keeps the visibility
        // set above.
        if(post != null && post.getCommentCount() == 0) {
            commentCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the image to opaque and the spinner to transparent, 200 ms each. Clearing the image
     * animator's listener drops any listener left on that view, and the spinner's listener hides
     * it at the end.
     */
    final void fadeInImage() {
        postImage.animate().alpha(1.0f).setDuration(
                200).setListener(null);
        loadingSpinner.animate().alpha(0.0f).setDuration(
                200).setListener(new PostViewHolder$2(this));
    }
}
