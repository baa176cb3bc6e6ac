/*
 * Handles a tap on the action label uncovered behind a swiped comment row. It holds the adapter,
 * row holder, comment and list position captured at bind time, so the adapter makes a fresh
 * instance on every bind and a recycled row never acts on an earlier comment.
 */
package ly.secret.android.adapters;

import android.view.View;

import ly.secret.android.model.SecretComment;
import ly.secret.android.ui.feed.InteractionType;

class CommentsAdapter$ActionClickListener implements View.OnClickListener {
    final CommentsAdapter adapter;
    final CommentsAdapter$CommentsViewHolder holder;
    final SecretComment comment;
    final int position;

    CommentsAdapter$ActionClickListener(CommentsAdapter adapter, CommentsAdapter$CommentsViewHolder holder,
            SecretComment comment, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.comment = comment;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The action only fires while the row is swiped open
        if (holder.contentLayout.getTranslationX() != 0) {
            adapter.dispatchInteraction(holder, InteractionType.CommentReported);
            // The interaction is sent to the adapter's listener first. The comment's owner then
            // gets an immediate delete of this position, and anyone else gets the options dialog
            // for it.
            if (comment.owner) {
                adapter.deleteComment(position);
            } else {
                adapter.showOptionsDialog(position);
            }
        }
    }
}
