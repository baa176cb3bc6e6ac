/*
 * Opens the bound item through the stream callback, anchored on the row's root view, when the
 * image is tapped. Taps do nothing while the adapter is expanded.
 */
package app.ui;

import android.view.View;

import ly.secret.android.model.StreamItem;

class ItemImageClickListener implements View.OnClickListener {
  final StreamItem item;
  final StreamItemViewHolder row;
  final StreamAdapter adapter;

  ItemImageClickListener(StreamAdapter adapter, StreamItem item, StreamItemViewHolder row) {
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
