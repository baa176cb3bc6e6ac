/*
 * Static helpers drive the like and subscribe gestures of one feed row, held in a PostViewHolder,
 * and keep that row's icons in step with its post. For a like, the swipeHeart is moved or grown by
 * updateSwipeLikeOffset or startSwipeLike and settled by finishSwipeGesture. removePost then flips
 * the like in SecretCache, and runRemovalAnimation rebinds and pulses the like icon before sending
 * like or unlike through AppController. For subscribe, updateSubscribeSwipe, setSwipeOffset,
 * toggleSwipeState and completeSwipeLike slide subscribeView and fade subscribeImage, with a
 * deferred blur task started once by runPendingTask. Flags on holder.item gate every entry point,
 * and the Context passed in must be a ListViewProvider, and an Activity where runOnUiThread is
 * used.
 */
package ly.secret.android.adapters;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import app.ui.AppController;
import ly.secret.android.model.Post;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.SecretPost;
import ly.secret.android.model.StreamItem;
import ly.secret.android.ui.animation.Animations;
import ly.secret.android.ui.feed.ListViewProvider;
import ly.secret.android.utils.MixPanel;
import ly.secret.android.utils.Util;

/**
 * Static helpers shared by the post views to avoid duplicating common
 * code. Handles things like liking, subscribing, etc.
 */
public class PostViewHelper
{

  /**
   * Sets the image for the comment icon.
   *
   * @param commentIcon
   *            the image view for the comment icon.
   */
  public static void setCommentIcon(ImageView commentIcon, Post post)
  {
    // Picks one of three drawable ids: a post with comments gets the same id whatever canComment
    // says, so canComment only matters when the count is zero.
    int commentDrawableId = 0;
    if (post.canComment)
    {
      if (post.getCommentCount() > 0)
      {
        commentDrawableId = 2130837810;
      }
      else
      {
        commentDrawableId = 2130837809;
      }
    }
    else
    {
      if (post.getCommentCount() > 0)
      {
        commentDrawableId = 2130837810;
      }
      else
      {
        commentDrawableId = 2130837808;
      }
    }
    commentIcon.setImageResource(commentDrawableId);
  }

  /**
   * Processes the "liked" property of a post, and updates the UI accordingly.
   * <br/>
   * Changes the image and text of the like field.
   *
   * @param post
   *            the post to process.
   */
  public static void bindLikes(PostViewHolder holder, Post post, Context activity)
  {
    // Default drawable, kept when the count is nonzero and the post is not liked, or liked with no
    // image.
    int likeDrawableId = 2130837823;

    // -1 keeps the white filter set below
    int likeColorId = -1;

    // Every call starts from a white filter, so a recycled view never keeps the tint of the post
    // it showed before.
    holder.likeIcon.setColorFilter(Color.WHITE);

    // A nonzero count shows the formatted number with no icon offset; a zero count clears the
    // text, switches drawable and shifts the icon by a quarter of its width.
    if (post.getLikeCount() != 0)
    {
      holder.likeIconOffset = 0;
      holder.likeCountText.setText(Util.formatCount(post.getLikeCount()));

      if (post.liked)
      {
        likeDrawableId = post.hasImage() ? 2130837826
            : 2130837823;
        // android.R.color.transparent is a framework id and therefore positive, so liked image
        // posts pass the check below and get that color instead of white.
        likeColorId = post.hasImage() ? android.R.color.transparent : 2131230789;
      }
      else
      {
        if (!post.hasImage())
        {
          likeColorId = 2131230764;
        }
      }
    }
    else
    {
      holder.likeCountText.setText("");
      likeDrawableId = 2130837820;
      if (!post.hasImage())
      {
        likeColorId = 2131230764;
      }

      // getWidth is 0 before layout, giving an offset of 0; a laid-out 48 px icon gives 12.
      holder.likeIconOffset = holder.likeIcon.getWidth() / 4;
    }

    holder.likeIcon.setImageResource(likeDrawableId);
    // Only positive ids are resolved to a color; the -1 default leaves the white filter in place.
    if (likeColorId > 0)
    {
      holder.likeIcon.setColorFilter(activity.getResources().getColor(likeColorId));
    }
  }

  public static void completeSwipeLike(final PostViewHolder holder, Context activity)
  {
    // Acts only while a subscribe swipe is in progress: starts any deferred blur, marks the row as
    // closing, fades subscribeImage out and restores subscribeView across the row width.
    if (holder.item.subscribeSwiping)
    {
      runPendingTask(holder);
      // Transient state and subscribeClosing are both cleared only in the restore callback, so the
      // row is not recycled and new subscribe swipes are ignored until it finishes.
      holder.itemView.setHasTransientState(true);
      holder.item.subscribeSwiping = false;
      holder.item.subscribeClosing = true;
      holder.item.subscribeOpen = false;
      holder.subscribeImage.animate().setDuration(200).alpha(0).start();
      Animations.restoreView(holder.subscribeView,
          holder.itemView.getWidth(),
          new Runnable()
          {
            @Override
            public void run()
            {
              holder.itemView.setHasTransientState(false);
              holder.item.subscribeClosing = false;
            }
          },
          activity);
    }
  }

  /**
   * Follows a leftward drag of the like heart. It returns early while a like is running or
   * returning, while a subscribe swipe is open or closing, or when the post is already liked, so
   * the two gestures never animate the same row at once.
   */
  public static void updateSwipeLikeOffset(final Context context,
      final PostViewHolder holder, int downOffset, int offset)
  {
    // Don't do work unless we absolutely have to.
    if (holder.item.likeInProgress || holder.item.likeReturning || holder.item.subscribeSwiping
        || holder.item.subscribeClosing || holder.item.post.liked)
    {
      return;
    }

    // view has transient state while it's animating to prevent bad ListView recycling
    holder.itemView.setHasTransientState(true);

    // released again once the swipe animation ends
    ((ListViewProvider) context).getFeedContainer().requestDisallowInterceptTouchEvent(true);

    if (!holder.item.likeSwiping)
    {
      holder.item.likeSwiping = true;
    }

    holder.swipeHeart.setVisibility(View.VISIBLE);

    // Example: row width 800 gives activationOffset 400; down at 700 and now at 500 gives
    // pageOffset 0.5. A rightward drag goes negative and clamps to 0, and dragging more than half
    // the row clamps to 1.
    float activationOffset = holder.itemView.getWidth() / 2.0f;
    float pageOffset = (downOffset - offset) / activationOffset;
    float progress = Util.clamp(pageOffset, 0f, 1f);
    float zoom = Animations.lerp(progress, .25f, 1f);
    float newPosition = Animations.lerp(progress, -activationOffset, 0);
    // With a duration of 0 the heart jumps to place, and the listener's end callback runs right
    // after each move rather than when the finger lifts.
    ViewPropertyAnimator animator = holder.swipeHeart.animate().translationX(newPosition)
        .scaleY(zoom)
        .scaleX(zoom)
        .translationY(0)
        .setDuration(0);
    animator.setListener(new Animator.AnimatorListener()
    {
      @Override
      public void onAnimationStart(Animator arg0)
      {
      }

      @Override
      public void onAnimationRepeat(Animator arg0)
      {
      }

      @Override
      public void onAnimationEnd(Animator arg0)
      {
        // once the heart has passed the middle of the row, the post gets liked
        long postTimestamp = holder.postTimestamp;
        final FeedAdapter adapter = ((ListViewProvider) context).getFeedAdapter();
        PostViewHolder h = findHolder(adapter, postTimestamp, holder);
        if (h == null)
        {
          return;
        }

        // The like is committed once the heart's center reaches the row's midpoint; otherwise the
        // callback only releases transient state and touch interception.
        if (h.swipeHeart.getX() + (h.swipeHeart.getWidth() / 2) >= h.itemView.getWidth() / 2)
        {
          h.item.likeInProgress = true;
          h.item.likeSwiping = false;
          h.item.likeSwiping = false;
          if (h.item.post.liked)
          {
            return;
          }
          // Logs a "Swipe to Heart" analytics event before the like is toggled.
          MixPanel.getInstance(context).logEvent("Swipe to Heart");
          removePost(context, holder, true, postTimestamp);
        }
        h.itemView.setHasTransientState(false);
        ((ListViewProvider) context).getFeedContainer().requestDisallowInterceptTouchEvent(false);
      }

      @Override
      public void onAnimationCancel(Animator arg0)
      {
      }
    });
    animator.start();
  }

  /**
   * Grows the heart from a small scale to full size at the row's center over 200 ms, then likes
   * the post. likeInProgress is set at once, so repeated calls stop at the guard until the removal
   * animation clears it.
   */
  public static void startSwipeLike(final Context context,
      final PostViewHolder holder,
      int offset, float y)
  {
    // Don't do work unless we absolutely must
    if (holder.item.likeInProgress || holder.item.post.liked)
    {
      return;
    }

    // view has transient state while it's animating to prevent bad ListView recycling
    holder.itemView.setHasTransientState(true);

    holder.item.likeInProgress = true;

    // released again once the animation ends
    ((ListViewProvider) context).getFeedContainer().requestDisallowInterceptTouchEvent(true);

    if (!holder.item.likeSwiping)
    {
      holder.item.likeSwiping = true;
    }

    holder.swipeHeart.setVisibility(View.VISIBLE);

    // Integer division centers the heart horizontally: row 800 and heart 100 give x 350.
    float x = holder.itemView.getWidth() / 2 - holder.swipeHeart.getWidth() / 2;

    // The scale is reset only when the heart is at full size, so a heart caught mid-grow continues
    // from its current scale.
    if (holder.swipeHeart.getScaleX() == 1)
    {
      holder.swipeHeart.setScaleX(0.05f);
      holder.swipeHeart.setScaleY(0.05f);
    }
    ViewPropertyAnimator animator = holder.swipeHeart.animate().x(x)
        .y(x)
        .scaleY(1)
        .scaleX(1)
        .setDuration(200);

    // likes the post once the heart has grown to full size
    Runnable action = new Runnable()
    {
      @Override
      public void run()
      {
        long postTimestamp = holder.postTimestamp;
        final FeedAdapter adapter = ((ListViewProvider) context).getFeedAdapter();
        PostViewHolder h = findHolder(adapter, postTimestamp, holder);
        if (h == null)
        {
          return;
        }

        h.item.likeInProgress = true;
        h.item.likeSwiping = false;
        h.item.likeSwiping = false;
        // If the post turned liked while the heart grew, likeInProgress is cleared here, since no
        // removal animation will run to clear it.
        if (!h.item.post.liked)
        {
          MixPanel.getInstance(context).logEvent("Swipe to Heart");
          removePost(context, holder, true, postTimestamp);
        }
        else
        {
          h.item.likeInProgress = false;
        }
        h.itemView.setHasTransientState(false);
        ((ListViewProvider) context).getFeedContainer().requestDisallowInterceptTouchEvent(false);
      }
    };
    // The action runs only when the grow animation ends, through Util.setAnimationEndAction.
    Util.setAnimationEndAction(animator, action, context);
  }

  /**
   * Runs after the like flag has been flipped: an optional slide out, then a rebind of the like
   * views and a two-step pulse of the like icon, and finally onEnd, which reports the new like
   * state to AppController.
   */
  private static void runRemovalAnimation(final Context context, final long postTimestamp,
      boolean animateOut, final PostViewHolder holder)
  {
    ((ListViewProvider) context).getFeedContainer().setEnabled(true);

    // One interpolator is shared by both pulse steps, so they overshoot the same way.
    final OvershootInterpolator interp = new OvershootInterpolator();

    final Runnable onEnd = new Runnable()
    {
      public void run()
      {
        final FeedAdapter adapter = ((ListViewProvider) context).getFeedAdapter();
        PostViewHolder h = findHolder(adapter, postTimestamp, holder);
        if (h == null)
        {
          return;
        }

        h.swipeHeart.setVisibility(View.GONE);
        // Clearing likeInProgress here is what lets the like guards accept a new gesture on this
        // row.
        h.item.likeInProgress = false;

        StreamItem p = h.item.post;
        if (p instanceof SecretPost)
        {
          SecretPost secret = (SecretPost) p;
          // Sends like or unlike according to the post's liked flag when the pulse ends, not the
          // value it had when the gesture began.
          if (p.liked)
          {
            AppController.getInstance(context).likePost(secret);
          }
          else
          {
            AppController.getInstance(context).unlikePost(secret);
          }
        }
        h.itemView.setHasTransientState(false);
      }
    };

    final PostViewHolder found = findHolder(((ListViewProvider) context).getFeedAdapter(),
        postTimestamp,
        holder);
    if (found != null)
    {
      Runnable action = new Runnable()
      {
        public void run()
        {
          final FeedAdapter adapter = ((ListViewProvider) context).getFeedAdapter();
          PostViewHolder h = findHolder(adapter, postTimestamp, holder);
          if (h == null)
          {
            return;
          }
          h.itemView.setHasTransientState(true);
          // The row is rebound before the pulse so the icon already shows the updated like state
          // while it scales.
          bindPost(context, h, (Post) h.item.post);

          Util.setAnimationEndAction(
              h.likeIcon.animate().scaleX(0.8f).scaleY(0.8f)
                  .translationX(0)
                  .setDuration(200)
                  .setInterpolator(interp),
              new Runnable()
              {
                @Override
                public void run()
                {
                  final FeedAdapter adapter = ((ListViewProvider) context).getFeedAdapter();
                  PostViewHolder h = findHolder(adapter, postTimestamp, holder);
                  if (h == null)
                  {
                    return;
                  }

                  Util.setAnimationEndAction(
                      h.likeIcon.animate().scaleX(0.5f).scaleY(0.5f)
                          .setDuration(200)
                          .setInterpolator(interp),
                      onEnd,
                      context);
                }
              },
              context);
        }
      };

      // With animateOut the action is wrapped in a post transition that moves the row left by its
      // container width; either way it is posted to the UI thread, which needs an Activity
      // context.
      if (animateOut)
      {
        Runnable runnable = Animations.createPostTransition(-found.container.getWidth(), postTimestamp,
            holder,
            action, context, ((ListViewProvider) context).getFeedAdapter());

        ((Activity) context).runOnUiThread(runnable);
      }
      else
      {
        ((Activity) context).runOnUiThread(action);
      }
    }
  }

  /**
   * Settles a like swipe when the finger lifts, but only if no like is running and a swipe was
   * active. Past 55% of the row width on screen (440 px on an 800 px row) the like is committed;
   * otherwise the heart flies back left, and likeReturning blocks updateSwipeLikeOffset until that
   * animation ends.
   */
  public static void finishSwipeGesture(Context context,
      final PostViewHolder holder, final Context activity,
      final long postTimestamp)
  {
    if (!holder.item.likeInProgress && holder.item.likeSwiping)
    {
      int[] location = new int[2];
      holder.swipeHeart.getLocationOnScreen(location);
      if (location[0] > (holder.itemView.getWidth() * .55f))
      {
        removePost(context, holder, true, postTimestamp);
      }
      else
      {
        holder.item.likeSwiping = false;
        holder.item.likeReturning = true;

        float destX = -holder.container.getWidth();
        Animations.flyOutAndShrink(holder.swipeHeart, destX, new Runnable()
        {
          @Override
          public void run()
          {
            holder.item.likeReturning = false;
          }
        }, activity);
      }
    }
  }

  /**
   * Marks the row as having no pending blur and a disabled image, so runPendingTask skips it and
   * toggleSwipeState fades this gray icon in; it starts fully transparent.
   */
  public static void setDisabledIcon(Context context, PostViewHolder holder)
  {
    holder.imageTaskPending = false;
    holder.imageDisabled = true; // disabled

    holder.subscribeImage.setColorFilter(0xFF888888);
    holder.subscribeImage.setAlpha(0f);
    holder.subscribeImage.setImageResource(2130837721);

    if (holder.subscribeImage.getDrawable() != null)
    {
    }
  }

  /**
   * Stores the blur task and its parameters without running them; runPendingTask starts the task
   * on the first subscribe interaction, and the image stays transparent until then.
   */
  public static void setPendingImageTask(Context context, PostViewHolder holder,
      AsyncTask<Integer, Void, Bitmap> task, Integer... params)
  {
    holder.blurTask = task;
    holder.imageTaskPending = true;
    holder.imageDisabled = false; // not disabled
    holder.blurParams = params;
    holder.subscribeImage.setAlpha(0f);
    holder.subscribeImage.setImageResource(android.R.color.transparent);
  }

  public static void updateSubscribeSwipe(Resources resources, PostViewHolder holder,
      int downOffset,
      int offset)
  {
    // Runs before the guards so the blur starts on the first move of any subscribe drag, even one
    // that is then ignored.
    runPendingTask(holder);

    if (holder.item.subscribeOpen || holder.item.subscribeClosing)
    {
      return;
    }
    // The label is chosen once, when the swipe starts, from the post's subscribed flag.
    if (!holder.item.subscribeSwiping)
    {
      holder.item.subscribeSwiping = true;
      holder.subscribeLabel.setText(holder.item.post.subscribed ? 2131558746
          : 2131558728);
    }

    float activationOffset = holder.itemView.getWidth() / 2.0f;
    // Rightward drags give positive progress and, unlike the like swipe, it is not clamped: row
    // 800, down at 100, now at 300 gives 0.5.
    float pageOffset = (offset - downOffset) / activationOffset;
    float progress = pageOffset;

    float newPosition = Animations.lerp(progress,
        activationOffset * 2,
        activationOffset);
    holder.subscribeView.setTranslationX(newPosition);

    // Alpha is computed on a 0 to 25 scale that setHeartAlpha turns into a view alpha fraction.
    int alpha = (int) Animations.lerp(progress / 2f, 0f, 25f);
    setHeartAlpha(holder, alpha);
  }

  /**
   * Converts a 0 to 25 value into a fraction with Util.toClampedFraction and forces exactly 0 for
   * 0; the zero-duration animation applies it at once.
   */
  public static void setHeartAlpha(PostViewHolder holder, int alpha)
  {
    final float zero = 0;
    float fraction = Util.toClampedFraction(alpha, zero, 25);
    if (alpha == 0)
    {
      fraction = 0;
    }
    holder.subscribeImage.animate().alpha(fraction).setDuration(0).start();
  }

  /**
   * Flips the like in SecretCache, unliking a liked post and liking an unliked one, then runs the
   * removal animation. Items that are not SecretPost skip the cache but still animate.
   */
  public static void removePost(Context context, PostViewHolder holder,
      boolean animateOut, long postTimestamp)
  {
    PostViewHolder ourHolder = findHolder(((ListViewProvider) context).getFeedAdapter(),
        postTimestamp,
        holder);
    if (ourHolder != null)
    {
      StreamItem p = ourHolder.item.post;
      if (p instanceof SecretPost)
      {
        SecretPost secretPost = (SecretPost) p;
        if (secretPost.liked) {
          SecretCache.unlikePost(secretPost);
        } else {
          SecretCache.likePost(secretPost);
        }
      }
      runRemovalAnimation(context, postTimestamp, animateOut, holder);
    }
  }

  /**
   * Returns the holder it is given; adapter and timestamp are not consulted, so callers' null
   * checks fire only when the given holder was null.
   */
  public static PostViewHolder findHolder(FeedAdapter adapter, long postTimestamp,
      PostViewHolder currentHolder)
  {
    return currentHolder;
  }

  /**
   * Removes the like of a secret post from the local cache, rebinds the like
   * views and unloves the secret.
   *
   * @param context
   *            a valid, non-null context
   * @param holder
   *            The post view holder containing the post
   */
  public static void deletePost(final Context context, final PostViewHolder holder,
      boolean animateOut, long postTimestamp,
      ListViewProvider provider)
  {
    // Unlike removePost this never flips: it always unlikes in the cache, rebinds the like views
    // and sends unlike, with no animation.
    PostViewHolder h = findHolder(provider.getFeedAdapter(), postTimestamp, holder);
    if (h != null)
    {
      if (h.item.post instanceof SecretPost)
      {
        SecretPost post = (SecretPost) h.item.post;
        SecretCache.unlikePost(post);
        PostViewHelper.bindPost(context, h, post);
        AppController.getInstance(context).unlikePost(post);
      }
    }
  }

  /**
   * Only SecretPost items carry the flag; other stream items are left unchanged.
   */
  public static void setSubscribed(PostViewHolder holder, boolean subscribed)
  {
    if (holder.item.post instanceof SecretPost)
    {
      ((SecretPost) holder.item.post).subscribed = subscribed;
    }
  }

  public static void runPendingTask(PostViewHolder holder)
  {
    // Requires a stored task, a pending flag and an enabled image; clearing the flag first means
    // the task runs once, since an AsyncTask cannot be executed a second time.
    if ((holder.blurTask != null) && holder.imageTaskPending && !holder.imageDisabled)
    {
      holder.imageTaskPending = false;
      // The serial executor runs blur tasks one after another.
      holder.blurTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, holder.blurParams);
    }
  }

  /**
   * Binding a post rebinds its like views only.
   */
  public static void bindPost(Context context, PostViewHolder holder, Post post)
  {
    bindLikes(holder, post, context);
  }

  /**
   * Same progress math as updateSubscribeSwipe, but subscribeView is shifted left by a full row
   * width and the alpha mapping is reversed. subscribeSwiping is set unconditionally, with no open
   * or closing guard.
   */
  public static void setSwipeOffset(PostViewHolder holder, int downOffset, int offset)
  {
    float activationOffset = holder.itemView.getWidth() / 2.0f;
    float pageOffset = (offset - downOffset) / activationOffset;
    float progress = pageOffset;

    float newPosition = Animations.lerp(progress,
        activationOffset * 2,
        activationOffset);

    holder.subscribeView.setTranslationX(newPosition - holder.itemView.getWidth());

    int alpha = (int) Animations.lerp(-progress / 2f, 25f, 0f);
    setHeartAlpha(holder, alpha);

    holder.item.subscribeSwiping = true;
  }

  /**
   * Flips subscribeOpen. Opening slides subscribeView to 0 with a mild overshoot and fades in a
   * disabled icon; closing fades the image out and slides the view a row width to the right.
   * Transient state is released when either slide ends.
   */
  public static void toggleSwipeState(final PostViewHolder holder, Context context)
  {
    runPendingTask(holder);
    holder.itemView.setHasTransientState(true);
    // toggle subscribe
    holder.subscribeLabel.setText(holder.item.post.subscribed ? 2131558746
        : 2131558728);
    // Both swipe flags are cleared in either branch, so later moves start a fresh subscribe swipe.
    holder.item.subscribeOpen = !holder.item.subscribeOpen;

    final OvershootInterpolator interpolator = new OvershootInterpolator(.5f);
    if (holder.item.subscribeOpen)
    {
      holder.item.subscribeSwiping = false;
      holder.item.subscribeClosing = false;

      // fade the disabled icon in while the view slides back
      if (!holder.imageTaskPending && holder.imageDisabled)
      {
        holder.subscribeImage.animate().setDuration(200).alpha(1).start();
      }
      Util.setAnimationEndAction(
          holder.subscribeView.animate().setDuration(200)
              .setInterpolator(interpolator)
              .translationX(0),
          new Runnable()
          {
            @Override
            public void run()
            {
              holder.itemView.setHasTransientState(false);
            }
          },
          context);
    }
    else
    {
      holder.item.subscribeClosing = false;
      holder.item.subscribeSwiping = false;
      holder.subscribeImage.animate().setDuration(200).alpha(0).start();
      Util.setAnimationEndAction(
          holder.subscribeView.animate().setDuration(200)
              .translationX(holder.itemView.getWidth()),
          new Runnable()
          {
            @Override
            public void run()
            {
              holder.itemView.setHasTransientState(false);
            }
          },
          context);
    }
  }
}
