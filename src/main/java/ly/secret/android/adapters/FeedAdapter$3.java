/*
 * Animation listener for hidePromo: when the slide-out on a promo's action view ends, it clears
 * that animation and sets the view to GONE, so the view no longer takes layout space.
 */
package ly.secret.android.adapters;

import android.view.View;
import android.view.animation.Animation;

import ly.secret.android.ui.animation.AnimationListenerHelper;
import ly.secret.android.ui.promo.PromoViewHolder;

class FeedAdapter$3 extends AnimationListenerHelper {
    final FeedAdapter adapter;
    final PromoViewHolder holder;

    FeedAdapter$3(FeedAdapter adapter, PromoViewHolder holder) {
        super();
        this.adapter=adapter;
        this.holder=holder;
    }

    public void onAnimationEnd(Animation animation) {
        holder.actionView.clearAnimation();
        holder.actionView.setVisibility(View.GONE);
    }
}
