/*
 * Click listener that populatePost attaches to the flag icon; each click forwards a MenuPan
 * interaction for the holder, keyed by its postTimestamp.
 */
package ly.secret.android.adapters;

import android.view.View;

import ly.secret.android.ui.feed.InteractionType;

class FeedAdapter$2 implements View.OnClickListener {
    final FeedAdapter adapter;
    final PostViewHolder holder;

    FeedAdapter$2(FeedAdapter adapter, PostViewHolder holder) {
        this.adapter=adapter;
        this.holder=holder;
    }

    public void onClick(View view) {
        adapter.dispatchInteraction(holder, InteractionType.MenuPan, holder.postTimestamp);
    }
}
