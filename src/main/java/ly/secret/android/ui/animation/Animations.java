/*
 * Static helpers that drive ViewPropertyAnimator animations for post rows. flyOutAndShrink and
 * restoreView move a view back to a given X translation, either shrinking it to a quarter over 650
 * ms or restoring full size over 200 ms. createPostTransition measures offsets up front and
 * returns a Runnable that later plays a three-stage share-icon animation. Every final animator and
 * its end action are handed to Util.setAnimationEndAction.
 */
package ly.secret.android.ui.animation;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import ly.secret.android.adapters.FeedAdapter;
import ly.secret.android.adapters.PostViewHelper;
import ly.secret.android.adapters.PostViewHolder;
import ly.secret.android.utils.Util;

public class Animations {

  /**
   * Resets Y translation and alpha while shrinking both axes to 0.25, using an accelerating curve
   * so the motion speeds up toward the end.
   */
  public static void flyOutAndShrink(View view, float normalTransX, Runnable endAction, Context context) {
    AccelerateInterpolator interpolator = new AccelerateInterpolator();
    ViewPropertyAnimator as = view.animate()
      .translationX(normalTransX)
      .translationY(0)
      .alpha(1.0f)
      .scaleY(0.25f)
      .scaleX(0.25f)
      .setDuration(650)
      .setInterpolator(interpolator);
    Util.setAnimationEndAction(as, endAction, context);
  }

  /**
   * Linear interpolation where t = 0 gives from and t = 1 gives to; for example t = 0.25, from =
   * 10, to = 30 gives 20 * 0.25 + 10 = 15, and t outside 0..1 extrapolates.
   */
  public static float lerp(float t, float from, float to) {
    return (to - from) * t + from;
  }

  /**
   * Offsets are measured when this is called, but the returned Runnable looks up the holder for
   * postId again before each stage and stops quietly if none is found.
   */
  public static Runnable createPostTransition(final float translationX, final long postId, final PostViewHolder holder, final Runnable endAction, final Context context, final FeedAdapter adapter) {
    final AccelerateInterpolator interpolator = new AccelerateInterpolator();
    final PostViewHolder topHolder = PostViewHelper.findHolder(adapter, postId, holder);
    // Returns null when no holder matches at creation time, so callers must check before posting
    // the Runnable.
    if (topHolder == null) {
      return null;
    }

    Rect drawingRect = new Rect();
    topHolder.overflowIcon.getLocalVisibleRect(drawingRect);

    int offsetX = 0;
    int offsetY = 0;

    if (topHolder.overflowIcon.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topHolder.overflowIcon.getLayoutParams();
      ViewGroup iconsView = (ViewGroup) holder.overflowIcon.getParent();
      ViewGroup iconsViewLayout = (ViewGroup) holder.overflowIcon.getParent().getParent();
      // Offsets stay 0 unless the overflow icon sits in a RelativeLayout; otherwise they combine
      // the icon row's position, the icon's visible size and its right margin.
      offsetX = (int) iconsView.getX() + drawingRect.width() + params.rightMargin;
      offsetY = (int) iconsViewLayout.getY() + drawingRect.height();
    }

    // Counter the X,Y centering offset
    final int cleanOffsetX = offsetX - topHolder.itemView.getWidth() / 2;
    // Example: offsetX 300 with a 400 px wide row gives cleanOffsetX 300 - 200 = 100.
    final int cleanOffsetY = offsetY - topHolder.itemView.getHeight() / 2;

    Runnable animation = new Runnable() {
      @Override
      public void run() {
        final PostViewHolder topHolder = PostViewHelper.findHolder(adapter, postId, holder);
        if (topHolder == null) {
          return;
        }
        // Stage one: over 300 ms, move the share icon to the overflow offset (plus the holder's
        // progress on X) and shrink it to a quarter.
        ViewPropertyAnimator animate = topHolder.shareIcon.animate().translationX(topHolder.progress + (float) cleanOffsetX).translationY(cleanOffsetY).setInterpolator(interpolator).setDuration(300).scaleX(0.25f).scaleY(0.25f);
        Util.setAnimationEndAction(animate, new Runnable() {
          @Override
          public void run() {
            PostViewHolder holder1 = PostViewHelper.findHolder(adapter, postId, holder);
            if (holder1 != null) {
              // Stage two hides the icon instantly at its shrunken spot so the snap-back in stage
              // three is not visible.
              Util.setAnimationEndAction(
                holder1.shareIcon.animate()
                  .alpha(0)
                  .setDuration(0)
                  .setInterpolator(interpolator), new Runnable() {
                  @Override
                  public void run() {
                    final PostViewHolder holder2 = PostViewHelper.findHolder(adapter, postId, holder);
                    if (holder2 != null) {
                      // Stage three instantly puts the icon back at translationX, full size and
                      // full opacity, then runs the caller's endAction.
                      Util.setAnimationEndAction(holder2.shareIcon.animate()
                        .translationX(translationX)
                        .translationY(0)
                        .alpha(1.0f)
                        .scaleY(1.0f)
                        .scaleX(1.0f)
                        .setDuration(0), endAction, context);
                    }
                  }
                }, context);
            }
          }
        }, context);
      }
    };
    return animation;
  }

  /**
   * Counterpart of flyOutAndShrink that returns the view to full scale and opacity over 200 ms.
   */
  public static void restoreView(View view, float normalTransX, Runnable endAction, Context context) {
    AccelerateInterpolator interpolator = new AccelerateInterpolator();
    ViewPropertyAnimator as = view.animate()
      .translationX(normalTransX)
      .translationY(0)
      .alpha(1.0f)
      .scaleY(1.0f)
      .scaleX(1.0f)
      .setDuration(200)
      .setInterpolator(interpolator);
    Util.setAnimationEndAction(as, endAction, context);
  }

}
