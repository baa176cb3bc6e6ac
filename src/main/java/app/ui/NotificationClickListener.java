/*
 * Opens the secret behind a notification row when the adapter is not expanded. It then marks the
 * notification read and has the adapter restyle the row to match. Taps while expanded change
 * nothing, including the read state.
 */
package app.ui;

import android.view.View;

import ly.secret.android.model.StreamItem;

class NotificationClickListener implements View.OnClickListener {
  final StreamItem item;
  final StreamAdapter.NotificationHolder holder;
  final StreamAdapter adapter;

  NotificationClickListener(StreamAdapter adapter, StreamItem item, StreamAdapter.NotificationHolder holder) {
    this.adapter = adapter;
    this.item = item;
    this.holder = holder;
  }

  @Override
  public void onClick(View v) {
    if (!adapter.expanded) {
      adapter.streamCallback.openItem(item.notification.secret, holder.rowView, null);
      item.notification.isRead = true;
      adapter.applyReadState(item, holder);
    }
  }
}
