/*
 * Forwards a tap on a comment's heart to the detail adapter, which likes or unlikes that comment
 * depending on its current liked flag.
 */
package app.ui;

import android.view.View;

import ly.secret.android.model.SecretComment;

class CommentLikeClickListener implements View.OnClickListener {
  final StreamItemAdapter adapter;
  final SecretComment comment;

  CommentLikeClickListener(StreamItemAdapter adapter, SecretComment comment) {

    this.adapter = adapter;
    this.comment = comment;
  }

  @Override
  public void onClick(View v) {
    adapter.toggleCommentLike(comment);
  }
}
