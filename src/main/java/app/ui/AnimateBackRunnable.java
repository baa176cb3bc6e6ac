/*
 * Second half of the vote pop animation: it scales the voted view back to normal size over 200 ms
 * with the parent's interpolator. When that finishes, it runs the parent's onEnd action.
 */
package app.ui;

import android.view.View;

class AnimateBackRunnable implements Runnable {
    final VoteAnimationRunnable parent;
    final View view;

    AnimateBackRunnable(VoteAnimationRunnable parent, View view) {
        this.parent = parent;
        this.view = view;
    }

    @Override
    public void run() {
        ChatUtils.animateWithEndAction(view.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(200)
                .setInterpolator(parent.intpl),
                parent.onEnd, parent.context);
    }
}
