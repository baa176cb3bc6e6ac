/*
 * Click listener on a post's image that forwards a Details interaction for its holder, keyed by
 * the holder's postTimestamp.
 */
package ly.secret.android.adapters;

import android.view.View;

import ly.secret.android.ui.feed.InteractionType;

class FeedAdapter$1 implements View.OnClickListener {
    final FeedAdapter adapter;
    final PostViewHolder holder;

    FeedAdapter$1(FeedAdapter adapter, PostViewHolder holder) {
        this.adapter=adapter;
        this.holder=holder;
    }

    public void onClick(View view) {
        adapter.dispatchInteraction(holder, InteractionType.Details, holder.postTimestamp);
    }
}
