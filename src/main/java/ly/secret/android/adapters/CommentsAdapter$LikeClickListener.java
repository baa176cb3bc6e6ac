/*
 * Forwards a tap on a row's like icon to the adapter's toggle, using the comment and position
 * captured when the row was bound, so each bind needs a new instance.
 */
package ly.secret.android.adapters;

import android.view.View;

import ly.secret.android.model.SecretComment;

class CommentsAdapter$LikeClickListener implements View.OnClickListener {
    final CommentsAdapter adapter;
    final SecretComment comment;
    final int position;

    @Override
    public void onClick(View view)
    {
        CommentsAdapter.performToggleLike(adapter, comment, position);
    }


    CommentsAdapter$LikeClickListener(CommentsAdapter adapter, SecretComment comment, int position)
    {
        this.adapter = adapter;
        this.comment = comment;
        this.position = position;
    }
}
