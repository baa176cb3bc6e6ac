/*
 * Writes each animated value into a message row's timestamp height and requests layout, so the
 * timestamp grows while ChatAdapter.expand runs its animator.
 */
package app.ui;

import android.animation.ValueAnimator;

class ExpandListener implements ValueAnimator.AnimatorUpdateListener {
    final ChatAdapter adapter;
    final ChatAdapter.MessageHolder holder;

    ExpandListener(ChatAdapter adapter, ChatAdapter.MessageHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        holder.timestamp.getLayoutParams().height = (int) animator.getAnimatedValue();
        holder.timestamp.requestLayout();
    }
}
