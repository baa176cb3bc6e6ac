/*
 * Animation listener that saves the animated count as pref_friend_count as soon as the counter
 * animation starts, so updateCounter will not animate that same value again on a later bind.
 */
package ly.secret.android.ui.promo;

import android.view.animation.Animation;

import ly.secret.android.ui.animation.AnimationListenerHelper;

class PromoViewHolder$2 extends AnimationListenerHelper {
    final PromoViewHolder holder;
    final int count;

    PromoViewHolder$2(PromoViewHolder holder, int count) {
        super();
        this.holder = holder;
        this.count = count;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        holder.preferences.edit().putInt("pref_friend_count", count)
                .apply();
    }
}
