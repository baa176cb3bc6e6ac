/*
 * Toggles the heart on the post row of the detail list, using the adapter's activity as context.
 * After either a like or an unlike, it reports a Heart action with a null first argument to the
 * reply listener.
 */
package app.ui;

import android.view.View;

class RowLikeClickListener implements View.OnClickListener {
  final StreamItemAdapter adapter;
  final StreamItemViewHolder row;

  RowLikeClickListener(StreamItemAdapter adapter, StreamItemViewHolder row) {
    this.adapter = adapter;
    this.row = row;
  }

  @Override
  public void onClick(View v) {
    if (row.item.liked) {
      PostVoteHelper.unlike(adapter.activity, row.item, row);
    } else {
      PostVoteHelper.like(adapter.activity, row.item, row, true);
    }

    adapter.replyListener.onAction(null, PostAction.Heart);
  }
}
