/*
 * Deferred step that shows the comment loading spinner and, once the list has a laid-out first
 * row, pads the empty view down by that row's height plus the controller's fudgeOffset; a 200 px
 * row and a 16 px offset give 216 px.
 */
package app.ui;

import android.view.View;

class ShowProgressRunnable implements Runnable {
    private final StreamItemController owner;
    final View progressView;
    final StreamItemController.ItemViewHolder holder;

    ShowProgressRunnable(StreamItemController owner, View emptyProgress, StreamItemController.ItemViewHolder item){
        this.owner = owner;
        this.progressView = emptyProgress;
        this.holder = item;
    }
    @Override
    public void run() {
        progressView.setVisibility(View.VISIBLE);
        if(holder.emptyView!=null&&holder.commentList!=null&&holder.commentList.getChildAt(0)!=null) {
            holder.emptyView.setPadding(0, holder.commentList.getChildAt(0).getHeight() + owner.fudgeOffset, 0, 0);
        }
    }
}
