/*
 * Animator listener that waits for an animation to end, then posts its stored Runnable to the UI
 * thread of the Activity that the stored Context must be.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;

final class AnimationEndListener extends AnimatorListenerAdapter {

    final Context context;
    final Runnable runnable;

    AnimationEndListener(Context context, Runnable r) {
        this.context = context;
        this.runnable = r;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ((Activity) context).runOnUiThread(runnable);
    }
}
