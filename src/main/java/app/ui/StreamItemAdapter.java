/*
 * Shows one post and its cached comments as a list: position 0 is the post row and each later
 * position is a comment row. getView picks a binder by view type. Comment rows send avatar and
 * overflow taps to this adapter's onClick, which records the reply target or selectedHolder. It
 * then hands the tap to the ActionListener or opens an OptionsDialog whose choice comes back to
 * onItemAction, so a menu must be opened before its choice is handled. Swipes and image taps show
 * or hide the preview through the ImageTimerController. The loading flag set by setTimerVisible
 * drives canDismiss and the post row's tap.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ly.secret.android.R;
import ly.secret.android.model.LocalDataUpdatesListener;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.SecretComment;
import ly.secret.android.model.StreamItem;
import ly.secret.android.utils.LinkUtils;

/**
 * Serves as the click listener for comment rows, the item-action target of both OptionsDialogs and
 * the SwipeHandler's callback.
 */
public class StreamItemAdapter extends BaseAdapter
    implements View.OnClickListener, ViewActionListener, SwipeHandler.SwipeCallback {


  /**
   * A view holder for comment views.
   */
  public static class CommentHolder {
    /**
     * Id of the comment whose avatar was last loaded into this holder, compared on rebind to skip
     * reloading the same image.
     */
    public String lastAvatarCommentId;
    public TextView body;
    public TextView author;
    public TextView heartCount;
    public ImageView heartIcon;
    public View bottomSeparator;
    public View dotSeparator;
    public ImageView moreMenu;
    public TextView timestamp;
    public AvatarImageView avatar;
    public View avatarTapTarget;
    public View heartContainer;
    public View rootView;
    public ProgressBar progressBar;
    public SecretComment comment;
    /**
     * Reset to false on every bind so a recycled holder never carries another row's state.
     */
    public boolean animating;
    /**
     * Created once per holder in bindCommentRow and reset to 0 on every bind.
     */
    public Spring springAnimator;

    public CommentHolder(View rootView, Context context) {
      body = (TextView) rootView.findViewById(R.id.comment_text);
      avatar = (AvatarImageView) rootView.findViewById(R.id.comment_avatar);
      avatarTapTarget = rootView.findViewById(R.id.comment_avatar_tap_target);
      heartIcon = (ImageView) rootView.findViewById(R.id.comment_heart_icon);
      timestamp = (TextView) rootView.findViewById(R.id.comment_timestamp);
      author = (TextView) rootView.findViewById(R.id.comment_author);
      heartCount = (TextView) rootView.findViewById(R.id.comment_heart_count_text);
      dotSeparator = rootView.findViewById(R.id.comment_dot);
      heartContainer = rootView.findViewById(R.id.heart_count_container);
      moreMenu = (ImageView) rootView.findViewById(R.id.three_dots);
      // Tinted once at creation, since the holder is reused for every comment later bound to this
      // view.
      moreMenu.setColorFilter(context.getResources().getColor(R.color.comment_heart_empty));
      bottomSeparator = rootView.findViewById(R.id.bottom_separator);
      progressBar = (ProgressBar) rootView.findViewById(R.id.messaging_progress);
      this.rootView = rootView;
    }
  }

  /**
   * Passed to reportComment; it is kept apart from postId, which comes from the bound item.
   */
  private String secretId;

  /**
   * Comment whose row shows a progress bar; set by an avatar tap or the Chat choice and cleared by
   * clearReplyTarget.
   */
  private String replyTargetId;
  Activity activity;
  /**
   * Also cast to StreamItemController when the post row is first inflated, so it must be one at
   * runtime or that cast throws.
   */
  ActionListener replyListener;
  private String chatLabel;
  private SwipeHandler actionHandler;
  private OptionsDialog replyMenu;
  private OptionsDialog deleteMenu;
  private LayoutInflater inflater;
  private StreamItem streamItem;
  private List<SecretComment> comments;
  IntentConsumer interactionListener;

  private String postId;

  private LocalDataListener localListener;
  private int textColor;
  private int brandColor;
  private int ownerColor;
  private GestureListView listView;
  /**
   * Positions that have already faded in, so each comment position fades at most once for the life
   * of this adapter.
   */
  private final Set<Integer> animatedPositions = new HashSet<>();

  private ImageTimerController previewController;
  private boolean previewShown;
  /**
   * A single spring system shared by the springs of every comment holder.
   */
  private final BaseSpringSystem springSystem = SpringSystem.create();

  public StreamItemAdapter(Activity activity, IntentConsumer interactionListener,
                           ActionListener replyListener, ListView listView,
                           StreamItem streamItem, ImageTimerController previewController, String secretId) {
    this.activity = activity;

    this.replyListener = replyListener;

    this.inflater = LayoutInflater.from(activity);

    this.localListener = new LocalDataListener();

    this.brandColor = activity.getResources().getColor(R.color.brand_red);
    this.textColor = activity.getResources().getColor(R.color.secret_text);
    // -1 as an ARGB int is opaque white, used to tint the owner's crown avatar.
    this.ownerColor = -1;

    this.interactionListener = interactionListener;

    // The list must be a GestureListView, or this cast throws.
    this.listView = (GestureListView) listView;
    this.chatLabel = activity.getResources().getString(R.string.chat);
    // onItemAction finds the Chat choice by comparing button text with chatLabel, so Report and
    // Delete both fall into its other branch.
    String[] replyMenuItems = new String[] {
        chatLabel, activity.getResources().getString(R.string.report)
    };
    String[] deleteMenuItems = new String[] {
        activity.getResources().getString(R.string.delete)
    };
    this.replyMenu = new OptionsDialog(activity, this, replyMenuItems);
    this.deleteMenu = new OptionsDialog(activity, this, deleteMenuItems);

    // Swipe events are delivered on the main looper with this adapter as the callback.
    this.actionHandler = new SwipeHandler(activity.getMainLooper(), this);

    this.previewController = previewController;

    this.secretId = secretId;

    // Runs last so every field is set before the first notifyDataSetChanged.
    setItem(streamItem);
  }

  // Position 0 is the post itself, every other position is a comment.
  @Override
  public int getItemViewType(int position) {
    // Types 1 and 2 differ only by canDownvote but bind the same way; separate types keep recycled
    // post views apart.
    if (position == 0) {
      StreamItem post = (StreamItem) getItem(position);
      if (post.canDownvote) {
        return 2;
      } else {
        return 1;
      }
    } else {
      return 0;
    }
  }

  @Override
  public int getViewTypeCount() {
    // Must match the three types 0 to 2 returned above, or ListView recycling breaks.
    return 3;
  }

  @Override
  public int getCount() {
    // Null comments give zero rows, hiding even the post; setItem replaces a null cache result
    // with an empty list, so after it at least the post row shows.
    if (comments == null) {
      return 0;
    } else {
      return (comments.size() + 1);
    }
  }

  @Override
  public Object getItem(int i) {
    // With 3 comments, getCount is 4 and getItem(2) returns comments.get(1); any index past the
    // list returns null.
    if (i == 0) {
      return streamItem;
    } else if (comments != null && comments.size() > i - 1) {
      return comments.get(i - 1);
    } else {
      return null;
    }
  }

  public void setItem(StreamItem item) {
    streamItem = item;
    postId = item.id;
    // Comments come from the local cache keyed by the item id, not from the secretId given to the
    // constructor.
    comments = SecretCache.getCommentsForPostId(item.id);
    if (comments == null) {
      comments = new ArrayList<SecretComment>();
    }
    notifyDataSetChanged();
  }

  @Override
  public long getItemId(int i) {
    // The id is the position, so ids are not stable across changes.
    return i;
  }


  @SuppressLint("InflateParams")
  @Override
  public View getView(int i, View convertView, final ViewGroup viewGroup) {
    int type = getItemViewType(i);
    View view = convertView;

    switch (type) {
      case 0:
        // A comment at list position i is comment index i - 1, which is also the key used for the
        // fade-in set.
        view = bindCommentRow(view, i - 1, (SecretComment) getItem(i));
        break;
      case 1:
        view = bindStreamItemRow(view, streamItem);
        break;
      case 2:
        view = bindStreamItemRow(view, streamItem);
        break;
    }

    return view;
  }

  private View bindStreamItemRow(View convertView, StreamItem item) {
    View view = convertView;
    if (view == null) {
      // A new post row gets a swipe touch listener tied to its holder, and the holder is kept in
      // the view tag for reuse.
      view = inflater.inflate(R.layout.phoenix_row_single, null, false);
      StreamItemViewHolder holder = new StreamItemViewHolder(view, activity);
      SwipeTouchListener touchListener = new SwipeTouchListener(activity, this, holder, actionHandler);
      holder.rootView.setOnTouchListener(touchListener);
      view.setTag(holder);
      // The shown post row takes the controller's header actions (subscribe, report, share, heart).
      ((StreamItemController) replyListener).itemHolder.setSecretView(view);
    }

    StreamItemViewHolder holder = (StreamItemViewHolder) view.getTag();
    StreamItemViewHolder.bind(activity, holder, item);

    // New listeners are attached on every bind so they always act on the holder's current item.
    holder.heartCountContainer.setOnClickListener(new RowLikeClickListener(this, holder));
    holder.rootView.setOnClickListener(new LoadMoreClickListener(this));

    return view;
  }

  private View bindCommentRow(final View convertView, final int position, SecretComment comment) {
    View view = convertView;
    CommentHolder holder;
    if (view == null) {
      view = inflater.inflate(R.layout.comment_row, null);
      // Only freshly inflated views fade in, and only the first time that position is shown;
      // recycled views appear at once.
      if (!animatedPositions.contains(position)) {
        view.setAlpha(0);
        view.animate().alpha(1).setDuration(100).start();
        animatedPositions.add(position);
      }

      holder = new CommentHolder(view, activity);
      holder.springAnimator = springSystem.createSpring();
      holder.springAnimator.addListener(new SpringListener(holder));
      view.setTag(holder);
    } else {
      holder = (CommentHolder) view.getTag();
    }

    // Resetting the spring to 0 places the recycled row back at its rest value before new content
    // is bound.
    holder.springAnimator.setCurrentValue(0);
    holder.animating = false;

    holder.body.setText(comment.comment);
    // Secret links in the body open through interactionListener; link errors show a toast.
    LinkUtils.attachLinks(holder.body, new LinkCallback(this));
    // A delivered label wins; an author comment without one gets the generic author string
    // instead.
    if (!TextUtils.isEmpty(comment.deliveredLabel)) {
      holder.author.setText(comment.deliveredLabel);
    } else {
      holder.author.setText("");
    }

    if (comment.author) {
      if (TextUtils.isEmpty(comment.deliveredLabel)) {
        holder.author.setText(R.string.lightbox_comment_author);
      }
      holder.body.setTextColor(brandColor);
    } else {
      holder.body.setTextColor(textColor);
    }

    // An empty label hides both the author text and its dot separator and forces the plain text
    // colour.
    if (holder.author.length() == 0) {
      holder.author.setVisibility(View.GONE);
      holder.dotSeparator.setVisibility(View.GONE);
      holder.body.setTextColor(textColor);
    } else {
      holder.author.setVisibility(View.VISIBLE);
      holder.dotSeparator.setVisibility(View.VISIBLE);
    }

    holder.heartIcon.setImageResource(R.drawable.icon_heart);
    if (comment.liked) {
      int heartsBrand = activity.getResources().getColor(R.color.brand_red);
      holder.heartCount.setTextColor(heartsBrand);
      holder.heartIcon.setColorFilter(heartsBrand);
    } else {
      int heartsEmpty = activity.getResources().getColor(R.color.comment_heart_empty);
      holder.heartCount.setTextColor(heartsEmpty);
      holder.heartIcon.setColorFilter(heartsEmpty);
    }

    // The like listener checks the comment's liked flag at tap time, so the same listener both
    // likes and unlikes.
    holder.heartContainer.setOnClickListener(new CommentLikeClickListener(this, comment));

    // Only the reply target's row shows its progress bar; commentId must be non-null for this
    // comparison.
    if (!comment.commentId.equals(replyTargetId)) {
      holder.progressBar.setVisibility(View.GONE);
    } else {
      holder.progressBar.setVisibility(View.VISIBLE);
    }

    holder.moreMenu.setOnClickListener(this);
    holder.comment = comment;

    // The count is hidden when the like count is zero or below.
    if (comment.likeCount > 0) {
      holder.heartCount.setText(String.valueOf(comment.likeCount));
      holder.heartCount.setVisibility(View.VISIBLE);
    } else {
      holder.heartCount.setVisibility(View.GONE);
    }


    holder.timestamp.setText(ChatUtils.formatRelativeTime(activity, comment.sentTime));

    if (!comment.author) {
      // For colour (200, 40, 40) the avatar tint is that colour and the circle behind it is
      // argb(64, 200, 40, 40), about a quarter opaque.
      int color = Color.rgb(comment.avatarColorR, comment.avatarColorG, comment.avatarColorB);
      String symbolUrl = comment.getAvatarSymbolUrl(activity);

      // Only reload the avatar when the recycled row showed another comment.
      if (!comment.commentId.equals(holder.lastAvatarCommentId)) {
        ImageLoader.clear(holder.avatar);
        holder.avatar.setImageDrawable(null);
        holder.avatar.setColorFilter(color);
        ImageLoader.load(symbolUrl).into(holder.avatar);

        Drawable drawable = activity.getResources().getDrawable(R.drawable.avatar_circle);
        drawable.setColorFilter(
            Color.argb(64, comment.avatarColorR, comment.avatarColorG, comment.avatarColorB), PorterDuff.Mode.SRC_ATOP);
        ChatUtils.setBackgroundCompat(holder.avatar, drawable);
        ChatUtils.setBackgroundCompat(holder.progressBar, drawable);
      }
    } else {
      // The author's crown and brand circle are set on every bind, with no check against the last
      // comment shown.
      holder.avatar.setColorFilter(ownerColor);
      holder.avatar.setImageResource(R.drawable.avatar_crown);

      Drawable drawable = activity.getResources().getDrawable(R.drawable.avatar_circle);
      drawable.setColorFilter(brandColor, PorterDuff.Mode.SRC_ATOP);
      ChatUtils.setBackgroundCompat(holder.avatar, drawable);
      ChatUtils.setBackgroundCompat(holder.progressBar, drawable);
    }

    holder.avatarTapTarget.setTag(holder);
    holder.moreMenu.setTag(holder);
    holder.avatarTapTarget.setOnClickListener(this);
    // Recorded after binding so the next rebind of the same comment skips the avatar reload.
    holder.lastAvatarCommentId = comment.commentId;

    return view;
  }

  /**
   * While a comment spring is moving, the list is told not to intercept touches; at rest it may
   * intercept again and is re-enabled.
   */
  class SpringListener extends SimpleSpringListener {

    private CommentHolder holder;
    private ListView listView;
    private double endOffset;
    private double startOffset;

    private SpringListener(CommentHolder holder) {
      this.holder = holder;
      listView = StreamItemAdapter.this.listView;
    }

    @Override
    public void onSpringUpdate(Spring spring) {
      float translateViewBy = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 0, endOffset);
      float offScreenShadowTranslation = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, startOffset, endOffset);
    }

    @Override
    public void onSpringActivate(Spring spring) {
      super.onSpringActivate(spring);
      listView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onSpringAtRest(Spring spring) {
      super.onSpringAtRest(spring);
      listView.requestDisallowInterceptTouchEvent(false);
      listView.setEnabled(true);
    }
  }

  /**
   * The request goes through AppController with postId from setItem; the refreshed comments arrive
   * through LocalDataListener.
   */
  void toggleCommentLike(SecretComment comment) {
    if (!comment.liked) {
      AppController.getInstance(activity).likeComment(postId, comment);
    } else {
      AppController.getInstance(activity).unlikeComment(postId, comment);
    }
  }

  /**
   * Rebinding after clearing the target hides the progress bar on the row that had it.
   */
  public void clearReplyTarget() {
    replyTargetId = null;
    notifyDataSetChanged();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.comment_avatar_tap_target:
        final CommentHolder holder = (CommentHolder) view.getTag();

        // The progress bar shows at once and replyTargetId keeps it visible across rebinds until
        // clearReplyTarget; comments that can't be messaged only get a toast.
        if (holder.comment.canMessage) {
          holder.progressBar.setVisibility(View.VISIBLE);
          replyTargetId = holder.comment.commentId;
          replyListener.onSelected(holder.comment.commentId);
        } else {
          Toast.makeText(activity, R.string.cant_message, Toast.LENGTH_SHORT).show();
        }

        break;
      case R.id.three_dots:
        CommentHolder commentHolder = (CommentHolder) view.getTag();
        // Stored so onItemAction and DeleteConfirmListener know which comment the later menu
        // choice applies to.
        selectedHolder = commentHolder;
        // Owners see only Delete; everyone else sees Chat and Report.
        if (selectedHolder.comment.owner) {
          deleteMenu.show();
        } else {
          replyMenu.show();
        }
        break;
      case R.id.expandable_imageview:
        previewShown = false;
        previewController.hide();
        break;
      case R.id.image_preview:
        // The preview view's tag must hold a StreamItemViewHolder.
        StreamItemViewHolder viewHolder = (StreamItemViewHolder) view.getTag();
        previewController.showImage(viewHolder.imagePreview, viewHolder.item.message);
        previewShown = true;
        break;
    }
  }

  /**
   * Holder whose overflow menu was opened last; null until the first overflow tap.
   */
  CommentHolder selectedHolder;

  public boolean isPreviewVisible() {
    // Both the flag and the controller must agree the preview is showing.
    return previewShown && previewController.isVisible();
  }

  public void hidePreview() {
    previewController.hide();
    previewShown = false;
  }

  @Override
  public void onItemAction(int i, View view) {
    // The position is ignored; the choice is told apart by the button's text alone.
    Button button = (Button) view;

    if (button.getText().toString().equals(chatLabel)) {
      // Same hand-off as an avatar tap, but a comment that can't be messaged is skipped with no
      // toast.
      if (selectedHolder.comment.canMessage) {
        selectedHolder.progressBar.setVisibility(View.VISIBLE);
        replyTargetId = selectedHolder.comment.commentId;
        replyListener.onSelected(selectedHolder.comment.commentId);
      }
    } else {
      // Owners get a confirmation dialog before deletion; other comments are reported at once
      // under secretId.
      if (selectedHolder.comment.owner) {
        DialogInterface.OnClickListener listener = new DeleteConfirmListener(this);
        ChatUtils.showYesNoDialog(activity, listener, activity.getString(R.string.delete_comment_confirmation));
      } else {
        AppController.getInstance(activity).reportComment(selectedHolder.comment, secretId);
      }
    }
  }

  /**
   * Set through setTimerVisible; when true, canDismiss returns true and the post row's tap does
   * nothing.
   */
  boolean loading;

  /**
   * Like and unlike reload the comment list from the cache before rebinding, so counts and heart
   * colours refresh; deletion only rebinds.
   */
  class LocalDataListener extends LocalDataUpdatesListener {

    @Override
    public void onCommentDeletedLocally() {
      notifyDataSetChanged();
      AnalyticsTracker.getInstance(activity).trackEvent("Delete Comment");
    }

    @Override
    public void onCommentLikedLocally() {
      comments = SecretCache.getCommentsForPostId(postId);
      AnalyticsTracker.getInstance(StreamItemAdapter.this.activity).trackEvent("Love Comment");
      notifyDataSetChanged();
    }

    @Override
    public void onCommentUnlikedLocally() {
      comments = SecretCache.getCommentsForPostId(postId);
      AnalyticsTracker.getInstance(StreamItemAdapter.this.activity).trackEvent("Unlove Comment");
      notifyDataSetChanged();
    }
  }

  @Override
  public void setTimerVisible(boolean v) {
    // The timer-visibility callback is used only to set the loading flag.
    loading = v;
  }

  @Override
  public void setTimerView(TextView view) {

  }

  @Override
  public void startCountdown(SwipeTouchListener.SwipeTarget target, String message) {
    // Swipe previews go straight to the controller without setting previewShown, so
    // isPreviewVisible stays false for them.
    previewController.showImage(target.getImageView(), message);
  }

  @Override
  public void finishSwipe() {
    previewController.hide();
  }

  @Override
  public boolean canDismiss() {
    return loading;
  }
}
