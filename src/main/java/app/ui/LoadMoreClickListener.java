/*
 * On tap, calls the reply listener's onDismiss unless the adapter's loading flag, set through
 * setTimerVisible, is on.
 */
package app.ui;

import android.view.View;

class LoadMoreClickListener implements View.OnClickListener {
  final StreamItemAdapter adapter;

  LoadMoreClickListener(StreamItemAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v) {
    if (!adapter.loading) {
      adapter.replyListener.onDismiss();
    }
  }
}
