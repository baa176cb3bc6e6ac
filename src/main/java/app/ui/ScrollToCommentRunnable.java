/*
 * Deferred scroll that selects the comment list row one past the given position; the controller
 * posts it once a linked comment has been located.
 */
package app.ui;

class ScrollToCommentRunnable implements Runnable {
    private final StreamItemController owner;
    final StreamItemController.ItemViewHolder holder;
    final int position;

    ScrollToCommentRunnable(StreamItemController owner, StreamItemController.ItemViewHolder item , int pos){
        this.owner = owner;
        this.holder = item;
        this.position = pos;
    }

    @Override
    public void run() {
        holder.commentList.setSelection(position + 1);
    }
}
