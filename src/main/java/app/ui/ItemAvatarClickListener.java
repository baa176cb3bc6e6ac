/*
 * Opens the bound item from its row's root view through the stream callback when the avatar is
 * tapped. It does this only while the adapter is not expanded, so taps in the expanded state are
 * ignored.
 */
package app.ui;

import android.view.View;

import ly.secret.android.model.StreamItem;

class ItemAvatarClickListener implements View.OnClickListener {
  final StreamAdapter adapter;
  final StreamItem item;
  final StreamItemViewHolder row;

  ItemAvatarClickListener(StreamAdapter adapter, StreamItem item, StreamItemViewHolder row) {
    this.adapter = adapter;
    this.item = item;
    this.row = row;
  }

  @Override
  public void onClick(View v) {
    if (!adapter.expanded) {
      adapter.streamCallback.openItem(item, row.rootView, null);
    }
  }
}
