/*
 * Animation end listener that finishes the spinner fade-out started by fadeInImage.
 */
package ly.secret.android.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class PostViewHolder$2 extends AnimatorListenerAdapter {
    final PostViewHolder holder;

    PostViewHolder$2(PostViewHolder holder) {
		
		this.holder = holder;
	}

    @Override
    public void onAnimationEnd(Animator animation) {
        holder.loadingSpinner.setVisibility(View.INVISIBLE);
        // Alpha goes back to opaque so the hidden spinner shows fully when it is made visible
        // again.
        holder.loadingSpinner.setAlpha(1.0f);
    }
}
