package app.ui;

import android.support.v7.widget.RecyclerView;

/**
 * Marks a list whose scrolling moves the title bar (see StreamScrollListener).
 */
class ScrollTracker {
    final RecyclerView recyclerView;

    ScrollTracker(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
