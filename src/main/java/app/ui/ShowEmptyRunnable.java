package app.ui;

import android.view.View;
import android.widget.TextView;

class ShowEmptyRunnable implements Runnable {
    private final StreamItemController owner;
    final View progressView;
    final TextView emptyView;
    final StreamItemController.ItemViewHolder holder;

    ShowEmptyRunnable(StreamItemController owner, View emptyProgress, TextView emptyText, StreamItemController.ItemViewHolder item){
        this.owner = owner;
        this.progressView = emptyProgress;
        this.emptyView = emptyText;
        this.holder = item;
    }
    @Override
    public void run() {
        progressView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        // Uses the laid-out first child in the list, if there is one. A 300 px row and an offset
        // of 24 give 324 px of top padding.
        View firstChild = holder.commentList.getChildAt(0);
        if (firstChild == null) {
            return;
        }
        int top = firstChild.getHeight() + owner.fudgeOffset;
        holder.emptyView.setPadding(0, top, 0, 0);
    }
}
