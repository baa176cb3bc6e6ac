/*
 * On each full data change, asks the StreamAdapter to refresh its empty-or-full state before the
 * base observer handling runs.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;

class FeedRecycleCallback extends RecyclerView.AdapterDataObserver {
  final StreamAdapter adapter;

  FeedRecycleCallback(StreamAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onChanged() {
    adapter.updateEmptyOrFull();
    super.onChanged();
  }
}
