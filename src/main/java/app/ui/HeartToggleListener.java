/*
 * Toggles the heart on a stream row: a liked post is unliked and an unliked one is liked through
 * PostVoteHelper. In both cases a Heart interaction for the post's id is then reported to the
 * navigator.
 */
package app.ui;

import android.view.View;

class HeartToggleListener implements View.OnClickListener {
  final StreamAdapter adapter;
  final StreamItemViewHolder row;

  HeartToggleListener(StreamAdapter adapter, StreamItemViewHolder row) {
    this.adapter = adapter;
    this.row = row;
  }

  @Override
  public void onClick(View view) {
    if (row.item.liked) {
      PostVoteHelper.unlike(adapter.context, row.item, row);
    } else {
      PostVoteHelper.like(adapter.context, row.item, row, true);
    }

    adapter.navigator.onInteractionEvent(row.item.id, PostAction.Heart);
  }

}
