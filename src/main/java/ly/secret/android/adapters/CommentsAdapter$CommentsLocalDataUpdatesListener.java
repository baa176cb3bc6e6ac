/*
 * Reacts to local comment changes on the adapter's behalf and logs a named MixPanel event for each
 * one. Like and unlike events re-read the post's comments from SecretCache into the adapter before
 * redrawing, while a delete event only redraws.
 */
package ly.secret.android.adapters;

import ly.secret.android.model.LocalDataUpdatesListener;
import ly.secret.android.model.SecretCache;
import ly.secret.android.utils.MixPanel;

class CommentsAdapter$CommentsLocalDataUpdatesListener extends LocalDataUpdatesListener {
    final CommentsAdapter adapter;


    @Override
    public void onCommentDeleted()
    {
        adapter.notifyDataSetChanged();
        MixPanel.getInstance(adapter.activity).logEvent("Delete Comment");
    }

    @Override
    public void onCommentLiked()
    {
        // The list is re-read before notifyDataSetChanged so the redraw shows the new liked state
        // and count.
        adapter.comments = SecretCache.getComments(adapter.postId);
        MixPanel.getInstance(adapter.activity).logEvent("Love Comment");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCommentUnliked()
    {
        adapter.comments = SecretCache.getComments(adapter.postId);
        MixPanel.getInstance(adapter.activity).logEvent("Unlove Comment");
        adapter.notifyDataSetChanged();
    }


    CommentsAdapter$CommentsLocalDataUpdatesListener(CommentsAdapter adapter) {
        this.adapter = adapter;
    }
}
