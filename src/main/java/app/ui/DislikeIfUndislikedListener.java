/*
 * Dislikes the row's post on tap only when it is not already disliked, so repeated taps never undo
 * the dislike.
 */
package app.ui;

import android.view.View;

class DislikeIfUndislikedListener implements View.OnClickListener {

  final StreamAdapter adapter;
  final StreamItemViewHolder row;

  DislikeIfUndislikedListener(StreamAdapter adapter, StreamItemViewHolder row) {
    this.adapter = adapter;
    this.row = row;
  }

  @Override
  public void onClick(View v) {
    if (!row.item.disliked) {
      PostVoteHelper.dislike(adapter.context, row.item, row, true);
    }
  }
}
