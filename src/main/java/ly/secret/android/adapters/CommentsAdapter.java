/*
 * Binds one post's comments to list rows in the main activity. setPost and reloadComments pull the
 * list from SecretCache, and getView inflates or recycles a row, resets its swipe spring, and
 * fills in text, label, like state, relative time and avatar. Listeners created at bind time route
 * taps back here: the like icon to toggleLike, the action label to deleteComment or the options
 * dialog, and dialog choices to reportComment or hideComment, each of which calls AppController.
 * The local data listener returned by getLocalDataListener reloads the list and redraws when like
 * state changes.
 */
package ly.secret.android.adapters;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SpringSystem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ly.secret.android.AppController;
import ly.secret.android.R;
import ly.secret.android.imageloading.Glide;
import ly.secret.android.model.LocalDataUpdatesListener;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.SecretComment;
import ly.secret.android.model.SecretPost;
import ly.secret.android.ui.MainActivity;
import ly.secret.android.ui.feed.InteractionType;
import ly.secret.android.ui.feed.OnInteractionListener;
import ly.secret.android.ui.widget.CustomChoiceDialogFragment;
import ly.secret.android.utils.LinkUtils;
import ly.secret.android.utils.MixPanel;
import ly.secret.android.utils.StringResources;
import ly.secret.android.utils.SizeUtils;
import ly.secret.android.utils.Util;

public class CommentsAdapter extends BaseAdapter {
    /**
     * Left package-private so the nested listener classes can reach the activity, its list view
     * and its fragment manager.
     */
    MainActivity activity;
    private LayoutInflater inflater;

    private OnInteractionListener interactionListener;
    private CommentsAdapter$CommentsLocalDataUpdatesListener localDataListener;

    public LocalDataUpdatesListener getLocalDataListener() {
        return localDataListener;
    }

    @Override
    public int getCount() {
        // A null list, as before any post is set, counts as zero rows.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    public SecretComment getComment(int position) {
        // Positions past the end of the list return null instead of throwing.
        return comments != null && comments.size() > position ? comments.get(position) : null;
    }

    /**
     * Replaced as a whole by setPost, reloadComments and the local data listener, each followed by
     * a redraw.
     */
    List<SecretComment> comments;

    public CommentsAdapter(MainActivity activity) {
        super();

        this.activity = activity;
        // The activity also receives comment interactions through dispatchInteraction.
        this.interactionListener = activity;

        inflater = LayoutInflater.from(activity);
        localDataListener = new CommentsAdapter$CommentsLocalDataUpdatesListener(this);
        // Comments by the post's author use this light blue for their text and for the avatar
        // background.
        authorColor = Color.rgb(88, 182, 225);
        deliveredColor = activity.getResources().getColor(R.color.lyrical_red2);
        defaultColor = Color.WHITE;

    }

    /**
     * Stored so later reloads and AppController calls refer to the same post. It is null when no
     * post is set.
     */
    String postId;

    public void setPost(SecretPost post) {
        // A null post leaves an empty list rather than null, so getCount is 0 and getComment
        // returns null.
        postId = post != null ? post.id : null;

        if (post != null) {
            comments = SecretCache.getComments(post.id);
        } else {
            comments = new ArrayList<SecretComment>();
        }
        notifyDataSetChanged();
    }

    /**
     * Positions that have already faded in. It is checked only when a new row is inflated, so each
     * position fades in at most once for the adapter's lifetime.
     */
    private final Set<Integer> animatedPositions = new HashSet<>();
    private int authorColor;
    private int deliveredColor;
    private int defaultColor;

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the row slot, not the comment, when the list
        // changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CommentsAdapter$CommentsViewHolder holder;
        final SecretComment comment = getComment(position);
        if (view == null) {
            view = inflater.inflate(R.layout.comment_item_single, null);

            if (!animatedPositions.contains(position)) {  //The main layout is fading in once.
                view.setAlpha(0.0f);
                view.animate().alpha(1.0f).setDuration(100).start();
                animatedPositions.add(position);
            }
            holder = new CommentsAdapter$CommentsViewHolder(view);
            holder.spring = springSystem.createSpring();  //This should probably be done within the holder construction.
            // The listener holds this holder, so the spring always slides the row it was created
            // for.
            holder.spring.addListener(new CommentsAdapter$CommentPanningSpringListener(this, holder));
            view.setTag(holder);

        } else {
            holder = (CommentsAdapter$CommentsViewHolder) view.getTag();
        }

        // The action label is recolored and retitled on every bind because a recycled row may have
        // shown the other kind of comment.
        if (comment.owner) {
            holder.actionText.setBackgroundColor(activity.getResources().getColor(R.color.secret_blue));
            holder.actionText.setText(R.string.comment_delete);
        }
        else
        {
            holder.actionText.setBackgroundColor(activity.getResources().getColor(R.color.lyrical_red));
            holder.actionText.setText(R.string.comment_report_secret);
        }

        // A recycled row may still be slid open from its previous comment, so the spring value,
        // offset and flag are all reset to closed.
        holder.spring.setCurrentValue(0);
        holder.contentLayout.setTranslationX(0);
        holder.swiped = false;

        // Click listeners are rebuilt on each bind so they capture this comment and position, not
        // the ones the row showed before.
        holder.actionText.setOnClickListener(new CommentsAdapter$ActionClickListener(this, holder, comment, position));

        holder.commentText.setText(comment.comment);
        LinkUtils.linkify(holder.commentText, new CommentsAdapter$LinkClickListener(this));

        // A delivered label takes priority over the author label. For example, an author comment
        // with a delivered label shows that label in the delivered color.
        if(!TextUtils.isEmpty(comment.deliveredLabel)) {
            holder.labelText.setText(comment.deliveredLabel);
            holder.commentText.setTextColor(deliveredColor);
        } else if(comment.author) {
            holder.labelText.setText(R.string.author_label);
            holder.commentText.setTextColor(authorColor);
        } else {
            holder.labelText.setText("");
        }
        // The no-label branch resets the text color because a recycled row keeps the color of its
        // last comment. With a label, the likes container is shown only when likeCount is above 0.
        if (holder.labelText.length() != 0) {
            holder.labelText.setVisibility(View.VISIBLE);
            holder.labelContainer.setVisibility(View.VISIBLE);
            if(comment.likeCount>0)
                holder.likesContainer.setVisibility(View.VISIBLE);
        }
        else {
            holder.labelText.setVisibility(View.GONE);
            holder.likesContainer.setVisibility(View.GONE);
            holder.labelContainer.setVisibility(View.GONE);
            holder.commentText.setTextColor(activity.getResources().getColor(android.R.color.background_dark));
        }

        if(comment.liked) {
            holder.likeIcon.setImageResource(R.drawable.ic_action_action_favorite);
            holder.likeIcon.setColorFilter(activity.getResources().getColor(R.color.secret_blue));
        } else {
            holder.likeIcon.setColorFilter(activity.getResources().getColor(R.color.lyrical_dark_gray));
            holder.likeIcon.setImageResource(R.drawable.ic_action_action_favorite_outline);
        }

        holder.likeIcon.setOnClickListener(new CommentsAdapter$LikeClickListener(this, comment, position));


        holder.comment = comment;

        // With zero likes, the count views become INVISIBLE, which keeps their space, and the
        // likes container is removed. The label container stays only if a label is shown.
        if (comment.likeCount == 0) {
            holder.likeCountText.setVisibility(View.INVISIBLE);
            holder.likeCountIcon.setVisibility(View.INVISIBLE);
            if(holder.labelText.getText().length() == 0)
            {
                holder.labelContainer.setVisibility(View.GONE);
                holder.likesContainer.setVisibility(View.GONE);
            } else {
                holder.likesContainer.setVisibility(View.GONE);
            }
        } else {
            holder.likeCountText.setVisibility(View.VISIBLE);
            holder.likeCountIcon.setVisibility(View.VISIBLE);
            // Any likes make the label container visible again, even if the label branch above hid
            // it. The count is written as plain decimal text.
            holder.labelContainer.setVisibility(View.VISIBLE);
            holder.likeCountText.setText(comment.likeCount+"");
        }


        // sentTime is treated as epoch seconds, as formatRelativeTime expects.
        holder.timeText.setText(formatRelativeTime(comment.sentTime));

        // Other commenters get their symbol image tinted with their avatar color, over a
        // background tinted with the same color at alpha 64 of 255. The author gets the app icon
        // in white over the author color.
        if (!comment.author) {
            holder.avatar.setColorFilter(Color.rgb(
                    comment.avatarColorR, comment.avatarColorG, comment.avatarColorB));
            Glide.a(SizeUtils.getScaledImageUrl(activity, comment.avatarSymbolUrl)).a(holder.avatar);

            Drawable res = activity.getResources().getDrawable(R.drawable.postie_bg);
            res.setColorFilter(Color.argb(64, comment.avatarColorR, comment.avatarColorG, comment.avatarColorB),
                    PorterDuff.Mode.SRC_ATOP);
            Util.setBackground(holder.avatar, res);
        } else {
            holder.avatar.setColorFilter(defaultColor);
            holder.avatar.setImageResource(R.drawable.ic_app_notification);

            Drawable res = activity.getResources().getDrawable(R.drawable.postie_bg);
            res.setColorFilter(authorColor,
                    PorterDuff.Mode.SRC_ATOP);
            Util.setBackground(holder.avatar, res);
        }

        return view;

    }

    /**
     * Turns a send time into an age string by picking the largest unit that fits, counting 31-day
     * months and 12 months to a year. For example, 10 days (864000 s) is under 31 days, so it
     * shows 864000 / 604800 = 1 week, and 40 days (3456000 s) shows 1 month. Ages under 5 s read
     * as now, including send times in the future.
     */
    private String formatRelativeTime(long timeInSeconds) {
        StringResources s = StringResources.getInstance(activity);

        // The parameter is reused to hold the age in seconds. Later long divisions already
        // truncate, so Math.floor only widens the value to double before the int cast.
        timeInSeconds = (System.currentTimeMillis()/1000) - timeInSeconds;

        if (timeInSeconds < 5) {
            return s.getString(R.string.relative_time_now);
        } else if (timeInSeconds < 60) {
            return s.getString(R.string.relative_time_seconds_format, String.valueOf((int) Math.floor(timeInSeconds)));
        } else if (timeInSeconds < 60 * 60) {
            return s.getString(R.string.relative_time_minutes_format, String.valueOf((int) Math.floor(timeInSeconds / 60)));
        } else if (timeInSeconds < 60 * 60 * 24) {
            return s.getString(R.string.relative_time_hours_format,
                    String.valueOf((int) Math.floor(timeInSeconds / (60 * 60))));
        } else if (timeInSeconds < 60 * 60 * 24 * 7) {
            return s.getString(R.string.relative_time_days_format,
                    String.valueOf((int) Math.floor(timeInSeconds / (60 * 60 * 24))));
        } else if (timeInSeconds < 60 * 60 * 24 * 31) {
            return s.getString(R.string.relative_time_weeks_format,
                    String.valueOf((int) Math.floor(timeInSeconds / (60 * 60 * 24 * 7))));
        } else if (timeInSeconds < 60 * 60 * 24 * 31 * 12) {
            return s.getString(R.string.relative_time_months_format,
                    String.valueOf((int) Math.floor(timeInSeconds / (60 * 60 * 24 * 31))));
        } else {
            return s.getString(R.string.relative_time_years_format,
            String.valueOf((int) Math.floor(timeInSeconds / (60 * 60 * 24 * 31 * 12))));
        }
    }

    /**
     * One spring system is shared by the springs of all rows.
     */
    private final BaseSpringSystem springSystem = SpringSystem.create();

    // Lets the like click listener reach the private toggle
    static void performToggleLike(CommentsAdapter adapter, SecretComment comment, int position) {
        adapter.toggleLike(comment, position);
    }

    /**
     * The comment's current liked flag decides which AppController call is made for it under the
     * stored postId.
     */
    private void toggleLike(SecretComment comment, int position) {
        if (!comment.liked) {
            AppController.getInstance(activity).addComment(postId, comment);
        } else {
            AppController.getInstance(activity).deleteComment(postId, comment);
        }

    }

    /**
     * The position is read from the live list, so it must still index the same comment as when the
     * row was bound. The same holds for reportComment and hideComment.
     */
    public void deleteComment(int position) {
        SecretComment comment = comments.get(position);
        AppController.getInstance(activity).updateComment(postId, comment); /* Delete comment */

    }

    public void reportComment(int position) {
        SecretComment comment = comments.get(position);
        AppController.getInstance(activity).loveComment(comment);
        MixPanel.getInstance(activity).logEvent("Report Comment");
    }

    public void hideComment(int position) {
        SecretComment comment = comments.get(position);
        AppController.getInstance(activity).unloveComment(comment);
    }

    /**
     * Re-reads the full comment list for the current postId and redraws every row.
     */
    public void reloadComments(SecretComment c) {
        comments = SecretCache.getComments(postId);
        notifyDataSetChanged();
    }

    public void dispatchInteraction(CommentsAdapter$CommentsViewHolder holder, InteractionType type) {
        // Interactions are dropped when no listener is set.
        if (interactionListener != null) {
            interactionListener.onCommentInteraction(holder, type);
        }
    }

    /**
     * Shows the more-options dialog for another user's comment. The helper keeps the position and
     * fragment manager so that a follow-up hide confirmation can be shown on the same manager.
     */
    final void showOptionsDialog(final int position) {

        final FragmentManager fragmentManager = activity.getFragmentManager();
        CustomChoiceDialogFragment myFragment = CustomChoiceDialogFragment.newInstanceFromResources(
                activity, R.string.dialog_title_more_options, R.string.dialog_message_more_options,
                R.string.comment_report_secret, R.string.dialog_button_cancel, R.string.comment_hide_question);
        myFragment.setHelper(new CommentsAdapter$OptionsDialogHelper(this, position, fragmentManager));
        myFragment.show(fragmentManager, "dialog");
    }
}
