/*
 * Finishes a pull-to-refresh step when an animation on the owning layout ends. If the owner is
 * refreshing, the progress drawable is shown at full alpha and started, and the refresh listener
 * fires when notification is enabled. Otherwise the progress is stopped and the circle hidden,
 * then either scaled to zero or animated back toward its original top.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;

class RefreshAnimationListener implements Animation.AnimationListener {

    final RefreshLayout owner;

    RefreshAnimationListener(RefreshLayout owner) {
        this.owner = owner;
    }

    @Override public void onAnimationStart(Animation animation) {}

    @Override public void onAnimationRepeat(Animation animation) {}

    @Override public void onAnimationEnd(Animation animation) {
        if (owner.refreshing) {
            // Make sure the progress view is fully visible
            owner.progressDrawable.setAlpha(255);
            owner.progressDrawable.start();
            if (owner.notifyOnRefresh && owner.listener != null) {
                owner.listener.onRefresh();
            }
        } else {
            owner.progressDrawable.stop();
            owner.circleView.setVisibility(View.GONE);
            owner.setProgressAlpha(255);
            if (owner.returningToStart) {
                owner.setAnimationProgress(0.0F);
            } else {
                owner.animateOffsetTo(
                        owner.originalOffsetTop - owner.currentTop, true);
            }
        }
        // Resyncing currentTop with the view's real top after either branch keeps later offset
        // calculations from drifting.
        owner.currentTop = owner.circleView.getTop();
    }
}
