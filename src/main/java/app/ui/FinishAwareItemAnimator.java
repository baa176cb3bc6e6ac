/*
 * Extends the default RecyclerView item animator so that, after each batch of pending animations
 * starts, the constructor's listener hears when all of them have ended.
 */
package app.ui;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The default item animator that tells its listener once all pending animations have finished.
 */
class FinishAwareItemAnimator extends DefaultItemAnimator {

    interface AnimationFinishListener {
        void onAnimationFinished();
    }

    private final AnimationFinishListener listener;

    FinishAwareItemAnimator(AnimationFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public void runPendingAnimations() {
        super.runPendingAnimations();
        // isRunning calls back at once if nothing is animating.
        isRunning(new ItemAnimatorFinishedListener() {
            @Override
            public void onAnimationsFinished() {
                listener.onAnimationFinished();
            }
        });
    }
}
