/*
 * Caches the subviews of one comment row, so they are looked up once when the row is inflated and
 * reused each time the adapter binds the row to another comment. The adapter also keeps per-row
 * state here: the bound comment, the swiped flag, and the spring that slides contentLayout.
 */
package ly.secret.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.rebound.Spring;

import ly.secret.android.R;
import ly.secret.android.model.SecretComment;
import ly.secret.android.ui.widget.ImageViewNoLayout;

public class CommentsAdapter$CommentsViewHolder
{

    public TextView actionText;
    public ImageViewNoLayout avatar;
    public TextView commentText;
    /**
     * The adapter clears this on every bind, together with the spring value and translation, so a
     * recycled row starts closed.
     */
    public boolean swiped;
    public SecretComment comment;
    public ViewGroup contentLayout;
    public View labelContainer;
    public View likesContainer;
    public ImageView likeIcon;
    public ImageView likeCountIcon;
    public TextView timeText;
    public TextView labelText;
    public TextView likeCountText;

    public View rootView;

    //Springs!!
    public Spring spring;
    /**
     * The spring is not created here. The adapter assigns it and attaches the panning listener
     * right after construction, so spring stays null until then.
     */
    public CommentsAdapter$CommentsViewHolder(View v)
    {
        super();
        commentText = (TextView)v.findViewById(R.id.comment_text);
        avatar = (ImageViewNoLayout)v.findViewById(R.id.avatar_image);
        likeIcon = (ImageView)v.findViewById(R.id.comment_like_icon);
        likeCountIcon = (ImageView)v.findViewById(R.id.like_count_icon);
        timeText = (TextView)v.findViewById(R.id.comment_time);
        labelText = (TextView) v.findViewById(R.id.label_text);
        likeCountText = (TextView)v.findViewById(R.id.likes_text);
        actionText = (TextView) v.findViewById(R.id.action_text);
        labelContainer = v.findViewById(R.id.actions_label);
        likesContainer = v.findViewById(R.id.actions_like);
        // contentLayout is the part that slides. actionText sits behind it, and its width sets how
        // far the slide goes.
        contentLayout = (ViewGroup) v.findViewById(R.id.content_layout);

        rootView = v;
    }
}
