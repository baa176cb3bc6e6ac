/*
 * Ends a fade-out by setting the view to GONE and restoring full alpha, so a later plain
 * setVisibility(VISIBLE) shows it fully opaque.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FadeOutAnimatorListener extends AnimatorListenerAdapter {
    final View target;
    final TitleBarView titleBar;

    FadeOutAnimatorListener(TitleBarView titleBar, final View target) {
        this.titleBar = titleBar;
        this.target = target;
    }

    public void onAnimationEnd(Animator animation) {
        target.setVisibility(View.GONE);
        target.setAlpha(1);
    }
}
