/*
 * Likes the row's post on tap only if it is not liked yet, so a second tap never turns the like
 * off.
 */
package app.ui;

import android.view.View;

class LikeIfUnlikedListener implements View.OnClickListener {
  final StreamAdapter adapter;
  final StreamItemViewHolder row;

  LikeIfUnlikedListener(StreamAdapter adapter, StreamItemViewHolder row) {
    this.adapter = adapter;
    this.row = row;
  }

  @Override
  public void onClick(View v) {
    if (!row.item.liked) {
      PostVoteHelper.like(adapter.context, row.item, row, true);
    }
  }
}
